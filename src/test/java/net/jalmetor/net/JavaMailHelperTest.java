/*
 * Calls the static JavaMailHelper.send, which takes sets of addresses, attachment paths and image
 * paths plus a root directory path, against GreenMail servers started by EmailMessageTest's
 * helper. It checks the same multipart layout and cid rewriting as EmailMessage, including a root
 * and subdirectory with parentheses. It also checks isValidEmailAddress on several malformed
 * addresses.
 */
package net.jalmetor.net;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Set;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import net.jalmetor.collections.SetX;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class JavaMailHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void sendsHtmlWithImageAndAttachmentWithAuth() throws Exception {
        GreenMail greenMail = EmailMessageTest.startGreenMail(ServerSetup.PROTOCOL_SMTP);
        try {
            SmtpConfig config = EmailMessageTest.authConfig(greenMail.getSmtp().getPort());
            Directory root = new Directory(tmp.getRoot());
            File image = new File(root.subdir("img"), "a.gif");
            image.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
            File attachment = new File(root, "data.txt");
            attachment.write("attached");
            // An empty set is passed where no recipients of a kind are wanted.
            Set<String> none = Collections.emptySet();

            // The arguments are config, to, cc, bcc, from, subject, body, attachment paths, image
            // paths and image root. The src starts with "/" and is resolved against the root path.
            JavaMailHelper.send(config, SetX.create("to@test.local"), SetX.create("cc@test.local"), none,
                    "sender@test.local", "subject", "<img src=\"/img/a.gif\">", SetX.create(attachment.getCanonicalPath()),
                    SetX.create(image.getCanonicalPath()), root.getCanonicalPath());

            MimeMessage[] got = greenMail.getReceivedMessages();
            // One copy for the to recipient and one for cc.
            assertEquals(2, got.length);
            assertEquals("subject", got[0].getSubject());
            Multipart mp = (Multipart) got[0].getContent();
            String cid = image.getCanonicalPath().replaceAll("/", "_");
            assertEquals("<" + cid + ">", mp.getBodyPart(0).getHeader("Content-ID")[0]);
            assertEquals("<img src=\"cid:" + cid + "\">", mp.getBodyPart(1).getContent());
            assertEquals("data.txt", mp.getBodyPart(2).getFileName());
            assertEquals("attached", GreenMailUtil.getBody(mp.getBodyPart(2)));
        } finally {
            greenMail.stop();
        }
    }

    @Test public void embedsAnImageWhosePathHasParentheses() throws Exception {
        GreenMail greenMail = EmailMessageTest.startGreenMail(ServerSetup.PROTOCOL_SMTP);
        try {
            // The root itself has parentheses and a space in its name, as does the image's
            // subdirectory.
            Directory root = new Directory(tmp.getRoot()).subdir("site (2)");
            File image = new File(root.subdir("img (1)"), "a.gif");
            image.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
            Set<String> none = Collections.emptySet();

            // Attachments are passed as null rather than an empty set.
            JavaMailHelper.send(EmailMessageTest.authConfig(greenMail.getSmtp().getPort()), SetX.create("to@test.local"), none, none,
                    "sender@test.local", "subject", "<img src=\"/img (1)/a.gif\">", null,
                    SetX.create(image.getCanonicalPath()), root.getCanonicalPath());

            Multipart mp = (Multipart) greenMail.getReceivedMessages()[0].getContent();
            assertEquals("<img src=\"cid:" + image.getCanonicalPath().replaceAll("/", "_") + "\">", mp.getBodyPart(1).getContent());
        } finally {
            greenMail.stop();
        }
    }

    /**
     * Rejected forms: no "@", nothing after "@", two "@" signs, and a space in the local part.
     */
    @Test public void validatesAddresses() {
        assertTrue(JavaMailHelper.isValidEmailAddress("someone@test.local"));
        assertFalse(JavaMailHelper.isValidEmailAddress("someone"));
        assertFalse(JavaMailHelper.isValidEmailAddress("someone@"));
        assertFalse(JavaMailHelper.isValidEmailAddress("a@b@c"));
        assertFalse(JavaMailHelper.isValidEmailAddress("bad address@test.local"));
    }
}
