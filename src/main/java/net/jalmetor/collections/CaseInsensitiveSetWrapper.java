/*
 * Presents a set of strings stored in lower case. The arguments of add, contains, remove,
 * containsAll and retainAll are converted before the call reaches the wrapped set. The wrapped set
 * is rewritten in place at construction and stays shared. Iteration, equality and hashing come
 * straight from it.
 */
package net.jalmetor.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CaseInsensitiveSetWrapper implements Set<String> {

	private Set impl_;

	public CaseInsensitiveSetWrapper() {
		this(new HashSet());
	}

	/**
	 * Existing elements are lower-cased in the given set.
	 */
	public CaseInsensitiveSetWrapper(Set s) {
		impl_ = s;
		// Converts into a separate list before clearing, because convertAll reads from the same
		// set that clear empties. Elements that differ only in case collapse into one.
		List elements = convertAll(s);
		impl_.clear();
		impl_.addAll(elements);
	}


    public boolean add(String s) {
		return impl_.add(convert(s)); 
	}

	
    public boolean addAll(Collection arg0) {
		return impl_.addAll(convertAll(arg0)); 
	}

	
    public void clear() {
		impl_.clear(); 
	}

	
    public boolean contains(Object arg0) {
		return impl_.contains(convert(arg0)); 
	}

	
    public boolean containsAll(Collection arg0) {
		return impl_.containsAll(convertAll(arg0)); 
	}

	
    public boolean equals(Object arg0) {
		return impl_.equals(arg0); 
	}

	
    public int hashCode() {
		return impl_.hashCode(); 
	}

	
    public boolean isEmpty() {
		return impl_.isEmpty(); 
	}

	
    public Iterator iterator() {
		return impl_.iterator(); 
	}

	
    public boolean remove(Object arg0) {
		return impl_.remove(convert(arg0)); 
	}

	
    public boolean removeAll(Collection arg0) {
		boolean r = false;
		// Removes each converted element, then also removes the raw arguments, and reports true if
		// either pass removed something.
		for (Object s : arg0){
			if (remove(s)){
				r = true;
			}
		}
		return impl_.removeAll(arg0) || r;
	}

	
    public boolean retainAll(Collection arg0) {
		return impl_.retainAll(convertAll(arg0)); 
	}

	
    public int size() {
		return impl_.size(); 
	}

	
    public Object[] toArray() {
		return impl_.toArray(); 
	}

	
    public Object[] toArray(Object[] arg0) {
		return impl_.toArray(arg0); 
	}

	
    public String toString() {
		return impl_.toString(); 
	}

	/**
	 * Non-String elements pass through unchanged.
	 */
	protected Object convert(Object o){
		if (o instanceof String){
			return o.toString().toLowerCase();
		} else {
			return o;
		}
	}

	protected List convertAll(Collection c){
		List converted = new ArrayList();
		for (Object o : c) {
			converted.add(convert(o));
		}
		return converted;
	}

}
