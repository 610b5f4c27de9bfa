/*
 * Startup step whose bootstrap does nothing, usable in place of the default.
 */
package net.jalmetor.guice.bootstrap;

public class NoopBootstrapper extends AbstractBootstrapper {

    @Override
    public void bootstrap() {
    }

}
