/*
 * Checks SmtpConfig two ways: by sending a message over SMTPS with AUTH to GreenMail, and by
 * reading the JavaMail properties built for a GMail setup and for localhost port 25 without
 * authentication.
 */
package net.jalmetor.net;

import static org.junit.Assert.*;

import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpConfigTest {
    @Test public void sendsOverSmtpsWithAuth() throws Exception {
        // trust GreenMail's own certificate, and nothing else, for the JVM's default SSL factory
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the keystore behind GreenMail's test SSL server socket factory.
        tmf.init(new DummySSLServerSocketFactory().getKeyStore());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // Replaces the JVM-wide default SSLContext, so it stays in effect for the rest of the
        // process.
        SSLContext.setDefault(ssl);

        GreenMail greenMail = EmailMessageTest.startGreenMail(ServerSetup.PROTOCOL_SMTPS);
        try {
            SmtpConfig config = EmailMessageTest.authConfig(greenMail.getSmtps().getPort());
            // Uses SSL from the moment of connecting, matching GreenMail's SMTPS port.
            config.setUseSmtps(true);
            EmailMessage m = new EmailMessage();
            m.setSmtpConfig(config);
            m.setFrom("sender@test.local");
            m.addTo("to@test.local");
            m.setSubject("over tls");
            m.send();
            assertEquals("over tls", greenMail.getReceivedMessages()[0].getSubject());
        } finally {
            greenMail.stop();
        }
    }

    @Test public void buildsSessionProperties() {
        SmtpConfig gmail = new SmtpConfig();
        gmail.initializeForGMail("me@gmail.example", "pw");
        // Only builds the session and reads its properties; no connection is made.
        Properties p = gmail.createJavaMailSession().getProperties();
        assertEquals("smtp.gmail.com", p.get("mail.smtp.host"));
        assertEquals("465", p.get("mail.smtp.port"));
        assertEquals("javax.net.ssl.SSLSocketFactory", p.get("mail.smtp.socketFactory.class"));
        assertEquals("true", p.get("mail.smtp.auth"));
        assertEquals("me@gmail.example", p.get("mail.smtp.from"));
        assertNotNull(gmail.getAuthenticator());

        // Properties for plain localhost port 25: no auth flag, no SSL socket factory and no
        // authenticator.
        SmtpConfig local = SmtpConfig.createLocalhostPort25NoAuthentication();
        p = local.getJavaMailProperties();
        assertEquals("localhost", p.get("mail.smtp.host"));
        assertEquals("25", p.get("mail.smtp.port"));
        assertNull(p.get("mail.smtp.auth"));
        assertNull(p.get("mail.smtp.socketFactory.class"));
        assertNull(local.getAuthenticator());
    }
}
