/*
 * Makes the web app create AppSession for each session, and AppSession.current exposes the
 * inherited getImpl lookup as a public static method.
 */
package app;

import net.jalmetor.servlet.WebApp;
import net.jalmetor.servlet.WebSession;

/** The application's WebApp (context-param webappImplClass) and its WebSession. */
public class AppWebApp extends WebApp {
  @Override protected Class<? extends WebSession> getWebSessionImplClass() {
    return AppSession.class;
  }

  public static class AppSession extends WebSession {
    public static WebSession current() {
      return getImpl();
    }
  }
}
