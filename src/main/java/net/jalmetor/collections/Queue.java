/*
 * Hands items between threads through an unbounded LinkedBlockingQueue, converting
 * InterruptedException into the unchecked exception produced by ExceptionPropagator.wrap.
 */
package net.jalmetor.collections;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.TimeDuration;

public class Queue<T> {
	private final LinkedBlockingQueue<T> _linkedQueue=new LinkedBlockingQueue<T>();
	
	public boolean isEmpty() {
		return _linkedQueue.isEmpty();
	}
	public void put(T o) {
		try {
			// The queue has no capacity limit, so put never waits for space.
			_linkedQueue.put(o);
		} catch (InterruptedException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	public T take() { 
		try {
			// Blocks until an item is available.
			return _linkedQueue.take();
		} catch (InterruptedException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	public int size() {
		return _linkedQueue.size();
	}
	
	public Object poll(TimeDuration duration) {
		try {
			// Returns null if nothing arrives within the given duration.
			return _linkedQueue.poll(duration.inMilliseconds(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
}
