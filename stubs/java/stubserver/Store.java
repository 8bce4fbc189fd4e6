// The stand-in's records: named tables of JSON objects, seeded from stubserver/seed.json on the class path, plus the
// login sessions (token -> user id) and the verification codes issued. Helpers page over a table the way the app's
// lists ask (pageNum/pageSize, keyword and equality filters) and insert, update or delete a record by id.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** token -> userId */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** email (or phone) -> the last code issued to it */
    public final Map<String, String> codes = new HashMap<>();

    Store() {
        reset();
    }

    /** Drops the data and codes and loads the seed again; sessions stay, so a request still on its way keeps its login. */
    public synchronized void reset() {
        tables.clear();
        codes.clear();
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json not on the class path");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                tables.put(e.getKey(), rows);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live rows of a table (created empty if unknown); lock on the store while changing them. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) if (same(row.get(field), value)) return row;
        return null;
    }

    public synchronized List<JsonObject> findAll(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (filter.test(row)) out.add(row);
        return out;
    }

    /** Adds a copy of record, giving it idField = highest + 1 unless it has one; returns the stored row. */
    public synchronized JsonObject insert(String table, String idField, JsonObject record) {
        JsonObject row = record.deepCopy();
        JsonElement id = row.get(idField);
        if (id == null || id.isJsonNull() || id.getAsString().isEmpty()) {
            long max = 0;
            for (JsonObject r : table(table)) {
                JsonElement v = r.get(idField);
                if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) max = Math.max(max, v.getAsLong());
            }
            row.addProperty(idField, max + 1);
        }
        table(table).add(row);
        return row;
    }

    /** Copies the non-null fields of patch onto the row whose idField equals patch's; returns it, or null. */
    public synchronized JsonObject update(String table, String idField, JsonObject patch) {
        JsonObject row = find(table, idField, patch.get(idField));
        if (row == null) return null;
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            if (!e.getValue().isJsonNull()) row.add(e.getKey(), e.getValue().deepCopy());
        }
        return row;
    }

    public synchronized boolean delete(String table, String idField, Object id) {
        return table(table).removeIf(row -> same(row.get(idField), id));
    }

    /**
     * One page of rows as the app's CommonPagination: {list, total, pageNum, pages}. The page is read from
     * pageNum/pageSize (or page/count, size) of the call, default all rows; keyword, when sent, must occur in
     * one of the row's text fields; each of eqFields, when sent, must equal the row's field.
     */
    public synchronized JsonObject page(List<JsonObject> rows, Call call, String... eqFields) {
        String keyword = call.param("keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : rows) {
            if (keyword != null && !keyword.isEmpty() && !mentions(row, keyword)) continue;
            boolean ok = true;
            for (String f : eqFields) {
                String want = call.param(f);
                if (want != null && !want.isEmpty() && !same(row.get(f), want)) ok = false;
            }
            if (ok) hits.add(row);
        }
        int pageNum = Math.max(1, call.intParam("pageNum", call.intParam("page", 1)));
        int pageSize = call.intParam("pageSize", call.intParam("count", call.intParam("size", 0)));
        if (pageSize <= 0) pageSize = Math.max(1, hits.size());
        int from = Math.min(hits.size(), (pageNum - 1) * pageSize);
        JsonArray list = new JsonArray();
        for (JsonObject row : hits.subList(from, Math.min(hits.size(), from + pageSize))) list.add(row.deepCopy());
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", hits.size());
        page.addProperty("pageNum", pageNum);
        page.addProperty("pages", (hits.size() + pageSize - 1) / pageSize);
        return page;
    }

    public synchronized JsonObject page(String table, Call call, String... eqFields) {
        return page(table(table), call, eqFields);
    }

    /** A new session for the user; returns its token. */
    public synchronized String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("userId").getAsInt());
        return token;
    }

    public synchronized JsonObject userOfToken(String token) {
        Integer userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    static boolean same(JsonElement e, Object value) {
        if (e == null || e.isJsonNull() || value == null) return false;
        if (value instanceof JsonElement && !((JsonElement) value).isJsonPrimitive()) return false;
        String want = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        if (!e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            try {
                return p.getAsDouble() == Double.parseDouble(want);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return p.getAsString().equals(want);
    }

    private static boolean mentions(JsonObject row, String keyword) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains(keyword)) return true;
        }
        return false;
    }
}
