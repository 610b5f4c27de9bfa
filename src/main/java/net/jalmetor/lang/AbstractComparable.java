package net.jalmetor.lang;

/**
 * A useful abstract implementation of Comparable.
 */
public abstract class AbstractComparable<T extends AbstractComparable> implements Comparable<T> {

    /**
     * Compare to another object to see if this one is less than it.
     */
    public boolean lessThan(T other) {
        // Ties count as not less, so a compareTo of 0 returns false here and in greaterThan.
        if (this.compareTo(other) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Compare to another object to see if this one is less than or equal to it.
     */
    public boolean lessThanOrEqual(T other) {
        if (this.compareTo(other) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Compare to another object to see if this one is greater than it.
     */
    public boolean greaterThan(T other) {
        if (this.compareTo(other) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Compare to another object to see if this one is greater than or equal to it.
     */
    public boolean greaterThanOrEqual(T other) {
        if (this.compareTo(other) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Return the greater of this object and another.
     */
    public T max(T other) {
        // On a tie the argument is returned, not this; min does the same.
        if (this.greaterThan(other)) {
            return (T) this;
        }
        return other;
    }

    /**
     * Return the smaller of this object and another.
     */
    public T min(T other) {
        if (this.lessThan(other)) {
            return (T) this;
        }
        return other;
    }

    /**
     * Compare this object with another for equality.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The runtime classes must match exactly, so a subclass instance never equals a parent
        // instance even when compareTo returns 0.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AbstractComparable abstractComparable = (AbstractComparable) other;
        // Two instances of the same class are equal exactly when the other's compareTo reports 0.
        return (abstractComparable.compareTo(this) == 0);
    }
}
