/*
 * Turns a string into a java.net.URL; a malformed string is rethrown as the unchecked throwable
 * built by ExceptionPropagator.wrap.
 */
package net.jalmetor.bean.converters;

import java.net.MalformedURLException;
import java.net.URL;

import net.jalmetor.lang.ExceptionPropagator;

public class UrlConverter extends AbstractConverter
{
	public Class getReturnedType()
	{
		return URL.class;
	}

	public Object stringToValue(Class type, String value)
	{
		try {
			return new URL(value);
		} catch (MalformedURLException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
}
