/*
 * Maps keys to values held only through WeakValueEntry references, so a value can be collected
 * while its key is still mapped. get, put, remove and clear first drain the reference queue,
 * removing entries whose values are gone. size, isEmpty and containsKey do not drain it, so they
 * can count entries whose values were already collected.
 */
package net.jalmetor.collections;

import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * NOT THREAD-SAFE!
 *
 */
public class WeakValueHashMap<K,V> extends AbstractMap<K,V> implements Map<K,V> {
    private static final Logger logger=LoggerHelper.getLogger(WeakValueHashMap.class);

    private Map<K,WeakValueEntry<K,V>> mapImpl_;
    /**
     * Each WeakValueEntry created by put is registered here and appears once its value is
     * collected.
     */
    private ReferenceQueue<V> queue_=new ReferenceQueue<V>();


    public WeakValueHashMap() {
        mapImpl_=new HashMap<K,WeakValueEntry<K,V>>();

    }

    @Override
    public int size() {
        return mapImpl_.size();
    }

    @Override
    public boolean isEmpty() {
        return mapImpl_.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mapImpl_.containsKey(key);
    }

    @Override
    public V get(Object key) {
        processQueue();
        WeakValueEntry<K,V> entry=mapImpl_.get(key);
        if (entry == null) {
            return null;
        } else {
            // Can be null even for a mapped key if the value was collected after the queue was
            // drained.
            return entry.get();
        }
    }

    @Override
    public V put(K key,V value) {
        processQueue();
        WeakValueEntry<K,V> entry= new WeakValueEntry<K,V>(key,value,queue_);
        // The replaced entry stays registered with the queue; when it is enqueued later,
        // processQueue leaves the new mapping alone.
        WeakValueEntry<K,V> old=mapImpl_.put(key,entry);
        if (old == null) {
            return null;
        } else {
            // The old value is returned only while still reachable, otherwise null.
            return old.get();
        }
    }

    @Override
    public V remove(Object key) {
        processQueue();
        WeakValueEntry<K,V> old=mapImpl_.remove(key);
        if (old == null) {
            return null;
        }
        return old.get();
    }

    @Override
    public void clear() {
        processQueue();
        // Entries cleared here may still be enqueued later; processQueue then finds no matching
        // mapping and removes nothing.
        mapImpl_.clear();
    }

    @Override
    public Set<java.util.Map.Entry<K,V>> entrySet() {
        // Inherited AbstractMap methods that iterate entrySet throw as well: containsValue,
        // equals, hashCode, toString, and iteration over keySet or values.
        throw new RuntimeException("not supported");
    }

    // drops map entries whose values have been garbage collected
    private void processQueue() {
        while(true) {
            WeakValueEntry<K,V> entry=(WeakValueEntry<K,V>)queue_.poll();
            if (entry == null) {
                break;
            } else {
                logger.trace("removing " + entry.getKey());
                // Only this entry: the key may since have been put again with a live value.
                mapImpl_.remove(entry.getKey(), entry);
            }
        }
    }

}
