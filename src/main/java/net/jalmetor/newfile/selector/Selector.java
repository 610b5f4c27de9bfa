/*
 * Decides whether a candidate path, judged against a root directory, is selected.
 */
package net.jalmetor.newfile.selector;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public interface Selector
{
    boolean isSelected(Directory rootDir, Path candidate);
}
