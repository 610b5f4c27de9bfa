/*
 * Builds a multipart MIME email from a sender, subject, body, recipient sets, file attachments and
 * inline images, and sends it through JavaMail. The setters and add methods only fill fields.
 * sendWithSession reads those fields and builds a MimeMessage with one part per embedded image,
 * then the body part, then one part per attachment. It sends through the session's SMTP transport
 * when any recipient address was given. send builds that session from the SmtpConfig, which starts
 * as the injector's default instance. Recipient addresses that fail to parse are logged and
 * skipped, and the last such failure is thrown, wrapped, after the send.
 */
package net.jalmetor.net;

import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.jalmetor.collections.SetX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

/**
 * Supports things like embedded images and attachments.
 */
public class EmailMessage implements Cloneable
   {
   private static final Logger logger = LoggerHelper.getLogger();
   private String from_ = "";
   private Set<String> _to = SetX.create();
   private Set<String> _cc = SetX.create();
   private Set<String> _bcc = SetX.create();
   private String _subject = "";
   private String _body = "";
   /**
    * Clones share this same config instance rather than getting a copy.
    */
   private SmtpConfig _smtpConfig = SmtpConfig.getDefaultInstance();
   private Set<File> _attachments = SetX.create();
   private Set<File> _embeddedImages = SetX.create();
   /**
    * Each embedded image's path is taken relative to this directory to find the text in the body
    * that is replaced by a cid reference.
    */
   private Directory _embeddedImageRoot;
   /**
    * sendWithSession sets this to text/html as soon as it meets an embedded image. The change
    * stays on this object for later sends.
    */
   private String _contentType = "text/plain";

   public String getBody()
      {
      return _body;
      }

   public void setBody(final String body)
      {
      _body = body;
      }

   public String getSubject()
      {
      return _subject;
      }

   public void setSubject(final String subject)
      {
      _subject = subject;
      }

   public String getFrom()
      {
      return from_;
      }

   public void setFrom(final String from)
      {
      from_ = from;
      }

   public void addAttachment(final File file)
      {
      _attachments.add(file);
      }
   
   public void addEmbeddedImage(final File file)
      {
      _embeddedImages.add(file);
      }

   public void addTo(final String id)
      {
      _to.add(id);
      }

   public void addTo(final Set<String> ids)
      {
      _to.addAll(ids);
      }

   public void addCc(final String email)
      {
      _cc.add(email);
      }

   public void addCC(final Set<String> value)
      {
      _cc.addAll(value);
      }

   public void addBcc(final String email)
      {
      _bcc.add(email);
      }

   public void addBcc(final Set<String> val)
      {
      _bcc.addAll(val);
      }

   public SmtpConfig getSmtpConfig()
      {
      return _smtpConfig;
      }

   public void setSmtpConfig(final SmtpConfig smtpConfig)
      {
      _smtpConfig = smtpConfig;
      }

   /**
    * Copies the config reference, subject, body and sender, and adds the recipients into the
    * clone's own sets. Attachments, embedded images and the image root are not copied, so the
    * clone starts with none of them and with text/plain.
    */
   public EmailMessage clone()
      {
      EmailMessage other = new EmailMessage();
      other._smtpConfig = _smtpConfig;
      other._subject = _subject;
      other._body = _body;
      other.from_ = from_;
      other._to.addAll(_to);
      other._cc.addAll(_cc);
      other._bcc.addAll(_bcc);
      return other;
      }

   public void sendWithSession(final Session session)
      {
      try
         {
         final MimeMultipart mp = new MimeMultipart();
         final Message msg = new MimeMessage(session);

         // This only warns. The given from address is still set on the message just below.
         if (getSmtpConfig().getFromMustBeUser() && StringX.isNotBlank(from_)
               && !from_.equals(getSmtpConfig().getUser()))
            {
            logger
                  .warn("we must send using the {} user so the specified from user {} will be ignored", getSmtpConfig()
                        .getUser(), from_);
            }
         msg.setFrom(new InternetAddress(from_));

         msg.setSubject(_subject);

         // Each call passes on the previous result. After all three calls, the exception held
         // belongs to the last address that failed to parse, taking to, cc and bcc in that order.
         // Valid addresses are still added.
         AddressException lastInvalidEmail = addRecipients(_to, Message.RecipientType.TO, msg, null);
         lastInvalidEmail = addRecipients(_cc, Message.RecipientType.CC, msg, lastInvalidEmail);
         lastInvalidEmail = addRecipients(_bcc, Message.RecipientType.BCC, msg, lastInvalidEmail);

         // fill message
         final BodyPart mainPart = new MimeBodyPart();
         String body = _body;
         if (_embeddedImages != null)
            {
            for (File embeddedImage : _embeddedImages)
               {
               _contentType = "text/html";
               // The content ID comes from the canonical path, with every slash and the first
               // colon turned into underscores. For example, "/srv/img/a.gif" gives
               // "_srv_img_a.gif".
               String cid = embeddedImage.getCanonicalPath().replaceAll("/", "_").replaceFirst(":", "_");
               // Every occurrence of the relative image path in the body becomes a cid reference.
               // The image part built next answers that reference through its matching Content-ID
               // header.
               body =
                     body.replace(embeddedImage.getPathRelativeTo(_embeddedImageRoot), "cid:" + cid);
               final BodyPart imagePart = new MimeBodyPart();
               final FileDataSource dataSource = new FileDataSource(embeddedImage.asCanonicalFile());
               imagePart.setDataHandler(new DataHandler(dataSource));
               imagePart.setHeader("Content-ID", "<" + cid + ">");
               mp.addBodyPart(imagePart);
               }
            }
         mainPart.setContent(body, _contentType);
         // The body part is added only after all image parts, so in the multipart the images come
         // first, then the body, then any attachments.
         mp.addBodyPart(mainPart);

         // attachments
         if (_attachments != null)
            {
            for (File attachmentFile : _attachments)
               {
               BodyPart messageBodyPart = new MimeBodyPart();
               FileDataSource source = new FileDataSource(attachmentFile.getCanonicalPath());
               messageBodyPart.setDataHandler(new DataHandler(source));
               messageBodyPart.setFileName(attachmentFile.getName());
               mp.addBodyPart(messageBodyPart);
               }
            }

         // add parts to message
         msg.setContent(mp);
         msg.saveChanges();
         // send message
         if (_to.size() + _cc.size() + _bcc.size() > 0)
            {
            logger.debug("sending message using " + _smtpConfig.getServer() + ":" + _smtpConfig.getPort() + " from: "
                  + from_ + " to: " + _to.toString() + " cc: " + _cc.toString() + " bcc: " + _bcc.toString()
                  + " subject: " + _subject);
            Transport transport = session.getTransport("smtp");
            // With no arguments, connect takes the host, port and credentials from the session's
            // properties and authenticator. For a session built by send, those come from
            // SmtpConfig.
            transport.connect();
            msg.saveChanges();
            transport.sendMessage(msg, msg.getAllRecipients());
            transport.close();
            }
         // The address failure is thrown only after the send, so valid recipients are mailed
         // first. The catch below wraps it like any other failure.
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

   /**
    * Builds a fresh session from the current config on every call.
    */
   public void send()
      {
      sendWithSession(_smtpConfig.createJavaMailSession());
      }

   /**
    * Adds each id as a recipient of the given type. An id whose InternetAddress cannot be built is
    * logged and replaces the carried exception. Other MessagingExceptions propagate. If no id
    * fails, the carried exception is returned unchanged.
    */
   private AddressException addRecipients(final Set<String> ids, final Message.RecipientType type, final Message msg,
         AddressException lastInvalidEmail) throws MessagingException
      {
      for (String id : ids)
         {
         try
            {
            msg.addRecipient(type, new InternetAddress(id));
            }
         catch (AddressException e)
            {
            // id was not a valid email address
            lastInvalidEmail = e;
            logger.warn("invalid email address " + id, e);
            }
         }
      return lastInvalidEmail;
      }

   public void setEmbeddedImageRoot(Directory embeddedImageRoot)
      {
      _embeddedImageRoot = embeddedImageRoot;
      }

   public String getContentType()
      {
      return _contentType;
      }

   public void setContentType(String contentType)
      {
      this._contentType = contentType;
      }

   /**
    * Returns the live set, as do getCc and getBcc, so changes made through it alter who is mailed.
    */
   public Set<String> getTo()
      {
      return _to;
      }

   public Set<String> getBcc()
      {
      return _bcc;
      }

   public Set<String> getCc()
      {
      return _cc;
      }
   }
