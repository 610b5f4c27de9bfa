package net.jalmetor.guice.standalone;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;

import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.newfile.Directory;
import net.jalmetor.xstream.M3XStreamer;

/**
 * Builds one ClasspathIndex from every entry on the context class loader's path and writes an XML
 * copy of it into the cache directory.
 */
public class ProviderStandaloneAppClasspathIndex implements Provider<ClasspathIndex> {
  @Inject CacheDirectory _cacheRootDirectory;

  public ClasspathIndex get() {
    ClasspathIndex index = new ClasspathIndex();
    // The context class loader must be a URLClassLoader, or this cast throws ClassCastException.
    URLClassLoader urlClassLoader = (URLClassLoader) Thread.currentThread().getContextClassLoader();

    final Directory directory =
        new Directory(_cacheRootDirectory.get(), ClasspathIndex.class.getName());
    directory.makeDirectories();
    M3XStreamer streamer = new M3XStreamer();

    for (URL url : urlClassLoader.getURLs()) {

      try {
        // A URL that is not a valid URI is skipped and left out of the index.
        File f = new File(url.toURI());
        if (f.isDirectory()) index.addIndex(new ClasspathIndex(new Directory(f)));
        else index.addIndex(new ClasspathIndex(new net.jalmetor.newfile.File(f), _cacheRootDirectory.get()));

        new net.jalmetor.newfile.File(directory, f.getName() + ".index")
            .write(streamer.toXML(index));
      } catch (URISyntaxException e) {
      }
    }

    return index;
  }
}
