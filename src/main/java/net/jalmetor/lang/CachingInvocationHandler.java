/*
 * Caches a delegate's method results behind a dynamic proxy. invoke builds a MethodCallState key
 * from the proxy's identity, the method and the argument values. It calls the delegate only when
 * that key is absent and returns the stored result from then on. clearCache empties the map, so
 * later calls reach the delegate again.
 */
package net.jalmetor.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class CachingInvocationHandler implements InvocationHandler {
	
	/**
	 * Results are wrapped in AtomicReference because ConcurrentHashMap rejects null values; the
	 * wrapper lets a null result be cached like any other.
	 */
	Map<MethodCallState, AtomicReference<Object>> _methodCallStateCache = new ConcurrentHashMap<MethodCallState, AtomicReference<Object>>();

	Object _delegate;

	public CachingInvocationHandler(Object delegate) {
		_delegate = delegate;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// A fresh key is built for every call, and arguments match by each element's equals. A
		// no-argument call passes null args, which Arrays.hashCode treats as hash 0 and
		// Arrays.equals treats as equal to another null.
		MethodCallState methodCallState = new MethodCallState(proxy, method, args);
		AtomicReference ref = _methodCallStateCache.get(methodCallState);
		if (ref == null){
			ref = new AtomicReference();
			// If the delegate throws, nothing is stored, so the next call tries again. The caller
			// gets the delegate's own exception.
			try {
				ref.set(method.invoke(_delegate, args));
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
			_methodCallStateCache.put(methodCallState, ref);
		}
		return ref.get();
	}
	
	public void clearCache(){
		_methodCallStateCache.clear();
	}

	static class MethodCallState {
		Object _proxy;
		Method _method;
		Object[] _parameters;
		Object _returnValue;
		
		MethodCallState(Object proxy, Method method, Object[] parameters){
			_proxy = proxy;
			_method = method;
			_parameters = parameters;
		}

		public int hashCode() {
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + ((_method == null) ? 0 : _method.hashCode());
			result = PRIME * result + Arrays.hashCode(_parameters);
			// Identity, since the proxy's own hashCode and equals would come back into invoke.
			result = PRIME * result + System.identityHashCode(_proxy);
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final MethodCallState other = (MethodCallState) obj;
			if (_method == null) {
				if (other._method != null)
					return false;
			} else if (!_method.equals(other._method))
				return false;
			if (!Arrays.equals(_parameters, other._parameters))
				return false;
			// Reference comparison matches the identity hash, so two proxies over one handler keep
			// separate entries.
			if (_proxy != other._proxy)
				return false;
			return true;
		}

		public void setReturnValue(Object returnValue){
			_returnValue = returnValue;
		}
		
	}
}
