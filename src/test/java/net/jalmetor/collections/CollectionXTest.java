/*
 * Checks static helpers in ListX, CollectionX, MapX, ArrayX and HashSetX, and the Queue,
 * ThreadLocalStack, IdentityWrapper, IteratorFilter and Collector types.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import net.jalmetor.lang.TimeDuration;

import org.junit.Test;

public class CollectionXTest {
    @Test
    public void listMapArrayAndCollectionHelpers() {
        List<Integer> list = ListX.create(3, 1, 2);
        // The two-argument create joins the lists in order.
        assertEquals(Arrays.asList(3, 1, 2, 4), ListX.create(list, Arrays.asList(4)));
        assertNull(ListX.getFirst(ListX.<Integer>create()));
        // reduce calls the Functor on each element and keeps the order, mapping 3, 1, 2 to their
        // strings.
        assertEquals(Arrays.asList("3", "1", "2"), ListX.reduce(list, new Functor<String, Integer>() {
            public String call(Integer i) {
                return i.toString();
            }
        }));
        // Null elements are skipped, so the sum is 6.
        assertEquals(6.0, ListX.sum(Arrays.asList(3, null, 1, 2)), 0.0);
        // Order follows the first list, so the common elements come out as 3, 2.
        assertEquals(Arrays.asList(3, 2), ListX.intersection(list, Arrays.asList(2, 3, 9)));
        // sort returns a sorted list and leaves list as 3, 1, 2, as the next two lines show: index
        // 2 holds 2 and the value 1 is at index 1.
        assertEquals(Arrays.asList(1, 2, 3), CollectionX.sort(list));
        assertEquals(Integer.valueOf(2), CollectionX.get(list, 2));
        assertEquals(1, CollectionX.indexOf(list, 1));
        assertEquals(Set.of(3), CollectionX.subtract(list, Arrays.asList(1, 2)));
        // Only 1 is in all three collections, and the result is a Set.
        assertEquals(Set.of(1), CollectionX.intersection(list, Arrays.asList(1, 5), Set.of(1)));
        assertArrayEquals(new String[] {"a", "b"}, CollectionX.toStringArray(Arrays.asList("a", "b")));

        Map<String, Integer> map = new TreeMap<String, Integer>(Map.of("Ab", 1, "b", 2, "xc", 3));
        // Keys are lower-cased in place; the TreeMap keeps them ordered, and toString joins
        // key=value pairs with the given separator.
        MapX.makeKeysLowercase(map);
        assertEquals("ab=1,b=2,xc=3", MapX.toString(map, ","));
        Map<String, Integer> copied = new HashMap<String, Integer>();
        // Of ab, b and xc, only xc is copied for the filter "x".
        MapX.copyKeys(map, copied, "x");
        assertEquals(Map.of("xc", 3), copied);
        assertEquals(Arrays.asList(1, 2, 3), CollectionX.collect(java.util.Collections.enumeration(map.values())));

        assertArrayEquals(new Object[] {1, 2}, ArrayX.primitiveToReference(new int[] {1, 2}));
        assertTrue(ArrayX.arrayContentsEqual(new Object[] {"a", null}, new Object[] {"a", null}));
        assertFalse(ArrayX.arrayContentsEqual(new Object[] {"a"}, null));
        // Growing the array by one pads the new slot with null.
        assertArrayEquals(new String[] {"a", null}, ArrayX.resizeArray(new String[] {"a"}, 1));
        // Strings are quoted, null is written bare, and items are joined by a comma with no space.
        assertEquals("\"a\",null", ArrayX.toString(new String[] {"a", null}));
        // Bracketed, comma-separated text is parsed into an Integer set or a String set.
        assertEquals(Set.of(1, 2, 3), HashSetX.createIntegerSet("[1, 2, 3]"));
        assertEquals(Set.of("a", "b"), HashSetX.createStringSet("[a, b]"));
    }

    @Test
    public void queuesStacksWrappersIteratorsAndCollectors() throws Exception {
        Queue<String> queue = new Queue<String>();
        long start = System.currentTimeMillis();
        // With nothing queued, poll waits about the timeout and then returns null; the 90 ms check
        // leaves room for timer granularity.
        assertNull(queue.poll(new TimeDuration("100 ms")));
        assertTrue(System.currentTimeMillis() - start >= 90);
        queue.put("a");
        assertEquals("a", queue.poll(new TimeDuration("1 s")));
        assertTrue(queue.isEmpty());

        // Each thread has its own stack: another thread sees null, and pop returns the top item,
        // leaving "a".
        final ThreadLocalStack<String> stack = ThreadLocalStack.create();
        stack.push("a");
        stack.push("b");
        assertEquals("b", stack.get());
        final AtomicReference<Object> seen = new AtomicReference<Object>("unset");
        Thread other = new Thread(() -> seen.set(stack.get()));
        other.start();
        other.join();
        assertNull(seen.get());
        assertEquals("b", stack.pop());
        assertEquals("a", stack.get());

        // new String makes two distinct objects that are equal by equals.
        String one = new String("x"), two = new String("x");
        IdentityWrapper<String> wrapper = new IdentityWrapper<String>(one);
        assertEquals(wrapper, wrapper);
        assertEquals(wrapper, new IdentityWrapper<String>(one));
        // The wrapper compares the wrapped objects by identity, so equal but distinct strings
        // differ, and the HashSet lookups agree with that.
        assertNotEquals(wrapper, new IdentityWrapper<String>(two));
        Set<IdentityWrapper<String>> set = new HashSet<IdentityWrapper<String>>(Arrays.asList(wrapper));
        assertTrue(set.contains(new IdentityWrapper<String>(one)));
        assertFalse(set.contains(new IdentityWrapper<String>(two)));

        List<Object> mixed = Arrays.asList("a", 1, "b", 2L);
        List<Object> strings = new ArrayList<Object>();
        // Only CharSequence elements pass the filter, and IterableIterator lets the iterator be
        // used in a for-each loop.
        for (Object o : new IterableIterator<Object>(new IteratorFilter(mixed.iterator(), CharSequence.class))) {
            strings.add(o);
        }
        assertEquals(Arrays.asList("a", "b"), strings);

        Collector<Integer, String> lengths = new Collector<Integer, String>(new String[] {"ab", null, "c"}) {
            public Integer collect(String s) {
                return s == null ? null : s.length();
            }
        };
        // The Collector is itself a List of the collect results, and by default a null result is
        // dropped.
        assertEquals(Arrays.asList(2, 1), lengths);
        Collector<Integer, String> withNulls = new Collector<Integer, String>(Arrays.asList("ab", null), true) {
            public Integer collect(String s) {
                return s == null ? null : s.length();
            }
        };
        // With true, null results are kept in place.
        assertEquals(Arrays.asList(2, null), withNulls);
    }
}
