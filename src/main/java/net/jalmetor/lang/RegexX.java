/*
 * Static regex helpers built on Matcher: two replace routines copy text around matches into a
 * buffer, and test reports whether the pattern occurs anywhere. The String overloads compile the
 * pattern on every call before delegating.
 */
package net.jalmetor.lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexX {

    //replaces every match of the pattern; works with back references like $1 etc.
    public static final String replaceAll(String text, Pattern pattern, String replacement) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer();
        while (true) {
            if (matcher.find()) {
                // Copies the text since the previous match, then the replacement, where $n means
                // group n and a literal $ or backslash must be escaped.
                matcher.appendReplacement(result, replacement);
            } else {
                break;
            }
        }
        // Adds the text after the last match; with no match at all it copies the whole input.
        matcher.appendTail(result);
        return result.toString();
    }

    public static final String replaceAll(String text, String patternString, String replacement) {
        return replaceAll(text, Pattern.compile(patternString), replacement);
    }

    //will work with back references like $1 etc.
    public static final String replaceFirst(String text, Pattern pattern, String replacement) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer();

        if (matcher.find()) {
            matcher.appendReplacement(result, replacement);
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static final String replaceFirst(String text, String patternString, String replacement) {
        return replaceFirst(text, Pattern.compile(patternString), replacement);
    }

    public static boolean test(String text, Pattern pattern) {
        Matcher m = pattern.matcher(text);
        // find searches anywhere, so "abc" tested with "b" is true although the whole string does
        // not match.
        return m.find();
    }

    public static boolean test(String text, String pattern) {
        return test(text, Pattern.compile(pattern));
    }

}
