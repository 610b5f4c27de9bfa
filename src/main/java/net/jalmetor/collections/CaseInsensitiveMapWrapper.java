/*
 * Presents a String-keyed map that stores its keys in lower case. Keys are lower-cased on every
 * put, get, containsKey and remove before the call reaches the wrapped map. The wrapped map is
 * rewritten in place at construction and is shared, not copied. entrySet, keySet and values are
 * its own views and skip the conversion.
 */
package net.jalmetor.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaseInsensitiveMapWrapper<V> implements Map<String,V>,Serializable {

	private static final long serialVersionUID = -1073190322325191944L;
	private Map<String,V> impl_; 

	public CaseInsensitiveMapWrapper() {
		this(new HashMap<String,V>());
	}
	
	public CaseInsensitiveMapWrapper(Map<String,V> map) {
		impl_ = map;
		convertAllKeys();
	}
	
	public void clear() {
		impl_.clear();
	}

	public boolean containsKey(Object key) {
		return impl_.containsKey(convertKey(key));  
	}

	public boolean containsValue(Object value) {
		return impl_.containsValue(value); 
	}

	public Set entrySet() {
		return impl_.entrySet(); 
	}

	public V get(Object key) {
		return impl_.get(convertKey(key)); 
	}

	public boolean isEmpty() {
		return impl_.isEmpty(); 
	}

	public Set<String> keySet() {
		return impl_.keySet(); 
	}

	public V put(String key, V value) {
		// toLowerCase uses the default locale, and a null key throws NullPointerException.
		return impl_.put(key.toLowerCase(),value); 
	}

	public void putAll(Map map) {
		impl_.putAll(map);
		// Keys from another case-insensitive wrapper are already lower case, so the rescan is
		// skipped for them.
		if ((!(map instanceof CaseInsensitiveMapWrapper)) && (!(map instanceof CaseInsensitiveSortedMapWrapper))){
			convertAllKeys();
		}
	}

	public V remove(Object key) {
		return impl_.remove(convertKey(key)); 
	}

	public int size() {
		return impl_.size(); 
	}

	public Collection values() {
		return impl_.values(); 
	}

	protected Object convertKey(Object o){
		// Non-String keys pass through unchanged.
		if (o instanceof String){
			return o.toString().toLowerCase();
		} else {
			return o;
		}
	}

	protected void convertAllKeys(){
		List<String> originalKeys = new ArrayList<String>();
		List<String> lowerKeys = new ArrayList<String>();
		// Collects the keys first and moves them afterwards, since removing entries while
		// iterating keySet would break the iteration. When keys differ only in case, such as "Id"
		// and "ID", each move overwrites the shared lower-case slot, so only one value survives.
		for (String s : keySet()){
			String lc = s.toLowerCase();
			if (!lc.equals(s)){
				originalKeys.add(s);
				lowerKeys.add(lc);
			}
		}
		Iterator<String> lowerKeysIter = lowerKeys.iterator();
		for (String s : originalKeys){
			String lk = lowerKeysIter.next();
			put(lk,impl_.remove(s));
		}
	}

	public Map getImpl() {
		return impl_;
	}

	public static <V> Map<String, V> create() {
		return new CaseInsensitiveMapWrapper<V>();
	}
}
