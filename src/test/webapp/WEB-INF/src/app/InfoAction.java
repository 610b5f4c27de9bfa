/*
 * Prints request details for inspection. A non-null go value first triggers redirectToUrl with it.
 * The html suffix sets cookie c to v2 and prints the request rendered as HTML. Otherwise one
 * space-separated line gives scheme, port, secure flag, full and root URLs, cookie c, and the
 * browser's Internet Explorer and Windows flags.
 */
package app;

import javax.servlet.http.HttpServletRequest;

import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.WebRequest;

public class InfoAction extends Action {
  private String _go;

  public String getGo() { return _go; }
  public void setGo(String go) { _go = go; }

  @Override protected boolean throwPropertyNotFoundException(String key, String[] values) { return false; }

  @Override protected void validate() {}

  @Override protected void execute() {
    if (_go != null) redirectToUrl(_go);
    HttpServletRequest r = getRequest();
    WebRequest w = getWebRequest();
    if ("html".equals(getSuffix())) {
      w.setCookie("c", "v2");
      getWriter().print(w.getRequestAsHtmlString());
      return;
    }
    getWriter().print(r.getScheme() + " " + r.getServerPort() + " " + r.isSecure() + " " + w.getFullURL() + " "
        + w.getRootUrl() + " " + w.getCookieValue("c") + " " + getBrowser().isInternetExplorer() + " " + getBrowser().isWindows());
  }
}
