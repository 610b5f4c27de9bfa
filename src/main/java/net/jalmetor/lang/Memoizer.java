/*
 * Builds dynamic proxies that cache each non-void method's result per argument list and forward
 * misses to the wrapped object by reflection. invoke sends void methods straight through. For the
 * rest it looks up a per-method map keyed by the argument list and stores whatever the delegate
 * returned, null included. Entries are kept for the proxy's lifetime; nothing removes them.
 */
package net.jalmetor.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Memoizer implements InvocationHandler {

	Object _delegate;

	public static <T> T memoize(T t, Class<T> clazz) {
		// The proxy implements only the given interface and uses the delegate's class loader.
		return (T) Proxy.newProxyInstance(t.getClass().getClassLoader(), new Class[] { clazz }, new Memoizer(t));
	}

	public static <T> T memoize(T t, Class<?>[] classes) {
		return (T) Proxy.newProxyInstance(t.getClass().getClassLoader(), classes, new Memoizer(t));
	}

	Map<Method, Map<List<Object>, Object>> _caches = new ConcurrentHashMap<Method, Map<List<Object>, Object>>();

	private Memoizer(Object _delegate) {
		this._delegate = _delegate;
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) {
		try {
			// Void methods run on every call and are never cached.
			if (m.getReturnType().equals(void.class)) {
				return invoke(m, args);
			} else {
				Map<List<Object>, Object> cache = getCache(m);
				// the proxy passes null args for no-arg methods
				List<Object> key = args == null ? Collections.emptyList() : Arrays.asList(args);
				Object object = cache.get(key);
				// containsKey tells a cached null apart from a missing entry, so a null result is
				// computed only once.
				if (object == null && !cache.containsKey(key)) {
					object = invoke(m, args);
					cache.put(key, object); // might cache nulls
				}
				return object;
			}
		} catch (Exception ex) {
			// throwUnchecked rethrows the exception as is, so a checked one passes without
			// wrapping.
			throw ExceptionPropagator.throwUnchecked(ex);
		}
	}

	Object invoke(Method m, Object[] args) {
		try {
			return m.invoke(_delegate, args);
		} catch (InvocationTargetException e) {
			final Throwable throwable = e.getTargetException();
			throw ExceptionPropagator.throwUnchecked(throwable);
		} catch (Exception ex) {
			throw ExceptionPropagator.throwUnchecked(ex);
		}
	}

	Map getCache(Method m) {
		Map map = _caches.get(m);
			if (map == null) {
				// ConcurrentHashMap takes no null values, and a null result is cached too.
				map = Collections.synchronizedMap(new HashMap());
				_caches.put(m, map);
			}
		return map;
	}

}
