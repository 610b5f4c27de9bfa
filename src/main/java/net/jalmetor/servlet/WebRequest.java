/*
 * Per-request object that wraps the servlet request and response and offers helpers over them.
 * WebApp creates it, calls init, pushes it on the thread's stack and calls started. started pushes
 * a log4j NDC entry built from the session and request logging contexts, and ended pops that entry
 * only if one was pushed. Other helpers read headers, cookies and URLs, cache the WebSession and
 * browser properties, send redirects and set no-cache headers.
 */
package net.jalmetor.servlet;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.net.UrlX;

import org.apache.log4j.NDC;

public class WebRequest {
	private static final Logger logger = LoggerHelper.getLogger();
	
	private ServletRequest servletRequest_;
	private ServletResponse servletResponse_;
	/**
	 * Set only when started pushes an NDC entry, so ended pops exactly what was pushed.
	 */
	private boolean hasLoggingContext_ = false;
	private WebApp webApp_;
	/**
	 * Cached WebSession; resetWebSession clears it so the next lookup reads the HttpSession again.
	 */
	private WebSession webSession_;
	private ActionFactory actionFactory_;
	private BrowserProperties browserProperties_;
	private Exception error_;
	private WebRequest previousRequestInStack_;

	//
	// Request & response
	//
	public WebApp getWebApp() {
		return webApp_;
	}
	void setWebApp(WebApp webApp) {
		webApp_ = webApp;
	}
	protected ServletRequest getServletRequest() {
		return servletRequest_;
	}
	protected ServletResponse getServletResponse() {
		return servletResponse_;
	}
	public void init(ServletRequest servletRequest, ServletResponse servletResponse) {
		servletRequest_ = servletRequest;
		servletResponse_ = servletResponse;
	}
	public HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) getServletRequest();
	}
	public HttpServletResponse getHttpServletResponse() {
		return (HttpServletResponse) getServletResponse();
	}
	
	//
	// Lifecycle
	//
	protected void started() {
		NDC.clear();  // this should be done if the container doesn't
		String sessionContext = "";
		WebSession webSession = WebSession.getImpl(false);
		if (webSession != null) sessionContext =  webSession.getLoggingContext();
		// Example: session context u42 and URI /app/x give the entry u42:/app/x; with no session
		// the entry is only /app/x.
		StringBuffer sb = new StringBuffer();
		if (sessionContext != null) {
			sb.append(sessionContext);
		}
		String requestContext = getLoggingContext();
		if (requestContext != null) {
			if (sb.length() > 0) sb.append(":");
			sb.append(requestContext);
		}
		if (sb.length() > 0) {
			hasLoggingContext_ = true;
			NDC.push(sb.toString());
		}
		if (logger.isTraceEnabled()) logger.trace("webapp request started");
	}
	/**
	 * Subclasses may override this; returning null leaves the request part out of the NDC entry.
	 */
	public String getLoggingContext() {
		return getHttpServletRequest().getRequestURI();
	}
	public void ended() {
		if (logger.isTraceEnabled()) logger.trace("webapp request ended");
		if (hasLoggingContext_) NDC.pop();
	}

	//
	// Static access to impl
	//
	@SuppressWarnings("unchecked")
	public static <T extends WebRequest> T getImpl() {
		// Null outside a request on this thread. The cast to T is unchecked, so asking for the
		// wrong subclass fails with ClassCastException at the caller.
		return (T) WebApp.getImpl().getWebRequest();
	}

	
	//
	// WebSession
	//

	WebSession getWebSessionImpl() {
		return getWebSessionImpl(true);
	}
	WebSession getWebSessionImpl(boolean createIfNeeded) {
		// Once a session is found it is reused without asking the HttpSession again; with
		// createIfNeeded false and no session, null is returned and nothing is cached.
		if (webSession_ == null) {
			HttpSession httpSession = getHttpServletRequest().getSession(createIfNeeded);
			if (httpSession!=null) webSession_= (WebSession) httpSession.getAttribute(WebSession.SESSION_KEY);
		}
		return webSession_;
	}
	public void setWebSession(WebSession webSession) {
		webSession_ = webSession;
	}
	void resetWebSession() {
		webSession_ = null;
	}

	//
	// Request context
	//
	public boolean hasLoggingContext() {
		return hasLoggingContext_;
	}
	WebRequest getPreviousRequestInStack() {
		return previousRequestInStack_;
	}
	void setPreviousRequestInStack(WebRequest previousRequestInStack) {
		previousRequestInStack_ = previousRequestInStack;
	}
	
	// User agent
	public String getUserAgent() {
		return getHttpServletRequest().getHeader("User-Agent");
	}
	
	/**
	 * get full url including the query string, if any
	 * 
	 * @return
	 */
	public String getFullURL()  {
		String query = "";
		if (!StringX.isBlank(getHttpServletRequest().getQueryString())) {
			query = "?" + getHttpServletRequest().getQueryString();
		}
		return getHttpServletRequest().getRequestURL()+query;
	}
	
	/**
	 * returns referring url  or null if not present
	 */
	public String getReferringUrl() {
		return getHttpServletRequest().getHeader("Referer");
	}
	
	/**
	 * get browser properties
	 */
	public BrowserProperties getBrowserProperties() {
		if (browserProperties_ == null) {
			// Built once from the User-Agent header on first use and reused for the rest of the
			// request.
			browserProperties_ = new BrowserProperties(getUserAgent());
		}
		return browserProperties_;
	}
	
	/////
	///// Errors
	/////
	
	public void setError(Exception error) {
		// WebRequestFilter stores here the first exception that reaches it, unless one was already
		// set.
		error_ = error;
	}
	public Exception getError() {
		return error_;
	}
	
	
	// UrlX utility
	public UrlX getRootUrl() {
		return new UrlX(getHttpServletRequest().getRequestURL().toString()).getRootUrl();
	}

	/**
	 * set headers for no caching (via response headers)
	 */
	public void setHeadersForNoCaching() {
		getHttpServletResponse().setHeader("Cache-Control", "no-cache, must-revalidate, max_age=0");
		getHttpServletResponse().setHeader ("Pragma", "no-cache"); // HTTP 1.0 
		getHttpServletResponse().setHeader ("Expires", "0"); // Proxies. 
	}

	public void redirectToUrl(String url)  {
		try {
			logger.trace("redirecting to url="+url);
			// When HttpsProxyFilter wrapped the response, this goes through its sendRedirect,
			// which makes relative locations absolute on the proxy scheme and port; checked
			// failures come back unchecked.
			getHttpServletResponse().sendRedirect(url);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	public Object getRequestAsHtmlString() {
		StringBuffer sb = new StringBuffer();
		// String values are HTML-escaped; the port and the boolean flags are appended as they are.
		sb.append("<br>context-path: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getContextPath()));
		sb.append("<br>method: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getMethod()));
		sb.append("<br>path-info: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getPathInfo()));
		sb.append("<br>path-translated: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getPathTranslated()));
		sb.append("<br>protocol: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getProtocol()));
		sb.append("<br>query-string: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getQueryString()));
		sb.append("<br>remote-addr: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRemoteAddr()));
		sb.append("<br>remote-host: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRemoteHost()));
		sb.append("<br>remote-user: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRemoteUser()));
		sb.append("<br>session-id: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRequestedSessionId()));
		sb.append("<br>request-uri: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRequestURI()));
		sb.append("<br>request-url: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getRequestURL().toString()));
		sb.append("<br>scheme: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getScheme()));
		sb.append("<br>server-name: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getServerName()));
		sb.append("<br>server-port: " + getHttpServletRequest().getServerPort());
		sb.append("<br>servlet-path: " + HtmlProcessor.encodeSpecialCharacters(getHttpServletRequest().getServletPath()));
		sb.append("<br>session-from-cookie: " + getHttpServletRequest().isRequestedSessionIdFromCookie());
		sb.append("<br>session-from-url: " + getHttpServletRequest().isRequestedSessionIdFromURL());
		sb.append("<br>secure: " + getHttpServletRequest().isSecure());
		
		return sb.toString();
	}

	/**
	 * get cookie for a name
	 */
	public Cookie getCookie(String name) {
		Cookie cookies[] = getHttpServletRequest().getCookies();
		// getCookies returns null when the request has no cookies; the first cookie whose name
		// matches exactly wins.
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals (name)) {
					return cookies[i];
				}
			}
		}
		return null;
	}
	
	public void setCookie(String name, String value) {
		// An incoming cookie object is reused when present. Either way it gets path "/", since a
		// browser sends the cookie back without its path.
		Cookie cookie = getCookie(name);
		
		if (cookie == null) {
			cookie = new Cookie(name,value);
		}
		cookie.setPath("/");  // force cookie to be valid for entire site
		// The value is set even on a reused cookie, and the cookie is always added to the
		// response.
		cookie.setValue(value);
		getHttpServletResponse().addCookie(cookie);

	}
	/**
	 * get cookie value for a name, or null if not present
	 */
	public String getCookieValue(String name) {
		Cookie cookie = getCookie(name);
		// An absent cookie gives null, not an empty string.
		if (cookie == null) return null;
		return cookie.getValue();
	}
	
	public String getContextPath() {
		return getHttpServletRequest().getContextPath();
	}
}
