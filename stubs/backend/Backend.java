/*
 * A replacement for the app's backend (http://backend.example?ct=..&ac=..), written for this
 * project because the real server can't be had. It listens on 127.0.0.1 port 80, keeps its data in
 * memory (Model, seeded once by Seed) and answers every endpoint of the app's Api (Endpoints).
 * This file: start, the HTTP part (query, form and multipart requests, the encrypted calls, the
 * {status,msg,data} answers), the files it serves, and what a test can read back (SMS codes, logs).
 */
package backend;

import com.fendabex.comlib.aes.AESHelp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    public static final String HOST = "http://backend.example";
    /** The raw key of the encrypted calls, as the app's Api passes it to HttpRequest. */
    static final String RAND = "ENCRYPT_KEY_PLACEHOLDER";
    static final List<String> ENCRYPTED = Arrays.asList("member&login", "member&reg", "member&resetpwd");

    private static HttpServer server;
    private static String address;
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    static final Gson gson = new Gson();

    /** Starts the server once per JVM, with the seed data; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Seed.load();
            // The address the hosts setting gives backend.example (127.0.0.1 in stubs/hosts).
            address = InetAddress.getByName(HOST.substring(7)).getHostAddress();
            server = HttpServer.create(new InetSocketAddress(address, 80), 50);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.out.println("[backend] listening on " + address + ":80 as " + HOST);
        } catch (IOException e) {
            throw new IllegalStateException("backend can't listen on " + address + ":80", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The last SMS code issued to this mobile (also printed when it is issued), or null. */
    public static String smsCode(String mobile) {
        synchronized (smsCodes) {
            return smsCodes.get(mobile);
        }
    }

    static void putSmsCode(String mobile, String code) {
        synchronized (smsCodes) {
            smsCodes.put(mobile, code);
        }
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
    }

    static void takeSmsCode(String mobile) {
        synchronized (smsCodes) {
            smsCodes.remove(mobile);
        }
    }

    /** The platform's review of a manager's uploaded papers (there is no endpoint for it): in service, or rejected (136). */
    public static void review(String mobile, boolean approve) {
        synchronized (Model.class) {
            Model.Account a = Model.accounts.get(mobile);
            if (a != null && a.isManager() && a.state == Model.Account.PENDING) {
                a.state = approve ? Model.Account.ACTIVE : Model.Account.REJECTED;
            }
        }
    }

    /** Opens a new store in the first city, with no staff yet (the platform does this; there is no endpoint for it). */
    public static void openStore(String name) {
        synchronized (Model.class) {
            try {
                Seed.store(name, name + "路1号", Model.cities.get(0), 22.54, 113.93, 0x2E7D32, 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Publishes a new app release (there is no endpoint for it), which check&update then offers. */
    public static void release(String version) {
        synchronized (Model.class) {
            try {
                Seed.release(version);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A customer places an order (there is no endpoint for it) at the store of the account with this phone: new
     * (status 1), one each of the given catalogue goods (by index), delivered by courier or picked up at the store.
     * Gives its order_sn. */
    public static String order(String storePhone, String buyer, boolean pickup, int... goods) {
        synchronized (Model.class) {
            Model.Store s = Model.accounts.get(storePhone).store;
            return Seed.order(s, 1, buyer, "1370000" + (1000 + s.orders.size()), pickup ? "到店自取" : "深圳市南山区学府路" + s.orders.size()
                    + "号", Model.now(), 0, pickup, pickup ? 0 : 1, goods).sn;
        }
    }

    /** What log&send received, each as "type: content", oldest first. */
    public static List<String> logs() {
        return new ArrayList<>(logs);
    }

    static void log(String type, String content) {
        logs.add(type + ": " + content);
        System.out.println("[backend] log type " + type + ": " + content);
    }

    /** A request: its parameters (query, form, multipart or decrypted key), files and token. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String call, token;
        Model.Account me;

        String s(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer: status, msg and data, or an HTML page. */
    static class Reply {
        int status;
        String msg, html;
        Object data;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (Model.class) {
                    b = Model.files.get(path.substring("/files/".length()));
                }
                send(ex, b == null ? 404 : 200, contentType(path), b == null ? new byte[0] : b);
                return;
            }
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), r.p);
            }
            r.call = r.s("ct") + "&" + r.s("ac");
            r.token = ex.getRequestHeaders().getFirst("Authorization");
            boolean encrypted = ENCRYPTED.contains(r.call);
            Reply out;
            if (encrypted && !decrypt(r)) {
                out = new Reply(2, "参数错误", null);
            } else {
                synchronized (Model.class) {
                    out = Endpoints.call(r);
                }
            }
            if (out.html != null) {
                send(ex, 200, "text/html; charset=utf-8", out.html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", out.status);
            o.addProperty("msg", out.msg == null ? "" : out.msg);
            if (encrypted) {
                JsonObject key = new JsonObject();
                key.addProperty("key", AESHelp.encrypt(RAND, out.data == null ? "{}" : gson.toJson(out.data)));
                o.add("data", key);
            } else if (out.data != null) {
                o.add("data", gson.toJsonTree(out.data));
            }
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"status\":2,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The single field key holds name=urlencoded(value)&... encrypted with RAND. */
    private static boolean decrypt(Req r) {
        try {
            form(AESHelp.decrypt(RAND, r.s("key")), r.p);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
