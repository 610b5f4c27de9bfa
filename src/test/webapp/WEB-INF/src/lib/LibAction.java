package lib;

import net.jalmetor.servlet.Action;

/** An action packed in WEB-INF/lib/lib.jar; it tells where its class came from. */
public class LibAction extends Action {
  @Override protected void validate() {}

  @Override protected void execute() {
    getWriter().print("lib " + getClass().getClassLoader().getResource("lib/LibAction.class").getProtocol());
  }
}
