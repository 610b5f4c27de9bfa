/*
 * Test action whose request parameters bind through its setters. Each lifecycle hook appends its
 * name to _steps. When next is unset, completed prints the bound values with those steps, and
 * rollback logs them with the cause.
 */
package app;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.ErrorReportingFilter;

/** Binds its properties, records its steps; "next" redirects or renders, "fail" fails in several ways. */
public class FormAction extends Action {
  public enum Color { RED, GREEN }

  private static final Logger logger = LoggerHelper.getLogger();
  private final StringBuilder _steps = new StringBuilder();
  private int _count;
  private String[] _names;
  private Color _color;
  private String _next;
  private String _fail;

  public int getCount() { return _count; }
  public void setCount(int count) { _count = count; }
  public String[] getNames() { return _names; }
  public void setNames(String[] names) { _names = names; }
  public Color getColor() { return _color; }
  public void setColor(Color color) { _color = color; }
  public String getNext() { return _next; }
  public void setNext(String next) { _next = next; }
  public String getFail() { return _fail; }
  public void setFail(String fail) { _fail = fail; }

  /**
   * Any unknown parameter raises an error except gzip, which is ignored.
   */
  @Override protected boolean throwPropertyNotFoundException(String key, String[] values) {
    return !key.equals("gzip");
  }

  @Override protected void validate() { _steps.append("validate,"); }

  @Override protected void execute() throws Exception {
    _steps.append("execute,");
    logger.info("form executing " + getSuffix());
    if ("url".equals(_next)) redirectToUrl("/web/static/hello.txt");
    if ("action".equals(_next)) {
      FormAction next = new FormAction();
      // The follow-up action carries count plus one and the same color, but not the names.
      next.setCount(_count + 1);
      next.setColor(_color);
      redirectToAction(next);
    }
    if ("show".equals(_next)) outputHtml();
    if ("plain".equals(_next)) {
      // The content type is set before outputHtml so the same output goes out as plain text.
      setContentType("text/plain");
      outputHtml();
    }
    // The "pipe" and "reset" cases throw before the checks below are reached.
    if ("pipe".equals(_fail)) throw new SocketException("Broken pipe");
    if ("reset".equals(_fail)) throw new SocketException("Connection reset");
    if ("io".equals(_fail)) throw new IOException("disk gone");
    // "report" flags the request under ErrorReportingFilter's class name instead of throwing, and
    // any other non-null value fails with "boom" plus that value.
    if ("report".equals(_fail)) getRequest().setAttribute(ErrorReportingFilter.class.getName(), "asked");
    else if (_fail != null) throw new IllegalStateException("boom " + _fail);
  }

  @Override protected void commit() { _steps.append("commit,"); }

  @Override protected void completed() {
    _steps.append("completed");
    // For count 2, names a and b and color RED, the output begins "2 [a, b] RED", followed by the
    // suffix and the steps recorded so far, in call order.
    if (_next == null) getWriter().print(_count + " " + Arrays.toString(_names) + " " + _color + " " + getSuffix() + " " + _steps);
  }

  @Override protected void rollback(Throwable cause) { logger.warn("rolled back after " + _steps + " " + cause); }
}
