/*
 * Application-wide object, created and held by WebAppListener, that tracks the servlet context,
 * the listener, a synchronized attribute map and a per-thread stack of WebRequest objects.
 * requestStarted builds a WebRequest, pushes it and calls started; requestEnded calls ended and
 * pops, so the two calls must pair on the same thread. getWebRequest reads the top of the stack,
 * which is what WebRequest.getImpl returns. Session start creates a WebSession and binds it under
 * SESSION_KEY, and session end calls ended on it. Subclasses choose the request and session
 * classes by overriding the two getXxxImplClass methods.
 */
package net.jalmetor.servlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class WebApp {
	private static final Logger logger = LoggerHelper.getLogger();
	
	private ServletContext servletContext_;
	/**
	 * initialValue gives each thread its own empty stack on first access, so get never returns
	 * null here.
	 */
	private final ThreadLocal<Stack<WebRequest>> threadLocalRequests_ = new ThreadLocal<Stack<WebRequest>>() {
	    @Override protected Stack<WebRequest> initialValue() {
	        return new Stack<WebRequest>();
	    }
	};
	WebAppListener listener_;
	Map<String,Object> attributes_ = Collections.synchronizedMap(new HashMap<String,Object>());
	/**
	 * Injected lifecycle holder; webappEnded fires its destroy event.
	 */
	@Inject LifeCycleManager _lifeCycleHolder;
	
	///
	/// Constructor
	///

	protected WebApp() {
		super();
	}

	//
	// Lifecycle
	//

	WebAppListener getListener() {
		return listener_;
	}
	public ServletContext getServletContext() {
		return servletContext_;
	}
	protected void webappStarted(ServletContext servletContext, WebAppListener listener) {
		servletContext_ = servletContext;
		listener_ = listener;
	}
	protected void webappEnded() {
		_lifeCycleHolder.destroy.fire();
	}
	void sessionStarted(HttpSession httpSession) {
		String remoteAddr = "";
		// When no request is current on this thread, the log shows an empty address.
		if (WebRequest.getImpl() != null) {
			remoteAddr = WebRequest.getImpl().getHttpServletRequest().getRemoteAddr();
		}
		logger.debug("session created " + httpSession + "  remote addr=" + remoteAddr);
		WebSession webSession = createWebSession();
		logger.debug("webSession " + webSession + "  bound to session " + httpSession + "  attribute=" + WebSession.SESSION_KEY);
		// Bound before started is called, so code run by started can already find the session
		// through this attribute.
		httpSession.setAttribute(WebSession.SESSION_KEY,webSession);
		webSession.started();
	}
	void sessionEnded(HttpSession httpSession) {
		WebSession webSession = (WebSession) httpSession.getAttribute(WebSession.SESSION_KEY);
		if (null != webSession) {
			webSession.ended();
		}
	}
	
	/////
	///// WebSession
	/////
	protected WebSession createWebSession() {
		try {
			// The chosen class needs an accessible no-argument constructor; any reflective failure
			// is logged and rethrown wrapped.
			return getWebSessionImplClass().newInstance();
		} catch (Exception e) {
			logger.error("",e);
			throw ExceptionPropagator.wrap(e);
		}
	}
	protected Class<? extends WebSession>  getWebSessionImplClass() {
		return WebSession.class;
	}
	//
	/// WebRequest
	//
	public void requestStarted(ServletRequest servletRequest, ServletResponse servletResponse, boolean withErrorHandler) {
		if (withErrorHandler) {
			// Drops entries left on this thread so the new request is alone on the stack; calls
			// with false keep any outer requests below it.
			threadLocalRequests_.get().clear();  // ensure that none on stack since we are starting clean
		}
		WebRequest webRequest = createRequest(servletRequest, servletResponse);
		// Pushed before started, so getWebRequest, and with it WebRequest.getImpl, already returns
		// this request during started.
		threadLocalRequests_.get().push(webRequest);
		
		webRequest.setWebApp(this);
		webRequest.started();
	}
	void requestEnded() {
		// Needs a matching requestStarted on this thread; with an empty stack getWebRequest
		// returns null and this call fails.
		getWebRequest().ended();
		threadLocalRequests_.get().pop();
	}
	protected WebRequest createRequest(ServletRequest servletRequest, ServletResponse servletResponse) {
		try {
			WebRequest request = getWebRequestImplClass().newInstance();
			request.init(servletRequest, servletResponse);
			return request;
		} catch (Exception e) {
			logger.error("",e);
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	WebRequest getWebRequest() {
		if (threadLocalRequests_.get()!=null) {
			Stack<WebRequest> webRequests = getWebRequestStack();
			if (webRequests.size()>0) return getWebRequestStack().peek();
		}
		return null;
	}
	protected Class<? extends WebRequest> getWebRequestImplClass() {
		return WebRequest.class;
	}
	
	//
	// Static access to impl
	//
	public static WebApp getImpl() {
		return WebAppListener.getWebApp();
	}
	
	//
	// Attributes access (for webapp)
	//
	public Object getAttribute(String key) {
		return attributes_.get(key);
	}
	public Object setAttribute(String key, Object object) {
		// Returns the previous value for the key, or null if there was none.
		return attributes_.put(key, object);
	}
	public Object removeAttribute(String key) {
		return attributes_.remove(key);
	}
	
	
	///
	/// Private 
	///
	private Stack<WebRequest> getWebRequestStack() {
		return threadLocalRequests_.get();
	}
}
