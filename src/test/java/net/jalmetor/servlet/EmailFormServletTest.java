package net.jalmetor.servlet;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailFormServletTest {
    @Test public void postRedirectsAndMailsTheFields() throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        Server server = new Server();
        SocketConnector connector = new SocketConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, read back with getLocalPort once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        Context context = new Context(server, "/app");
        ServletHolder holder = new ServletHolder(EmailFormServlet.class);
        holder.setInitParameter("from", "form@test.local");
        holder.setInitParameter("to", "office@test.local");
        holder.setInitParameter("subject", "contact form");
        holder.setInitParameter("smtp", "127.0.0.1");
        holder.setInitParameter("return-url", "/app/thanks.html");
        context.addServlet(holder, "/mail");
        server.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + "/app/mail").openConnection();
            // Redirects are not followed, so the 302 status and its Location header stay visible.
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                // In the mail, "1.name" arrives as "name", so the leading "1." is dropped from the
                // field name; "+" and %40 are decoded, and the two topic values become topic[0]
                // and topic[1].
                out.write("1.name=Ann+Lee&email=ann%40test.local&topic=a&topic=b".getBytes("UTF-8"));
            }
            assertEquals(302, c.getResponseCode());
            assertTrue(c.getHeaderField("Location").endsWith("/app/thanks.html"));

            // Waits up to 5000 ms for one message, since delivery may finish after the HTTP reply.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage m = greenMail.getReceivedMessages()[0];
            assertEquals("contact form", m.getSubject());
            assertEquals("form@test.local", m.getFrom()[0].toString());
            assertEquals("office@test.local", m.getAllRecipients()[0].toString());
            // CRLF line endings are turned into \n before the body is searched.
            assertTrue(GreenMailUtil.getBody(m).replace("\r\n", "\n").contains(
                    "\nname=Ann Lee\nemail=ann@test.local\ntopic[0]=a\ntopic[1]=b\n"));
        } finally {
            // Stopping both servers in finally frees port 25 and the HTTP port even when an
            // assertion fails.
            server.stop();
            greenMail.stop();
        }
    }
}
