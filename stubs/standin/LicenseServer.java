package standin;

import app.api.strings.EncodedStrings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the license server, which is outside this project: an HTTPS server on this machine
 * (127.0.0.1:18443, the SQMK_SETTINGS_DOMAIN_* strings) that answers every session request with a
 * refusal, in the JSON form that app.request.BaseRequest reads. It never lets an app start. Its
 * key is target/standin.p12 (made by the build with keytool), which the test JVM trusts.
 */
public class LicenseServer {

    public static final int PORT = 18443;
    public static final int REFUSED = 2;
    public static final String MESSAGE = "This app is not licensed to this device.";

    private final HttpsServer server;

    public LicenseServer(String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::refuse);
    }

    /** Another service of the same host, such as the resource list, answers under path. */
    public void addContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws java.io.IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put(EncodedStrings.resultCodeKey, REFUSED);
            answer.put(EncodedStrings.messageKey, MESSAGE);
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
        byte[] body = URLEncoder.encode(answer.toString(), "UTF-8").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
