/*
 * Derives a lookup with a default and an existence test from the abstract get(name), where a null
 * result means the name is missing.
 */
package net.jalmetor.guice;

public abstract class AbstractPropertySource implements PropertySource {
  public String get(String name, String default_) {
    String result = get(name);
    if (result == null)
      return default_;
    return result;
  }
  
  public boolean has(String name) {
    return get(name) != null;
  }
}
