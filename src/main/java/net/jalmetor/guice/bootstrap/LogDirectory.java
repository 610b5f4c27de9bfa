/*
 * Singleton-scoped immutable holder of the log directory; toString prints its canonical path, and
 * getArchivesDir returns its "archives" subdirectory.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Singleton;

import net.jalmetor.guice.ImmutableValue;
import net.jalmetor.newfile.Directory;

@Singleton
public class LogDirectory extends ImmutableValue<Directory> {
    private static final long serialVersionUID = -2292146047236671885L;

    public LogDirectory(Directory logDir) {
        super(logDir);
    }
    
    public String toString() {
        return get().getCanonicalPath();
    }
    
    public static Directory getArchivesDir(LogDirectory logDir) {
        return logDir.get().subdir("archives");
    }
}
