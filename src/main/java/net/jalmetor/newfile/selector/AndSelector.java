/*
 * Combines the contained selectors with logical AND, stopping at the first child that rejects the
 * candidate.
 */
package net.jalmetor.newfile.selector;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public class AndSelector extends SelectorContainer
{
    public boolean isSelected(Directory rootDir, Path candidate)
    {
        for (Selector selector : getSelectors()) {
            if (!selector.isSelected(rootDir, candidate)) {
                return false;
            }
        }
        // With no children, every candidate is selected.
        return true;
    }
}
