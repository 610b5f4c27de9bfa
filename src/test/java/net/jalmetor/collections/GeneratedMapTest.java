/*
 * Checks GeneratedMap, which makes a value from its key on the first get, stores it and returns
 * the stored value after that. Values can come from a supplied function, an overridden generate or
 * a subclass; the map can write through to a supplied backing map; and a key factory lets
 * add(value) derive its key.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GeneratedMapTest {
    public static class ListsByName extends GeneratedMap<String, ArrayList<String>> {
    }

    @Test
    public void valuesAreMadeOnFirstReadAndKept() {
        GeneratedMap<String, Integer> lengths = GeneratedMap.create(key -> key.length());
        // containsKey does not trigger generation; only get does.
        assertFalse(lengths.containsKey("abc"));
        assertEquals(Integer.valueOf(3), lengths.get("abc"));
        assertTrue(lengths.containsKey("abc"));

        Map<String, Integer> backing = new HashMap<String, Integer>();
        // Generated entries are written into the supplied backing map, which getDelegate returns.
        GeneratedMap<String, Integer> delegating = new GeneratedMap<String, Integer>(backing, key -> 7);
        assertEquals(Integer.valueOf(7), delegating.get("x"));
        assertEquals(Map.of("x", 7), backing);
        assertSame(backing, delegating.getDelegate());

        // Overriding generate replaces the function as the source of values.
        GeneratedMap<String, String> overridden = new GeneratedMap<String, String>() {
            @Override
            public String generate(String key) {
                return key.toUpperCase();
            }
        };
        assertEquals("HI", overridden.get("hi"));

        ListsByName lists = new ListsByName();
        lists.get("a").add("one");
        lists.get("a").add("two");
        assertEquals(2, lists.get("a").size());
        assertNotSame(lists.get("a"), lists.get("b"));

        GeneratedMap<Integer, String> byLength = GeneratedMap.create();
        // With a key factory set, add stores the value under the key computed from it, here its
        // length 3.
        byLength.setKeyFactory(value -> value.length());
        byLength.add("abc");
        assertEquals(Map.of(3, "abc"), byLength.getDelegate());
    }
}
