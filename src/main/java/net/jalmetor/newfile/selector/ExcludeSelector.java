/*
 * Selects a path only when no contained selector matches it, stopping at the first child that
 * does.
 */
package net.jalmetor.newfile.selector;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public class ExcludeSelector extends SelectorContainer
{
    public boolean isSelected(Directory rootDir, Path path)
    {
        for (Selector selector : getSelectors()) {
            if (selector.isSelected(rootDir, path)) {
                return false;
            }
        }
        // An empty exclude list lets every path pass.
        return true;
    }
}
