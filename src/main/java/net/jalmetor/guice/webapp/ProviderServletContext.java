package net.jalmetor.guice.webapp;

import com.google.inject.Provider;

import javax.servlet.ServletContext;

import net.jalmetor.servlet.WebAppListener;

public class ProviderServletContext implements Provider<ServletContext> {
  public ServletContext get() {
    // Not cached here; the singleton scope in M3WebappModule makes this run once per injector.
    // WebAppListener keeps the context before the injector is built, as bootstrap needs it.
    return WebAppListener.getServletContext();
  }
}
