/*
 * Immutable holder of a cache directory whose toString prints the directory's canonical path, so
 * the held directory must be non-null.
 */
package net.jalmetor.guice.bootstrap;

import net.jalmetor.guice.ImmutableValue;
import net.jalmetor.newfile.Directory;

public class CacheDirectory extends ImmutableValue<Directory> {
    private static final long serialVersionUID = -2292146047236671885L;

    public CacheDirectory(Directory cacheDir) {
        super(cacheDir);
    }
    
    public String toString() {
        return get().getCanonicalPath();
    }
}
