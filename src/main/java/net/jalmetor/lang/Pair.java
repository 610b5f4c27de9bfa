/*
 * Holds two values of independent types in mutable fields, and either may be null. Equality and
 * hashing use both values, so a pair changed through a setter while held in a hash-based
 * collection will not be found under its new hash.
 */
package net.jalmetor.lang;

import java.io.Serializable;

/** Represents a pair of objects - frequently useful when values of multiple non-predefined datatypes need to be returned */
public class Pair<TLeft, TRight> implements Serializable {

    private static final long serialVersionUID = 7419871726432481556L;

    private TLeft left_;
    private TRight right_;

    public Pair(TLeft left, TRight right) {
        super();
        left_ = left;
        right_ = right;
    }

    public TLeft getLeft() {
        return left_;
    }

    public void setLeft(TLeft left) {
        left_ = left;
    }

    public TRight getRight() {
        return right_;
    }

    public void setRight(TRight right) {
        right_ = right;
    }

    @Override
    public int hashCode() {
        // Two nulls give 31 * (31 * 1 + 0) + 0 = 961; left and right get different weights, so
        // swapping them usually changes the hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((left_ == null) ? 0 : left_.hashCode());
        result = prime * result + ((right_ == null) ? 0 : right_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class comparison keeps a subclass instance unequal to a plain Pair with the same
        // values.
        if (getClass() != obj.getClass()) return false;
        Pair other = (Pair) obj;
        if (left_ == null) {
            if (other.left_ != null) return false;
        } else if (!left_.equals(other.left_)) return false;
        if (right_ == null) {
            if (other.right_ != null) return false;
        } else if (!right_.equals(other.right_)) return false;
        return true;
    }

    public static <T, U> Pair<T, U> create(T left, U right) {
        return new Pair<>(left, right);
    }
}
