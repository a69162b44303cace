/*
 * Sends one form-encoded POST to a fixed tracking host and keeps the outcome in package-visible
 * fields for the caller to read. send builds the URL from the stored path and opens an HTTPS or
 * plain HTTP connection depending on AppConfig.sslDisabled. writeParams turns the params map into
 * name/value pairs, encodeParams joins them into a URL-encoded body, and readResponse stores
 * either the body or the redirect target. Each instance serves one send; errors are printed and
 * leave the result fields at their defaults.
 */
package app.tracking;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PostRequest {
    /**
     * Left at 0 if the URL could not be built or the connection failed before a status was read,
     * so callers see 0 rather than an HTTP status.
     */
    int responseCode;
    /**
     * Set only for a 302 response, from its Location header; otherwise null.
     */
    String redirectLocation;
    /**
     * Set only for a 200 response; lines are joined with no separators, so newlines in the body
     * are lost.
     */
    String responseBody;
    /**
     * Keys and values must be Strings, because writeParams casts both.
     */
    private Map params;
    private String path;

    public PostRequest(String path, Map params) {
        this.path = path;
        this.params = params;
    }

    /**
     * Joins pairs as name=value with '&' between them, URL-encoding both sides as UTF-8; e.g. (a,
     * "x y") and (b, "1") give "a=x+y&b=1". An empty list gives an empty string.
     */
    private static String encodeParams(List params) {
        try {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Object item : params) {
                NameValuePair pair = (NameValuePair) item;
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            String debugMessage = "post params: " + sb.toString();
            return sb.toString();
        } catch (Throwable th) {
            // The checked encoding exception is rethrown unchecked, so this method needs no throws
            // clause.
            throw sneakyThrow(th);
        }
    }

    private void readResponse(InputStream in, String location) {
        // Only 200 and 302 are handled; any other status leaves both result fields null.
        if (this.responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder out = new StringBuilder();
            try {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    out.append(line);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            this.responseBody = out.toString();
        } else if (this.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            this.redirectLocation = location;
        }
    }

    private void writeParams(OutputStream os) {
        List pairs = new ArrayList();
        Set query = this.params.keySet();
        // Iterates over a copy of the key set, so the body's parameter order follows the map's own
        // key order.
        Iterator it = new ArrayList(query).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            pairs.add(new BasicNameValuePair(key, (String) this.params.get(key)));
        }
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(pairs));
            // Closing the writer flushes the encoded body; this has to finish before send calls
            // getResponseCode.
            writer.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private URL buildUrl() {
        URL retVal = null;
        // The protocol is read on each call, so a change to sslDisabled made by the init response
        // applies to every later request.
        String protocol = AppConfig.sslDisabled ? "http" : "https";
        try {
            retVal = new URL(String.format(Locale.ENGLISH, "%s://%s%s", new Object[]{protocol, "action.tracker.example", this.path}));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Null after a malformed URL; send then does nothing and responseCode stays 0.
        return retVal;
    }

    final void send() {
        URL url = buildUrl();
        if (url != null) {
            try {
                try {
                    if (url.getProtocol().equals("https")) {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // Null key and trust managers select the platform defaults.
                        sslContext.init(null, null, new SecureRandom());
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        conn.setSSLSocketFactory(sslContext.getSocketFactory());
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        // Redirects are not followed, so a 302 reaches readResponse and its
                        // Location is kept.
                        conn.setInstanceFollowRedirects(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        writeParams(os);
                        // The status is read before getInputStream, which throws for error
                        // statuses, so responseCode is still recorded when reading the body fails.
                        this.responseCode = conn.getResponseCode();
                        InputStream in = conn.getInputStream();
                        readResponse(in, conn.getHeaderField("Location"));
                        return;
                    }
                    HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
                    conn2.setRequestMethod("POST");
                    conn2.setReadTimeout(10000);
                    conn2.setConnectTimeout(10000);
                    conn2.setInstanceFollowRedirects(false);
                    conn2.setDoInput(true);
                    conn2.setDoOutput(true);
                    OutputStream os2 = conn2.getOutputStream();
                    writeParams(os2);
                    this.responseCode = conn2.getResponseCode();
                    InputStream in2 = conn2.getInputStream();
                    readResponse(in2, conn2.getHeaderField("Location"));
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is rethrown unchanged; the declared return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
