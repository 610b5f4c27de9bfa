/*
 * Answers questions about a browser from its User-Agent header: the header is lower-cased once,
 * and then each question runs substring searches and fixed-offset digit reads on it. The is...
 * methods test for tokens such as "msie", "gecko", "opera" or "win", and the version getters read
 * single digits at fixed distances after a token. getDataModelValue exposes a chosen set of these
 * answers under case-insensitive string keys. Nothing is cached, so every call searches the string
 * again.
 */
package net.jalmetor.servlet;

import net.jalmetor.util.Tokenizer;

public class BrowserProperties {

    static final String GECKO = "gecko";
    static final String MSIE = "msie";

    static final String MOZILLAX = "mozilla";  //handles "mozilla"
    static final String MOZILLA = "mozilla/"; //handles 'Mozilla/4.x'

    static final String OPERA = "opera";
    static final String AOL = "aol";

     /**
      * Returned by getMaximumUrlLength whatever the user agent is.
      */
     private static final int MAXIMUM_URL_LENGTH = 2048;

     private String userAgent_;


    /**
     * A null header is treated as empty, so every containment test is false and every version
     * getter returns -1.
     */
    public BrowserProperties(String userAgent) {
        if (userAgent == null)
            userAgent = "";
        userAgent_ = userAgent.toLowerCase();
    }


    public static void main(String[] args) throws Exception {
    }



    /**
     * Returns the ';'-separated fields between the first openChar and the first closeChar. For
     * example, "mozilla/5.0 (windows; u)" with '(' and ')' gives the text "windows; u", which is
     * split on ';'. No openChar gives an empty array; a missing closeChar, or one that comes
     * before the openChar, throws.
     */
    static String[] getAttributes(char openChar, char closeChar, String text) {
        int openIndex = text.indexOf(openChar);
        if (openIndex < 0)
            return new String[0];

        int closeIndex = text.indexOf(closeChar);
        if (closeIndex < openIndex) {
            throw new RuntimeException(
                "user-agent: " + text + " openChar: " + openChar + "  open char after close char or no close char" );
        }
        String soFar = text.substring(openIndex+1, closeIndex);
        Tokenizer tokenizer =
            new Tokenizer(soFar, ";", false);

         return tokenizer.getAllTokens(true);
    }

    /**
     * Debug dump: the lower-cased header, then the Mozilla and IE versions as the getters parse
     * them, with -1 where a value was not found.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(userAgent_);
        sb.append('\n');

        sb.append( "      mozilla maj " +
                getMozillaMajorVersion() + " min " + getMozillaMinorVersion() );
        sb.append('\n');

        sb.append( "      ie maj " +
                getInternetExplorerMajorVersion() + " min " + getInternetExplorerMinorVersion() );

        sb.append('\n');
        return sb.toString();
    }




    public boolean isInternetExplorer() {
        return userAgentContains(MSIE);
    }
    
    /**
     * Exact match on the single major digit, so any version starting with 5, such as "msie 5.5",
     * qualifies.
     */
    public boolean isInternetExplorer5() {
        if (getInternetExplorerMajorVersion() == 5)
            return true;
        return false;
    }

    /* true if msie6 or greater */
    public boolean isInternetExplorer6() {
        return getInternetExplorerMajorVersion() >= 6;
    }

    public int getInternetExplorerMajorVersion() {
        return getMajorVersionNumber(MSIE);
    }

    public int getInternetExplorerMinorVersion() {
        return getMinorVersionNumber(MSIE);
    }

    public boolean isMacintosh() {
        // Plain substring tests on the lower-cased header, so any token containing these letters
        // matches.
        return userAgentContains("mac");
    }

    public boolean isWindows() {
        return userAgentContains("win");
    }

    public boolean isLinux() {
        return userAgentContains("linux");
    }
    
    public boolean isAol() {
        return userAgentContains(AOL);
    }
    
    public int getAolMajorVersion() {
        return getMajorVersionNumber(AOL);
    }
    
    public int getAolMinorVersion() {
        return getMinorVersionNumber(AOL);
    }





    public boolean isOpera() {
        return userAgentContains(OPERA);
    }

    public int getOperaMajorVersion() {
        return getMajorVersionNumber(OPERA);
    }

    public int getOperaMinorVersion() {
        return getMinorVersionNumber(OPERA);
    }

    boolean isMozillaCompatible() {
        // Requires the slash, unlike MOZILLAX, so only a "mozilla/" product token counts.
        return userAgentContains(MOZILLA);
    }

    public int getMozillaMajorVersion() {
        // Reads the digit after "mozilla" plus one separator: "mozilla/4.79" gives 4 here, and the
        // minor getter gives 7.
        return getMajorVersionNumber(MOZILLAX);
    }

    public int getMozillaMinorVersion() {
        //index like '4.7 '
        return getMinorVersionNumber(MOZILLAX);
    }
    
    public boolean isGecko() {
        return userAgentContains(GECKO);
    }

    /**
     * Same test as isGecko; isNetscape6 and isMoz are further aliases of this "gecko" check.
     */
    public boolean isMozilla() {
        return userAgentContains(GECKO);
    }
    
    /* 
     * true if the rv value in the user-agent is 1.3 or greater, as in
     * Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.4) Gecko/20030624
     */
    public boolean isMozilla1_3Up() {
        if (!userAgentContains("rv:"))
            return false;
        // Everything after "rv:" is scanned for the first space, ')' or ';' at a position above 0,
        // and the version text ends there.
        int index1 = userAgent_.indexOf("rv:")+3;
        String remainder = userAgent_.substring(index1);
        int spaceX = 0;
        int spaceIndex = remainder.indexOf(" ");
        int parenIndex = remainder.indexOf(")");
        int colonIndex = remainder.indexOf(";");
        
        // For example, "rv:1.4) gecko/20030624" leaves the remainder "1.4) gecko/..."; the ')' at
        // 3 comes before the space at 4, so versionX becomes "1.4".
        if (spaceIndex > 0 &&
           (spaceIndex < parenIndex || parenIndex < 0) &&
           (spaceIndex < colonIndex || colonIndex < 0))
            spaceX = spaceIndex;
        else if (parenIndex > 0 &&
               (parenIndex < spaceIndex || spaceIndex < 0) && 
               (parenIndex < colonIndex || colonIndex < 0))
                spaceX = parenIndex;
        else if (colonIndex > 0 &&
               (colonIndex < spaceIndex || spaceIndex < 0) &&
               (colonIndex < parenIndex || parenIndex < 0))
                spaceX = colonIndex;
        
        String versionX = remainder.substring( 0, spaceX );
        int minorIndex1 = 0;
        // Keeps only major.minor by cutting at a second dot, so "1.7.12" becomes "1.7", while a
        // single-dot version such as "1.4" is kept whole.
        int minorIndex2 = versionX.indexOf(".");
        if (minorIndex2 >= 0)
            minorIndex1 = versionX.indexOf(".", minorIndex2+1);
        if (minorIndex1 >= 0) {
            versionX = versionX.substring(0, minorIndex1);
        }
        try {
            Float version = Float.parseFloat(versionX);
            if (version >= 1.3)
                return true;
            return false;
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public boolean isNetscape6() {
        return isGecko();
    }

    public boolean isUnsupported() {
        // Unsupported means Netscape 4 with a minor digit of 7 or more, any Gecko agent, or IE
        // with major digit 5.
        if (isNetscape4_7() || isNetscape6() || isInternetExplorer5())
            return true;
        else return false;
    }

    public boolean isNetscape4_7() {
        if (
            (isNetscape() &&
                    getMozillaMajorVersion() == 4 &&
                    getMozillaMinorVersion() >= 7) )
            return true;

        return false;
    }

    public boolean isNetscape7() {
        if (
             (isNetscape() &&
                 userAgentContains("netscape/7") ) )
            return true;
        return false;
    }
    public boolean isNetscape() {
        // A "mozilla/" token with no "compatible" anywhere in the header counts as Netscape;
        // headers that contain "compatible" are excluded.
        if (isMozillaCompatible() && (!
                userAgentContains("compatible") ) )
            return true;
        return false;
    }

    public int getMaximumUrlLength() {
        return MAXIMUM_URL_LENGTH;
    }

    public boolean isMoz() {
        return isMozilla();
    }

    /**
     * propertyName must not be null, and keys are compared ignoring case. Results come back as
     * Boolean or Integer objects, "user-agent" returns the lower-cased header, and an unknown key
     * throws RuntimeException.
     */
    public Object getDataModelValue(String propertyName) {
        if (propertyName.equalsIgnoreCase("aol")) {
            return new Boolean(isAol() );
        } else if (propertyName.equalsIgnoreCase("unsupported")) {
            return new Boolean(isUnsupported() );
        } else if (propertyName.equalsIgnoreCase("mozilla_major_version")) {
            return new Integer(getMozillaMajorVersion() );
        } else if (propertyName.equalsIgnoreCase("mozilla_minor_version")) {
            return new Integer(getMozillaMinorVersion() );
        } else if (propertyName.equalsIgnoreCase("moz")) {
            return new Boolean(isMozilla() );
        } else if (propertyName.equalsIgnoreCase("moz1_3")) {
            return new Boolean(isMozilla1_3Up() );
        } else if (propertyName.equalsIgnoreCase("ns4_7")) {
            return new Boolean(isNetscape4_7());
        } else if (propertyName.equalsIgnoreCase("ns6")) {
            return new Boolean(isNetscape6() );
        } else if (propertyName.equalsIgnoreCase("ie")) {
            return new Boolean(isInternetExplorer() );
        } else if (propertyName.equalsIgnoreCase("ie5")) {
            return new Boolean(isInternetExplorer5() );
        } else if (propertyName.equalsIgnoreCase("ie6")) {
            return new Boolean(isInternetExplorer6() );
        } else if (propertyName.equalsIgnoreCase("ie6_win")) {
            return new Boolean(isInternetExplorer6() && isWindows() );
        } else if (propertyName.equalsIgnoreCase("ie_win")) {
            return new Boolean(isInternetExplorer() && isWindows() );
        } else if (propertyName.equalsIgnoreCase("ieMac5_1")) {
            if (isMacintosh() && getInternetExplorerMajorVersion() >= 5
                    && getInternetExplorerMinorVersion() >= 1)
                return new Boolean(true);
            else
                return new Boolean(false);
        } else if (propertyName.equalsIgnoreCase("mac")) {
            return new Boolean(isMacintosh() );
        } else if (propertyName.equalsIgnoreCase("win")) {
            return new Boolean(isWindows() );
        } else if (propertyName.equalsIgnoreCase("opera")) {
            return new Boolean(isOpera() );
        } else if (propertyName.equalsIgnoreCase("user-agent")) {
            return userAgent_;
        } else {
            throw new RuntimeException("key " + propertyName + " not found");
        }
    }

    private boolean userAgentContains(String string) {
        // Both sides are lower-cased, so callers may pass mixed-case text. The version getters
        // instead search with the constant as given, which works because the constants are lower
        // case.
        if (userAgent_.toLowerCase().indexOf(string.toLowerCase() ) >= 0)
            return true;
        return false;
    }

    /**
     * Reads the character at match length + 1 past the match start, skipping one separator, so
     * "msie 6.0" gives 6. Only a single digit is read, and anything else gives -1. If the match
     * sits too close to the end, charAt throws StringIndexOutOfBoundsException.
     */
    private int getMajorVersionNumber(String match) {
        int index = userAgent_.indexOf(match);
        if (index < 0)
            return -1;
        char versionCh = userAgent_.charAt(index + match.length() + 1);
        if (Character.isDigit(versionCh) )
            return Character.getNumericValue(versionCh);
        return -1;
    }

    /**
     * Reads three characters past the match (separator, major digit, dot), so "msie 6.0" gives 0
     * and "mozilla/4.79" gives 7. The same single-digit and end-of-string rules apply as for the
     * major read.
     */
    private int getMinorVersionNumber(String match) {
        int index = userAgent_.indexOf(match);
        if (index < 0)
            return -1;
        char versionCh = userAgent_.charAt(index + match.length() + 3);
        if (Character.isDigit(versionCh) )
            return Character.getNumericValue(versionCh);
        return -1;
    }

    private int getMinorVersionNumber(int majorVersionIndex) {
        char versionCh = userAgent_.charAt(majorVersionIndex+2);
        if (Character.isDigit(versionCh) )
            return Character.getNumericValue(versionCh);
        return -1;
    }

    public boolean isInternetExplorer6Windows() {
        // Same test as the "ie6_win" key of getDataModelValue.
        return isInternetExplorer6() && isWindows();
    }


}
