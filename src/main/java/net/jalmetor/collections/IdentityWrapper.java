package net.jalmetor.collections;

/**
 * Wraps an object in a proxy that makes hashcode() and equals() based on
 * instance and not value.
 */
public class IdentityWrapper<T> {
    private final T _t;

    public T get() { return _t; }

    public IdentityWrapper(T t) {
        _t = t;
    }

    /**
     * Hashes by identity of the wrapped object, so equal-valued but distinct objects get different
     * hashes.
     */
    public int hashCode() {
        return System.identityHashCode(_t);
    }

    public boolean equals(Object o) {
        return o instanceof IdentityWrapper && _t == ((IdentityWrapper<?>)o)._t;
    }

    /**
     * Throws NullPointerException when the wrapped object is null.
     */
    public String toString() {
        return _t.toString();
    }
}
