/*
 * Typed weak reference to a map value that keeps its key strongly; when the value is collected the
 * entry is placed on its queue, and getKey names the mapping WeakValueHashMap should remove.
 */
package net.jalmetor.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class WeakValueEntry<K,V> extends WeakReference<V> {
    private static final Logger logger=LoggerHelper.getLogger(WeakValueEntry.class);

    private K key_;

    WeakValueEntry(K key,V value,ReferenceQueue<V> queue) {
        super(value,queue);
        key_=key;

    }

	@Override
	public V get() {
    	// Returns null once the value has been collected.
    	return super.get();
	}

    K getKey() {
        return key_;
    }
}
