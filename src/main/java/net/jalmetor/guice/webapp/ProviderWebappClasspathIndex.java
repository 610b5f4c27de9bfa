/*
 * Supplies the web application's ClasspathIndex by resolving the deployed WEB-INF paths through
 * the injected ServletContext, then adding one sub-index per jar and finally one for the classes
 * directory.
 */
package net.jalmetor.guice.webapp;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javax.servlet.ServletContext;

import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

/**
 * Indexes the web application's WEB-INF/lib jars and WEB-INF/classes; each jar's index is cached
 * in the cache directory.
 */
public class ProviderWebappClasspathIndex implements Provider<ClasspathIndex> {
  @Inject CacheDirectory _cacheRootDirectory;
  @Inject private ServletContext _servletContext;

  public ClasspathIndex get() {
    ClasspathIndex index = new ClasspathIndex();

    // getRealPath maps a context-relative path to a file system path; the servlet container may
    // return null when the application is not unpacked to disk.
    Directory library = new Directory(_servletContext.getRealPath("/WEB-INF/lib/"));
    Directory classes = new Directory(_servletContext.getRealPath("/WEB-INF/classes/"));

    Directory indexCache = new Directory(_cacheRootDirectory.get(), ClasspathIndex.class.getName());
    // The cache directory must exist before any jar index is built against it.
    indexCache.makeDirectories();
    for (File f : library.files(false, "jar")) {
      index.addIndex(new ClasspathIndex(f, indexCache));
    }
    index.addIndex(new ClasspathIndex(classes));
    return index;
  }
}
