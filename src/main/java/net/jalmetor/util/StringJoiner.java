/*
 * Joins the items of an array or Iterable into one string through StringX.join, using a separator,
 * an optional Converter and a switch for keeping nulls.
 */
package net.jalmetor.util;

import net.jalmetor.bean.converters.Converter;
import net.jalmetor.collections.ArrayX;
import net.jalmetor.lang.StringX;

public class StringJoiner
	{
	
	
	private final Iterable<?> _itemIterator;
	private final String _seperator;
	/**
	 * Holds the result of the first toString call; later calls return it unchanged, so
	 * setIncludeNulls or changes to the items after that point have no effect.
	 */
	private String _toString;
	private final Converter<?> _converter;
	private boolean _includeNulls=false;
	
	public StringJoiner(Object[] items, String separator)
		{
		this(items, separator, null);
		}
	
	public StringJoiner(Object[] items, String separator, Converter<?> converter)
		{
		// The array is wrapped as a list so that both constructor families feed the same Iterable
		// into the join.
		_itemIterator=ArrayX.asList(items);
		_seperator=separator;
		_converter=converter;
		}
	
	public StringJoiner(Iterable<?> itemIterator, String separator)
		{
		this(itemIterator, separator, null);
		}
	
	public StringJoiner(Iterable<?> itemIterator, String separator, Converter<?> converter)
		{
		_itemIterator=itemIterator;
		_seperator=separator;
		_converter=converter;
		}
	
	public StringJoiner(Iterable<?> itemIterator, String separator, boolean includeNulls, Converter converter)
		{
		_itemIterator=itemIterator;
		_seperator=separator;
		_converter=converter;
		_includeNulls=includeNulls;
		}
	
	public void setIncludeNulls(boolean includeNulls){_includeNulls=includeNulls;}
	
	public String toString()
		{
		if (_toString==null)
			{
			_toString=StringX.join(_itemIterator, _seperator, _includeNulls, _converter);
			}
		return _toString;
		}
	
	}
