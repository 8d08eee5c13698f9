/*
 * Stand-in for the app's web backend, which cannot be had here: it serves, on 127.0.0.1, the
 * paths the app builds under R.string.fullsite (webservice/..., images/..., payment pages), keeps
 * users, profiles, adverts, requests, offers, credit and ratings in memory while it runs, prints
 * SMS activation codes to the console instead of sending them, and never takes payments (only
 * test code may add credit, to the user in the store). Catalogues come from catalogues.json.
 * Endpoints and formats follow what the app's code sends and reads.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One API call: the collapsed path, the form fields (digits normalised) and the file parts. */
    public static class Req {
        public final String method, path;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** Trimmed value; null when missing, empty or the text "null". */
        public String s(String key) {
            String v = p.get(key);
            if (v == null) return null;
            v = v.trim();
            return v.isEmpty() || v.equals("null") ? null : v;
        }

        public Integer i(String key) {
            String v = s(key);
            if (v == null) return null;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** Values of PHP-style keys "prefix[x]", by x (numeric x in numeric order). */
        public Map<String, String> bracket(String prefix) {
            Map<String, String> out = new TreeMap<>((a, b) -> {
                try {
                    return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            });
            for (Map.Entry<String, String> e : p.entrySet())
                if (e.getKey().startsWith(prefix + "[") && e.getKey().endsWith("]"))
                    out.put(e.getKey().substring(prefix.length() + 1, e.getKey().length() - 1), e.getValue());
            return out;
        }

        /** File parts named prefix0, prefix1, ... (any index), in index order. */
        public List<byte[]> numberedFiles(String prefix) {
            TreeMap<Integer, byte[]> out = new TreeMap<>();
            for (Map.Entry<String, byte[]> e : files.entrySet())
                if (e.getKey().startsWith(prefix)) {
                    try {
                        out.put(Integer.parseInt(e.getKey().substring(prefix.length())), e.getValue());
                    } catch (NumberFormatException ignored) {
                    }
                }
            return new ArrayList<>(out.values());
        }
    }

    interface Api {
        JSONObject call(Req q);
    }

    public final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Api> routes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        store = new Store();
        AccountApi.register(routes, store);
        AdvertApi.register(routes, store);
        RequestApi.register(routes, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backendstub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port, see port()). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.getInteger("backend.port", 8787));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            path = path.replaceAll("^/|/$", "");
            Req q = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), path);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, q);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
                parseMultipart(body, type, q);
            else if (body.length > 0)
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            if (Boolean.getBoolean("backend.log")) System.out.println(q.method + " /" + path + " " + q.p.keySet() + " " + q.files.keySet());

            if (path.startsWith("images/")) {
                byte[] img;
                String name = path.substring("images/".length());
                synchronized (store) {
                    img = store.images.get(name);
                }
                if (img == null && name.equals("logo.png")) img = LOGO;
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img);
            } else if (path.equals("webservice/payment/pay") || path.startsWith("payment/")) {
                page(ex, "پرداخت", "پرداخت در این نسخه در دسترس نیست. هیچ مبلغی پرداخت نشد و اعتبار شما تغییری نکرد.");
            } else if (path.startsWith("webservice/")) {
                Api api = routes.get(path.substring("webservice/".length()));
                JSONObject answer;
                if (api == null) answer = Json.o("status", "error", "message", "سرویس مورد نظر یافت نشد.");
                else {
                    try {
                        synchronized (store) {
                            answer = api.call(q);
                        }
                    } catch (Fail f) {
                        answer = f.body;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        answer = Json.o("status", "error", "message", "خطا در پردازش درخواست.");
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.isEmpty() || path.startsWith("links/") || path.equals("tariffs") || path.equals("register")) {
                page(ex, "کارگرین", "این صفحه در این نسخه محتوایی ندارد.");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void page(HttpExchange ex, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[16384];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ parsing

    /** Persian (U+06F0..) and Arabic-Indic (U+0660..) digits to ASCII. */
    static String digits(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            sb.append(c);
        }
        return sb.toString();
    }

    private static void parseForm(String s, Req q) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.p.put(URLDecoder.decode(k, "UTF-8"), digits(URLDecoder.decode(v, "UTF-8")));
            } catch (Exception ignored) {
            }
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req q) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (headersEnd < 0) {
                headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headersEnd + sepLen);
            if (next < 0) next = body.length;
            int end = next;
            if (end > 0 && body[end - 1] == '\n') end--;
            if (end > 0 && body[end - 1] == '\r') end--;
            int dataStart = headersEnd + sepLen;
            byte[] data = new byte[Math.max(0, end - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) q.files.put(name, data);
                else q.p.put(name, digits(fixDoubleUtf8(new String(data, StandardCharsets.UTF_8))));
            }
            pos = next < body.length ? next : -1;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    /** Undoes text that was UTF-8 encoded twice (all chars below 256, re-decodable as UTF-8). */
    private static String fixDoubleUtf8(String s) {
        boolean high = false;
        for (char c : s.toCharArray()) {
            if (c > 0xFF) return s;
            if (c >= 0x80) high = true;
        }
        if (!high) return s;
        byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(raw)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return s;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** 1x1 PNG served as images/logo.png (the app's fallback advert image). */
    private static final byte[] LOGO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
}
