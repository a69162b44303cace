/*
 * HttpClient socket factory whose sockets come from its own TLS SSLContext, backed by
 * SystemTrustManager rather than by the key store given to the superclass. Layered sockets are
 * checked against the configured hostname verifier before they are returned.
 */
package app.util.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

 private SSLContext sslContext;

 public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

  super(keyStore);

  // The context trusts only what SystemTrustManager accepts.
  SystemTrustManager trustManager = new SystemTrustManager(this);

  sslContext = SSLContext.getInstance("TLS");
  sslContext.init(null, new TrustManager[] {trustManager}, null);
 }

 @Override
 public Socket createSocket() throws IOException {
  return sslContext.getSocketFactory().createSocket();
 }

 @Override
 public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
  // Wraps an already connected socket in TLS; verify throws on a host name mismatch, so a
  // mismatching socket is never returned.
  SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
  getHostnameVerifier().verify(host, sslSocket);
  return sslSocket;
 }

}
