/*
 * Reports how sessions are wired. By default it prints the simple class names of the WebApp
 * implementation, the servlet session and the current app WebSession (or null), then the context
 * path. The invalidate suffix takes a different path: it serializes the WebSession, reads a copy
 * back, invalidates that copy and reports whether a servlet session remains.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpSession;

import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.WebApp;
import net.jalmetor.servlet.WebSession;

public class SessionAction extends Action {
  @Override protected void validate() {}

  @Override protected void execute() throws Exception {
    HttpSession session = getRequest().getSession();
    WebSession webSession = AppWebApp.AppSession.current();
    if ("invalidate".equals(getSuffix())) {
      // a copy read back from its serialized form, as a container restores a stored session
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new ObjectOutputStream(bytes).writeObject(webSession);
      ((WebSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).invalidate();
      // getSession(false) never creates a session, so this shows whether invalidating the
      // deserialized copy ended the live servlet session.
      getWriter().print("valid " + (getRequest().getSession(false) != null));
      return;
    }
    getWriter().print(WebApp.getImpl().getClass().getSimpleName() + " " + session.getClass().getSimpleName() + " "
        + (webSession == null ? null : webSession.getClass().getSimpleName()) + " " + session.getServletContext().getContextPath());
  }
}
