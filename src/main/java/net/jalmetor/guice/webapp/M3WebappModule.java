package net.jalmetor.guice.webapp;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;

import javax.servlet.ServletContext;

import net.jalmetor.guice.M3GuiceModule;
import net.jalmetor.guice.PropertySource;
import net.jalmetor.lang.ClasspathIndex;

public class M3WebappModule extends AbstractModule {
  /**
   * The core bindings of M3GuiceModule, with these three overriding its own. All three are
   * singletons, so each injector builds the classpath index and looks up the ServletContext once.
   */
  protected void configure() {
    install(Modules.override(new M3GuiceModule()).with(new AbstractModule() {
      protected void configure() {
        bind(PropertySource.class).to(ServletContextPropertySource.class).in(Scopes.SINGLETON);
        bind(ServletContext.class).toProvider(ProviderServletContext.class).in(Scopes.SINGLETON);
        bind(ClasspathIndex.class).toProvider(ProviderWebappClasspathIndex.class).in(Scopes.SINGLETON);
      }
    }));
  }
}
