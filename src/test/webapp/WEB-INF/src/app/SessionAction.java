package app;

import javax.servlet.http.HttpSession;

import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.WebApp;
import net.jalmetor.servlet.WebSession;

public class SessionAction extends Action {
  @Override protected void validate() {}

  @Override protected void execute() {
    HttpSession session = getRequest().getSession(true);
    WebSession webSession = AppWebApp.AppSession.current();
    getWriter().print(WebApp.getImpl().getClass().getSimpleName() + " " + session.getClass().getSimpleName() + " "
        + (webSession == null ? null : webSession.getClass().getSimpleName()) + " " + session.getServletContext().getContextPath());
  }
}
