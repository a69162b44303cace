/*
 * Runs one HTTP request on an AsyncTask worker thread and hands the outcome to a Handler from the
 * main thread. If setPostData supplied bytes before the task runs, they are POSTed, and the reply
 * is AES-decrypted and split into entries that TaggedDataCodec parses into one map. Otherwise a
 * GET fetches raw bytes and DownloadErrorChecker checks them. postRequest leaves its outcome in
 * ret, errorMessage and isDownloadError, and deliverResult reads those fields to build the Message
 * with the returned map.
 */
package com.valvirio.config.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;
import com.valvirio.animation.ResourceDownloader;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.TaggedDataCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.Native.NativeMethod;
import jp.co.bellatix.view.GlUtils;

public class HttpPostTask extends AsyncTask
{
  private String url;
  private Handler handler;
  public ZeroHttpRequest callback;
  /**
   * Null selects the GET branch of postRequest; a non-null array selects POST.
   */
  private byte[] postData;
  private ArrayList received;
  /**
   * Non-null marks failure, and deliverResult then reports it instead of ret.
   */
  public String errorMessage;
  /**
   * Set only by the GET branch; true when DownloadErrorChecker rejects the bytes, which makes
   * deliverResult show the message itself.
   */
  private boolean isDownloadError;
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private int timeout;
  /**
   * Becomes "OK" once a reply has been read and handled without an exception.
   */
  public String ret;

  public HttpPostTask(ZeroHttpRequest paramZeroHttpRequest, String paramString, Handler paramHandler)
  {
    this.callback = null;
    this.url = null;
    this.handler = null;
    this.errorMessage = null;
    // 23000 ms is the only timeout value, since nothing in this class changes the private field
    // later.
    this.timeout = 23000;
    this.ret = null;
    this.callback = paramZeroHttpRequest;
    this.url = paramString;
    this.handler = paramHandler;
    this.received = new ArrayList();
  }

  /**
   * Runs on the worker thread and ignores its argument. It returns the map of parsed entries for a
   * POST, a map with "GET" and "content" for an accepted GET, or null. On failure errorMessage is
   * set, and the returned map can still be null or hold entries parsed before the failure.
   */
  protected HashMap postRequest(Void[] paramArrayOfVoid)
  {
    GlUtils.logInfo("ZeroHttpAsyncTask", "doInBackGround post開始");

    HttpURLConnection localHttpURLConnection = null;
    InputStream localInputStream = null;
    BufferedReader localBufferedReader = null;
    OutputStream localOutputStream = null;

    HashMap localHashMap = null;
    // set when the request failed and the error message has to be reported
    Exception localException = null;
    try
    {
      if (this.postData != null)
      {
        try
        {
          localHttpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
          localHttpURLConnection.setRequestMethod("POST");
          localHttpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

          localHttpURLConnection.setDoInput(true);
          localHttpURLConnection.setDoOutput(true);

          localHttpURLConnection.setUseCaches(false);
          localHttpURLConnection.setConnectTimeout(this.timeout);
          localHttpURLConnection.connect();
          // The read timeout still governs the reads that follow, even though it is set after
          // connect.
          localHttpURLConnection.setReadTimeout(this.timeout);

          localOutputStream = new BufferedOutputStream(localHttpURLConnection.getOutputStream());
          localOutputStream.write(this.postData);
          localOutputStream.flush();
          // HttpURLConnection.getInputStream throws an IOException for an HTTP error status; the
          // catch below records it, and errorMessage is set later.
          localInputStream = new BufferedInputStream(localHttpURLConnection.getInputStream());
          localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));

          // The response is gathered in a buffer that starts at 32768 bytes and grows as needed.
          byte[] arrayOfByte1 = new byte[32768];
          int i = 0;
          while (true) {
            // Bytes are read one at a time through the BufferedInputStream, and -1 marks the end
            // of the reply.
            int j = localInputStream.read();
            if (j == -1) {
              // Only the i filled bytes are copied out, so the decryption input has no unused
              // tail.
              byte[] arrayOfByte2 = new byte[i];
              System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, i);

              // A null or empty decryption result leaves the map empty, but ret still becomes
              // "OK".
              byte[] arrayOfByte3 = ResourceUtil.decryptAes(arrayOfByte2, NativeMethod.getString2());
              localHashMap = new HashMap();

              // split the decrypted response into entries and parse each of them
              if ((arrayOfByte3 != null) && (arrayOfByte3.length != 0)) {
                // The decrypted bytes begin with a table of 10-byte headers: a leading byte, a
                // flag byte, then a 4-byte big-endian offset and a 4-byte big-endian length that
                // locate the entry's data within the same decrypted array.
                int m = arrayOfByte3.length;
                int i1 = 0;
                while (i1 < m) {
                  byte b = arrayOfByte3[i1];

                  // A leading byte of 0 or above 6 ends the table.
                  if ((b == 0) || (b > 6)) {
                    break;
                  }

                  int i2 = i1 + 1;

                  // n is 0 only when the flag byte is 1, and only then is the data gunzipped.
                  int n = arrayOfByte3[i2] != 1 ? 1 : 0;

                  int i3 = i2 + 1;

                  int i4 = 0;
                  int i5 = 0;
                  // Big-endian: offset bytes 00 00 01 2C give 300.
                  while (i4 < 4) {
                    byte b1 = arrayOfByte3[(i3 + i4)];
                    i4++;
                    i5 = i5 << 8 | (b1 & 0xff);
                  }

                  int i6 = i3 + 4;

                  int i7 = 0;
                  for (int i8 = 0; i8 < 4; i8++) {
                    i7 = i7 << 8 | arrayOfByte3[(i6 + i8)] & 0xff;
                  }

                  // The next header follows directly, ten bytes after the start of this one.
                  i1 = i6 + 4;

                  // The data must lie inside the decrypted array; comparing i5 with length minus
                  // i7, after i7 is known to be non-negative, avoids the int overflow that i5 + i7
                  // could cause. Header 03 01 00 00 00 14 00 00 00 08 takes 8 bytes from offset 20
                  // and gunzips them.
                  if ((i7 < 0) || (i5 < 0) || (i5 > arrayOfByte3.length - i7)) {
                    break;
                  }

                  byte[] arrayOfByte4 = new byte[i7];
                  System.arraycopy(arrayOfByte3, i5, arrayOfByte4, 0, i7);

                  if (n == 0) {
                    arrayOfByte4 = ResourceUtil.gzipDecompress(arrayOfByte4);
                  }

                  // A null or empty entry ends the table; entries already parsed stay in the map.
                  if ((arrayOfByte4 == null) || (arrayOfByte4.length == 0))
                    break;
                  String str2 = new String(arrayOfByte4, "UTF-8");

                  HashMap localHashMap2 = TaggedDataCodec.parse(str2);

                  // Only the first key of the parsed map, in its iteration order, is used, and a
                  // later entry with the same key replaces an earlier one.
                  String str3 = (String)localHashMap2.keySet().toArray()[0];
                  Object localObject5 = localHashMap2.get(str3);

                  GlUtils.logInfo("ZeroHttpAsyncTask", "[" + str3 + "]: " + str2);

                  localHashMap.put(str3, localObject5);
                }
              }
              this.ret = "OK";
              break;
            }
            // A full buffer doubles, so the 32769th byte goes into a 65536-byte copy.
            if (i == arrayOfByte1.length) {
              arrayOfByte1 = java.util.Arrays.copyOf(arrayOfByte1, arrayOfByte1.length * 2);
            }
            arrayOfByte1[i] = (byte)j;
            i++;
          }
        }
        catch (Exception localException1)
        {
          localException = localException1;
        }
      }
      else
      {
        // Set when the GET threw an Exception, which sends the cleanup below down its error
        // branch.
        boolean bool = false;
        try
        {
          try
          {
            GlUtils.logInfo("ZeroHttpAsyncTask", "post_url=" + this.url);
            localHttpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
            localHttpURLConnection.setRequestMethod("GET");
            localHttpURLConnection.setConnectTimeout(this.timeout);
            localHttpURLConnection.connect();
            localHttpURLConnection.setReadTimeout(this.timeout);
            localInputStream = localHttpURLConnection.getInputStream();

            ArrayList localArrayList = new ArrayList();
            // The reply is gathered in reads of up to 1024 bytes into a list of boxed bytes.
            byte[] arrayOfByte = new byte[1024];
            while (true) {
              int j = localInputStream.read(arrayOfByte);
              if (j == -1) {
                byte[] arrayOfByte1 = new byte[localArrayList.size()];
                for (int k = 0; k < localArrayList.size(); k++) {
                  arrayOfByte1[k] = (Byte)localArrayList.get(k);
                }
                if (!new DownloadErrorChecker().isErrorContent(arrayOfByte1)) {
                  this.isDownloadError = false;
                  byte[] arrayOfByte2 = new byte[localArrayList.size()];
                  for (int k = 0; k < arrayOfByte2.length; k++) {
                    arrayOfByte2[k] = (Byte)localArrayList.get(k);
                  }
                  GlUtils.logInfo("ZeroHttpAsyncTask", "got_content.length=" + arrayOfByte2.length);
                  localHashMap = new HashMap();
                  localHashMap.put("GET", true);
                  localHashMap.put("content", arrayOfByte2);
                  this.ret = "OK";
                  break;
                }
                // Rejected content leaves the map null and takes its message from the app's
                // resource map, so deliverResult can show it.
                this.isDownloadError = true;
                this.errorMessage = (String)ResourceDownloader.loadResourceMap(RootViewController.getAppContext())
                    .get("download_error_dialog_message");
                localHashMap = null;
                break;
              }
              for (int k = 0; k < j; k++) {
                localArrayList.add(Byte.valueOf(arrayOfByte[k]));
              }
            }
          }
          catch (Exception localException1)
          {
            GlUtils.logError("ZeroHttpAsyncTask", localException1);
            // localException stays null here, so the code after the cleanup does not log the
            // failure or set errorMessage a second time.
            this.errorMessage = LocalizedStrings.get("android_http_async_error");
            bool = true;
          }
        }
        catch (Throwable localThrowable1)
        {
          // Only throwables that are not Exceptions can arrive here, because the inner catch takes
          // every Exception. They are rethrown after the stream and connection are closed, unless
          // logging a close failure threw first.
          Exception localException2 = null;
          if (localInputStream != null) {
            try {
              localInputStream.close();
            }
            catch (Exception localException3) {
              localException2 = localException3;
            }
          }
          if ((localException2 == null) && (localHttpURLConnection != null)) {
            try {
              localHttpURLConnection.disconnect();
            }
            catch (Exception localException3) {
              localException2 = localException3;
            }
          }
          if (localException2 != null) {
            try {
              GlUtils.logError("ZeroHttpAsyncTask", localException2);
            }
            catch (Exception localException3) {
              localException = localException3;
            }
          }
          if (localException == null) {
            if (!(localThrowable1 instanceof Exception)) {
              throw localThrowable1;
            }
            localException = (Exception)localThrowable1;
          }
        }

        // With no recorded exception, the stream is closed and the connection dropped on both the
        // success and the error path; a failed close is only logged.
        if (localException == null)
        {
          Exception localException2 = null;
          if (bool)
          {
            if (localInputStream != null) {
              try {
                localInputStream.close();
              }
              catch (Exception localException3) {
                localException2 = localException3;
              }
            }
            // When closing the stream failed, the disconnect is skipped.
            if (localException2 == null) {
              if (localHttpURLConnection == null) {
                return localHashMap;
              }
              try {
                localHttpURLConnection.disconnect();
              }
              catch (Exception localException3) {
                localException2 = localException3;
              }
            }
          }
          else
          {
            if (localInputStream != null) {
              try {
                localInputStream.close();
              }
              catch (Exception localException3) {
                localException2 = localException3;
              }
            }
            if ((localException2 == null) && (localHttpURLConnection != null)) {
              try {
                localHttpURLConnection.disconnect();
              }
              catch (Exception localException3) {
                localException2 = localException3;
              }
            }
          }
          if (localException2 != null) {
            try {
              GlUtils.logError("ZeroHttpAsyncTask", localException2);
            }
            catch (Exception localException3) {
              localException = localException3;
            }
          }
          if (localException == null) {
            return localHashMap;
          }
        }
      }

      // Reached by a POST that threw, or when logging a close failure threw; the error is logged
      // and errorMessage is set for deliverResult.
      if (localException != null)
      {
        GlUtils.logError("ZeroHttpAsyncTask", localException);
        this.errorMessage = LocalizedStrings.get("android_http_async_error");
      }
    }
    catch (Throwable localThrowable)
    {
      // Anything escaping the body closes the reader, the streams and the connection in that order
      // and is then rethrown; a failed close rethrows at once and leaves the rest open.
      if (localBufferedReader != null) {
        try {
          localBufferedReader.close();
        }
        catch (Exception localException1) {
          throw localThrowable;
        }
      }
      if (localInputStream != null) {
        try {
          localInputStream.close();
        }
        catch (Exception localException1) {
          throw localThrowable;
        }
      }
      if (localOutputStream != null) {
        try {
          localOutputStream.close();
        }
        catch (Exception localException1) {
          throw localThrowable;
        }
      }
      if (localHttpURLConnection != null) {
        try {
          localHttpURLConnection.disconnect();
        }
        catch (Exception localException1) {
        }
      }
      throw localThrowable;
    }

    // A POST without an exception closes everything and returns the map; a failed close returns
    // early and skips the closes after it.
    if (localException == null)
    {
      if (localBufferedReader != null) {
        try {
          localBufferedReader.close();
        }
        catch (Exception localException1) {
          return localHashMap;
        }
      }
      if (localInputStream != null) {
        try {
          localInputStream.close();
        }
        catch (Exception localException1) {
          return localHashMap;
        }
      }
      if (localOutputStream != null) {
        try {
          localOutputStream.close();
        }
        catch (Exception localException1) {
          return localHashMap;
        }
      }
      if (localHttpURLConnection == null) {
        return localHashMap;
      }
      try {
        localHttpURLConnection.disconnect();
      }
      catch (Exception localException1) {
      }
      return localHashMap;
    }

    // After a recorded exception the same closing sequence runs and the map is still returned, so
    // the Handler can get a map together with a failure.
    if (localBufferedReader != null) {
      try {
        localBufferedReader.close();
      }
      catch (Exception localException1) {
        return localHashMap;
      }
    }
    if (localInputStream != null) {
      try {
        localInputStream.close();
      }
      catch (Exception localException1) {
        return localHashMap;
      }
    }
    if (localOutputStream != null) {
      try {
        localOutputStream.close();
      }
      catch (Exception localException1) {
        return localHashMap;
      }
    }
    if (localHttpURLConnection == null) {
      return localHashMap;
    }
    try {
      localHttpURLConnection.disconnect();
    }
    catch (Exception localException1) {
    }
    return localHashMap;
  }

  /**
   * Runs on the main thread. A rejected download is shown directly first; then the Bundle carries
   * http_post_success and http_response, and obj carries the map from postRequest. Success depends
   * on errorMessage alone, so a POST whose decrypted reply was empty still reports success with
   * "OK".
   */
  protected void deliverResult(HashMap paramHashMap) {
    if (this.isDownloadError) {
      RootViewController.showErrorMessage(this.errorMessage);
    }

    Message localMessage = new Message();
    Bundle localBundle = new Bundle();

    if (this.errorMessage != null) {
      localBundle.putBoolean("http_post_success", false);
      localBundle.putString("http_response", this.errorMessage);
    }
    else {
      localBundle.putBoolean("http_post_success", true);
      localBundle.putString("http_response", this.ret);
    }

    localMessage.setData(localBundle);

    localMessage.obj = paramHashMap;

    this.handler.sendMessage(localMessage);
  }

  /**
   * Must be called before execute for the task to POST; the array reference is kept as given.
   */
  public void setPostData(byte[] paramArrayOfByte) {
    this.postData = paramArrayOfByte;
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    // Delegates to postRequest on the worker thread; the parameters are not read.
    return postRequest((Void[])paramArrayOfObject);
  }

  @Override
  protected void onPostExecute(Object paramObject)
  {
    // postRequest returns only a HashMap or null, so the cast holds.
    deliverResult((HashMap)paramObject);
  }

  @Override
  protected void onPreExecute()
  {
  }

  static
  {
    // Runs once, when the class is first initialised, before any task exists.
    APKExpansionFilesDownloaderActivityConstants.initialize();
  }
}
