package net.jalmetor.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.M3GuiceModule;
import net.jalmetor.lang.ThreadScheduler;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;

public class WebAppListenerConfigTest {
  @Test
  public void webappStartFiresConfig() throws Exception {
    DependencyInjector.set(new M3GuiceModule());
    ThreadScheduler scheduler = DependencyInjector.getInstance(ThreadScheduler.class);
    assertFalse(scheduler.isStarted());

    Server server = new Server();
    SelectChannelConnector connector = new SelectChannelConnector();
    connector.setHost("127.0.0.1");
    connector.setPort(0);
    server.addConnector(connector);
    Context context = new Context(server, "/");
    context.addEventListener(new WebAppListener());
    server.start();
    try {
      assertNotNull(WebAppListener.getWebApp());
      assertTrue(scheduler.isStarted());
    }
    finally {
      server.stop();
    }
  }
}
