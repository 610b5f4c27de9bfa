/*
 * Passes each request down the chain wrapped so that session calls return a MockSession held by
 * that wrapper instead of the container's session. The session is created on the first getSession
 * call that allows creation and is reused for the rest of that request. Each request gets a new
 * wrapper and so a new session. MockSession stores nothing: attribute and value reads return null,
 * writes and invalidate do nothing, times and the timeout are 0, and isNew is always true.
 */
package net.jalmetor.servlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import net.jalmetor.lang.SystemX;

public class MockSessionFilter extends AbstractHttpFilter {
	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		filterChain.doFilter(new HttpServletRequestWrapper(request) {
			private HttpSession _session;
			@Override
			public HttpSession getSession(boolean create) {
				// getSession(false) before any creating call returns null, as for a request with
				// no session.
				if ((_session == null) && create) {
					_session = new MockSession();
				}
				return _session;
			}
			@Override
			public HttpSession getSession() {
				return getSession(true);
			}
		}, response);
		
	}
	class MockSession implements HttpSession {

		@Override
		public Object getAttribute(String name) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Enumeration getAttributeNames() {
			return null;
		}

		@Override
		public long getCreationTime() {
			return 0;
		}

		@Override
		public String getId() {
			// The id is tied to this object's identity hash, so it belongs to this one MockSession
			// instance.
			return SystemX.identityHexHashCode(this);
		}

		@Override
		public long getLastAccessedTime() {
			return 0;
		}

		@Override
		public int getMaxInactiveInterval() {
			return 0;
		}

		@Override
		public ServletContext getServletContext() {
			// As an inner class it reaches the enclosing filter's config to return the real
			// servlet context.
			return getFilterConfig().getServletContext();
		}

		/**
		 * deprecated
		 */
		@SuppressWarnings("deprecation")
		@Override
		public HttpSessionContext getSessionContext() {
			return null;
		}

		/**
		 * deprecated
		 */
		@SuppressWarnings("deprecation")
		@Override
		public Object getValue(String name) {
			return null;
		}

		/**
		 * deprecated
		 */
		@SuppressWarnings("deprecation")
		@Override
		public String[] getValueNames() {
			return null;
		}

		@Override
		public void invalidate() {
		}

		@Override
		public boolean isNew() {
			return true;
		}

		/**
		 * deprecated
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void putValue(String name, Object value) {
		}

		@Override
		public void removeAttribute(String name) {
		}

		/**
		 * deprecated
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void removeValue(String name) {
		}

		@Override
		public void setAttribute(String name, Object value) {
		}

		@Override
		public void setMaxInactiveInterval(int interval) {
		}
		
	}

}
