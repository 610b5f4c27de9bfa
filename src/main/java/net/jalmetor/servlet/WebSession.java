/*
 * Holds a per-user session object that is stored in the servlet HttpSession and tracks which
 * HttpSession it belongs to through the binding callbacks. The static accessors reach the current
 * instance through WebRequest. getHttpSession asks the current request for a session only when
 * none is remembered, and valueBound records the session the container binds the object to. ended
 * clears the remembered session and asks the current WebRequest, if there is one, to drop its
 * reference, so a later getHttpSession call fetches or creates a session again.
 */
package net.jalmetor.servlet;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import net.jalmetor.lang.SystemX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * This class implements an object which can be attached to an HttpSession and
 * is notified when it is bound to or unbound from the session.
 */
public class WebSession
		implements Serializable, HttpSessionBindingListener {
	private static final long serialVersionUID = 7719950568858622122L;

	/**
	 * Derived from the class name, so the key is the same for every instance:
	 * net.jalmetor.servlet.WebSession.
	 */
	static final String SESSION_KEY = WebSession.class.getName();

	private static final Logger logger = LoggerHelper.getLogger();

	/**
	 * Transient, so it is not serialized with the object and is null until valueBound or
	 * getHttpSession sets it.
	 */
	private transient HttpSession session_;

	protected static WebSession getImpl() {
		return WebRequest.getImpl().getWebSessionImpl();
	}

	protected static WebSession getImpl(boolean create) {
		return WebRequest.getImpl().getWebSessionImpl(create);
	}

	public String getLoggingContext() {
		return "Session=" + SystemX.identityHexHashCode(this);
	}

	protected void started() {
		// empty default implementation of trigger method
	}

	protected HttpSession getHttpSession() {
		// getSession(true) makes the container create a session when the request has none; this
		// needs a current WebRequest.
		if (session_ == null)
			session_ = WebRequest.getImpl().getHttpServletRequest().getSession(
					true);
		return session_;
	}

	protected void ended() {
		logger.debug("ending web session " + this);
		// ended can run when no request is being handled, and then no WebRequest exists, so the
		// reset is skipped.
		if (WebRequest.getImpl() != null)
			WebRequest.getImpl().resetWebSession();
		session_ = null;
	}

	public void invalidate() {
		logger.debug(this + " invalidated");
		getHttpSession().invalidate();
	}

	/**
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		// A binding to a different session is refused and only logged. Binding to the same session
		// again, for example under another name, falls through to the else branch.
		if (session_ != null && session_ != event.getSession())
			logger.error("already bound to session " + session_
					+ " cannot bind to session " + event.getSession());
		else {
			session_ = event.getSession();
			logger.debug(this + " bound to session " + session_ + "  key="
					+ event.getName());
		}
	}

	/**
	 * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		// Unbinding leaves session_ in place; only ended clears it.
		logger.debug(this + " unbound from session " + session_);
	}

	public boolean isNew() {
		return getHttpSession().isNew();
	}

}
