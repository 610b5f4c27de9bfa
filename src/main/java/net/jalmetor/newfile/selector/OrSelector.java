/*
 * Combines the contained selectors with logical OR, returning true at the first child that accepts
 * the candidate.
 */
package net.jalmetor.newfile.selector;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public class OrSelector extends SelectorContainer
{
    public boolean isSelected(Directory rootDir, Path candidate)
    {
        for (Selector selector : getSelectors()) {
            if (selector.isSelected(rootDir, candidate)) {
                return true;
            }
        }
        // With no children, nothing is selected.
        return false;
    }
}
