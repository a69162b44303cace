package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.api.strings.EncodedStrings;
import app.api.strings.UrlBuilder;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.nativelib.ShadowAccel;
import standin.nativelib.ShadowNativeMethod;

/**
 * Stand-in for the game server, which is outside this project: an HTTP server on this machine
 * (127.0.0.1:18080, the API_URL_BASE_* and CACHE_URL_BASE_* strings) that speaks the client's
 * protocol and answers each request code with the reply file of that code, with no game rules of
 * its own.
 * A request (POST) is IV(16) + AES/CBC/PKCS5 with the request key of the NativeMethod stand-in,
 * over the Accel transform (XOR with the token of the last reply), over the part container:
 * per part [type u8][gzip u8][offset u32][length u32], a 0 byte, then the parts; part 1 is the
 * gzipped tagged text that names the request code. The reply is the file replies/CODE.xml: each
 * top-level element becomes a gzipped part of a container, encrypted with the response key.
 * A GET is answered with the file of that path under files/ (content updates, pages).
 * It also answers the resource list of the licence host (serveResourceList): every file under
 * files/res, each with its URL here, in the JSON form that app.request.ItemListRequest reads.
 */
public class GameServer {

    public static final int PORT = 18080;
    private static final Pattern CODE = Pattern.compile("<code>(\\w+)</code>");
    private static final Pattern TOKEN = Pattern.compile("<token>([^<]*)</token>");

    private final HttpServer server;
    private final File dir;
    private final List<String> codes = new ArrayList<String>();
    private byte[] token = new byte[0];
    private final Map<String, String> balance = new HashMap<String, String>();

    /** dir holds replies/ and files/: stubs/standin for the shipped answers. */
    public GameServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::answer);
    }

    /** Answers the resource list request on the licence host. */
    public void serveResourceList(LicenseServer host) {
        host.addContext("/" + UrlBuilder.itemListPath, this::resourceList);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request codes received so far, in order. */
    public synchronized List<String> getCodes() {
        return new ArrayList<String>(codes);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(dir, "files" + exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file.toPath());
            } else {
                body = reply(readAll(exchange.getRequestBody()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void resourceList(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            String[] names = new File(dir, "files/res").list();
            java.util.Arrays.sort(names);
            for (String name : names) {
                items.put(new JSONObject().put(EncodedStrings.nameKey, name)
                        .put(EncodedStrings.descriptionKey, "http://127.0.0.1:" + PORT + "/res/" + name));
            }
            answer.put(EncodedStrings.resultCodeKey, 0).put(EncodedStrings.statusKey, 0)
                    .put(EncodedStrings.itemsKey, items).put(EncodedStrings.urlKey, String.valueOf(names.length));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] body = URLEncoder.encode(answer.toString(), "UTF-8").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized byte[] reply(byte[] request) throws Exception {
        byte[] plain = ShadowAccel.xor(token, aes(Cipher.DECRYPT_MODE, ShadowNativeMethod.REQUEST_KEY, request));
        String text = new String(part(plain, 1), StandardCharsets.UTF_8);
        Matcher code = CODE.matcher(text);
        if (!code.find()) throw new IOException("no request code");
        codes.add(code.group(1));
        String answer = new String(Files.readAllBytes(new File(dir, "replies/" + code.group(1) + ".xml").toPath()),
                StandardCharsets.UTF_8).trim();
        Matcher next = TOKEN.matcher(answer);
        if (next.find()) token = next.group(1).getBytes(StandardCharsets.UTF_8);
        // the head carries the balance: the file's, else the one last sent
        String head = answer.substring(0, answer.indexOf("</node_head>"));
        for (String tag : new String[] {"point", "free_point", "friend_point"}) {
            Matcher named = Pattern.compile("<" + tag + ">([^<]*)<").matcher(head);
            if (named.find()) balance.put(tag, named.group(1));
            else if (balance.containsKey(tag)) answer = answer.replaceFirst("</node_head>", "<" + tag + ">" + balance.get(tag) + "</" + tag + ">$0");
        }
        return aes(Cipher.ENCRYPT_MODE, ShadowNativeMethod.RESPONSE_KEY, container(answer));
    }

    /** The bytes of the first part of the given type, gunzipped when flagged. */
    private static byte[] part(byte[] data, int type) throws IOException {
        for (int i = 0; data[i] != 0; i += 10) {
            int offset = u32(data, i + 2), length = u32(data, i + 6);
            if (data[i] != type) continue;
            InputStream in = new ByteArrayInputStream(data, offset, length);
            return readAll(data[i + 1] == 1 ? new GZIPInputStream(in) : in);
        }
        throw new IOException("no part " + type);
    }

    /** Each top-level element of the reply becomes a gzipped part of type 1. */
    private static byte[] container(String answer) throws IOException {
        List<byte[]> parts = new ArrayList<byte[]>();
        for (int pos = 0; pos < answer.length(); ) {
            String name = answer.substring(pos + 1, answer.indexOf('>', pos));
            int end = answer.indexOf("</" + name + ">", pos) + name.length() + 3;
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(answer.substring(pos, end).getBytes(StandardCharsets.UTF_8));
            }
            parts.add(zipped.toByteArray());
            pos = end;
            while (pos < answer.length() && Character.isWhitespace(answer.charAt(pos))) pos++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 10 * parts.size() + 1;
        for (byte[] p : parts) {
            out.write(1);
            out.write(1);
            writeU32(out, offset);
            writeU32(out, p.length);
            offset += p.length;
        }
        out.write(0);
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, spec, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(mode, spec, new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(data));
        return out.toByteArray();
    }

    private static int u32(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    private static void writeU32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
