/*
 * String key-value settings that can be read, checked for presence and written.
 */
package net.jalmetor.guice;

public interface PropertySource {
    String get(String key);
    String get(String key,String defaultValue);
    void set(String key, String value);
    boolean has(String key);
}
