package net.jalmetor.lang;

/**
 * the main point of this class is to provide methods to deal with nulls in equals() tests and in compare to()  etc.
 */
public class ObjectX {

    /**
     * One shared instance serves every caller, since a zero-length array has no elements to
     * change.
     */
    public static final Object[] ZERO_ELEMENT_ARRAY = new Object[0];

    @SuppressWarnings("unchecked")
    public static final <T> T magicast(Object value) {
        // No check happens here; a wrong type fails with ClassCastException where the caller
        // assigns the result.
        return (T) value; //default magicast which is basically a raw type cast and an unchecked cast
    }

    /**
     * Returns null for an empty argument list or when every element is null.
     */
    @SafeVarargs
    public static <T> T getFirstNonNull(final T... objects) {
        for (final T _obj : objects) {
            if (_obj != null) {
                return _obj;
            }
        }
        return null;
    }

    public static boolean equals(final Object object1, final Object object2) {
        // Two nulls are equal; exactly one null is unequal.
        if ((object1 == null) || (object2 == null)) {
            if (object1 == object2) {
                return true;
            }
            if (object1 == null) {
                return false;
            }
            return false;
        }
        //okay at this point neither object is null
        return object1.equals(object2);

    }

    /**
     * Same null rules, then length, then element-wise equals; nested arrays compare by identity.
     */
    public static boolean equals(final Object[] objectArray1, final Object[] objectArray2) {
        if ((objectArray1 == null) || (objectArray2 == null)) {
            if (objectArray1 == objectArray2) {
                return true;
            }
            if (objectArray1 == null) {
                return false;
            }
            return false;
        }

        if (objectArray1.length != objectArray2.length) {
            return false;
        }

        for (int i = 0; i < objectArray1.length; i++) {
            if (!equals(objectArray1[i], objectArray2[i])) {
                return false;
            }
        }

        return true;
    }

    public String identityHashCodeAsHex(final Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * @param prime       this is the number e.g. 31
     * @param hashCodeary the set of instance variables to hash
     * @return starts with hash = 1;
     * for each field: hash = prime * hash +( field == null ? 0 : field.hashCode() ; );
     */

    public static int hash(final int prime, final Object... hashCodeary) {
        //arrays are not supported
        int result = 1;
        // e.g. prime 31 with ("a", null): 31 * (31 * 1 + 97) + 0 = 3968.
        for (final Object element : hashCodeary) {
            result = prime * result + (element == null ? 0 : element.hashCode());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static int compareTo(final Object object1, final Object object2) {
        // null sorts before any non-null value. Non-null values must be Comparable, or the cast
        // throws ClassCastException.
        if ((object1 == null) || (object2 == null)) {
            if (object1 == object2) {
                return 0;
            }
            if (object1 == null) {
                return -1;
            }
            return 1;
        }
        //okay at this point neither object is null
        @SuppressWarnings("rawtypes")
        Comparable comparable1 = (Comparable) object1;
        @SuppressWarnings("rawtypes")
        Comparable comparable2 = (Comparable) object2;
        return comparable1.compareTo(comparable2);

    }

    /**
     * Lexicographic: the first differing element decides, else the shorter array comes first, e.g.
     * [1,2] before [1,2,3]. Neither array may be null.
     */
    public static int compareTo(final Object[] objectArray1, final Object[] objectArray2) {
        int i = 0;
        for (; i < objectArray1.length && i < objectArray2.length; i++) {
            int result = compareTo(objectArray1[i], objectArray2[i]);
            if (result != 0) return result;
        }
        // The lengths autobox to Integer and reuse the object comparison.
        return compareTo(objectArray1.length, objectArray2.length);
    }

    public static String identityToString(Object object) {
        if (object == null) {
            return "null";
        }
        return ClassX.getShortName(object.getClass()) + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
