/*
 * Adapts a java.io.FileFilter to the Selector interface by handing the filter the candidate as a
 * File and ignoring the root directory; also offers a shared selector that accepts everything.
 */
package net.jalmetor.newfile.selector;

import java.io.FileFilter;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.Path;

public class FileFilterSelector implements Selector
{
    /**
     * Accepts any candidate, whatever the root.
     */
    public static Selector ALWAYS_TRUE_SELECTOR = new Selector() {
        public boolean isSelected(Directory rootDir, Path candidate)
        {
            return true;
        }
    };
    
    private FileFilter fileFilter_;
    
    public FileFilterSelector(FileFilter fileFilter)
    {
        fileFilter_ = fileFilter;
    }
    
    public boolean isSelected(Directory rootDir, Path path)
    {
        return fileFilter_.accept(path.asFile());
    }
}
