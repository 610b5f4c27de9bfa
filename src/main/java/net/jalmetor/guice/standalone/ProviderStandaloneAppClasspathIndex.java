/*
 * Supplies a ClasspathIndex for a standalone process by merging one sub-index per class path entry
 * into an empty parent index; Guice injects the cache root before get() runs.
 */
package net.jalmetor.guice.standalone;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.newfile.Directory;

/**
 * Builds one ClasspathIndex from every entry of java.class.path; each jar's index is cached in the
 * cache directory.
 */
public class ProviderStandaloneAppClasspathIndex implements Provider<ClasspathIndex> {
  @Inject CacheDirectory _cacheRootDirectory;

  public ClasspathIndex get() {
    ClasspathIndex index = new ClasspathIndex();
    final Directory directory =
        new Directory(_cacheRootDirectory.get(), ClasspathIndex.class.getName());
    directory.makeDirectories();
    // On Unix the separator is a colon, so lib/a.jar:build/classes yields one jar entry and one
    // directory entry.
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
        File f = new File(entry);
        // Directories are indexed directly without the cache directory; every other entry is
        // treated as a jar file.
        if (f.isDirectory()) index.addIndex(new ClasspathIndex(new Directory(f)));
        else index.addIndex(new ClasspathIndex(new net.jalmetor.newfile.File(f), directory));
    }

    return index;
  }
}
