/*
 * Reads and writes properties straight through to JVM system properties, so a set value is visible
 * process-wide.
 */
package net.jalmetor.guice.standalone;

import net.jalmetor.guice.AbstractPropertySource;

public class SystemPropertySource extends AbstractPropertySource {
  @Override
  public String get(String name) {
    return System.getProperty(name);
  }

  @Override
  public void set(String name, String value) {
    System.setProperty(name, value);
  }
}
