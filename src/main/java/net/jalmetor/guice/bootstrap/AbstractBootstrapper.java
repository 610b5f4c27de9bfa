/*
 * Empty shared base for bootstrappers; each subclass supplies bootstrap itself.
 */
package net.jalmetor.guice.bootstrap;

public abstract class AbstractBootstrapper implements Bootstrapper {

}
