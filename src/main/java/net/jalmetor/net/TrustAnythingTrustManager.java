/*
 * Builds an X509TrustManager that does no checking itself: on every call it fetches the platform's
 * default X509 trust manager from TrustManagerFactory and forwards to it. isServerTrusted and
 * isClientTrusted turn the throwing check methods into booleans. trustAllHttpsCertificates puts
 * this manager into a new SSLContext and sets that context's socket factory as the
 * HttpsURLConnection default. It also installs a host name verifier that prints each host and then
 * defers to the verifier installed before it.
 */
package net.jalmetor.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** A trust manager that hands certificate checks over to the platform's default trust manager.
 * Use it with caution. Get advice from experienced network security professionals. 
 */ 
public class TrustAnythingTrustManager implements TrustManager, X509TrustManager
   {
   /**
    * Initializing with a null KeyStore makes the factory use the platform's default trust store. A
    * new factory is built on every call. A lookup failure, or a factory with no X509 manager,
    * becomes a CertificateException, so callers handle a single exception type.
    */
   private static X509TrustManager defaultTrustManager() throws CertificateException
      {
      try
         {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init((KeyStore) null);
         for (TrustManager tm : tmf.getTrustManagers())
            {
            if (tm instanceof X509TrustManager)
               {
               return (X509TrustManager) tm;
               }
            }
         }
      catch (GeneralSecurityException e)
         {
         throw new CertificateException(e);
         }
      throw new CertificateException("no default X509TrustManager available");
      }

   /**
    * Returns an empty array when the default manager cannot be obtained, because this method
    * cannot throw a checked exception.
    */
   public X509Certificate[] getAcceptedIssuers()
      {
      try
         {
         return defaultTrustManager().getAcceptedIssuers();
         }
      catch (CertificateException e)
         {
         return new X509Certificate[0];
         }
      }

   /**
    * A null or empty chain gives false without any check. Otherwise the result is true exactly
    * when the default server check, given the auth type "UNKNOWN", throws no CertificateException.
    */
   public boolean isServerTrusted(final X509Certificate[] certs)
      {
      if (certs == null || certs.length == 0)
         {
         return false;
         }
      try
         {
         checkServerTrusted(certs, "UNKNOWN");
         return true;
         }
      catch (CertificateException e)
         {
         return false;
         }
      }

   /**
    * Applies the same rule as isServerTrusted, using the default client check.
    */
   public boolean isClientTrusted(final X509Certificate[] certs)
      {
      if (certs == null || certs.length == 0)
         {
         return false;
         }
      try
         {
         checkClientTrusted(certs, "UNKNOWN");
         return true;
         }
      catch (CertificateException e)
         {
         return false;
         }
      }

   public void checkServerTrusted(final X509Certificate[] certs, final String authType)
      throws CertificateException
      {
      defaultTrustManager().checkServerTrusted(certs, authType);
      }

   public void checkClientTrusted(final X509Certificate[] certs, final String authType)
      throws CertificateException
      {
      defaultTrustManager().checkClientTrusted(certs, authType);
      }

   /** Installs this trust manager and a host name verifier that defer to the platform defaults. */
   public static void trustAllHttpsCertificates()
      {
      try
         {
         // The old verifier is captured before the replacement is installed, so the new one defers
         // to it rather than calling itself.
         final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
         HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
            {
            public boolean verify(final String urlHostName, final SSLSession session)
               {
               // Prints to standard output on every verification, before the decision is made.
               System.out.println("Warning: URLhost: " + urlHostName + ", session.peerHost "
                     + session.getPeerHost());
               return defaultVerifier.verify(urlHostName, session);
               }
            });

         TrustManager[] trustAllCerts =
            new TrustManager[]
            {
               new TrustAnythingTrustManager()
            };

         // Null key managers and a null random source leave those choices to the installed
         // providers.
         SSLContext sc = SSLContext.getInstance("SSL");
         sc.init(null, trustAllCerts, null);
         // Affects only HttpsURLConnection instances in this JVM that are created after this call.
         HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
         }
      catch (Exception e)
         {
         throw new RuntimeException(e);
         }
      }
   }
