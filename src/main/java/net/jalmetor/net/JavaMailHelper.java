/*
 * Sends a multipart HTML email in one static call, taking config, recipient sets, sender, subject,
 * content, attachment paths and image paths as arguments. A null config falls back to the injected
 * default instance. Image parts come before the HTML body and attachments after it. The message is
 * sent only when at least one recipient address was accepted. isValidEmailAddress accepts an
 * address only if JavaMail's InternetAddress parses it and a split on the at sign finds a
 * non-blank name and domain.
 */
package net.jalmetor.net;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class JavaMailHelper
   {
   private static final Logger logger = LoggerHelper.getLogger();

   /**
    * to, cc and bcc are iterated, so they must not be null. fileList and imageList may be null,
    * and their elements are read as paths through String.valueOf. content must not be null when
    * images are given, since it is searched for their paths.
    */
   public static void send(SmtpConfig smtpConfig, final Set<String> to, final Set<String> cc, final Set<String> bcc,
         final String from, final String subject, String content, final Set fileList, final Set imageList,
         final String rootPath)
      {
      try
         {
         if (smtpConfig == null)
            smtpConfig = SmtpConfig.getDefaultInstance();
         Session session = smtpConfig.createJavaMailSession();

         final MimeMultipart mp = new MimeMultipart();
         final Message msg = new MimeMessage(session);

         msg.setFrom(new InternetAddress(from));
         msg.setSubject(subject);

         // Holds the last address that failed to parse, taking to, cc and bcc in that order. It is
         // thrown only after the send.
         AddressException lastInvalidEmail = null;
         for (String id : to)
            {
            try
               {
               msg.addRecipient(Message.RecipientType.TO, new InternetAddress(id));
               }
            catch (AddressException e)
               {
               // id was not a valid email address
               lastInvalidEmail = e;
               logger.warn("invalid email address " + id, e);
               }
            }

         for (String id : cc)
            {
            try
               {
               msg.addRecipient(Message.RecipientType.CC, new InternetAddress(id));
               }
            catch (AddressException e)
               {
               // id was not a valid email address
               lastInvalidEmail = e;
               logger.warn("invalid email address " + id, e);
               }
            }

         for (String id : bcc)
            {
            try
               {
               msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(id));
               }
            catch (AddressException e)
               {
               // id was not a valid email address
               lastInvalidEmail = e;
               logger.warn("invalid email address " + id, e);
               }
            }

         // fill message
         final BodyPart mainPart = new MimeBodyPart();
         if (imageList != null)
            {
            for (Object image : imageList)
               {
               String imageName = String.valueOf(image);
               // Unlike EmailMessage, the first colon here is removed rather than replaced. For
               // example, "C:/img/a.gif" gives "C_img_a.gif".
               String cid = imageName.replaceAll("/", "_").replaceFirst(":", "");
               // rootPath is removed once from the image name, as plain text. For example, with
               // rootPath "/web", "/web/img/a.gif" becomes "/img/a.gif", and every occurrence of
               // that in the content becomes "cid:_web_img_a.gif".
               content = content.replace(imageName.replaceFirst(Pattern.quote(rootPath), ""), "cid:" + cid);
               final BodyPart imagePart = new MimeBodyPart();
               // The image file is read from imageName exactly as given, not from the path with
               // rootPath removed.
               final FileDataSource dataSource = new FileDataSource(imageName);
               imagePart.setDataHandler(new DataHandler(dataSource));
               imagePart.setHeader("Content-ID", "<" + cid + ">");
               mp.addBodyPart(imagePart);
               }
            }
         // The body is always sent as text/html, whether or not images were given.
         mainPart.setContent(content, "text/html");
         mp.addBodyPart(mainPart);

         // attachments
         if (fileList != null)
            {
            for (final Iterator it = fileList.iterator(); it.hasNext();)
               {
               BodyPart messageBodyPart = new MimeBodyPart();
               String filePath = String.valueOf(it.next());
               FileDataSource source = new FileDataSource(filePath);
               messageBodyPart.setDataHandler(new DataHandler(source));
               String fileName = filePath;
               // Keeps only the text after the last slash as the attachment name. For example,
               // "docs/a/report.pdf" becomes "a/report.pdf" and then "report.pdf". A path without
               // a slash is kept whole, and backslashes are not split on.
               while (fileName.indexOf("/") != -1)
                  {
                  fileName = fileName.substring(fileName.indexOf("/") + 1, fileName.length());
                  }
               messageBodyPart.setFileName(fileName);
               mp.addBodyPart(messageBodyPart);
               }
            }

         // add parts to message
         msg.setContent(mp);
         msg.saveChanges();
         // send message; getAllRecipients() is null when there are none
         if (msg.getAllRecipients() != null && msg.getAllRecipients().length > 0)
            {
            logger.debug("sending message using " + smtpConfig.getServer() + ":" + smtpConfig.getPort() + " from: "
                  + from + " to: " + to.toString() + " cc: " + cc.toString() + " bcc: " + bcc.toString() + " subject: "
                  + subject);
            Transport tr = session.getTransport("smtp");
            // Host, port, user and password are passed to connect explicitly rather than taken
            // from the session properties alone.
            tr.connect(smtpConfig.getServer(), smtpConfig.getPort(), smtpConfig.getUser(), smtpConfig.getPassword());
            tr.isConnected();
            tr.sendMessage(msg, msg.getAllRecipients());
            tr.close();
            }
         // Thrown after the send attempt, so the valid recipients were already mailed. The catch
         // below wraps it.
         if (lastInvalidEmail != null)
            {
            throw lastInvalidEmail;
            }
         }
      catch (final Exception e)
         {
         throw ExceptionPropagator.wrap("exception occured in send()", e);
         }
      }

   private static boolean hasNameAndDomain(final String emailAddress)
      {
      String[] tokens = emailAddress.split("@");
      return tokens.length == 2 && StringX.isNotBlank(tokens[0]) && StringX.isNotBlank(tokens[1]);
      }

   /**
    * Returns false if InternetAddress rejects the string. An address the parser accepts still
    * fails unless hasNameAndDomain also accepts it.
    */
   public static boolean isValidEmailAddress(final String emailAddress)
      {
      boolean result = true;
      try
         {
         new InternetAddress(emailAddress);
         if (!hasNameAndDomain(emailAddress))
            {
            result = false;
            }
         }
      catch (AddressException ex)
         {
         result = false;
         }
      return result;
      }
   }
