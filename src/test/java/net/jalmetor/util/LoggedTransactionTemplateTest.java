/*
 * Runs jobs through LoggedTransactionTemplate against an in-process GreenMail SMTP server and
 * checks when it mails and what the mail holds. Each run logs to its own file in a temporary
 * folder. A clean run sends nothing. A warning or an exception on the job's thread sends one mail
 * with the job's log attached, and for exceptions the body also carries the stack trace.
 */
package net.jalmetor.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.net.EmailMessage;
import net.jalmetor.net.SmtpConfig;
import net.jalmetor.newfile.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class LoggedTransactionTemplateTest {
    static final Logger logger = LoggerHelper.getLogger();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GreenMail greenMail;
    EmailMessage template = new EmailMessage();

    @Before public void start() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port, and closing the socket at once leaves
        // that port for GreenMail to bind.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        SmtpConfig config = new SmtpConfig();
        config.setServer("127.0.0.1");
        config.setPort(port);
        // The template carries the SMTP settings, sender, recipient and body text that each mail
        // starts from.
        template.setSmtpConfig(config);
        template.setFrom("jobs@test.local");
        template.addTo("ops@test.local");
        template.setBody("nightly job");
    }

    @After public void stop() { greenMail.stop(); }

    /**
     * Builds a fresh template per call so each run gets its own log file name, then executes the
     * job at once.
     */
    LoggedTransactionTemplate run(Runnable job, String logName) {
        LoggedTransactionTemplate t = new LoggedTransactionTemplate();
        t.setEmailMessageTemplate(template);
        t.setUniqueLogFile(new File(tmp.getRoot(), logName));
        t.setTransaction(job);
        t.execute();
        return t;
    }

    /**
     * Part 0 is the body text and part 1 the log file, attached under its own file name.
     */
    String attachedLog(MimeMessage m, String logName) throws Exception {
        Multipart mp = (Multipart) m.getContent();
        assertEquals(logName, mp.getBodyPart(1).getFileName());
        return GreenMailUtil.getBody(mp.getBodyPart(1));
    }

    @Test public void cleanRunSendsNothing() {
        // Info-level logging alone counts as no error, yet the log file is still written.
        LoggedTransactionTemplate t = run(() -> logger.info("all fine"), "clean.log");
        assertFalse(t.isErrors());
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertTrue(new File(tmp.getRoot(), "clean.log").readText().contains("all fine"));
    }

    @Test public void warningMailsTheTransactionsLog() throws Exception {
        LoggedTransactionTemplate t = run(() -> {
            // The warning is logged on another thread, which ends before the job's own lines, and
            // it must stay out of the attached log.
            Thread other = new Thread(() -> logger.warn("other thread"));
            other.start();
            try { other.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            logger.info("step one");
            logger.warn("odd input");
        }, "warn.log");
        // One warning on the job's thread is enough to mark errors and send the mail under the
        // default subject.
        assertTrue(t.isErrors());
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals("error processing transaction", m.getSubject());
        String log = attachedLog(m, "warn.log");
        assertTrue(log, log.contains("step one") && log.contains("odd input"));
        assertFalse(log.contains("other thread"));
    }

    @Test public void exceptionMailsTraceAndLog() throws Exception {
        // A subject set on the message template replaces the default one.
        template.setSubject("job failed");
        run(() -> { throw new IllegalStateException("broken"); }, "fail.log");
        MimeMessage m = greenMail.getReceivedMessages()[0];
        assertEquals("job failed", m.getSubject());
        String body = (String) ((Multipart) m.getContent()).getBodyPart(0).getContent();
        // The stack trace is added after the template's body text.
        assertTrue(body, body.startsWith("nightly job") && body.contains("java.lang.IllegalStateException: broken"));
        assertTrue(attachedLog(m, "fail.log").contains("throwable in runImpl()"));
    }
}
