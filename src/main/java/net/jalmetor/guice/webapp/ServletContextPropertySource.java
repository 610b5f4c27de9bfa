/*
 * Answers property lookups from values set at runtime first, then from the servlet context's init
 * parameters; set changes only the local map.
 */
package net.jalmetor.guice.webapp;

import com.google.inject.Inject;

import java.util.Map;

import javax.servlet.ServletContext;

import net.jalmetor.collections.MapX;
import net.jalmetor.guice.AbstractPropertySource;

public class ServletContextPropertySource extends AbstractPropertySource {
  Map<String, String> _props = MapX.create();
  @Inject ServletContext _servletContext;

  @Override
  public String get(String name) {
    // Because containsKey is checked, a name set to null returns null rather than the init
    // parameter.
    if (_props.containsKey(name)) return _props.get(name);
    else return _servletContext.getInitParameter(name);
  }

  public void set(String name, String value) {
    _props.put(name, value);
  }
}
