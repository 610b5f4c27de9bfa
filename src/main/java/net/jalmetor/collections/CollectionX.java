/*
 * Static helpers that convert between collections, arrays, enumerations and iterators, and that
 * sort, index into and combine collections. The methods share no state except one stateless empty
 * iterator, which getEmptyIterator and getCollectionEntryIterator hand out. The set operations
 * subtract and intersection return a new HashSet, so they drop duplicates and order.
 */
package net.jalmetor.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalmetor.lang.NotImplementedException;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class CollectionX {

    private static final Logger logger = LoggerHelper.getLogger(CollectionX.class);

    /**
     * Shared by all callers because it holds no state; next returns null instead of throwing, so
     * callers must rely on hasNext.
     */
    private static final Iterator EMPTY_ITERATOR = new Iterator() {

        public boolean hasNext() {
            return false;
        }

        public Object next() {
            return null;
        }

        public void remove() {
        }

    };

    public static <T> List<T> sort(List<T> list, Comparator<?> comparator) {
        // Sorts the given list in place and returns that same list; the raw cast lets a comparator
        // typed with a wildcard be passed.
        Collections.sort(list, (Comparator) comparator);
        return list;
    }
    
    public static Object[] toObjectArray(Collection<? extends Object> collection,
                                         Class componentType) {
        // The array is sized and typed exactly, so toArray fills it rather than allocating
        // another; an element not assignable to componentType raises ArrayStoreException.
        Object[] ret = (Object[])Array.newInstance(componentType, collection.size());
        collection.toArray(ret);
        return ret;
    }    
    
    public static <T> T[] toArray(Collection<T> collection, Class<T> componentType) {
        T[] ret = (T[])Array.newInstance(componentType, collection.size());
        collection.toArray(ret);
        return ret;
    }

    public static String[] toStringArray(Collection collection) {
        // Elements that are not Strings raise ArrayStoreException while the array is filled.
        return toArray(collection, String.class);
    }

    public static <T> Collection<T> addAll(Collection<T> base, T... toAdd) {
        for (int i = 0; i < toAdd.length; i++) {
            base.add(toAdd[i]);
        }
        return base;
    }

    public static void removeAll(Collection collection, Object[] toRemove) {
        // Collection.remove drops one occurrence per call, so removing [x] from the list [x, x]
        // leaves [x].
        for (int i = 0; i < toRemove.length; i++) {
            collection.remove(toRemove[i]);
        }
    }

    public static <T> List<T> sort(Collection<T> collection) {
        // Works on a copy, so the input is unchanged; elements need a natural order or the sort
        // throws ClassCastException.
        List<T> sorted = new ArrayList<T>(collection);
        Collections.sort((List) sorted);
        return sorted;
    }

    public static <T> Iterator<T> getEmptyIterator(Class<T> clazz) {
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    public static <T> Iterator<T> getEmptyIterator() {
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    public static <T> T get(Iterable<T> collection, int index) {
        int currentIndex = 0;

        for (T t : collection) {
            // Walks from the start on every call; for [a, b, c] and index 2 this returns c, while
            // an index past the end or a negative one returns null, as does a null element.
            if (currentIndex == index) {
                return t;
            }

            currentIndex++;
        }

        return null;
    }

    public static <T> int indexOf(Iterable<T> collection, T find) {
        int position = 0;

        for (T t : collection) {
            // Compares with the element's equals, so a null element in the collection throws
            // NullPointerException.
            if (t.equals(find)) {
                return position;
            }

            position++;
        }

        return -1;
    }

    /**
     * Gets an iterator to this object, which might be a Map or Collection
     */
    @SuppressWarnings("unchecked")
    public static Iterator getCollectionEntryIterator(Object collection) {
        if (collection == null) {
            return EMPTY_ITERATOR;
        }

        if (collection instanceof Collection) {
            return ((Collection) collection).iterator();
        }

        if (collection instanceof Map) {
            // For a Map the values are iterated, not the keys or entries.
            return ((Map) collection).values().iterator();
        }

        throw new RuntimeException("don't know how to handle type " + collection.getClass());
    }

    public static <T> List<T> toList(T[] array) {
        ArrayList<T> ret = new ArrayList<T>();
        Collections.addAll(ret, array);
        return ret;
    }

    public static <T> Collection<T> subtract(Collection<T> collection,
                                             Collection<T> toSubtract) {
        // The result is a fresh HashSet, so {1, 2, 2, 3} minus {2} yields {1, 3} in no set order,
        // and neither argument is changed.
        Collection<T> newCollection = new HashSet<T>();
        newCollection.addAll(collection);
        newCollection.removeAll(toSubtract);
        return newCollection;
    }

    public static <T> Collection<T> intersection(Collection<T> ... sets) {
        Collection<T> newCollection = new HashSet<T>();
        // At least one collection must be passed, otherwise sets[0] throws
        // ArrayIndexOutOfBoundsException.
        newCollection.addAll(sets[0]);
        for (int i = 1; i < sets.length; i++) {
            newCollection.retainAll(sets[i]);
        }
        return newCollection;
    }

    public static <T> Iterable<T> iterable(final Enumeration<T> enumeration)  {
        return new Iterable<T>() {
            // Every call hands out a new Iterator over the same Enumeration, so the Iterable can
            // be walked once; a second loop finds it already drained.
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    public boolean hasNext() {
                        return enumeration.hasMoreElements();
                    }

                    public T next() {
                        return enumeration.nextElement();
                    }

                    public void remove() {
                        throw new NotImplementedException();
                    }
                };
            }
        };
    }

    public static <T> List<T> collect(Enumeration<T> enumeration) {
        List<T> ret = ListX.create();

        while (enumeration.hasMoreElements()) {
            ret.add(enumeration.nextElement());
        }

        return ret;
    }

    public static Object[] toObjectArray(Iterable<?> it) {
        List<Object> list = ListX.create();

        for (Object o : it) {
            list.add(o);
        }

        return list.toArray();
    }

    public static <T> T first(Set<T> set) {
        // On an empty set this returns null; otherwise the element returned follows the set's own
        // iteration order.
        if (set.size() == 0) {
            return null;
        }

        return set.iterator().next();
    }
}
