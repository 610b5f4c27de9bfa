/*
 * Holds a value weakly and its key strongly; once the value is collected the pair is enqueued on
 * the given queue, and getKey tells the queue's owner which key to drop.
 */
package net.jalmetor.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class WeakKeyValuePair extends WeakReference {
    private static final Logger logger=LoggerHelper.getLogger(WeakKeyValuePair.class);

    private Object key_;

    WeakKeyValuePair(Object key,Object value,ReferenceQueue queue) {
        super(value,queue);
        key_=key;

    }

    Object getKey() {
        return key_;
    }
}
