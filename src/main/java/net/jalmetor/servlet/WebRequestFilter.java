/*
 * Brackets each request in a WebRequest: it starts one through WebApp on a cleared stack, runs the
 * chain, records the first error on it and always ends it.
 */
package net.jalmetor.servlet;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.jalmetor.lang.ExceptionPropagator;

@Singleton
public class WebRequestFilter extends BeanSetterFilter {

	private WebApp webApp_;

	@Override public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws ServletException, IOException {
		// Resolves the WebApp lazily on the first request, after the listener has set it.
		getWebApp();
		if (webApp_!=null) webApp_.requestStarted(servletRequest, servletResponse, true);
		WebRequest request = WebRequest.getImpl();
		try {
			filterChain.doFilter(servletRequest, servletResponse);
		} catch (Exception e) {
			if (request.getError()==null) { // if a lower exception didn't report an error, this one wins
				request.setError(e);
			}
			throw ExceptionPropagator.wrapServletException(e);
		} finally {
			// Runs on success and on failure, so the thread's request stack and NDC entry are
			// unwound.
			webApp_.requestEnded();
		}
	}
	
	//
	// Internals
	//
	
	WebApp getWebApp() {
		if (webApp_==null) webApp_ = WebApp.getImpl();
		return webApp_;
	}
	
	

}
