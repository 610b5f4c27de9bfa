/*
 * Static helpers for building lists, copying iterables into them, intersecting, summing and
 * mapping elements. Every list built here comes from create, which returns a new mutable
 * ArrayList; emptyList instead returns the shared immutable list from Collections.
 */
package net.jalmetor.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ListX {

    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * One shared instance; its mutators do nothing and next returns null rather than throwing, so
     * only hasNext should be trusted.
     */
    private static final ListIterator EMPTY_LIST_ITERATOR =
        new ListIterator() {
            public boolean hasNext() {
                return false;
            }
            public Object next() {
                return null;
            }
            public void remove() {
            }
            public void add(Object o) {
            }
            public boolean hasPrevious() {
                return false;
            }
            public int nextIndex() {
                return 0;
            }
            public Object previous() {
                return null;
            }
            public int previousIndex() {
                return -1;
            }
            public void set(Object o) {
            }
        };

    public static <T> Iterator<T> emptyIterator() {
        return (Iterator<T>)EMPTY_LIST_ITERATOR;
    }

    public static <T> List<T> create() {
        return new ArrayList<T>();
    }

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> void addAll(List<T> base, Iterable<T> secondary) {
        for (T t : secondary) {
            base.add(t);
        }
    }

    public static <T> List<T> create(T... ts) {
        List<T> ret = create();
        for (T t : ts) {
            ret.add(t);
        }
        return ret;
    }

    public static <T> List<T> create(Iterable<T> it) {
        return create(it, emptyList());
    }

    public static <T> List<T> create(Iterable<T> it1, Iterable<T> it2) {
        // Retries the whole copy up to five times when a source is changed during iteration; each
        // try starts a fresh list, so a failed partial copy is discarded, and the fifth failure
        // rethrows the exception.
        for (int i = 1, max = 5; true; i++) {
            try {
                List<T> ret = create();

                addAll(ret, it1);
                addAll(ret, it2);

                return ret;
            } catch (ConcurrentModificationException cme) {
                logger.debug("try {} of {} failed", i, max, cme);

                if (i >= max) {
                    throw cme;
                }
            }
        }
    }

    public static <T> T getFirst(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static <T, U> List<T> reduce(List<U> list, Functor<T, U> functor) {
        List<T> ret = create();

        for (U u : list) {
            // Produces one result per element, in order, so the output list has the same size as
            // the input.
            ret.add(functor.call(u));
        }

        return ret;
    }

    public static <T> T getFirst(Iterable<T> iterable) {
        // Unlike the List overload, an empty iterable is not checked; the iterator's next then
        // throws NoSuchElementException.
        return iterable.iterator().next();
    }

    public <T extends Comparable<T>> T getMinimum(Iterable<T> iterable) {
        return null;
    }

    public static <T extends Number> double sum(Iterable<T> iterable) {
        double ret = 0.0;
        for (Number number : iterable) {
            // Null elements are skipped and every value is added as a double, so [1, null, 2.5]
            // sums to 3.5.
            if (number != null) {
                ret += number.doubleValue();
            }
        }
        return ret;
    }

    public static <T> List<T> getIntersection(List<T> list1, List<T> list2) {
        List<T> ret = create();

        for (T t : list1) {
            // Keeps list1's order and duplicates, so [a, b, a] checked against [a] gives [a, a].
            if (list2.contains(t)) {
                ret.add(t);
            }
        }

        return ret;
    }

    public static <T> List<T> intersection(Collection<T> ... sets) {
        List<T> ret = create();

        // With no collections the result stays empty; retainAll on the list keeps the first
        // collection's order and duplicates.
        if (sets.length >= 1) {
            ret.addAll(sets[0]);
        }

        for (int i = 1; i < sets.length; i++) {
            ret.retainAll(sets[i]);
        }

        return ret;
    }

    public static <T> List<T> intersection(Collection<T> s1, Collection<T> s2) {
        List<T> ret = create();

        // If either collection is null, the result is an empty list instead of an exception.
        if (s1 == null || s2 == null) {
            return ret;
        }

        ret.addAll(s1);
        ret.retainAll(s2);

        return ret;
    }

}
