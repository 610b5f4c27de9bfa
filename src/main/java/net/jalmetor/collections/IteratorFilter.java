/*
 * Wraps an iterator with one that yields only elements whose class is instancesOf or a subtype of
 * it. The constructor drains the source eagerly into a list, so the source is exhausted afterwards
 * and later changes to it are not seen.
 */
package net.jalmetor.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Filters an existing iterator based on an attribute of the object (instanceof)
 */
public class IteratorFilter implements java.util.Iterator {

    private static final Logger logger = LoggerHelper.getLogger(IteratorFilter.class);

    private Iterator iteratorImpl_;
    private Class instancesOf_;

    public IteratorFilter(Iterator toFilter, @SuppressWarnings("rawtypes") Class instancesOf) {

        instancesOf_ = instancesOf;

        List<Object> newList = new ArrayList<Object>();

        while (toFilter.hasNext()) {
            Object next = toFilter.next();
            // A null element makes getClass throw NullPointerException.
            if (instancesOf.isAssignableFrom(next.getClass())) {
                newList.add(next);
            }
        }

        iteratorImpl_ = newList.iterator();
    }

    public boolean hasNext() {
        return iteratorImpl_.hasNext();
    }

    public Object next() {
        return iteratorImpl_.next();
    }

    public void remove() {
        // Removes from the private copy only; the source collection is untouched.
        iteratorImpl_.remove();
    }
}
