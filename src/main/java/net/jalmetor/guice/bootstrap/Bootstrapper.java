/*
 * A startup step; Guice uses the logging-configuration bootstrapper when no other binding is
 * given.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoggingConfigBootstrapper.class)
public interface Bootstrapper {

    void bootstrap();
}
