/*
 * Holds SMTP connection settings and turns them into a JavaMail Session. getJavaMailProperties
 * maps server, port, SMTPS, STARTTLS, debug, user and from into mail.* properties.
 * getAuthenticator supplies the credentials when a user is set, and createJavaMailSession combines
 * the two. The setters change only fields, so a session reflects the settings at the moment it is
 * created. getDefaultInstance asks the dependency injector for an instance.
 * createLocalhostPort25NoAuthentication and initializeForGMail preset either a local server
 * without authentication or the Gmail SMTPS endpoint.
 */
package net.jalmetor.net;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class SmtpConfig
   {
   public static SmtpConfig getDefaultInstance()
      {
      return DependencyInjector.getInstance(SmtpConfig.class);
      }

   private static final Logger logger = LoggerHelper.getLogger();
   private String _server;
   /**
    * The same value serves as the SMTP port and, with SMTPS, as the SSL socket factory port.
    */
   private int _port = 25;
   private String _user;
   private String _from; // FE: 'Admin at group' <user@mail.example>
   private String _password;
   private boolean _useSmtps = false;
   private boolean _startTls = false;
   private boolean _debug = false;
   /**
    * EmailMessage reads this to warn when a non-blank from address differs from the user. The
    * properties built here do not use it.
    */
   private boolean _fromMustBeUser = false;

   public boolean getDebug()
      {
      return _debug;
      }

   public void setDebug(boolean debug)
      {
      this._debug = debug;
      }

   public boolean getUseSmtps()
      {
      return _useSmtps;
      }

   public void setUseSmtps(final boolean smtps)
      {
      _useSmtps = smtps;
      }

   public String getPassword()
      {
      return _password;
      }

   public void setPassword(final String password)
      {
      _password = password;
      }

   public int getPort()
      {
      return _port;
      }

   public void setPort(final int port)
      {
      _port = port;
      }

   public String getUser()
      {
      return _user;
      }

   public void setUser(final String user)
      {
      _user = user;
      }

   public String getFrom()
      {
      return _from;
      }

   public void setFrom(final String from)
      {
      _from = from;
      }

   public boolean getStartTls()
      {
      return _startTls;
      }

   public void setStartTls(final boolean tls)
      {
      _startTls = tls;
      }

   public Authenticator getAuthenticator()
      {
      // The anonymous authenticator reads _user and _password each time JavaMail asks, so later
      // setter calls change what it supplies. A blank user gives null, which leaves the session
      // without authentication.
      return StringX.isNotBlank(getUser()) ? new Authenticator()
         {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
               {
               return new PasswordAuthentication(SmtpConfig.this._user, SmtpConfig.this._password);
               }
         } : null;
      }

   public Properties getJavaMailProperties()
      {
      Properties props = new Properties();

      // mail.debug and mail.debug.auth both follow the single _debug flag.
      props.put("mail.debug", String.valueOf(_debug));

      // should not be done in the same session!
      if (_useSmtps && _startTls)
         {
         logger.warn("Either SMTPS or TLS should be used, not both. ");
         }

      // TODO: consider making one config override the other.. ie if ssl is on.. turn off tls?

      // If you really need to know all the details of what is going on during the smtp protocol
      // exchange turn this on. WARNING: THIS CAN EXPOSE YOUR PASSWORDS IN PLAIN TEXT TO LOCAL
      // HACKERS.
      props.put("mail.debug.auth", String.valueOf(_debug));

      // SMTPS gives the smtp provider an SSL socket factory on the configured port, so the
      // connection starts encrypted. Setting fallback to false stops a retry over a plain socket.
      if (_useSmtps)
         {
         props.put("mail.smtp.socketFactory.port", String.valueOf(_port));
         props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
         props.put("mail.smtp.socketFactory.fallback", "false");
         }

      if (_startTls)
         {
         props.put("mail.smtp.starttls.enable", "true");
         }

      // Properties rejects null values with a NullPointerException, so the server must be set
      // before properties or a session are built.
      props.put("mail.smtp.host", _server);
      props.put("mail.smtp.port", String.valueOf(_port));

      // Authentication is switched on only for a non-blank user, which matches getAuthenticator
      // returning null otherwise.
      if (StringX.isNotBlank(getUser()))
         {
         props.put("mail.smtp.auth", "true");
         props.put("mail.smtp.user", getUser());
         // Without a from, JavaMail takes the envelope sender from the message's From header.
         if (getFrom() != null)
            props.put("mail.smtp.from", getFrom());
         }
      return props;
      }

   /**
    * Sets the fields directly. Debug, SMTPS and STARTTLS keep their false defaults.
    */
   public static SmtpConfig createLocalhostPort25NoAuthentication()
      {
      SmtpConfig c = new SmtpConfig();
      c._server = "localhost";
      c._port = 25;
      c._user = null;
      c._password = null;
      return c;
      }

   public String getServer()
      {
      return _server;
      }

   public void setServer(final String server)
      {
      _server = server;
      }

   public Session createJavaMailSession()
      {
      // Session.getInstance creates a new, unshared session on every call.
      Session r = Session.getInstance(getJavaMailProperties(), getAuthenticator());
      r.setDebug(_debug);
      return r;
      }

   public void setFromMustBeUser(final boolean fromMustBeUser)
      {
      _fromMustBeUser = fromMustBeUser;
      }

   public boolean getFromMustBeUser()
      {
      return _fromMustBeUser;
      }

   /**
    * The user doubles as the from address, so mail.smtp.from is set too. STARTTLS is left as it
    * was.
    */
   public void initializeForGMail(final String user, final String password)
      {
      setUser(user);
      setFrom(user);
      setPassword(password);
      setServer("smtp.gmail.com");
      // The SMTPS port 465 is paired with setUseSmtps. The From address is the account user.
      setFromMustBeUser(true);
      setPort(465);
      setUseSmtps(true);
      }
   }
