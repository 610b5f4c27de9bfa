/*
 * Static helpers that snapshot map keys or values, lowercase String keys, copy entries by key
 * prefix and render a map as text. The snapshot iterators copy into an ArrayList first, so the map
 * can be changed while the caller iterates.
 */
package net.jalmetor.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapX {
    public static Iterator getClonedKeyIterator(Map map) {
        return new ArrayList(map.keySet()).iterator();
    }

    public static <K, V> List<V> getClonedEntries(Map<K, V> map) {
        return new ArrayList<V>(map.values());
    }

    public static <K, V> Iterator<V> getClonedEntryIterator(Map<K, V> map) {
        if (map == null) {
            // A null map yields the shared empty iterator rather than an exception.
            return CollectionX.getEmptyIterator();
        }
        return new ArrayList<V>(map.values()).iterator();
    }

    /**
     * Lowercases all String keys of the map in place
     */
    public static void makeKeysLowercase(Map map) {
        // do this in 2 passes because it's annoying to fix the keys as we
        // are iterating
        List<String> brokenKeys = new ArrayList<String>();
        // Non-String keys and keys already lowercase are left alone.
        for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            if (key instanceof String) {
                String keyStr = (String)key;
                if (!keyStr.equals(keyStr.toLowerCase())) {
                    brokenKeys.add(keyStr);
                }
            }
        }
        for (String brokenKey : brokenKeys) {
            // If both "Key" and "key" exist, the value of "Key" overwrites that of "key" and one
            // entry is lost; with several such keys the last one moved wins.
            map.put(brokenKey.toLowerCase(), map.remove(brokenKey));
        }
    }
    public static void cloneWithLowercaseKeys(Map original, Map newClass) {
        for (Iterator i = original.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            Object val = original.get(key);
            if (key instanceof String) {
                // Two String keys that differ only in case end up as one key in newClass, holding
                // whichever value the loop reached last.
                key = ((String)key).toLowerCase();
            }
            newClass.put(key, val);
        }
    }

    public static void main(String[] args) {
        // Demonstration that prints the seven values through a snapshot iterator, in the HashMap's
        // iteration order.
        Map test = new HashMap();
        test.put("k1", "e1");
        test.put("k2", "e2");
        test.put("k3", "e3");
        test.put("k4", "e4");
        test.put("k5", "e5");
        test.put("k6", "e6");
        test.put("k7", "e7");

        Iterator it = getClonedEntryIterator(test);
        while (it.hasNext()) {
            System.out.println(it.next());
        }
    }

    /**
     * @param prefix only copies keys which start with this
     */
    public static void copyKeys(Map from, Map to, String prefix) {
        for (Iterator it = from.keySet().iterator(); it.hasNext(); ) {
            Object key = it.next();
            // Non-String keys are never copied; an empty prefix copies every String key, and keys
            // already in to are overwritten.
            if (!(key instanceof String) || !((String)key).startsWith(prefix)) {
                continue;
            }

            to.put(key, from.get(key));
        }
    }

    public static <K, V> String toString(Map<K, V> map) {
        return toString(map, "\n");
    }

    public static <K, V> String toString(Map<K, V> map, String separator) {
        StringBuilder ret = new StringBuilder();
        for (K key : map.keySet()) {
            // The separator goes before every entry but the first, so {a=1, b=null} renders as
            // a=1, newline, b=null; a null key throws NullPointerException.
            if (ret.length() > 0) {
                ret.append(separator);
            }
            V val = map.get(key);
            ret.append(key.toString());
            ret.append("=");
            if (val == null) {
                ret.append("null");
            } else {
                ret.append(val.toString());
            }
        }
        return ret.toString();
    }

    public static <K, V> Map<K, V> create() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> createSynchronized() {
        // Single calls are synchronized, but iterating over the map's views still needs the caller
        // to lock on the returned map.
        return Collections.synchronizedMap(new HashMap<K, V>());
    }
}
