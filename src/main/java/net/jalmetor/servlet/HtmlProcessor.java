package net.jalmetor.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Static helpers for url parameter encoding, HTML character references, tag stripping and date
 * display.
 */
public class HtmlProcessor {

    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * Decode the value of a parameter submitted in a web form.
     */
    public static String decodeParameter(
            String s) {
        // The one-argument URLDecoder.decode decodes with the platform default encoding.
        return URLDecoder.decode(s);
    }

    /**
     * Encode a string so that it can be used as a parameter on a url. Every
     * character other than ASCII letters and digits is percent encoded;
     * characters above 0xFF are rejected.
     */
    public static String encodeParameter(
            String s) {
        if (s == null)
            return null;

        final int length = s.length();
        final char[] string = s.toCharArray();

        StringBuffer buf = new StringBuffer(length);

        // Example: "a b" gives "a%20b". The hex digits come out in lower case, e.g. "/" gives
        // "%2f".
        for (int i = 0; i < length; i++) {

            char ch = string[i];

            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= 'a' && ch <= 'z')) {

                buf.append(ch);

            } else if (ch < 0x10) {

                // The added 0 keeps every escape at two hex digits, e.g. tab gives "%09" rather
                // than "%9".
                buf.append("%0" + Integer.toHexString(ch));

            } else if (ch < 0x100) {

                buf.append('%' + Integer.toHexString(ch));

            } else {
                throw new RuntimeException(
                        "don't know how to handle character "
                                + ch
                                + " "
                                + Integer.toHexString(ch));
            }

        }

        return buf.toString();
    }

    /**
     * Joins the lines of text with "<br>", with none after the last line. "\n", "\r" and "\r\n"
     * all end a line. Example: "a\nb\n" gives "a<br>b", and "" gives "".
     */
    public static String addLineBreaks(
            String text) {

        try {

            BufferedReader reader = new BufferedReader(new StringReader(text));

            StringBuffer buf = new StringBuffer( text.length() );

            for (;;) {

                String line = reader.readLine();

                if (line == null)
                    break;

                buf.append(line);
                buf.append("<br>");
            }

            String newText = buf.toString();

            if (newText.length() != 0) {
                // Remove the <br> off the last line.
                newText = newText.substring(0, newText.length() - 4);
            }

            return newText;

        } catch (IOException e) {

            throw ExceptionPropagator.wrap(e);
        }

    }

    /**
     * Translate a html string that has special characters encoded with &#
     * followed by a decimal character code back to the characters as unicode.
     * <P>
     * The encoded form is &#123; where ampersand and # are the escape
     * indicator and 123 is the decimal code (one to three digits) of the
     * resulting character.
     *
     * @param html
     *            string
     */

    public static String decodeSpecialCharacters(
            String html) {

        if (html == null || html.indexOf("&#") == -1) {
            return html;
        }

        final int length = html.length();
        final char[] string = html.toCharArray();

        StringBuffer buf = new StringBuffer(length);

        for (int i = 0; i < length; i++) {

            if (i + 4 >= length || string[i] != '&' || string[i + 1] != '#') {
                buf.append(string[i]);
                continue;
            }

            // look forward for up to three digits.

            int ndigits = 0;
            // All consecutive digits are counted. With more than three, or with no ';' right after
            // them, the '&' is copied and scanning goes on with the next character.
            for (int j = i + 2; j < length && Character.isDigit(string[j]); j++) {
                ndigits++;
            }

            if (ndigits <= 0 || ndigits > 3 || i + 2 + ndigits >= length || string[i + 2 + ndigits] != ';') {
                buf.append(string[i]);
                continue;
            }

            // Example: "&#65;" appends "A". i is left on the ';', and the loop increment steps
            // past it.
            buf.append((char) Integer.parseInt(html.substring(i + 2, i + 2
                    + ndigits)));
            i = i + ndigits + 2;
        }

        return buf.toString();

    }
    
    /**
     * Same as the two-argument form with no extra safe characters.
     */
    public static String encodeSpecialCharacters(String text) {
        return encodeSpecialCharacters( text, "" );
    }


    /**
     * Translate the string containing all printable special characters encoded
     * with &# notation. Some typographic quotes and dashes are converted to
     * their named html entities.
     * <P>
     * Extra "safe" characters can be identified by a string which will not be
     * escaped ie. 
     * <PRE>
     *   HtmlProcessor.encodeSpecialCharacters( s,"&<>" );
     * </PRE>
     * 
     * @param text
     *            text to encode
     * @param safe
     *            characters that are left as they are
     */

    public static String encodeSpecialCharacters(String text, String safe) {
        
        if(safe == null ) {
            safe="";
        }

        if (text == null) {
            return null;
        }

        final int length = text.length();
        final char[] string = text.toCharArray();

        StringBuffer buf = new StringBuffer(length);

        for (int i = 0; i < length; i++) {

            char ch = string[i];
            
            // Safe characters are checked first, so they pass through even when they would
            // otherwise be escaped.
            if( safe.indexOf(ch) >= 0 ) {
                buf.append( ch );
            }

             else if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= 'a' && ch <= 'z') || ch == ' ') {

                buf.append(ch);

             }             
             
             else {
                 // specialcharacter.
                 
                 boolean handled = true;

                 // Every other character up to 0xFF, control characters included, becomes a
                 // decimal reference. Examples: "&" gives "&#38;" and "é" gives "&#233;".
                 if (ch >= 0x00 && ch <= 0xFF) {

                     buf.append("&#").append((int) ch).append(";");
                 } else
                     switch (ch) {
                     case 0x2013: /* 8211 endash range 150 ndash */
                         buf.append("&ndash;");
                         break;
                     case 0x2014: /* 8212 emdash range 151 mdash */
                         buf.append("&mdash;");
                         break;
                     case 0x2015: /* 8213 0x2015 Horizontal bar */
                         handled = false;
                         break;
                     case 0x2016: /* 8214 0x2016 Double vertical line */
                         handled = false;
                         break;
                     case 0x2017: /* 8215 0x2017 Double Low Line */
                         handled = false;
                         break;
                     case 0x2018: /* 8216 left single quote range 145 lsquo */
                         buf.append("&lsquo;");
                         break;
                     case 0x2019: /* 8217 right single quote range 146 rsquo */
                         buf.append("&rsquo;");
                         break;
                     case 0x201A: /* 8218 0x201A Single low-9 quotation mark */
                         handled = false;
                         break;
                     case 0x201B: /* 8219 0x201B Single high-reversed-9 quotation
                                      * mark */
                         handled = false;
                         break;
                     case 0x201C: /*
                                      * 8220 0x201C left double quote ldquo
                                      * range 147
                                      */
                         buf.append("&ldquo;");
                         break;
                     case 0x201D: /*
                                      * 8221 right double quote &rdquo; range 148
                                      */
                         buf.append("&rdquo;");
                         break;
                     case 0x201E: /* 8222 0x201E Double low-9 quotation mark */
                         handled = false;
                         break;
                     case 0x201F: /*
                                      * 8223 0x201F Double high-reversed-9
                                      * quotation mark
                                      */
                         handled = false;
                         break;
                     case 0x2020: /*
                                      * 8224 0x2020 Dagger
                                      */
                         handled = false;
                         break;
                     case 0x2021: /*
                                      * 8225 0x2021 Double Dagger
                                      */
                         handled = false;
                         break;
                     case 0x2022: /*
                                      * 8226 0x2022 Bullet
                                      */
                         handled = false;
                         break;
                     case 0x2023: /*
                                      * 8227 0x2023 Triangular Bullet;
                                      */
                         handled = false;
                         break;
                     case 0x2024: /*
                                      * 8228 0x2024 One Dot Leader
                                      */
                         handled = false;
                         break;
                     case 0x2025: /*
                                      * 8229 0x2025 Two Dot Leader ..
                                      */
                         handled = false;
                         break;
                     case 0x2026: /*
                                      * 8230 0x2026 Horizontal Ellipsis
                                      */
                         buf.append("&hellip;");
                         break;
                     default:

                         // any other character is dropped
                         handled = true;

                     }

                 // handled is true for Latin-1 references, for named entities and for unlisted
                 // characters above 0xFF, which produce no output. Only the listed cases that
                 // clear it reach the warning below.
                 if (handled) {

                     continue;
                 }

                logger.warn("don't know how to handle character {} = {}", ch, Integer
                        .toHexString(ch));

                // unsupported known characters are replaced by the DEL character code.

                buf.append("&#127;");

             }

        }

        return buf.toString();
    }

    /**
     * Clear the webapp session by removing all the attributes.
     */

    public static void clearSession(
            HttpSession session) {

        // Copy all attribute names to a new arraylist. so that
        // we don't do any concurrent access.

        ArrayList names = new ArrayList();

        for (Enumeration i = session.getAttributeNames(); i.hasMoreElements();) {
            names.add((String) i.nextElement());
        }

        Iterator i = names.iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            session.removeAttribute(name);
        }

    }

    public static String formatDate(
            DateTime time) {
        return formatDate(time, false);
    }

    public static String formatDate(
            DateTime time,
            boolean relative) {
        return formatDate(time.asDate(), relative);
    }

    public static String formatDate(
            Date date) {
        return formatDate(date, false);
    }

    /**
     * Without relative, the output is month name, day, year, then time, e.g. "Aug 5, <year> 9:05
     * pm". With relative, dates before the cutoff get the same full form. A date with today's day
     * of month shows the time only, and any other date shows the weekday name before the time.
     */
    public static String formatDate(
            Date date,
            boolean relative) {

        GregorianCalendar d = new GregorianCalendar();

        d.setTime(date);

        GregorianCalendar t = new GregorianCalendar();

        final int day = t.get(Calendar.DAY_OF_MONTH);

        t.set(Calendar.HOUR_OF_DAY, 0);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.MILLISECOND, 0);

        // The cutoff is six days before today, with hour, minute and millisecond cleared.
        t.add(Calendar.DAY_OF_MONTH, -6);

        final int year = d.get(Calendar.YEAR);
        final int month = d.get(Calendar.MONTH); // in calendar month start at
                                                    // 0
        final int mday = d.get(Calendar.DAY_OF_MONTH);
        final int hour12 = d.get(Calendar.HOUR); // hour in am and pm, 0..11
        final int hour24 = d.get(Calendar.HOUR_OF_DAY); // hour in 24 hour format.
                                                        // 0..23
        final int minutes = d.get(Calendar.MINUTE);

        final int wday = d.get(Calendar.DAY_OF_WEEK);

        StringBuffer buf = new StringBuffer();

        boolean prefixdate = false;
        boolean prefixday = false;

        if (!relative) {
            prefixdate = true;
            prefixday = false;
        } else if (d.before(t)) {
            prefixdate = true;
            prefixday = false;
        } else if (day == mday) {
            prefixdate = false;
            prefixday = false;
        } else {
            prefixdate = false;
            prefixday = true;
        }

        if (prefixdate) {
            buf.append(MONTHS[month]);
            buf.append(" ");
            buf.append(mday);
            buf.append(", ");
            buf.append(year);
            buf.append(" ");
        }

        if (prefixday) {
            try {
                // Calendar.DAY_OF_WEEK is 1 for Sunday, so WEEKDAYS starts with a null at index 0.
                buf.append(WEEKDAYS[wday]);
                buf.append(" ");
            } catch (Exception e) {
            }

        }

        boolean am = hour24 >= 12 ? false : true;

        // Hour 0 on the 12-hour clock prints as 12. So 00:05 gives "12:05 am" and 12:30 gives
        // "12:30 pm".
        if (hour12 == 0)
            buf.append(12);
        else
            buf.append(hour12);

        buf.append(":");

        StringX.appendNumeric( buf, minutes, 2 );

        if (am) {
            buf.append(" am");
        } else {
            buf.append(" pm");
        }

        return buf.toString();
    }

    /**
     * Indexed by Calendar.MONTH, which is 0 for January.
     */
    final static String[] MONTHS   = { "Jan", "Feb", "Mar", "Apr", "May", "June",
        "July", "Aug", "Sep", "Oct", "Nov", "Dec"   };

    final static String[] WEEKDAYS = { null, "Sun", "Mon", "Tue", "Wed", "Thurs",
        "Fri", "Sat"                                };

    /**
     * Simple method that formats each link one in an html stream to add the
     * target feature so that the links open in a new window.
     */
    public static String formatLinksInNewWindow(
            String html) {
        String newHtml;

        // Only the exact lower-case text `<a href="` is matched. Links with other attributes
        // first, or in upper case, are left as they are.
        if (html.indexOf("<a href=\"") == -1)
            newHtml = html;
        else
            newHtml = html.replaceAll("<a href=\"",
                    "<a target=\"_blank\" href=\"");

        return newHtml;
    }

    public static String removeHtmlAllFormatting(String html) {
        return removeHtml(html, false);
    }

    public static String removeHtml(String html) {
        return removeHtml(html, true);
    }

    private static String[] getSingleLineBreakHtml() {
        return new String[] { "<br>", "<br/>", "</li>", "</ol>", "</ul>" };
    }

    private static String[] getDoubleLineBreakHtml() {
        return new String[] { "</p>" };
    }

    /**
     * Each pass removes the first tag, taken from the first '<' to the first '>' after it; a '<'
     * with no '>' after it ends the stripping. Spaces inside a tag are ignored when matching.
     * "</p>" becomes a blank line, or a space when preserveLineBreaks is false. "<br>", "<br/>",
     * "</li>", "</ol>" and "</ul>" become a newline, and any other tag becomes nothing.
     */
    private static String removeHtml(String html, boolean preserveLineBreaks) {

        while (html.indexOf("<") != -1) {

            int start = html.indexOf("<");
            int end = html.indexOf(">", start) + 1;

            // A '<' with no '>' after it is plain text, so it and the rest stay as they are.
            if (end == 0)
                break;

            String firstpart = html.substring(0, start);
            // allow spaces and lowercase.
            String tag = html.substring(start, end).replaceAll(" ", "");

            String breakTag = "";
            String endpart = html.substring(end, html.length());

            if (tag.equalsIgnoreCase("<ol>")) {

                // See if there is a list tag following this open list tag

                int ol_start = endpart.indexOf("<li>");
                int ol_end = endpart.indexOf("</ol>") + "</ol>".length();

                if (ol_start != -1 && ol_start < ol_end) {
                    String ol = endpart.substring(ol_start, ol_end);

                    // Add spaces and numbers to each list item

                    for (int counter = 1; ol.indexOf("<li>") != -1; counter++) {
                        // Example: "<ol><li>a</li><li>b</li></ol>" ends up as "1.  a\n2.  b\n\n"
                        // once the remaining tags are stripped. Only lower-case "<li>" is
                        // numbered.
                        ol = ol.replaceFirst("<li>", counter + ".  ");
                    }

                    endpart = endpart.substring(0, ol_start) + ol
                            + endpart.substring(ol_end, endpart.length());
                }

            } else if (tag.equalsIgnoreCase("<ul>")) {

                // See if there is a list tag following this open list tag

                int ol_start = endpart.indexOf("<li>");
                int ol_end = endpart.indexOf("</ul>") + "</ul>".length();

                if (ol_start != -1 && ol_start < ol_end) {
                    String ol = endpart.substring(ol_start, ol_end);

                    // Replace any HTML li tags with an asterisk bullet

                    ol = ol.replaceAll("<li>", "* ");

                    endpart = endpart.substring(0, ol_start) + ol
                            + endpart.substring(ol_end, endpart.length());
                }

            }

            // Replace the HTML tags with a line break.
            // Skip the <li> tag because we want to preserve list spacing.

            boolean matches = false;

            String[] tags = getDoubleLineBreakHtml();
            for (int i = 0; i < tags.length; i++) {

                if (tag.equalsIgnoreCase(tags[i])) {
                    if (preserveLineBreaks)
                        breakTag = "\n\n";
                    else
                        breakTag = " ";

                    matches = true;
                    break;
                }

            }

            if (!matches) {
                tags = getSingleLineBreakHtml();
                for (int i = 0; i < tags.length; i++) {

                    if (tag.equalsIgnoreCase(tags[i])) {
                        breakTag = "\n";
                        matches = true;
                        break;
                    }

                }
            }

            html = firstpart + breakTag + endpart;
        }

        return html;
    }

}
