/*
 * Builds the configuration directory from the application name under the user's home directory;
 * for example, home /home/u and name shop give /home/u/shop. Each get creates it and logs the
 * path.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;

public class ProviderConfigDirectory implements Provider<ConfigurationDirectory> {

    Logger                logger = LoggerHelper.getLogger();
    ApplicationName _applicationName;

    @Inject ProviderConfigDirectory(ApplicationName applicationName) {
        _applicationName = applicationName;
    }

    @Override
    public ConfigurationDirectory get() {
        // Joined with "/" whatever the platform's separator is.
        String dir = System.getProperty( "user.home" ) + "/" + _applicationName.get();
        Directory dx = new Directory( dir);
        dx.makeDirectories();
        logger.info( "using configuration directory {}", dx );
        return new ConfigurationDirectory(dx);
    }

}
