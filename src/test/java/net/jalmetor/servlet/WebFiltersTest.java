/*
 * Starts the test webapp with app.AppModule appended to its Guice module list and checks its
 * filters end to end. The tests cover error reports for failed requests and their purging by age,
 * gzip for large responses, forced https and an SSL proxy's port mapping, and multipart uploads
 * through two drivers whose temp files must be gone afterwards. They also check log lines tagged
 * with the request URI. The static helpers read the report and log directories inside the
 * WebHarness copy of the webapp.
 */
package net.jalmetor.servlet;

import static net.jalmetor.servlet.WebHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The test webapp's filters, with its ActionFactory bound in Guice (app.AppModule). */
public class WebFiltersTest {
  @BeforeClass public static void start() throws Exception { WebHarness.start("app.AppModule"); }
  @AfterClass public static void stop() throws Exception { WebHarness.stop(); }

  /**
   * The directory inside the webapp copy where error reports are written.
   */
  static File reports() { return WebHarness.root.resolve("WEB-INF/logs/webapp-errors").toFile(); }

  /**
   * Valid only once the reports directory exists, since File.list returns null otherwise.
   */
  static List<String> reportNames() { return Arrays.asList(reports().list()); }

  @Test public void dispatchesThroughTheBoundActionFactory() throws Exception {
    assertEquals("lib jar", get("/web/bound/lib").text());
  }

  @Test public void reportsFailedRequestsAndPurgesOldReports() throws Exception {
    WebHarness.Reply r = get("/web/action/form?fail=x");
    assertEquals(500, r.status);
    // The error page names its report as reportId=testapp-error-Date<8 digits>-Time<6
    // digits>-<n>.txt, and the regex keeps only that file name; if nothing matched, replaceAll
    // would return the whole body unchanged and the file read would fail.
    String name = r.text().replaceAll("(?s).*reportId=(testapp-error-Date\\d{8}-Time\\d{6}-\\d+\\.txt).*", "$1");
    String report = new String(Files.readAllBytes(new File(reports(), name).toPath()));
    // The report holds the request's query, the exception, and the application's own WARN line
    // logged at the rollback.
    assertTrue(report, report.contains("fail=x") && report.contains("java.lang.IllegalStateException: boom x")
        && report.contains("| WARN  | app.FormAction | rolled back after validate,execute, java.lang.IllegalStateException: boom x"));

    int count = reportNames().size();
    // fail=report answers 200 yet adds exactly one report file.
    assertEquals(200, get("/web/action/form?fail=report").status);
    assertEquals(count + 1, reportNames().size());
    // a client gone away is no error
    assertEquals(200, get("/web/action/form?fail=pipe").status);
    assertEquals(200, get("/web/action/form?fail=reset").status);
    assertEquals(count + 1, reportNames().size());

    // Both files are dated 40 days back, i.e. 40 × 24 × 3600 × 1000 = 3,456,000,000 ms; the 40L
    // literal keeps this in long, since it exceeds the int maximum of about 2,147,000,000.
    File old = new File(reports(), "testapp-error-Date20200101-Time000000-99.txt");
    File other = new File(reports(), "notes.txt");
    for (File f : new File[] {old, other}) {
      f.createNewFile();
      f.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
    }
    ((ErrorReportingFilter) WebHarness.context.getServletHandler().getFilter("errors").getFilter()).purgeOldErrorReports();
    assertFalse(old.exists());
    assertTrue(other.exists() && reportNames().contains(name));
  }

  @Test public void compressesLargeResponses() throws Exception {
    // 600 characters make the response large enough to be gzipped, while the single x below stays
    // uncompressed.
    String names = "x".repeat(600);
    WebHarness.Reply r = get("/web/action/form/gzip?names=" + names, "Accept-Encoding", "gzip");
    assertEquals("gzip", r.header("Content-Encoding"));
    // The body is unzipped here because the harness keeps bodies as sent.
    String body = new String(new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes());
    assertTrue(body, body.startsWith("0 [" + names + "] null gzip"));
    assertNull(get("/web/action/form/gzip?names=x", "Accept-Encoding", "gzip").header("Content-Encoding"));
    // gzip=false keeps even the large response uncompressed.
    r = get("/web/action/form/gzip?gzip=false&names=" + names, "Accept-Encoding", "gzip");
    assertNull(r.header("Content-Encoding"));
    assertTrue(r.text().startsWith("0 [" + names));
  }

  @Test public void forcesHttpsAndActsBehindAnSslProxy() throws Exception {
    // Over plain http the info/https request is redirected to port 8443 with its path and query
    // kept.
    assertEquals("https://127.0.0.1:8443/web/action/info/https?a=1", get("/web/action/info/https?a=1").header("Location"));

    // The attribute value has the form public-port:real-port:scheme, so requests arriving on the
    // real port now appear as https on 8443 and secure.
    WebHarness.context.getServletContext().setAttribute(HttpsProxyFilter.CONTEXT_ATTRIBUTE_PORT_MAPPINGS, "8443:" + WebHarness.port + ":https");
    assertTrue(get("/web/action/info/proxy").text().startsWith("https 8443 true "));
    // the portMappings init-param wins over the context attribute
    assertTrue(get("/web/action/info/proxyparam").text().startsWith("https 9443 true "));
    // A redirect from behind the proxy is built with the mapped https scheme and port.
    assertEquals("https://127.0.0.1:8443/web/action/info/next", get("/web/action/info/proxy?go=next").header("Location"));
  }

  @Test public void uploadsFilesThroughBothDrivers() throws Exception {
    // The same multipart body is sent through each of the two upload drivers.
    for (String driver : new String[] {"commons", "parser"}) {
      String b = "--XyZ\r\n";
      // One plain field and two file parts; a.txt's content contains a CRLF that must survive, and
      // b.txt has no Content-Type.
      String body = b + "Content-Disposition: form-data; name=\"title\"\r\n\r\nT\r\n"
          + b + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nal\r\npha\r\n"
          + b + "Content-Disposition: form-data; name=\"other\"; filename=\"b.txt\"\r\n\r\nbeta\r\n--XyZ--\r\n";
      String text = WebHarness.request("POST", "/web/action/upload/" + driver, body.getBytes(), "Content-Type", "multipart/form-data; boundary=XyZ").text();
      // Splitting at '|' and '@' puts the title and the two name=content entries at indexes 0, 1
      // and 3, and the two temp file paths at 2 and 4.
      String[] parts = text.split("[|@]");
      assertEquals(text, "T,a.txt=al\r\npha,b.txt=beta", parts[0] + "," + parts[1] + "," + parts[3]);
      for (Path temp : new Path[] {Paths.get(parts[2]), Paths.get(parts[4])}) {
        // The commons driver's temp files start with "mine" and the parser's with "upload", and
        // both must already be deleted when the reply arrives.
        assertTrue(temp.toString(), temp.getFileName().toString().startsWith(driver.equals("commons") ? "mine" : "upload"));
        assertFalse(Files.exists(temp));
      }
    }
  }

  @Test public void tagsLogLinesWithTheRequestUri() throws Exception {
    // A static file, a failure the action catches, and an uncaught IOException each leave lines in
    // the webapp's own log files.
    assertEquals(200, get("/web/static/hello.txt").status);
    assertEquals(200, get("/web/action/form/caught?fail=x").status);
    assertEquals(500, get("/web/action/form/strict?fail=io").status);
    // the webapp's own log files (WEB-INF/logging.properties)
    String details = read(".details");
    // The request URI appears as the second column of each line.
    assertTrue(details, details.contains("| /web/static/hello.txt | DEBUG | net.jalmetor.logging.log4j.ServletFilter | request started  uri = /web/static/hello.txt"));
    // The ERROR line is followed by the RuntimeException that wraps the IOException.
    assertTrue(read(".errors").contains("/strict | ERROR | net.jalmetor.logging.log4j.ServletFilter | \njava.lang.RuntimeException: java.io.IOException: disk gone"));
  }

  /**
   * Returns the content of the first file in WEB-INF/logs whose name ends with suffix; Files.list
   * gives no set order, so with several matches any one may be read, and with none get throws
   * NoSuchElementException.
   */
  static String read(String suffix) throws Exception {
    try (java.util.stream.Stream<Path> files = Files.list(WebHarness.root.resolve("WEB-INF/logs"))) {
      return new String(Files.readAllBytes(files.filter(p -> p.toString().endsWith(suffix)).findFirst().get()));
    }
  }
}
