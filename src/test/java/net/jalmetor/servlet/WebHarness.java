package net.jalmetor.servlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Runs the test webapp (src/test/webapp) in Jetty 6 on a free 127.0.0.1 port, from a copy under
 * target/: its WEB-INF/src is compiled there, package lib into WEB-INF/lib/lib.jar and the rest into
 * WEB-INF/classes, so the application's classes are seen only through the webapp's class loader.
 */
public class WebHarness {
  public static Path root;
  public static WebAppContext context;
  static Server server;
  static int port;

  /** Starts the webapp at /web; extraModules are added to its guice-modules-webapp.list. */
  public static void start(String... extraModules) throws Exception {
    root = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "webapp").toAbsolutePath();
    Path source = Paths.get("src/test/webapp");
    try (Stream<Path> files = Files.walk(source)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path target = root.resolve(source.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(target);
        else Files.copy(p, target);
      }
    }
    // a free port, known before the start: web.xml's init-params name it as @PORT@
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
    Path webXml = root.resolve("WEB-INF/web.xml");
    Files.write(webXml, new String(Files.readAllBytes(webXml)).replace("@PORT@", String.valueOf(port)).getBytes());
    Path classes = root.resolve("WEB-INF/classes");
    Files.write(classes.resolve("guice-modules-webapp.list"), String.join("\n", extraModules).getBytes(), StandardOpenOption.APPEND);
    List<String> args;
    try (Stream<Path> files = Files.walk(root.resolve("WEB-INF/src"))) {
      args = files.map(Path::toString).filter(n -> n.endsWith(".java")).collect(Collectors.toList());
    }
    args.addAll(0, List.of("-d", classes.toString(), "-cp", System.getProperty("java.class.path")));
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) throw new IllegalStateException("javac failed");
    Files.createDirectories(root.resolve("WEB-INF/lib"));
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(root.resolve("WEB-INF/lib/lib.jar")))) {
      for (Path p : Files.newDirectoryStream(classes.resolve("lib"))) {
        jar.putNextEntry(new JarEntry("lib/" + p.getFileName()));
        jar.write(Files.readAllBytes(p));
        Files.delete(p);
      }
    }
    // the configuration directory (user.home/app.name) goes under the copy too
    System.setProperty("user.home", root.resolve("home").toString());
    server = new Server();
    SocketConnector connector = new SocketConnector();
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    context = new WebAppContext(root.toString(), "/web");
    server.setHandler(context);
    server.start();
  }

  public static void stop() throws Exception {
    server.stop();
  }

  /** An HTTP reply; the body is left as sent (not decompressed). */
  public static class Reply {
    public int status;
    public HttpURLConnection connection;
    public byte[] body;

    public String text() { return new String(body, StandardCharsets.ISO_8859_1); }
    public String header(String name) { return connection.getHeaderField(name); }
  }

  /** Sends a request to path (under the server root); headers are name, value pairs; redirects are not followed. */
  public static Reply request(String method, String path, byte[] body, String... headers) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setRequestMethod(method);
    for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
    if (body != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) { out.write(body); }
    }
    Reply reply = new Reply();
    reply.connection = c;
    reply.status = c.getResponseCode();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream()) {
      if (in != null) in.transferTo(bytes);
    }
    reply.body = bytes.toByteArray();
    return reply;
  }

  public static Reply get(String path, String... headers) throws Exception {
    return request("GET", path, null, headers);
  }
}
