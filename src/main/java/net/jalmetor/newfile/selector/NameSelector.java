/*
 * Selects a path when its form relative to the root directory fully matches a filename mask,
 * compiling the mask lazily into a cached regex that both setters reset.
 */
package net.jalmetor.newfile.selector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public class NameSelector
implements Selector
{
    private String _pattern;
    private boolean _caseSensitive = false;
    private Pattern _regex;

    public NameSelector()
    { }
    public NameSelector(String pattern)
    {
        _pattern = pattern;
    }

    public String getPattern()
    {
        return _pattern;
    }

    public void setPattern(String pattern)
    {
        _pattern = pattern;
        _regex = null;
    }

    Pattern getRegex()
    {
        // Compiled on first use, so the pattern must be set before matching; setPattern and
        // setCaseSensitive null this cache.
        if (_regex == null)
            _regex = SelectorHelper.convertFilenameMaskToRegex( _pattern, _caseSensitive );

        return _regex;
    }

    public boolean isSelected(Directory rootDir, Path candidate)
    {
        // matches() needs the whole relative path to fit the mask, not just a substring of it.
        Matcher matcher = getRegex().matcher(candidate.getPathRelativeTo(rootDir));
        return matcher.matches();
    }

    public boolean isCaseSensitive()
    {
        return _caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive)
    {
        _caseSensitive = caseSensitive;
        _regex = null;
    }
}
