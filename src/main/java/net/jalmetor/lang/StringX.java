/*
 * Static helpers for working with strings: searching, padding and truncating to fixed widths,
 * trimming, quoting, hex dumps, joining and number formatting. The public pad methods that return
 * a String each fill a StringBuilder through the Appendable-based append and appendNumeric
 * methods, so both styles share one padding rule. The hex dump maps each byte through
 * getPrintableAsciiChar, which reads the printableCharacters_ table that the static initializer
 * fills when the class loads. join turns items into text through a Converter and falls back to a
 * ConverterAdapter when none is given.
 */
package net.jalmetor.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalmetor.bean.converters.Converter;
import net.jalmetor.bean.converters.ConverterAdapter;
import net.jalmetor.collections.ArrayX;
import net.jalmetor.collections.ListX;

/**
 * Helper methods related to java.lang.String.
 */
public final class StringX {
    /**
     * 
     * @param text
     * @param search
     * @return true if the string contains the search string
     */
    public static final boolean contains(String text, String search) {
        // Case-sensitive by default; the three-argument overload does the scan.
        return contains(text, search, false);
    }

    /**
     * 
     * @param count
     * @return a String containing 'count' number of spaces
     */
    public static String blankString(int count) {
        // Any count of zero or less yields an empty string, because the loop body never runs for
        // negative counts either.
        if (count == 0) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (int x = 0; x < count; x++) {
            ret.append(" ");
        }
        return ret.toString();
    }

    // simple string searcher; when ignoreCase is set the characters
    // are compared in lower case
    public final static boolean contains(String text, String search, boolean ignoreCase) {
        int matchLen = 0;
        int textSize = text.length();
        for (int i = 0; i < textSize; i++) {
            char ch = text.charAt(i);
            // matchLen is the number of search characters already matched, so this is the next
            // character the text must supply.
            char searchCh = search.charAt(matchLen);
            if (ignoreCase) {
                ch = Character.toLowerCase(ch);
                searchCh = Character.toLowerCase(searchCh);
            }
            if (ch == searchCh) {
                matchLen++;
                if (matchLen == search.length()) {
                    return true;
                }
                continue;
            }
            // restart the match one position after where the partial match began
            i -= matchLen;
            matchLen = 0;
        }
        return false;
    }

    // returns null if no strings or all strings null
    // if two Strings are the same length, then the first one is returned
    public static String getLongestString(String... items) {
        String winner = null;
        for (String s : items) {
            // The strict > keeps the earlier string on equal lengths. Null entries are skipped, so
            // a call with no items, or only nulls, returns null.
            if (s != null && (winner == null || s.length() > winner.length()))
                winner = s;
        }
        return winner;
    }

    // renders the array as {a, "b", c}; braces are omitted for a single element if omitSingleBraces is set
    public static String arrayToString(Object[] theArray, final boolean omitSingleBraces) {
        if (theArray == null)
            return "<null>";
        StringBuilder buf = new StringBuilder();
        // The brace test is repeated at the close so both braces are written or neither. An empty
        // array with omitSingleBraces set renders as "" because its length is not greater than 1.
        if (theArray.length > 1 || !omitSingleBraces)
            buf.append('{');
        for (int i = 0; i < theArray.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            // Only String elements are quoted. Other elements, including null, go through
            // StringBuilder.append, so null renders as null without quotes.
            if (theArray[i] instanceof String) {
                buf.append('"');
                buf.append(theArray[i].toString());
                buf.append('"');
            } else {
                buf.append(theArray[i]);
            }
        }
        if (theArray.length > 1 || !omitSingleBraces)
            buf.append('}');
        return buf.toString();
    }

    public static boolean startsWith(String string, String prefix, boolean caseSensitive) {
        // String.toLowerCase() with no argument uses the default locale, so the case-insensitive
        // result can depend on it.
        if (!caseSensitive) {
            string = string.toLowerCase();
            prefix = prefix.toLowerCase();
        }
        return string.startsWith(prefix);
    }

    public final static String trimRight(String str) {
        int end = str.length() - 1;
        // The loop walks end back past trailing whitespace. An all-whitespace string ends at -1,
        // and substring(0, 0) then gives "".
        for (; end >= 0 && Character.isWhitespace(str.charAt(end)); end--)
            ;
        // When nothing was trimmed, the same String instance is returned rather than a copy.
        if (end != str.length() - 1)
            return str.substring(0, end + 1);
        return str;
    }

    public final static String trimLeft(String str) {
        int start = 0;
        for (; start < str.length() && Character.isWhitespace(str.charAt(start)); start++)
            ;
        // Returns the original instance when there is no leading whitespace; an all-whitespace
        // string leaves start at its length and yields "".
        if (start == 0)
            return str;
        return str.substring(start);
    }

    public static void main(String[] args) throws Exception {
        // replace changes only the first match, so this prints com.aaaa.xxxxxxxbbb.cccc.dddd.
        System.out.println(replace("com.aaaa.bbbb.cccc.dddd", "b", "xxxxxxx"));
    }

    public final static String padNumeric(int value, int length) {
        StringBuilder buf = new StringBuilder(length);
        // appendNumeric pads with '0' on the left. For example, padNumeric(42, 5) gives "00042".
        appendNumeric(buf, value, length);
        return buf.toString();
    }

    public final static String padNumeric(long value, int length) {
        StringBuilder buf = new StringBuilder(length);
        appendNumeric(buf, value, length);
        return buf.toString();
    }

    public final static String padRight(Object value, int length) {
        return padRight(value, length, ' ', true);
    }

    public final static String padRight(Object value, int length,
            boolean truncateOversize) {
        return padRight(value, length, ' ', truncateOversize);
    }

    /**
     * Pad the string representation of value with extra padding characters (the
     * default is space).
     * 
     * 
     */
    public final static String padRight(Object value, int desiredLength,
            char pad, boolean truncateOversize) {
        // Null is rendered as the text "null" rather than causing an exception.
        String ret = value == null ? "null" : value.toString();
        int retLength = ret.length();
        if (retLength == desiredLength)
            return ret;
        int extraLength = desiredLength - retLength;
        if (extraLength < 1) {
            // An oversize value keeps its leftmost desiredLength characters only when
            // truncateOversize is set; otherwise it is returned longer than requested.
            if (truncateOversize)
                return ret.substring(0, desiredLength);
            else
                return ret;
        }
        StringBuilder buf = new StringBuilder(desiredLength);
        append(buf, ret, desiredLength, pad);
        return buf.toString();
    }

    public final static String padLeft(Object value, int desiredLength) {
        return padLeft(value, desiredLength, ' ');
    }

    public final static String padLeft(Object value, int desiredLength, char pad) {
        // Unlike padRight, there is no null check here, so value must not be null.
        String ret = value.toString();
        int retLength = ret.length();
        if (retLength == desiredLength)
            return ret;
        int extraLength = desiredLength - retLength;
        if (extraLength < 1)
            // truncate
            return ret.substring(retLength - desiredLength, retLength
                    - desiredLength + desiredLength);
        StringBuilder buf = new StringBuilder(desiredLength);
        for (int x = 0; x < extraLength; x++)
            buf.append(pad);
        buf.append(ret);
        return buf.toString();
    }

    public static final void appendRepeat(Appendable buf, String string,
            int count) {
        // Appendable.append declares IOException, so any failure is rethrown unchecked to keep the
        // signature free of checked exceptions.
        try {
            for (int i = 0; i < count; i++) {
                buf.append(string);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final void append(Appendable buf, String ret, int desiredLength) {
        append(buf, ret, desiredLength, ' ');
    }

    public static final void append(Appendable buf, String ret, int desiredLength, char pad) {
        try {
            // A null value is padded as an empty string, so the output is desiredLength pad
            // characters.
            if (ret == null) {
                ret = "";
            }
            int retLength = ret.length();
            if (retLength == desiredLength) {
                buf.append(ret);
                return;
            }
            int extraLength = desiredLength - retLength;
            // Oversized text keeps its leftmost characters, which is the opposite of
            // appendNumeric.
            if (extraLength < 0) {
                // oversized
                buf.append(ret.substring(0, desiredLength));
                return;
            }
            // The text goes first and the padding follows, so this pads on the right.
            buf.append(ret);
            for (int x = 0; x < extraLength; x++) {
                buf.append(pad);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final void appendNumeric(Appendable buf, long value, int length) {
        appendNumeric(buf, value, length, '0');
    }

    public static final void appendNumeric(Appendable buf, long value,
            int desiredLength, char pad) {
        try {
            String ret = String.valueOf(value);
            int retLength = ret.length();
            if (retLength == desiredLength) {
                buf.append(ret);
                return;
            }
            int extraLength = desiredLength - retLength;
            // Oversized numbers keep their rightmost digits: substring(-extra, -extra + desired)
            // equals substring(retLength - desired, retLength). For example, 12345 at length 3
            // appends "345".
            if (extraLength < 0) {
                // oversized
                buf.append(ret.substring(-extraLength, -extraLength + desiredLength));
                return;
            }
            // Padding is written before the digits, so this pads on the left.
            for (int x = 0; x < extraLength; x++) {
                buf.append(pad);
            }
            buf.append(ret);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return true if all strings we passed were non-blank strings, or if we passed no strings
     */
    public static boolean isNotBlank(String... strings) {
        // An empty varargs array skips the loop and returns true. Any single null or
        // whitespace-only entry makes the result false.
        for (int i = 0; i < strings.length; i++) {
            if (isBlankImpl(strings[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * null, "" and strings made only of Character.isWhitespace characters all count as blank.
     */
    static boolean isBlankImpl(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if all strings we passed were blank strings.  Also will return true if you pass no strings. 
     */
    public static boolean isBlank(String... strings) {
        // A call with one String argument resolves to the single-String overload instead of this
        // one; this overload also returns true when given no strings.
        for (int i = 0; i < strings.length; i++) {
            if (!isBlankImpl(strings[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBlank(String theString) {
        return isBlankImpl(theString);
    }

    public static boolean isNotBlank(String theString) {
        return !isBlankImpl(theString);
    }

    /**
     * Tries to determine if the character is 'printable'. This method returns
     * true for A-Z, a-z, alphanumerics and general punctuation such as $, (, !,
     * etc. This method returns false for characters such as backspace and other
     * control characters. Only values up to 0xFF are supported; larger
     * values cause an exception. Don't pass unicode values!
     */
    public final static boolean isPrintable(char c) {
        // The argument indexes the 256-entry table directly, so a char above 0xFF throws
        // ArrayIndexOutOfBoundsException.
        return printableCharacters_[c];
    }

    public static final String getClassname(Class c) {
        // Keeps everything after the last dot, so a nested class keeps its $-separated form, as in
        // Outer$Inner.
        String fullName = c.getName();
        int dotPos = fullName.lastIndexOf('.');
        String classname = dotPos == -1 ? fullName : fullName.substring(dotPos + 1);
        return classname;
    }

    /**
     * find the first instance of 'search' in 'text' and replace it with 'replaceWith'
     */
    public static String replace(String text, String search, String replaceWith) {
        // Only the first occurrence is replaced. Text without a match is returned unchanged.
        int startPos = text.indexOf(search);
        if (startPos < 0) {
            return text;
        }
        return text.substring(0, startPos) + replaceWith + text.substring(startPos + search.length());
    }

    /**
     * returns the string trimmed to length, and will end the string with
     * endCharacters if the string was trimmed. So in order to shrink it down to
     * a length of 25 including endCharacters, it would look like
     * 'StringX.trimToMaximumLength(string, 25, "...."). If the string is
     * smaller than the maximumlength, it will be returned untouched.
     */
    public static String trimToMaximumLength(String string, int maximumLength, String endCharacters) {
        // A string of exactly maximumLength is still cut. For example, a 30-character string with
        // limit 25 and "...." becomes its first 21 characters plus "....", which is 25 in all.
        if (string.length() < maximumLength) {
            return string;
        }
        return string.substring(0, maximumLength - endCharacters.length()) + endCharacters;
    }

    /**
     * Removes the matched pair of qoutes from the start and end of a string.
     * Only removes quotes if the string is longer than a single character.
     * 
     * "some string" -> some string
     * 'some string' -> some string
     * "some string' -> "some string'
     * 'some string" -> 'some string"
     * "'some string'" -> 'some string'
     * 'a' -> a
     * "a" -> a
     * "' -> "'
     * "b'" -> b'
     */
    public static final String stripQuotes(String string) {
        // Strings of length 0 or 1 come back unchanged. Single quotes are tested first, so "'x'"
        // loses only the outer double quotes.
        if (string.length() < 2) {
            return string;
        }
        if (string.charAt(0) == '\'' && string.charAt(string.length() - 1) == '\'') {
            return string.substring(1, string.length() - 1);
        }
        if (string.charAt(0) == '"' && string.charAt(string.length() - 1) == '"') {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /**
     * Filled once in the static initializer: ISO control characters, which are 0x00 to 0x1F and
     * 0x7F to 0x9F, map to false, and every other index from 0 to 255 maps to true.
     */
    static final boolean[] printableCharacters_ = new boolean[256];
    static {
        for (int i = 0; i < 256; i++) {
            if (Character.isISOControl((char) i))
                printableCharacters_[i] = false;
            else
                printableCharacters_[i] = true;
        }
    }

    /**
     * Stands in for non-printable bytes in the character column of the hex dump.
     */
    static final char UNPRINTABLE_CHARACTER = '~';

    // simple string searcher starting at startPos; returns the position
    // of search in text or -1 if it is not found
    public static int indexOf(String text, String search, boolean ignoreCase,
            int startPos) {
        int matchLen = 0;
        int textSize = text.length();
        int len = search.length();
        // This follows the same restart logic as contains(String, String, boolean), but it begins
        // at startPos, and in ignore-case mode it first tries an exact match before comparing
        // lower-cased characters.
        for (int i = startPos; i < textSize; i++) {
            char ch = text.charAt(i);
            char searchCh = search.charAt(matchLen);
            if (ch == searchCh
                    || (ignoreCase && Character.toLowerCase(ch) == Character
                            .toLowerCase(searchCh))) {
                matchLen++;
                if (matchLen == len)
                    // FOUND STRING
                    return i - len + 1;
                continue;
            }
            // restart the match one position after where the partial match began
            i -= matchLen;
            matchLen = 0;
        }
        return -1;
    }

    public static boolean isQuoted(String string) {
        if (string.length() < 2) {
            return false;
        }
        char c_0 = string.charAt(0);
        char c_len = string.charAt(string.length() - 1);
        // Both ends must hold the same quote character, so mixed quotes such as "x' are not
        // treated as quoted.
        if (c_0 == c_len && (c_len == '\'' || c_len == '\"')) {
            return true;
        }

        return false;
    }

    public static String unQuote(String string) {
        if (!isQuoted(string)) {
            // Unlike stripQuotes, an unquoted input is an error here rather than being returned
            // unchanged.
            throw new RuntimeException("string is not quoted.  String=" + string);
        }
        return string.substring(1, string.length() - 1);
    }

    public static String arrayToHexString(byte[] buf) {
        return arrayToHexString(buf, buf.length);
    }

    public static String arrayToHexString(byte[] buf, final int len) {
        return arrayToHexString("", buf, len);
    }

    public static String arrayToHexString(final String prefix, byte[] buf,
            final int len) {
        StringBuilder strbuf = new StringBuilder();
        strbuf.append(prefix);
        StringBuilder strbuf2 = null;
        for (int i = 0; i < len; i++) {
            // Each row holds 16 bytes. A new row first closes the previous row's character column,
            // then writes the prefix and the offset as four hex digits. For example, i=16 gives
            // "0010".
            if (i % 16 == 0) {
                if (i != 0) {
                    strbuf2.append("'");
                    strbuf.append(strbuf2.toString());
                    strbuf.append("\n");
                    strbuf.append(prefix);
                }
                strbuf2 = new StringBuilder(" '");
                String offset = Integer.toHexString(i);
                for (int j = offset.length(); j < 4; j++)
                    strbuf.append(0);
                strbuf.append(offset);
                strbuf.append("  ");
            }
            // Masking with 0xFF turns signed bytes into 0 to 255, so the printable lookup stays
            // inside its 256-entry table.
            strbuf2.append(getPrintableAsciiChar((char) (buf[i] & 0xFF)));
            String hex = Integer.toHexString(0xFF & buf[i]);
            // Single hex digits get a leading zero so every byte takes exactly two columns.
            if (hex.length() == 1)
                strbuf.append((char) 0x30);
            strbuf.append(hex);
            strbuf.append(" ");
            if (i == len - 1) {
                // A short last row is filled with three spaces for each missing byte, which keeps
                // its character column aligned with the full rows above.
                for (int j = i % 16 + 1; j < 16; j++)
                    strbuf.append("   ");
                strbuf2.append("'");
                strbuf.append(strbuf2.toString());
            }
        }
        return strbuf.toString();
    }

    public static byte hexStringToByte(String hex) {
        // Parses as base 16 and keeps the low 8 bits, so "ff" becomes -1.
        return (byte) Integer.parseInt(hex, 16);
    }

    public static String byteToHexString(byte b) {
        // The mask turns negative bytes into 0 to 255 before formatting. For example, (byte) 0x0A
        // gives "a", which becomes "0a" below.
        String s = Integer.toHexString((int) b & 0x000000FF);
        switch (s.length()) {
        case 0:
            s = "00";
        case 1:
            s = "0" + s;
        }
        return s;
    }

    public static char getPrintableAsciiChar(char b) {
        if (StringX.isPrintable(b)) {
            return b;
        }
        return StringX.UNPRINTABLE_CHARACTER;
    }

    public static boolean containsAnyOfTheseCharacters(String input,
            String charactersToSearchFor) {
        boolean hasChars = false;
        for (int stringPos = 0; stringPos < input.length(); stringPos++) {
            char ch = input.charAt(stringPos);
            // Returns true on the first input character found in charactersToSearchFor; an empty
            // input gives false.
            if (charactersToSearchFor.indexOf(ch) >= 0) {
                hasChars = true;
                break;
            }
        }
        return hasChars;
    }

    public static int countOccurences(String string, String search) {
        int count = 0;
        int pos = 0;
        for (;;) {
            // The search restarts just past each match, so the count is of non-overlapping
            // matches: "aaaa" contains "aa" twice.
            pos = string.indexOf(search, pos);
            if (pos < 0) {
                return count;
            } else {
                count += 1;
                pos += search.length();
                if (pos > string.length()) {
                    return count;
                }
            }
        }
    }

    public static String repeat(String string, int count) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buf.append(string);
        }
        return buf.toString();
    }

    public static String getFirstLine(String string) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(string));
            // readLine drops the line terminator and returns null for an empty string.
            String ret = reader.readLine();
            reader.close();
            return ret;
        } catch (IOException e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    public static String escapeJavaString(String string) {
        StringBuilder sb = new StringBuilder();
        int l = string.length();
        for (int i = 0; i < l; i++) {
            char c = string.charAt(i);
            // Only quotes and backslashes get a backslash; other characters, such as newlines,
            // pass through unchanged.
            if (c == '"' || c == '\'' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String camelCaseToEnglish(String string) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // Each upper-case letter after the first character gets a space before it. For
            // example, "fooBar" becomes "foo Bar", and "URL" becomes "U R L".
            if (i != 0 && Character.isUpperCase(c)) {
                sb.append(' ');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Indents the supplied string.  Will indent the first line.
     */
    public static String indent(String indent, String string) {
        return indent(indent, string, true);
    }

    /**
     * Indents the supplied string.
     */
    public static String indent(String indent, String string, boolean indentFirstLine) {
        try {
            StringBuilder ret = new StringBuilder();
            BufferedReader reader = new BufferedReader(new StringReader(string));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n" whatever terminator the input used, and a trailing
                // line break in the input is not kept.
                if (ret.length() != 0) {
                    ret.append("\n");
                }
                if (indentFirstLine || ret.length() != 0) {
                    ret.append(indent);
                }
                ret.append(line);
            }
            return ret.toString();
        } catch (IOException e) {
            // an IOException on reading from a StringReader should never happen,
            // but the compiler wants us to catch it
            throw new RuntimeException(e);
        }

    }

    public static <T> String join(Object[] items, String separator) {
        // This goes through the converter overload, so null items are included.
        return join(ArrayX.asList(items), separator, null);
    }

    public static <T> String join(Iterable<?> items, String separator) {
        return join(items, separator, true, null);
    }

    public static <T> String join(Iterable<?> items, String separator,
            Converter<T> converter) {
        return join(items, separator, true, converter);
    }

    public static <T> String join(Iterable<?> items, String separator,
            boolean includeNulls, Converter<T> converter) {
        if (converter == null) {
            // With no converter given, a ConverterAdapter handles the conversion from item to
            // string.
            converter = new ConverterAdapter<T>();
        }
        StringBuilder ret = new StringBuilder();
        String sep = "";
        for (Object o : items) {
            // A null item is skipped when includeNulls is false. Whatever the flag, a converter
            // result of null is skipped, and the separator is added only between items actually
            // written.
            if (includeNulls || o != null) {
                String item = converter.valueToString((T) o);
                if (item != null) {
                    ret.append(sep);
                    ret.append(item);
                    sep = separator;
                }
            }
        }
        return ret.toString();
    }

    public static String formatCommas(int i) {
        return formatCommas(String.valueOf(i));
    }

    public static String formatCommas(long l) {
        return formatCommas(String.valueOf(l));
    }

    public static String formatCommas(String num) {
        List<String> l = new ArrayList<String>();
        // Only the part between an optional leading '-' and the first '.' gets commas; the sign
        // and the fraction are copied back unchanged.
        int decimalPoint = num.indexOf('.') > -1 ? num.indexOf('.') : num.length();
        int startPos = num.indexOf('-') == 0 ? 1 : 0;
        String digits = num.substring(startPos, decimalPoint);
        int count = 0;
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // Digits are read from right to left and put at the front of the list, with a comma
            // before every fourth digit. For example, "-1234567.89" becomes "-1,234,567.89".
            if (count == 3) {
                l.add(0, ",");
                count = 0;
            }
            count++;
            l.add(0, digits.substring(len - i - 1, len - i));
        }
        Iterator it = l.iterator();
        StringBuilder buf = new StringBuilder();
        while (it.hasNext()) {
            buf.append((String) it.next());
        }
        return num.substring(0, startPos) + buf.toString() + num.substring(decimalPoint);
    }

    public static String formatCommas(float f) {
        return formatCommas(String.valueOf(f));
    }

    /**
     * Returns a String for the supplied ascii character.
     */
    public static String getAsciiString(int c) {
        try {
            // The (byte) cast keeps the low 8 bits of c, which are then decoded with the Cp1252
            // charset.
            return new String(new byte[] { (byte) c }, "Cp1252");
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    public static String safeSubstring(String string, int begin, int end) {
        // A begin at or past the end yields null instead of an exception, and end is clamped to
        // the length. For example, ("abc", 1, 10) gives "bc".
        if (string.length() <= begin) {
            return null;
        }
        if (string.length() < end) {
            end = string.length();
        }
        return string.substring(begin, end);
    }

    public static String getFirstNonBlank(String... strings) {
        for (String string : strings) {
            // Whitespace-only strings are skipped, the same as null; the method returns null when
            // none qualifies.
            if (isNotBlank(string)) {
                return string;
            }
        }
        return null;
    }

    public static String getFirstNonBlank(Iterable<String> strings) {
        for (String string : strings) {
            if (isNotBlank(string)) {
                return string;
            }
        }
        return null;
    }

    public static List<String> lines(String string) {
        try {
            // Each line is stored without its terminator. An empty string yields an empty list.
            List<String> lines = ListX.create();
            BufferedReader reader = new BufferedReader(new StringReader(string));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    public static String combineNameParts(String surname, String givenName, String comments) {
        // Returns an empty string only when all three parts are blank. Otherwise the parts are
        // concatenated as they are, so a null part appears as "null".
        if (isBlank(surname, givenName, comments)) {
            return "";
        }
        return surname + ", " + givenName + " " + comments;
    }

    public static final int compareTo(String string1, String string2) {
        // Two non-null strings compare normally, null sorts before any non-null string, and two
        // nulls are equal.
        if (string1 != null && string2 != null) {
            return string1.compareTo(string2);
        }
        if (string1 != null) {
            return 1;
        }
        if (string2 != null) {
            return -1;
        }
        return 0;
    }
}
