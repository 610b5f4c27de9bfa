/*
 * Checks CachingMethodInterceptor bound by Guice to every Service method. Equal arguments return
 * the first result, null arguments and null results are cached too, and the cache empties when
 * Service.clearCache is called through the proxy or when the interceptor's own clearCache runs.
 */
package net.jalmetor.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.matcher.Matchers;

import org.junit.Test;

public class CachingMethodInterceptorTest {
  public static class Service {
    int _calls;
    public String lookup(String key) { _calls++; return key == null ? null : key + _calls; }
    public void clearCache() { }
  }

  @Test
  public void repeatCallsReturnTheCachedValueUntilClearCache() {
    final CachingMethodInterceptor interceptor = new CachingMethodInterceptor();
    Service service = Guice.createInjector(new M3GuiceModule(), new AbstractModule() {
      @Override protected void configure() {
        bindInterceptor(Matchers.subclassesOf(Service.class), Matchers.any(), interceptor);
      }
    }).getInstance(Service.class);

    assertEquals("a1", service.lookup("a"));
    // An equal but distinct String still hits the cache, so keys compare by equals.
    assertEquals("a1", service.lookup(new String("a")));
    assertEquals("b2", service.lookup("b"));
    assertNull(service.lookup(null));
    assertNull(service.lookup(null));
    // Only a, b and the first null reached the method, so the count is three.
    assertEquals(3, service._calls);

    service.clearCache();
    assertEquals("a4", service.lookup("a"));
    interceptor.clearCache();
    assertEquals("a5", service.lookup("a"));
  }
}
