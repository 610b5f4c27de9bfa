/*
 * Adapts one Iterator to Iterable; each iterator() call returns that same instance, so it iterates
 * once.
 */
package net.jalmetor.collections;

import java.util.Iterator;

public class IterableIterator<T> implements Iterable<T> {
    private Iterator<T> _delegate;

    public IterableIterator(Iterator<T> delegate) {
        _delegate = delegate;
    }

    public Iterator<T> iterator() {
        return _delegate;
    }

}
