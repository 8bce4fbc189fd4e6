// One request to the stand-in: its path and query, its body (JSON, form or multipart, read into body and files) and
// the logged-in user its token names.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Call {
    public final String method;
    public final String path;
    public final String token;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> pathParams = new HashMap<>();
    /** The JSON object posted, or the form fields; empty when there is none. A JSON array or value is in json. */
    public JsonObject body = new JsonObject();
    public JsonElement json;
    /** Uploaded files by form field name. */
    public final Map<String, FilePart> files = new HashMap<>();
    /** The body of a request that is neither JSON, text nor a form (a file PUT), else null. */
    public byte[] raw;
    public final Store store;
    /** The msg of a success answer: the app's words, set by a route whose screen shows its own. */
    public String msg = "操作成功";

    public static final class FilePart {
        public final String fileName;
        public final byte[] bytes;

        FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    Call(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        token = exchange.getRequestHeaders().getFirst("token");
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) parseForm(raw, query);
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (bytes.length == 0) return;
        if (type.startsWith("multipart/")) {
            parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new HashMap<>();
            parseForm(new String(bytes, StandardCharsets.UTF_8), form);
            form.forEach(body::addProperty);
        } else if (type.contains("json") || type.startsWith("text/") || type.equals("null")) {
            json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (json.isJsonObject()) body = json.getAsJsonObject();
        } else {
            this.raw = bytes;
        }
    }

    /** The user the token names; code 405 when there is none. */
    public JsonObject requireUser() {
        JsonObject user = store.userOfToken(token);
        if (user == null) throw new StubServer.Fail(405, "登录已失效，请重新登录");
        return user;
    }

    public JsonObject user() {
        return store.userOfToken(token);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A field of the body, else of the query; null when absent or JSON null. */
    public String param(String name) {
        JsonElement e = body.get(name);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return query.get(name);
    }

    /** The first of these fields that is present and not empty. */
    public String firstParam(String... names) {
        for (String n : names) {
            String v = param(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] data, String boundary) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) files.put(name, new FilePart(fileName, content));
                else body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        for (String sep : new String[]{" ", ";"}) {
            String marker = sep + key + "=\"";
            int i = headers.indexOf(marker);
            if (i >= 0) {
                int from = i + marker.length();
                return headers.substring(from, headers.indexOf('"', from));
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
