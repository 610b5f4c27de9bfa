/*
 * Default startup step: each bootstrap call applies the injected automatic logging configurator,
 * and Guice keeps one shared instance.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.jalmetor.logging.AutoLoggingConfigurator;

@Singleton
public class LoggingConfigBootstrapper  extends AbstractBootstrapper {
    
    @Inject AutoLoggingConfigurator _autoLoggingConfigurator;
    
    @Override
    public void bootstrap() {
        _autoLoggingConfigurator.apply();
    }

}
