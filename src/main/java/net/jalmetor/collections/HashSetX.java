package net.jalmetor.collections;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class HashSetX {
    /**
     * @param string - a string representing a list of integers, surrounded in
     * brackets and separated by commas (e.g. "[1, 2, 3]"
     * @return a Set of Integer objects
     */
    public static Set createIntegerSet(String string) {
        Set set = new HashSet();
        // The first and last characters are always dropped without checking that they are
        // brackets: "[1, 2]" becomes "1, 2". Input shorter than two characters throws.
        string = string.substring(1, string.length() - 1);
        StringTokenizer tok = new StringTokenizer(string, ",");
        while (tok.hasMoreTokens()) {
            // Tokens are trimmed before parsing. A non-numeric token throws NumberFormatException.
            // StringTokenizer skips adjacent delimiters, so no empty tokens reach here.
            set.add(new Integer(tok.nextToken().trim()));
        }
        return set;
    }

    public static Set createStringSet(
        String stringWithDelimiters, String delimiters) {

        Set set = new HashSet();
        // Brackets are stripped only when both are present. Otherwise the string is tokenized as
        // is.
        if (stringWithDelimiters.startsWith("[")
            && stringWithDelimiters.endsWith("]")) {
            stringWithDelimiters = stringWithDelimiters.substring(
                1, stringWithDelimiters.length() - 1);
        }

        // Each character in delimiters acts as a separate delimiter, not as one sequence.
        StringTokenizer tok = new StringTokenizer(stringWithDelimiters,
            delimiters);
        while (tok.hasMoreTokens()) {
            set.add(tok.nextToken().trim());
        }
        return set;
    }
    public static Set createStringSet(String stringWithCommas) {
        return createStringSet(stringWithCommas, ",");
    }
    /**
     * Converts an array to a set
     */
    public static Set arrayToSet(Object[] array) {
        Set set = new HashSet();
        for (int i = 0; i < array.length; i++) {
            set.add(array[i]);
        }
        return set;
    }

    /**
     * Converts a set to an array. This method differs from {@link Set#toArray()} in that the order
     * of the array is the reverse of the order returned from the Iterator
     */
    public static Object[] toArrayReverseOrder(Set set) {
        Object[] o = set.toArray();
        Object[] ret = new Object[o.length];
        // Example: an iteration order of [a, b, c] gives [c, b, a].
        for (int i = o.length, j = 0; i > 0; i--, j++) {
            ret[j] = o[i-1];
        }

        return ret;
    }
}
