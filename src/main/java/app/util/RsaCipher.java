/*
 * Wraps a public key given as a hex string of X.509-encoded bytes and uses it with a javax.crypto
 * transformation to encrypt or decrypt strings carried as lowercase hex. The constructor parses
 * both the key and the transformation and throws CryptoException on any failure. encrypt and
 * decrypt then convert between hex text and bytes around a shared doCipher step.
 */
package app.util;

import app.main.MainApplication;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

 private Key      k;
 private String   transformation;

 //--

 public RsaCipher(String keyData, String type) throws CryptoException {

  // A null key fails before any field is set; a null type instead throws NullPointerException from
  // split.
  if(keyData == null) throw new CryptoException(this);

  k = null;
  transformation = type;

  //--

  final String[] data = transformation.split("/");

  // The transformation needs at least three slash-separated parts, as in "RSA/ECB/PKCS1Padding";
  // its first part names the KeyFactory algorithm.
  if(data.length < 3) {
   transformation = null;
   throw new CryptoException(this);
  }

  //--

  byte[] decoded = new byte[ keyData.length() / 2 ];

  try {
   int p = 0;

   // Each pair of hex digits becomes one byte, so "0aff" gives {0x0a, (byte) 0xff}; an odd-length
   // string overruns substring and ends as CryptoException.
   for(int i = 0; i < keyData.length(); i += 2) {
    decoded[p++] = (byte) Integer.parseInt(keyData.substring(i, i + 2), 16) ;
   }

   k = KeyFactory.getInstance(data[0]).generatePublic( new X509EncodedKeySpec(decoded) );
  }

  catch(Exception e) {
   k = null;
   CryptoException error = new CryptoException(this);
   error.initCause(e);
   throw error;
  }

 }

 private byte[] doCipher(int mode, byte[] main) throws CryptoException {

  // Returns null when there is no key or transformation, and encrypt and decrypt pass that null
  // on.
  if(k == null || transformation == null) return null;

  //--

  try {

   // A new Cipher is made per call, so calls share no cipher state.
   Cipher c = Cipher.getInstance(transformation);

   c.init(mode, k);

   // Input goes to update in block-size chunks, and when getBlockSize is 0 or the rest is shorter,
   // the remainder goes in one piece. With 10 bytes and block size 4 the chunks are 4, 4 and 2;
   // with block size 0 there is one 10-byte update. Empty input skips the loop, so only doFinal
   // runs.
   for(int offset = 0, remaining; offset != main.length; offset += remaining) {

    remaining = c.getBlockSize();

    if(remaining <= 0 || offset + remaining > main.length) {
     remaining = main.length - offset;
    }

    c.update(main, offset, remaining);

   }

   return c.doFinal();
  }

  catch(Exception e) {
   MainApplication.logError(this, e);
   CryptoException error = new CryptoException(this);
   error.initCause(e);
   throw error;
  }

 }

 public String encrypt(String value) throws CryptoException {

  byte[] output;

  try {
   // ISO-8859-1 gives one byte per character; characters outside that range become '?'.
   output = doCipher(Cipher.ENCRYPT_MODE, value.getBytes("ISO-8859-1"));
  }

  catch(UnsupportedEncodingException e) {
   CryptoException error = new CryptoException(this);
   error.initCause(e);
   throw error;
  }

  if(output == null) return null;

  StringBuilder sb = new StringBuilder();

  for(int i = 0; i < output.length; ++i) {

   // Masking with 0xFF turns a signed byte into 0..255, and single digits get a leading zero, so
   // (byte) -1 gives "ff" and 10 gives "0a".
   String hex = Integer.toHexString(0xFF & output[i]);

   if(hex.length() < 2) {
    hex = "0" + hex;
   }

   sb.append(hex);

  }

  return sb.toString();
 }

 public String decrypt(String value) throws CryptoException {

  byte[] chars = new byte[ value.length() / 2 ];

  // Two hex digits make each byte; an odd trailing digit is ignored because the array length
  // rounds down.
  for(int i = 0; i != chars.length; ++i) {
   chars[i] = (byte) (0xFF & Integer.parseInt(value.substring(i << 1, (i << 1) + 2), 16));
  }

  byte[] output = doCipher(Cipher.DECRYPT_MODE, chars);
  // The decrypted bytes are decoded with the platform default charset.
  return output != null ? new String(output) : null;
 }

}
