package net.jalmetor.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set helpers. The sets made here keep insertion order, so mail recipients go out in the order
 * they were added.
 */
public class SetX {

    public static <T> Set<T> create() {
        return new LinkedHashSet<T>();
    }

    public static <T> Set<T> create(T... items) {
        Set<T> result = create();
        Collections.addAll(result, items);
        return result;
    }

    /**
     * A mutable copy of the collection.
     */
    public static <T> Set<T> create(Collection<? extends T> items) {
        return new LinkedHashSet<T>(items);
    }

    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }
}
