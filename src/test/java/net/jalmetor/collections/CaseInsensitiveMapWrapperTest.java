/*
 * Checks that the case-insensitive map, sorted map and set wrappers store keys in lower case.
 * Gets, removes and contains checks then match any casing, and changes go through to the wrapped
 * collection.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class CaseInsensitiveMapWrapperTest {
    @Test
    public void wrappedAndCopiedMixedCaseKeysKeepTheirValues() {
        Map<String, Integer> original = new HashMap<String, Integer>();
        original.put("Foo", 1);
        // Wrapping changes the original map in place: its "Foo" key becomes "foo", as the next
        // assertion shows.
        Map<String, Integer> map = new CaseInsensitiveMapWrapper<Integer>(original);
        assertEquals(Integer.valueOf(1), map.get("FOO"));
        assertEquals(Map.of("foo", 1), original);
        // put and putAll write to the original map with lower-cased keys, so "Bar" and "BaZ" are
        // stored as "bar" and "baz".
        map.put("Bar", 2);
        assertTrue(map.containsKey("bAR"));
        Map<String, Integer> mixed = new HashMap<String, Integer>();
        mixed.put("BaZ", 3);
        map.putAll(mixed);
        assertEquals(Map.of("foo", 1, "bar", 2, "baz", 3), original);
        // remove matches any casing and returns the removed value.
        assertEquals(Integer.valueOf(2), map.remove("BAR"));
        assertEquals(2, map.size());

        CaseInsensitiveSortedMapWrapper<Integer> sorted = new CaseInsensitiveSortedMapWrapper<Integer>(new TreeMap<String, Integer>());
        sorted.putAll(Map.of("B", 2, "a", 1, "C", 3));
        // Keys are lower-cased before the TreeMap sorts them, so the order is a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<String>(sorted.keySet()));
        assertEquals(Integer.valueOf(3), sorted.get("c"));
        // The bound "C" is lower-cased too, and headMap leaves it out, leaving a and b.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(sorted.headMap("C").keySet()));
        sorted.put("D", 4);
        assertEquals("d", sorted.lastKey());
        // Wrapping a TreeMap that already has "Fig" still lets "FIG" find it.
        sorted = new CaseInsensitiveSortedMapWrapper<Integer>(new TreeMap<String, Integer>(Map.of("Fig", 6)));
        assertEquals(Integer.valueOf(6), sorted.get("FIG"));

        CaseInsensitiveSetWrapper set = new CaseInsensitiveSetWrapper();
        set.add("Foo");
        set.add("FOO");
        // "Foo" and "FOO" are one element once lower-cased.
        assertEquals(1, set.size());
        assertTrue(set.contains("fOo"));
        set.add("Bar");
        // retainAll matches its argument without regard to case, keeping only "bar".
        set.retainAll(Arrays.asList("BAR"));
        assertEquals("[bar]", set.toString());
        assertTrue(set.remove("BAR") && set.isEmpty());
        set.addAll(Arrays.asList("Erin", "FRANK"));
        assertTrue(set.contains("Erin") && set.containsAll(Arrays.asList("ERIN", "frank")));
        // The constructor that takes a set makes its existing "Gina" findable as "GINA".
        assertTrue(new CaseInsensitiveSetWrapper(new HashSet<String>(Set.of("Gina"))).contains("GINA"));
    }
}
