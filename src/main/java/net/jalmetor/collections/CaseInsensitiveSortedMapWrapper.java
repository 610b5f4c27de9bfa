/*
 * SortedMap counterpart of the case-insensitive map wrapper. Keys are lower-cased before put, get,
 * containsKey and remove, so ordering, firstKey and lastKey follow the wrapped map's ordering of
 * lower-case keys. Range views convert their bound keys, but the maps they return come straight
 * from the wrapped map.
 */
package net.jalmetor.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import net.jalmetor.lang.Pair;

public class CaseInsensitiveSortedMapWrapper<TValue> implements SortedMap<String,TValue> {

	private SortedMap<String,TValue> impl_; 

	/**
	 * As in the map wrapper, existing keys are converted.
	 */
	public CaseInsensitiveSortedMapWrapper(SortedMap impl) {
		impl_ = impl;
		convertAllKeys();
	}

	public void clear() {
		impl_.clear();
	}

	public boolean containsKey(Object key) {
		// Casts to String, so a non-String key throws ClassCastException.
		return impl_.containsKey(convertKey((String)key));  
	}

	public boolean containsValue(Object value) {
		return impl_.containsValue(value); 
	}

	public Set entrySet() {
		return impl_.entrySet(); 
	}

	@SuppressWarnings({ "unchecked", "cast" })
	@Override
	public TValue get(Object key) {
		return impl_.get(convertKey((String)key));
	}

	public boolean isEmpty() {
		return impl_.isEmpty(); 
	}

	public Set<String> keySet() {
		return impl_.keySet(); 
	}

	public TValue put(String key, TValue value) {
		return impl_.put(convertKey(key),value); 
	}

	@SuppressWarnings("unchecked")
	public void putAll(Map map) {
		impl_.putAll(map);
		// Always rescans, unlike the unsorted wrapper, so keys copied from any source end up
		// lower-cased.
		convertAllKeys();
	}

	public TValue remove(Object key) {
		return impl_.remove(convertKey((String)key));
	}

	public int size() {
		return impl_.size(); 
	}

	public Collection values() {
		return impl_.values(); 
	}

	protected String convertKey(String o){
		// This check holds for every non-null argument, and null comes back as null.
		if (o instanceof String){
			return o.toString().toLowerCase();
		} else {
			return o;
		}
	}

	protected void convertAllKeys(){
		// Records each original key with its lower-case form before changing the map, then removes
		// and re-puts each one, since keySet cannot be changed during its own iteration.
		List<Pair<String, String>> keyMap = new ArrayList<Pair<String, String>>();
		for (String s : keySet()){
			String lc = convertKey(s);
			if (!lc.equals(s)){
				keyMap.add(new Pair<String, String>(s,lc));
			}
		}
		for (Pair<String, String> keyPair : keyMap){
			TValue v = impl_.remove(keyPair.getLeft());
			put(keyPair.getRight(), v);
		}
	}

	public Comparator comparator() {
		return impl_.comparator();
	}

	public String firstKey() {
		return impl_.firstKey();
	}

	public SortedMap headMap(String arg0) {
		// Only the bound is converted. The returned view belongs to the wrapped map, so keys put
		// through it keep their case.
		return impl_.headMap(convertKey(arg0));
	}

	public String lastKey() {
		return impl_.lastKey(); 
	}

	public SortedMap<String,TValue> subMap(String arg0, String arg1) {
		return impl_.subMap(convertKey(arg0),convertKey(arg1));
	}

	public SortedMap<String,TValue> tailMap(String arg0) {
		return impl_.tailMap(convertKey(arg0));
	}
}
