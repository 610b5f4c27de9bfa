/*
 * Immutable holder of the configuration directory, built either from a Directory or from a path
 * string wrapped in a new Directory.
 */
package net.jalmetor.guice.bootstrap;

import net.jalmetor.guice.ImmutableValue;
import net.jalmetor.newfile.Directory;

public class ConfigurationDirectory extends ImmutableValue<Directory> {
    private static final long serialVersionUID = 7870475874014198648L;

    public ConfigurationDirectory(Directory dir) {
        super(dir);
    }

    
    public ConfigurationDirectory(String dir) {
        super(new Directory(dir));
    }
}
