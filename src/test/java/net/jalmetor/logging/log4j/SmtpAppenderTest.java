/*
 * Runs SmtpAppender, and the email appender added by LoggingConfigurator, against a local
 * GreenMail SMTP server on a free port with an alerts account. One test covers buffering of recent
 * events that are mailed on a warning, and a blackout window that holds later warnings until it
 * ends. Another checks that the sender thread ends after close. A third checks that the
 * configurator attaches an email appender to the root logger. Class setup points user.home at a
 * temporary folder and fires the configuration event once for all tests.
 */
package net.jalmetor.logging.log4j;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.LifeCycleManager;
import net.jalmetor.logging.LoggingConfigurator;
import net.jalmetor.net.SmtpConfig;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpAppenderTest {
    GreenMail greenMail;

    @ClassRule public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass public static void configComplete() {
        System.setProperty("user.home", home.getRoot().getPath()); // the injector makes its directories there
        // as the program does once configuration is complete: this starts the ThreadScheduler
        DependencyInjector.getInstance(LifeCycleManager.class).config.fire();
    }

    @Before public void start() throws Exception {
        int port;
        // Port 0 binds any free port; the socket is closed at once so GreenMail can bind that
        // port.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Registers the account so that AUTH as alerts/secret succeeds and mail for that address
        // is accepted.
        greenMail.setUser("alerts@test.local", "alerts", "secret");
    }

    @After public void stop() throws Exception {
        Thread.sleep(300); // the server counts a mail before it answers the sender
        greenMail.stop();
    }

    static String body(MimeMessage m) throws Exception {
        // Takes the first body part of the multipart content as text and turns CRLF into LF so
        // assertions can use "\n".
        return ((String) ((Multipart) m.getContent()).getBodyPart(0).getContent()).replace("\r\n", "\n");
    }

    @Test public void mailsBufferOnWarningAndAgainAfterBlackout() throws Exception {
        SmtpAppender appender = new SmtpAppender();
        appender.setSmtpHost("127.0.0.1");
        appender.setSmtpPort(greenMail.getSmtp().getPort());
        appender.setSmtpUser("alerts");
        appender.setSmtpPassword("secret");
        appender.setFrom("alerts@test.local");
        appender.setTo("ops@test.local");
        appender.setSubject("errors ");
        // Keeps the last two events, so "dropped" is pushed out by "kept" and the warning that
        // triggers the mail.
        appender.setBufferSize(2);
        appender.setBlackoutDuration("3 seconds");
        appender.setLayout(new PatternLayout("%p %m%n"));
        Logger log = Logger.getLogger("smtp.appender.test");
        log.addAppender(appender);

        log.info("dropped");
        log.info("kept");
        log.warn("first", new IllegalStateException("boom"));
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertTrue(m.getSubject().startsWith("errors "));
        String b = body(m);
        // The body holds the two buffered events in order, then the exception's stack trace from
        // the layout.
        assertTrue(b, b.startsWith("INFO kept\nWARN first\njava.lang.IllegalStateException: boom\n\tat "));
        assertFalse(b.contains("dropped"));
        // The body is plain layout output, not wrapped in HTML.
        assertFalse(b.contains("<pre>"));

        log.warn("second, in the blackout");
        // Inside the blackout the warning is held, so after 200 ms only the first mail has
        // arrived.
        Thread.sleep(200);
        assertEquals(1, greenMail.getReceivedMessages().length);
        // the blackout ends: the pending warning is mailed and a new blackout begins
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        assertTrue(body(greenMail.getReceivedMessages()[1]).startsWith("WARN second, in the blackout\n"));
        // Waits longer than the 3-second blackout that started with the second mail, so that
        // window has ended.
        Thread.sleep(3500);
        // no warning in that blackout: the next warning is mailed at once
        log.error("third");
        assertTrue(greenMail.waitForIncomingEmail(2000, 3));
        assertTrue(body(greenMail.getReceivedMessages()[2]).startsWith("ERROR third\n"));
    }

    @Test public void senderThreadEndsWhenIdle() throws Exception {
        // An array lets the anonymous subclass record the thread it runs on.
        final Thread[] sender = new Thread[1];
        SmtpConfig config = new SmtpConfig() {
            // Overridden only to capture the thread that reads this setting while sending, which
            // the test treats as the sender thread.
            @Override public boolean getFromMustBeUser() {
                sender[0] = Thread.currentThread();
                return super.getFromMustBeUser();
            }
        };
        config.setServer("127.0.0.1");
        config.setPort(greenMail.getSmtp().getPort());
        SmtpAppender appender = new SmtpAppender();
        appender.setSmtpConfig(config);
        appender.setFrom("alerts@test.local");
        appender.setTo("ops@test.local");
        appender.setSubject("idle ");
        appender.setLayout(new PatternLayout("%p %m%n"));
        Logger log = Logger.getLogger("smtp.idle.test");
        log.addAppender(appender);
        log.error("once");
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        log.removeAppender(appender);
        appender.close();
        // Waits up to 10 seconds for the sender thread to end after the appender is closed.
        sender[0].join(10000);
        assertFalse("the sender thread ended", sender[0].isAlive());
    }

    @Test public void loggingConfiguratorAddsEmailErrorsAppenderToRoot() throws Exception {
        SmtpConfig config = new SmtpConfig();
        config.setServer("127.0.0.1");
        config.setPort(greenMail.getSmtp().getPort());
        // The configurator comes from the injector and adds an appender named "email" to the root
        // logger.
        DependencyInjector.getInstance(LoggingConfigurator.class)
                .addEmailErrorsAppender("email", config, "alerts@test.local", "ops@test.local", "app errors ");
        Logger.getLogger("some.where").info("context");
        Logger.getLogger("some.where").error("failed");
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertTrue(m.getSubject().startsWith("app errors "));
        assertEquals("ops@test.local", m.getAllRecipients()[0].toString());
        String b = body(m);
        // The earlier INFO line and the error both appear in the single mail, in the
        // configurator's "| " separated layout.
        assertTrue(b, b.contains("| context") && b.contains("| failed"));
        // Removes the appender from the shared root logger so it doesn't stay attached after this
        // test.
        Logger.getRootLogger().removeAppender("email");
    }
}
