/*
 * Sends EmailMessage through a new GreenMail SMTP server for each test, using AUTH credentials.
 * The tests check recipients and headers, and a multipart layout of inline image, then HTML body,
 * then attachment. They also check that img src paths are rewritten to cid references, that a
 * given session and content type are used, and that a bad address or a wrong password makes the
 * send fail. startGreenMail and authConfig are reused by other test classes.
 */
package net.jalmetor.net;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailMessageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GreenMail greenMail;
    SmtpConfig config;

    /**
     * Finds a free port, starts GreenMail there for the given protocol and registers the sender
     * account that authConfig logs in as.
     */
    static GreenMail startGreenMail(String protocol) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        GreenMail g = new GreenMail(new ServerSetup(port, "127.0.0.1", protocol));
        g.start();
        g.setUser("sender@test.local", "sender", "secret");
        return g;
    }

    /** what an application sets: the server, with AUTH */
    static SmtpConfig authConfig(int port) {
        SmtpConfig c = new SmtpConfig();
        c.setServer("127.0.0.1");
        c.setPort(port);
        c.setUser("sender");
        c.setPassword("secret");
        c.setFrom("sender@test.local");
        return c;
    }

    @Before public void start() throws Exception {
        greenMail = startGreenMail(ServerSetup.PROTOCOL_SMTP);
        config = authConfig(greenMail.getSmtp().getPort());
    }

    @After public void stop() { greenMail.stop(); }

    @Test public void sendsToAllRecipientsWithAttachmentAndInlineImage() throws Exception {
        Directory root = new Directory(tmp.getRoot());
        File image = new File(root, "logo.gif");
        image.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        File attachment = new File(root, "report.txt");
        attachment.write("report body");

        EmailMessage m = new EmailMessage();
        m.setSmtpConfig(config);
        m.setFrom("sender@test.local");
        m.addTo("to@test.local");
        m.addCc("cc@test.local");
        m.addBcc("bcc@test.local");
        m.setSubject("hello");
        m.setBody("<p>see <img src=\"logo.gif\"></p>");
        m.setEmbeddedImageRoot(root);
        m.addEmbeddedImage(image);
        m.addAttachment(attachment);
        m.send();

        MimeMessage[] got = greenMail.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so to, cc and bcc give three messages.
        assertEquals("one copy per recipient", 3, got.length);
        MimeMessage msg = got[0];
        assertEquals("hello", msg.getSubject());
        assertEquals("to@test.local", msg.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@test.local", msg.getRecipients(Message.RecipientType.CC)[0].toString());
        // The bcc recipient receives a copy, but no Bcc header appears in the message.
        assertNull("bcc is not a header", msg.getHeader("Bcc"));
        Multipart mp = (Multipart) msg.getContent();
        assertEquals(3, mp.getCount());
        // The Content-ID is the image's canonical path with each "/" replaced by "_", so the
        // "logo.gif" src, relative to the embedded image root, becomes "cid:" plus that id.
        String cid = image.getCanonicalPath().replaceAll("/", "_");
        assertEquals("<" + cid + ">", mp.getBodyPart(0).getHeader("Content-ID")[0]);
        assertTrue(mp.getBodyPart(0).isMimeType("image/gif"));
        assertTrue(mp.getBodyPart(1).isMimeType("text/html"));
        assertEquals("<p>see <img src=\"cid:" + cid + "\"></p>", mp.getBodyPart(1).getContent());
        Part att = mp.getBodyPart(2);
        assertEquals("report.txt", att.getFileName());
        assertEquals("report body", GreenMailUtil.getBody(att));
    }

    @Test public void embedsAnImageWhosePathHasParenthesesAndPlus() throws Exception {
        Directory root = new Directory(tmp.getRoot());
        // The directory and file names contain parentheses, a space and a plus, which are special
        // in regular expressions and URLs; the src below gives them unescaped and must still be
        // rewritten.
        File image = new File(root.subdir("img (1)"), "a+b.gif");
        image.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'});

        EmailMessage m = new EmailMessage();
        m.setSmtpConfig(config);
        m.setFrom("sender@test.local");
        m.addTo("to@test.local");
        m.setBody("<img src=\"img (1)/a+b.gif\">");
        m.setEmbeddedImageRoot(root);
        m.addEmbeddedImage(image);
        m.send();

        Multipart mp = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        assertEquals("<img src=\"cid:" + image.getCanonicalPath().replaceAll("/", "_") + "\">", mp.getBodyPart(1).getContent());
    }

    @Test public void sendWithSessionUsesTheGivenSessionAndContentType() throws Exception {
        EmailMessage m = new EmailMessage();
        m.setSmtpConfig(config);
        m.setFrom("sender@test.local");
        m.addTo("to@test.local");
        // The fail message expects the valid recipient to be sent to first and the bad address to
        // be reported afterwards as a RuntimeException.
        m.addTo("not an address");
        m.setContentType("text/html");
        m.setBody("<b>hi</b>");
        try {
            m.sendWithSession(config.createJavaMailSession());
            fail("the bad address is reported after the send");
        } catch (RuntimeException expected) {
        }
        MimeMessage[] got = greenMail.getReceivedMessages();
        assertEquals(1, got.length);
        // The content type set above applies to the first body part.
        assertTrue(((Multipart) got[0].getContent()).getBodyPart(0).isMimeType("text/html"));

        // The config object is changed after use; the next send logs in with the wrong password,
        // fails, and delivers nothing new.
        config.setPassword("wrong");
        try {
            m.send();
            fail("AUTH with a wrong password must fail");
        } catch (RuntimeException expected) {
        }
        assertEquals(1, greenMail.getReceivedMessages().length);
    }
}
