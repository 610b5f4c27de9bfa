package net.jalmetor.guice.webapp;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

import javax.servlet.ServletContext;

import net.jalmetor.guice.PropertySource;
import net.jalmetor.lang.ClasspathIndex;

public class M3WebappModule extends AbstractModule {
  /**
   * All three bindings are singletons, so each injector builds the classpath index and looks up
   * the ServletContext once.
   */
  protected void configure() {
    bind(PropertySource.class).to(ServletContextPropertySource.class).in(Scopes.SINGLETON);
    bind(ServletContext.class).toProvider(ProviderServletContext.class).in(Scopes.SINGLETON);
    bind(ClasspathIndex.class).toProvider(ProviderWebappClasspathIndex.class).in(Scopes.SINGLETON);
  }
}
