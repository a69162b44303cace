/*
 * Static helpers for three jobs: a cached check of the app's signing signatures against an
 * expected hash code, reading a whole stream into a string, and MD5 hashing to lowercase hex.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

 private static Boolean signatureMismatch = null;

 public static Boolean checkSignature(Context context, int hash) {

  // The result is computed once and cached for the process, so later calls return it whatever hash
  // they pass. If the lookup throws, the false set beforehand is what stays cached.
  if(signatureMismatch == null)
  try {

   signatureMismatch = false;

   Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

   for(int i = 0; i < signatures.length; ++i) {
    // A single signature whose hashCode differs from hash is enough to mark a mismatch.
    if(signatures[i].hashCode() != hash) {
     signatureMismatch = true;
     break;
    }
   }

  }

  catch(Exception e) {}

  return signatureMismatch;
 }

 //--

 public static final String readStream(InputStream input, String encoding) {

  byte[] buffer = new byte[1024];
  String r = "";

  // Any read or decoding failure returns an empty string, dropping any data already read.
  try {

   ByteArrayOutputStream output = new ByteArrayOutputStream();
   int count;

   // Reads 1024 bytes at a time until read reports the end of the stream; the stream is not closed
   // here.
   while( (count = input.read(buffer)) > 0 ) {
    output.write(buffer, 0, count);
   }

   r = output.toString(encoding);

  }

  catch(Exception e) {}

  return r;
 }

 public static final String md5(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {

  MessageDigest digest = java.security.MessageDigest.getInstance("MD5");

  digest.update(s.getBytes("ISO-8859-1"));

  return toHex(digest);
 }

 private static final String toHex(MessageDigest digest) {

  StringBuilder sb = new StringBuilder();
  byte[] bytes = digest.digest();

  for(int i = 0; i != bytes.length; ++i) {

   // Masking and left-padding give two digits per byte, so the 16-byte MD5 digest becomes 32 hex
   // characters.
   String s = Integer.toHexString(0xFF & bytes[i]);

   if(s.length() < 2) {
    s = "0" + s;
   }

   sb.append(s);

  }

  return sb.toString();
 }

}
