/*
 * Checks that WeakValueHashMap acts as a map for put, get and remove, and lets a value with no
 * other strong reference be collected so that its entry disappears. It also checks that a queued
 * stale entry is ignored once its key has been mapped again.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class WeakValueHashMapTest {
    @Test
    public void holdsValuesWeaklyAndDropsCollectedEntries() throws Exception {
        WeakValueHashMap<String, Object> cache = new WeakValueHashMap<String, Object>();
        Object kept = new Object();
        assertNull(cache.put("kept", kept));
        assertSame(kept, cache.get("kept"));
        Object replacement = new Object();
        assertSame(kept, cache.put("kept", replacement));
        assertSame(replacement, cache.remove("kept"));
        assertNull(cache.get("kept"));

        cache.put("kept", kept);
        cache.put("dropped", new Object());
        // System.gc does not promise a collection, so the loop retries up to 50 times with short
        // sleeps and calls get between tries; kept stays strongly held by the local variable.
        for (int i = 0; i < 50 && cache.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
            cache.get("dropped");
        }
        assertEquals(1, cache.size());
        assertFalse(cache.containsKey("dropped"));
        assertSame(kept, cache.get("kept"));

        // A value collected while mapped, whose entry is queued only after the key was put again.
        Field mapImpl = WeakValueHashMap.class.getDeclaredField("mapImpl_");
        mapImpl.setAccessible(true);
        WeakValueEntry<?, ?> stale = ((Map<?, WeakValueEntry<?, ?>>) mapImpl.get(cache)).get("kept");
        Object again = new Object();
        cache.put("kept", again);
        stale.enqueue();
        assertSame(again, cache.get("kept"));
    }
}
