/*
 * Memoizes intercepted method calls. The first call with a given method and argument list runs the
 * real method and stores its result, and later equal calls return that result without running it.
 * Results live in one concurrent map shared by every method this interceptor is bound to. Calling
 * an intercepted method named clearCache empties the whole map and then runs that method.
 */
package net.jalmetor.guice;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class CachingMethodInterceptor implements MethodInterceptor { 
  /**
   * Results are wrapped in AtomicReference so that a null return can be cached, since
   * ConcurrentHashMap rejects null values; a present entry holding null still counts as a hit.
   */
  Map<MethodInvocationKey, AtomicReference<Object>> _methodCallStateCache = new ConcurrentHashMap<MethodInvocationKey, AtomicReference<Object>>();
  
    @Override 
    public Object invoke(MethodInvocation invocation) throws Throwable { 
      // Matched by name only, whatever the parameters; the clearCache call itself is never cached.
      if (invocation.getMethod().getName().equals("clearCache")) {
        clearCache();
        return invocation.proceed();
      }
      MethodInvocationKey key = new MethodInvocationKey(invocation);
      AtomicReference cached = _methodCallStateCache.get(key);
      if(cached == null) {
        cached = new AtomicReference<Object>();
        // The entry is stored only after proceed returns, so a thrown exception leaves nothing
        // cached and the next equal call runs the method again.
        cached.set(invocation.proceed()); 
        _methodCallStateCache.put(key, cached);
      }
      return cached.get();
    } 

    public void clearCache() {
      _methodCallStateCache.clear();
    }
    
    /**
     * Two keys match when they refer to the same Method and their argument arrays are equal
     * element by element, as Arrays.equals compares them; for example f(1, "a") called twice hits
     * one entry, while f(1, "b") makes another.
     */
    class MethodInvocationKey {
      Method _method;
      Object[] _parameters;
      Object _returnValue;
      
      MethodInvocationKey(MethodInvocation invocation) {
        _method = invocation.getMethod();
        // Matching depends on the arguments' own equals and hashCode, so an argument without value
        // equality matches only the same instance.
        _parameters = invocation.getArguments();
      }
      
      @Override
      public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_method == null) ? 0 : _method.hashCode());
        result = prime * result + Arrays.hashCode(_parameters);
        result = prime * result + ((_returnValue == null) ? 0 : _returnValue.hashCode());
        return result;
      }
      
      @Override
      public boolean equals(Object obj) {
        if (this == obj)
          return true;
        if (obj == null)
          return false;
        if (getClass() != obj.getClass())
          return false;
        MethodInvocationKey other = (MethodInvocationKey) obj;
        if (_method == null) {
          if (other._method != null)
            return false;
        }
        else if (!_method.equals(other._method))
          return false;
        if (!Arrays.equals(_parameters, other._parameters))
          return false;
        if (_returnValue == null) {
          if (other._returnValue != null)
            return false;
        }
        else if (!_returnValue.equals(other._returnValue))
          return false;
        return true;
      }
    }
}
