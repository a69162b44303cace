/*
 * X509 trust manager that hands every check to the platform's default trust manager. As a result,
 * TLS connections made through TlsSocketFactory accept only certificates that the system trust
 * store validates. The constructor picks that delegate once and throws KeyStoreException if none
 * exists.
 */
package app.util.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager {

 final TlsSocketFactory factory;
 private final X509TrustManager systemManager;

 SystemTrustManager(TlsSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
  this.factory = factory;

  // validate against the platform's trusted certificates
  TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
  // A null KeyStore makes the factory use the system's installed trusted certificates.
  tmf.init((KeyStore) null);

  X509TrustManager found = null;

  // The first X509TrustManager found is used, and other manager types are skipped.
  for(TrustManager manager : tmf.getTrustManagers()) {
   if(manager instanceof X509TrustManager) {
    found = (X509TrustManager) manager;
    break;
   }
  }

  if(found == null) throw new KeyStoreException("No X509TrustManager available");

  systemManager = found;
 }

 @Override
 public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
  systemManager.checkClientTrusted(certs, authType);
 }

 @Override
 public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
  // Throws CertificateException when the server chain is not trusted, which aborts the handshake.
  systemManager.checkServerTrusted(certs, authType);
 }

 @Override
 public X509Certificate[] getAcceptedIssuers() {
  return systemManager.getAcceptedIssuers();
 }

}
