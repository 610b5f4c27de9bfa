/*
 * Gives each thread its own list-backed stack whose top is the last list element, so one thread's
 * pushes are never seen by another.
 */
package net.jalmetor.collections;

import java.util.List;

/**
 * A thread local stack. 
 *
 */
public class ThreadLocalStack<T> {
	private ThreadLocal<List<T>> local = new ThreadLocal<List<T>>() {
		@Override
		protected List<T> initialValue() {
			return ListX.create();
		}
	};
	
	public void push(T item) {
		local.get().add(item);
	}
	
	public Object get() {
		int size = local.get().size();
		if (size == 0) {
			// Empty stack: the peek returns null instead of throwing.
			return null;
		} else {
			return local.get().get(size - 1);
		}
	} 
	
	/**
	 * Callers must not pop an empty stack, since remove(-1) would throw.
	 */
	public T pop() {
		int size = local.get().size();
		return local.get().remove(size - 1);
	} 
	
	public static final <T> ThreadLocalStack<T> create() {
		return new ThreadLocalStack<T>();
	}
}
