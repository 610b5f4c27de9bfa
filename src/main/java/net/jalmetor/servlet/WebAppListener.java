/*
 * Boots the application: on context start it loads the WebApp class named by the webappImplClass
 * init-param (WebApp by default) and gets an instance from the Guice injector. It hands that
 * instance the context and this listener, then fires the lifecycle config event. Session creation
 * and destruction are forwarded to the WebApp, and context shutdown calls webappEnded. The WebApp
 * and context sit in static fields, which is how WebApp.getImpl reaches them from anywhere.
 */
package net.jalmetor.servlet;

import com.google.inject.Injector;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.LoggerHelper;

/**
 * WebAppListener is the listener in the model3 framework.
 */
public class WebAppListener implements ServletContextListener, HttpSessionListener {


	private static WebApp webApp_;
	private static ServletContext servletContext_;

	
	
	public static ServletContext getServletContext() {
		return servletContext_;
	}
	public static WebApp getWebApp() {
		return webApp_;
	}
	public static void setWebApp(WebApp webApp_) {
		WebAppListener.webApp_ = webApp_;
	}

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		ServletContext servletContext = servletContextEvent.getServletContext();
		servletContext_ = servletContext;
		try {
			String webappImplClassName = servletContext.getInitParameter("webappImplClass");
			if (webappImplClassName == null) {
				webappImplClassName = WebApp.class.getName();
			}
			webApp_ = (WebApp) getInjector().getInstance(ClassX.load(webappImplClassName));
			webApp_.webappStarted(servletContext, this);
			// Fired only after webappStarted, so config handlers can already read the servlet
			// context from the WebApp.
			getInjector().getInstance(LifeCycleManager.class).config.fire();
		} catch (Throwable e) {
			// Any startup failure is logged to both the container log and the application logger,
			// then rethrown wrapped.
			servletContext.log("error starting " + getClass().getName(), e);
			LoggerHelper.getLogger().error("", e);
			throw ExceptionPropagator.wrap(e);
		}
		
	}
	public Injector getInjector() {
		return DependencyInjector.get();
	}
	
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		// Skipped when startup never set a WebApp.
		if (webApp_!= null) webApp_.webappEnded();
	}

	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
		webApp_.sessionStarted(httpSessionEvent.getSession());
	}
	
	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		webApp_.sessionEnded(httpSessionEvent.getSession());
	}


}
