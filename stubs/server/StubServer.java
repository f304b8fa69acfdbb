/*
 * Stand-in for the teacher app's backend server, which can't be had here. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that reads the request envelope base/ApiClient.post
 * sends ("002", an 8-character key, then the DES text of the JSON), hands the JSON to the handler of
 * the path, and answers plain JSON with a responseHeader. Its data lives in memory (Store), loaded
 * from the seed files beside this class; every answer is computed from the store and the request.
 * It also takes the Qiniu SDK's form uploads and serves the stored files back, and the plain web
 * pages of the seed's "pages" list.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    /** The web pages the app opens (help, invite, VIP rights, product...), from the seed's "pages" list. */
    static final String PAGES_PATH = "/page/";

    /** What a path answers: the data fields of the answer (the responseHeader is added), or a failure. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    /** Thrown by a handler to refuse a request: the answer carries successful=false, the code and the message. */
    public static class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    public StubServer(Store store) {
        reset(store);
    }

    /** Serves the given data from now on (a test starts each case from the seed this way). */
    public synchronized void reset(Store store) {
        this.store = store;
        handlers.clear();
        AccountHandlers.register(this);
        ContentHandlers.register(this);
        ReportHandlers.register(this);
    }

    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Starts listening on 127.0.0.1 at the port (0: a free one). */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address the app's AppConfig is pointed at. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith(Store.FILES_PATH) && "GET".equals(exchange.getRequestMethod())) {
                byte[] file = store.files.get(path.substring(Store.FILES_PATH.length()));
                String type = URLConnection.guessContentTypeFromName(path);
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, type == null ? "application/octet-stream" : type);
                return;
            }
            if (path.startsWith(PAGES_PATH) && "GET".equals(exchange.getRequestMethod())) {
                JSONObject page = store.first("pages", p -> p.getString("path").equals(path));
                byte[] html = page == null ? new byte[0] : ("<html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
                        + "</title></head><body><h1>" + page.getString("title") + "</h1><p>" + page.getString("text")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                send(exchange, page == null ? 404 : 200, html, "text/html; charset=utf-8");
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null && "/".equals(path)) {
                handler = handlers.get(Store.UPLOAD_PATH);
                JSONObject form = new JSONObject();
                form.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                form.put("body", body);
                // the Qiniu SDK reads a JSON answer and its request id; a refusal is {error} under its status
                exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                try {
                    send(exchange, 200, JSON.toJSONBytes(handler.handle(form)), "application/json");
                } catch (Refused refused) {
                    JSONObject error = new JSONObject();
                    error.put("error", refused.getMessage());
                    send(exchange, refused.code, JSON.toJSONBytes(error), "application/json");
                }
                return;
            }
            if (handler == null) {
                send(exchange, 404, ("no such path " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            JSONObject request = JSON.parseObject(openEnvelope(new String(body, StandardCharsets.UTF_8)));
            JSONObject answer;
            try {
                answer = handler.handle(request);
                if (answer == null) answer = new JSONObject();
                answer.put("responseHeader", header(true, 0, "ok"));
            } catch (Refused refused) {
                answer = new JSONObject();
                answer.put("responseHeader", header(false, refused.code, refused.getMessage()));
            }
            // "{files}" in the data stands for the address the stored files are served at
            String text = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                    .replace(Store.FILES, getBaseUrl() + Store.FILES_PATH);
            send(exchange, 200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JSONObject header(boolean successful, int code, String msg) {
        JSONObject header = new JSONObject();
        header.put("successful", successful);
        header.put("code", code);
        header.put("msg", msg);
        header.put("serverTimestamp", System.currentTimeMillis() / 1000);
        return header;
    }

    /** "002" + 8-character key + Base64 of the DES/ECB/PKCS5 text under that key (first 8 bytes, zero-padded). */
    static String openEnvelope(String text) throws Exception {
        if (!text.startsWith("002")) return text;
        byte[] key = new byte[8];
        byte[] rule = text.substring(3, 11).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(rule, 0, key, 0, Math.min(8, rule.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        byte[] sealed = Base64.getMimeDecoder().decode(text.substring(11));
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** java -cp ... server.StubServer [port]: serves the seed data until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = new StubServer(Store.fromSeed()).start(port);
        System.out.println("stand-in server at " + server.getBaseUrl());
    }
}
