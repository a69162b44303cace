/*
 * Checked exception thrown by RsaCipher; it keeps the cipher that raised it, and the underlying
 * failure is attached as its cause.
 */
package app.util;

public class CryptoException extends Exception {

 final RsaCipher cipher;

 public CryptoException(RsaCipher cipher) {
  super();
  this.cipher = cipher;
 }

}
