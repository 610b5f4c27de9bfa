/*
 * Walks the directory tree under a root and collects the files and directories that pass a
 * selector built from its settings. Each listing call checks that a root is set, builds a fresh
 * selector, and walks the tree eagerly into one of three collectors, so settings changed between
 * calls take effect on the next one. Default excludes, the OR of include patterns and an optional
 * FileFilter are ANDed together, and every candidate is tested against the root rather than its
 * own directory. The iterate methods only wrap the finished lists.
 */
package net.jalmetor.newfile;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalmetor.newfile.selector.AndSelector;
import net.jalmetor.newfile.selector.FileFilterSelector;
import net.jalmetor.newfile.selector.NameSelector;
import net.jalmetor.newfile.selector.OrSelector;
import net.jalmetor.newfile.selector.Selector;
import net.jalmetor.newfile.selector.SelectorHelper;

public class PathIterator {
 
  /**
   * When true, directories that fail the selector are still searched; when false, an excluded
   * directory hides its whole subtree.
   */
  private boolean recurseIntoExcludedDirectories_ = true;
  private boolean recurse_ = true;
  private boolean useDefaultExcludes_ = true;
  /**
   * Patterns pile up across addIncludePatterns calls and are never cleared; any one matching name
   * is enough.
   */
  private List<String> includePatterns_ = new ArrayList<String>();
  private FileFilter fileFilter_;
  private Directory root_;
  
  public PathIterator() {
  }
  
  public PathIterator(Directory root) {
    root_ = root;
  }
  
  public PathIterator(Directory root, String includePatterns) {
    root_ = root;
    addIncludePatterns(includePatterns);
  }
  
  public FileFilter getFileFilter() {
    return fileFilter_;
  }
  
  public void setFileFilter(FileFilter filter) {
    fileFilter_ = filter;
  }
  
  public boolean getRecurse() {
    return recurse_;
  }
  
  public void setRecurse(boolean recurse) {
    recurse_ = recurse;
  }

  public boolean getRecurseIntoExcludedDirectories() {
    return recurseIntoExcludedDirectories_;
  }

  public void setRecurseIntoExcludedDirectories(boolean recurseIntoExcludedDirectories) {
    recurseIntoExcludedDirectories_ = recurseIntoExcludedDirectories;
  }
  
  public Directory getRoot() {
    return root_;
  }
  
  public void setRoot(Directory root) {
    root_ = root;
  }

  public boolean getUseDefaultExcludes() {
    return useDefaultExcludes_;
  }

  public void setUseDefaultExcludes(boolean useDefaultExcludes) {
    useDefaultExcludes_ = useDefaultExcludes;
  }
  
  
  public Iterator<Path> iteratePaths() {
    return listPaths().iterator();
  }
  
  public Iterator<File> iterateFiles() {
    return listFiles().iterator();
  }
  
  public Iterator<Directory> iterateDirectory() {
    return listDirectories().iterator();
  }
  
  /**
   * Only the first collector is passed; loadFileList skips the null ones.
   */
  public List<Path> listPaths() {
    ArrayList<Path> allPaths = new ArrayList<Path>();
    initLoadFileList(allPaths, null, null);    
    return allPaths;
  }
  

  public List<Directory> listDirectories() {
    List<Directory> list =  new ArrayList<Directory>();
    initLoadFileList(null, list, null);    
    return list;
  }
  
  public List<File> listFiles() {
    List<File> list =  new ArrayList<File>();
    initLoadFileList(null, null, list);    
    return list;
  }
  
  /**
   * Example: default excludes on and patterns "*.png" and "*.jpg" give DEFAULT_EXCLUDES AND (name
   * *.png OR name *.jpg), with the FileFilter ANDed too if set.
   */
  private Selector createSelector() {
    AndSelector result = new AndSelector();
    
    if (useDefaultExcludes_) {
      result.add(SelectorHelper.DEFAULT_EXCLUDES);
    }
    
    if (includePatterns_.size() > 0) {
      OrSelector include = new OrSelector();
      for (String includePattern : includePatterns_) {
        include.add(new NameSelector(includePattern));
      }
      result.add(include);
    }
    
    if (fileFilter_ != null) {
      result.add(new FileFilterSelector(fileFilter_));
    }
    
    return result;
  }
  
  private void initLoadFileList(List<Path> allPathes, List<Directory> allDirectories, List<File> allFiles) {
    // Fails before any filesystem access, so a PathIterator built with the no-argument constructor
    // needs setRoot first.
    if (root_ == null) {
      throw new IllegalArgumentException("no root set");
    }
    
    loadFileList(root_, allPathes, allDirectories, allFiles, createSelector());
  }
  
  @SuppressWarnings("unchecked")
  private void loadFileList(Directory directory, List<Path> allPathes, List<Directory> allDirectories, List<File> allFiles, Selector selector) {
    // Recursion reaches here for each subdirectory as well, so a directory whose exists() is false
    // at that point aborts the whole listing.
    if (!directory.exists()) {
      throw new RuntimeException(directory.getCanonicalPath() + " does not exist");
    }


    // java.io.File.listFiles gives no ordering guarantee, so the result order depends on the
    // filesystem. It gives null for a directory that cannot be read, whose contents are skipped.
    java.io.File[] children = directory.asFile().listFiles();    
    if (children == null) {
      return;
    }

    for (int i = 0; i < children.length; i ++) {
      java.io.File child = children[i];
      boolean isDirectory = child.isDirectory();
      
      Path path; 
      
      // Anything java.io.File does not report as a directory becomes a File.
      if (isDirectory) {
        path = new Directory(child);
      } else {
        path= new File(child);
      }
      
      // root_ is passed at every depth, not the current directory, so patterns are judged against
      // the listing root.
      boolean pathSelected = selector.isSelected(root_, path);
      
      // With recurseIntoExcludedDirectories on, unselected directories are still searched, so a
      // pattern like **/*.png finds files in subdirectories whose own names don't match. With it off,
      // an excluded directory hides its whole subtree.
      if (isDirectory && recurse_ && (recurseIntoExcludedDirectories_ || pathSelected)) {
        // Recursion runs before this directory is added, so descendants enter the lists ahead of
        // their parent.
        loadFileList((Directory) path, allPathes, allDirectories, allFiles, selector);
      }

      if (pathSelected) {
        if (allPathes != null) {
          allPathes.add(path) ;
        }
        
        if (isDirectory && allDirectories != null) {
          allDirectories.add((Directory) path);
        }
        
        if (!isDirectory && allFiles != null) {
          allFiles.add((File) path);
        }
      }
    }
  }
  
  /**
   * Splits on ";" so "*.png;*.jpg" adds two patterns; String.split drops trailing empty pieces, so
   * "*.png;" adds one.
   */
  public void addIncludePatterns(String includePatterns) {
    String[] includes = includePatterns.split(";");
    
    for (String include : includes) {
      includePatterns_.add(include);
    }
  }
  

  /**
   * Prints the canonical path of every selected file and directory under a fixed root, matched by
   * *.png.
   */
  public static void main(String[] args) {
    PathIterator iterator = new PathIterator();
    
    iterator.setRoot(new Directory("c:/code/example/images/"));
    iterator.addIncludePatterns("*.png");
    
    for (Path dir : iterator.listPaths()) {
      System.out.println(dir.getCanonicalPath());
    }
  }
}
