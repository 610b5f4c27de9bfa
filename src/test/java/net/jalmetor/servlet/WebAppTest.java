/*
 * Starts the test webapp once for the whole class through WebHarness, with no extra Guice modules,
 * and checks it end to end with HTTP requests. The tests cover sessions, the injector's wiring and
 * cached classpath index, and action dispatch with its redirects and errors. They also cover
 * rendering through the application template, init-params applied to the servlet and filter,
 * request helpers, and HtmlProcessor's text functions. Most checks compare the plain-text body an
 * action writes against a whole expected string.
 */
package net.jalmetor.servlet;

import static net.jalmetor.servlet.WebHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.lang.ThreadScheduler;
import net.jalmetor.newfile.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The test webapp with the ActionFactory named by init-param (no ActionFactory bound in Guice). */
public class WebAppTest {
  /**
   * Start and stop bracket all tests, so every test shares one server, one webapp copy and one
   * injector.
   */
  @BeforeClass public static void start() throws Exception { WebHarness.start(); }
  @AfterClass public static void stop() throws Exception { WebHarness.stop(); }

  @Test public void startsWebAppWithSessionsAndMockSessions() throws Exception {
    String body = get("/web/action/session").text();
    // Only the start and end of the body are fixed; the middle is left unchecked.
    assertTrue(body, body.startsWith("AppWebApp ") && body.endsWith(" AppSession /web"));
    // a throw-away session, carrying the filter's ServletContext
    assertEquals("AppWebApp MockSession null /web", get("/web/action/session/mock").text());
    // a restored WebSession still invalidates its session
    assertEquals("valid false", get("/web/action/session/invalidate").text());
    // the webapp's start fired the lifecycle config event, which starts the injected scheduler
    assertTrue(DependencyInjector.getInstance(ThreadScheduler.class).isStarted());
  }

  @Test public void wiresTheWebappInjector() throws Exception {
    // The bracketed list holds the action classes found through the webapp's class loader: app.*
    // compiled into WEB-INF/classes and lib.LibAction from WEB-INF/lib/lib.jar.
    assertEquals("testapp testapp-logs true [app.FormAction, app.InfoAction, app.SessionAction, app.UploadAction, "
        + "app.WiringAction, lib.LibAction]", get("/web/action/wiring").text());
    // the jar's cached index reads back on the next start
    new ClasspathIndex().read(new File(WebHarness.root.resolve("home/testapp/cache/" + ClasspathIndex.class.getName() + "/lib.jar.index").toString()));
  }

  @Test public void dispatchesToActions() throws Exception {
    // COUNT and Color reach the action the same way count and color do below, the repeated names
    // become a list, s1 comes from the extra path segment, and the last field lists the lifecycle
    // steps in the order they ran.
    assertEquals("7 [a, b] GREEN s1 validate,execute,commit,completed",
        get("/web/action/form/s1?COUNT=7&names=a&names=b&Color=GREEN").text());
    // An unknown action name gives 404.
    assertEquals(404, get("/web/action/nosuch").status);
    assertEquals("lib jar", get("/web/action/lib").text());

    // next=url redirects to a static file; next=action redirects back to the form action with
    // count raised from 7 to 8 and color carried over.
    WebHarness.Reply r = get("/web/action/form?next=url");
    assertEquals(302, r.status);
    assertTrue(r.header("Location"), r.header("Location").endsWith("/web/static/hello.txt"));
    String location = get("/web/action/form?next=action&count=7&color=RED").header("Location");
    assertTrue(location, location.contains("/web/action/form?") && location.contains("count=8") && location.contains("color=RED"));

    // The /bound mapping wants an ActionFactory from Guice, which this class does not bind, so the
    // request fails with 500 and that message.
    r = get("/web/bound/lib");
    assertEquals(500, r.status);
    assertTrue(r.text(), r.text().contains("actionFactory must be set OR provide an ActionFactory"));
    // asked again, the container throws its UnavailableException, which has no root cause
    assertEquals(500, get("/web/bound/lib").status);
  }

  @Test public void rendersThroughTheApplicationTemplate() throws Exception {
    // next=show renders through the template, and the count comes back in the page as a hidden
    // input with value 3.
    WebHarness.Reply r = get("/web/action/form?next=show&count=3");
    assertTrue(r.header("Content-Type"), r.header("Content-Type").startsWith("text/html"));
    assertTrue(r.text(), r.text().startsWith("page=form.html <input type=\"hidden\" name=")
        && r.text().contains("<input type=\"hidden\" name=\"count\" value=\"3\" />"));
    // a type the action set stays
    assertTrue(get("/web/action/form?next=plain").header("Content-Type").startsWith("text/plain"));
  }

  @Test public void setsServletAndFilterPropertiesFromInitParams() throws Exception {
    // Fetches the live servlet and filter instances from Jetty by their web.xml names, "actions"
    // and "https", to see that their init-params were applied as properties.
    org.mortbay.jetty.servlet.ServletHandler handler = WebHarness.context.getServletHandler();
    assertEquals("app.AppActionFactory", ((ActionDispatchServlet) handler.getServlet("actions").getServlet()).getActionFactory().getClass().getName());
    assertTrue(((HttpsFilter) handler.getFilter("https").getFilter()).getRedirectPrefix().startsWith("https://127.0.0.1:8443"));
  }

  @Test public void helpersOnALiveRequest() throws Exception {
    // The expected body gives the scheme, port, secure flag, full request URL, server root, the
    // cookie's value and two further flags, built from this request and its headers.
    WebHarness.Reply r = get("/web/action/info?x=1", "Cookie", "c=v1", "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
    String root = "http://127.0.0.1:" + WebHarness.port;
    assertEquals("http " + WebHarness.port + " false " + root + "/web/action/info?x=1 " + root + " v1 true true", r.text());
    // The header value is checked exactly as written, "max_age" included.
    assertEquals("no-cache, must-revalidate, max_age=0", r.header("Cache-Control"));

    // Only <, > and & are written as decimal character references, and decodeSpecialCharacters
    // turns them back.
    assertEquals("a&#60;b&#62; &#38; c", HtmlProcessor.encodeSpecialCharacters("a<b> & c"));
    assertEquals("a<b> & c", HtmlProcessor.decodeSpecialCharacters("a&#60;b&#62; &#38; c"));
    // removeHtml drops tags and makes <br> a newline; a lone < or > that opens no tag is kept, and
    // each ol or ul block ends with a newline.
    assertEquals("one\ntwo", HtmlProcessor.removeHtml("<b>one</b><br>two"));
    assertEquals("1 < 2", HtmlProcessor.removeHtml("1 < 2"));
    assertEquals("2 > 1 and x", HtmlProcessor.removeHtml("2 > 1 and <i>x</i>"));
    assertEquals("a\nb\n", HtmlProcessor.removeHtml("<ol>a</ol><ul>b</ul>"));

    // the request dump escapes what the client sent; a cookie set again is site-wide
    r = get("/web/action/info/html?q=a<b>", "Cookie", "c=v1");
    // '=' in the query string is escaped too, as &#61;.
    assertTrue(r.text(), r.text().contains("<br>query-string: q&#61;a&#60;b&#62;<br>"));
    assertTrue(r.header("Set-Cookie"), r.header("Set-Cookie").startsWith("c=v2") && r.header("Set-Cookie").contains("Path=/"));
  }
}
