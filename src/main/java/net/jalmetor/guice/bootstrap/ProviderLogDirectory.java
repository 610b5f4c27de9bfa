/*
 * Reads "log.dir" from the property source, defaulting to ".logs", and wraps that directory's
 * canonical form in a LogDirectory.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.jalmetor.guice.PropertySource;
import net.jalmetor.newfile.Directory;

public class ProviderLogDirectory implements Provider<LogDirectory> {

    @Inject PropertySource _propertySource;

    @Override
    public LogDirectory get() {
        String logdir = _propertySource.get("log.dir",".logs");
        return new LogDirectory(new Directory(logdir).getCanonical());
    }

    

}
