/*
 * Converts Ant-style filename masks into regular expressions. The static block wraps five
 * case-insensitive NameSelectors in an ExcludeSelector, so DEFAULT_EXCLUDES rejects paths matching
 * the CVS and Subversion metadata masks; match compiles a mask and tests one path in a single
 * call.
 */
package net.jalmetor.newfile.selector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class SelectorHelper
{
    private static final Logger logger = LoggerHelper.getLogger(); 
    
    public static final Selector DEFAULT_EXCLUDES;
    
    static
    {
        ExcludeSelector excludes = new ExcludeSelector();
        String[] excludePatterns = new String[] {"**/CVS", "**/CVS/**", "**/.cvsignore", "**/.svn",
            "**/.svn/**"};

        for (int i= 0; i < excludePatterns.length; i++) {
            String pattern = excludePatterns[i];
                       
            NameSelector exclude = new NameSelector();
            exclude.setCaseSensitive(false);
            exclude.setPattern(pattern);
            excludes.add(exclude);
        }
        
        DEFAULT_EXCLUDES = excludes;
    }
    
    public static Pattern convertFilenameMaskToRegex(String pattern, boolean caseSensitive)
    {
        int flags = 0;
        if (!caseSensitive) {
            flags = Pattern.CASE_INSENSITIVE;
        }

        StringBuilder regex = new StringBuilder();
        int len = pattern.length();

        for( int i = 0; i < len; i++ )
        {
            char aChar = pattern.charAt( i );
            if( aChar == '*'
                    && i + 1 < len && pattern.charAt( i + 1 ) == '*' )
            {
                // "**/" may also stand for no directory at all, so "**/CVS" matches "CVS" itself
                if( i + 2 < len && ( pattern.charAt( i + 2 ) == '/' || pattern.charAt( i + 2 ) == '\\' ) )
                {
                    regex.append( "(.*[/\\\\]+)?" );
                    // Together with the loop's own increment this consumes both stars and the
                    // separator.
                    i += 2;
                }
                else
                    regex.append( "(.*)" );
            }
            else if( aChar == '*' )
            {
                // A single star stays within one path segment, never crossing a slash or
                // backslash.
                regex.append( "([^/\\\\]*)" );
            }
            else if( aChar == '\\' || aChar == '/' )
            {
                // Either separator matches one or more of either kind, so the mask "a/b" also
                // matches "a\b" and "a//b".
                regex.append( "([/\\\\]+)" );
            }
            else if( aChar == '.' )
            {
                // Only the dot is escaped; other characters are copied into the regex unchanged.
                regex.append( "(\\.)" );
            }
            else
            {
                regex.append( aChar );
            }
        }

        return Pattern.compile( regex.toString(), flags );
    }
    
    public static boolean match( String pattern, String aPath, boolean caseSensitive )
    {
        Pattern patRe = convertFilenameMaskToRegex( pattern, caseSensitive);
        Matcher matcher = patRe.matcher( aPath );
        return matcher.matches();
    }
}
