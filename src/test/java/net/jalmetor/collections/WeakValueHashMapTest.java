package net.jalmetor.collections;

import static org.junit.Assert.*;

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
        for (int i = 0; i < 50 && cache.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
            cache.get("dropped");
        }
        assertEquals(1, cache.size());
        assertFalse(cache.containsKey("dropped"));
        assertSame(kept, cache.get("kept"));
    }
}
