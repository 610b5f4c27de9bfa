/*
 * Supplies the "cache" subdirectory of the configuration directory, creating it on get when it
 * does not exist yet.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.jalmetor.newfile.Directory;

public class ProviderCacheDirectory implements Provider<CacheDirectory> {
    ConfigurationDirectory _configurationDirectory;

    @Inject 
    public ProviderCacheDirectory(ConfigurationDirectory configurationDirectory) {
        _configurationDirectory = configurationDirectory;
    }

    @Override
    public CacheDirectory get() {
        Directory dir = new Directory(_configurationDirectory.get(),"cache");
        // Existence is checked first so an existing directory is reused as it is.
        if (!dir.exists()) {
            dir.makeDirectories();
        }
        return new CacheDirectory(dir);
    }

}
