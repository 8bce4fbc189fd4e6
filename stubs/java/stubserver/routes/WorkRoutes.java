// Work reports and targets: the daily-report feed (write, edit, delete, comments, readers), the goals a report
// links, the message centre, related colleagues, OKR targets (list, order, detail, comments, create, edit), the OSS
// token, and an OSS bucket (PUT stores a file, GET serves it back).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.Store;
import stubserver.StubServer;

public final class WorkRoutes implements RouteSet {
    static final String DAILY = "work_daily", READERS = "work_readers", GOALS = "work_goals", MSGS = "work_msgs",
            RELATE = "work_relate_users", TARGETS = "okr_targets", COMMENTS = "okr_comments";
    /** Objects put into the OSS bucket stand-in: path -> bytes. */
    public static final Map<String, byte[]> OSS = new HashMap<>();

    @Override
    public void register(Router r) {
        // --- daily reports
        r.on("workProgress/selectWordProcessMsg", c -> {
            Integer userId = intOrNull(c, "userId");
            JsonElement objIds = c.body.get("objIds");
            List<JsonObject> rows = c.store.findAll(DAILY, d -> (userId == null || eq(d, "userId", userId))
                    && linksAny(d, objIds));
            return c.store.page(newestFirst(rows), c);
        });
        r.on("workProgress/selectWordProcessMsgDetail", c -> daily(c, c.param("id")));
        r.on("workProgress/selectCurMsgAndComment", c -> daily(c, c.param("msgId")));
        r.on("workProgress/deleteWordProcessMsg", c -> c.store.delete(DAILY, "id", need(c, "id")));
        r.on("workProgress/batchAddWordProcessMsg", c -> {
            JsonObject user = c.requireUser();
            JsonArray params = c.body.has("params") ? c.body.getAsJsonArray("params") : new JsonArray();
            if (params.size() == 0) throw new StubServer.Fail(500, "日报内容不能为空");
            for (JsonElement e : params) {
                JsonObject d = e.getAsJsonObject();
                if (!d.has("msg") || d.get("msg").isJsonNull() || d.get("msg").getAsString().trim().isEmpty()) {
                    throw new StubServer.Fail(500, "日报内容不能为空");
                }
                d.remove("id");
                stamp(d, user);
                d.addProperty("userId", user.get("userId").getAsInt());
                d.addProperty("username", user.get("name").getAsString());
                if (!d.has("comments")) d.add("comments", new JsonArray());
                c.store.insert(DAILY, "id", d);
            }
            return true;
        });
        r.on("workProgress/updateWordProcessMsg", c -> {
            JsonObject row = c.store.update(DAILY, "id", c.body);
            if (row == null) throw new StubServer.Fail(500, "日报不存在");
            return true;
        });
        r.on("workProgress/commentWorkProgressMsg", c -> {
            JsonObject user = c.requireUser();
            JsonObject d = daily(c, c.param("msgId"));
            String text = c.param("comment");
            if (text == null || text.trim().isEmpty()) throw new StubServer.Fail(500, "评论内容不能为空");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(c.store));
            comment.addProperty("msgId", d.get("id").getAsInt());
            comment.addProperty("comment", text);
            comment.addProperty("commentUserId", user.get("userId").getAsInt());
            comment.addProperty("flag", 0);
            stamp(comment, user);
            d.getAsJsonArray("comments").add(comment);
            notify(c, user, d.get("userId"), 2, d.get("id"), d.get("msg"), text);
            return true;
        });
        r.on("workProgress/deleteComment", c -> {
            String id = need(c, "commentId");
            for (JsonObject d : c.store.table(DAILY)) {
                JsonArray list = d.has("comments") ? d.getAsJsonArray("comments") : new JsonArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                        list.remove(i);
                        return true;
                    }
                }
            }
            throw new StubServer.Fail(500, "评论不存在");
        });
        r.on("workProgress/addSelectMsgReader", c -> {
            JsonObject user = c.requireUser();
            int owner = c.intParam("msgUserId", 0);
            c.store.table(READERS).removeIf(x -> eq(x, "msgUserId", owner) && eq(x, "userId", user.get("userId")));
            JsonObject reader = new JsonObject();
            reader.addProperty("msgUserId", owner);
            reader.addProperty("userId", user.get("userId").getAsInt());
            reader.addProperty("name", user.get("name").getAsString());
            reader.addProperty("maxReadTm", now());
            c.store.table(READERS).add(0, reader);
            return true;
        });
        r.on("workProgress/selectMsgReaderByPage", c -> {
            Integer owner = intOrNull(c, "userId");
            return c.store.page(c.store.findAll(READERS, x -> owner == null || eq(x, "msgUserId", owner)), c);
        });
        r.on("workProgress/selectItemAndObjByPage", c -> c.store.page(GOALS, c));
        r.on("item/selectLkWorkProgressItemObjs", c -> c.store.table(GOALS));
        r.on("item/selectLkWorkProgressItemObjsCache", c -> {
            JsonObject map = new JsonObject();
            JsonArray all = new JsonArray();
            c.store.table(GOALS).forEach(all::add);
            map.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), all);
            return map;
        });
        r.on("item/selectLkWorkProgressRecordsByObjId", c -> {
            JsonArray ids = new JsonArray();
            ids.add(c.firstParam("objId", "id"));
            return c.store.findAll(DAILY, d -> linksAny(d, ids));
        });

        // --- messages and related colleagues
        r.on("userMsgRecord/selectUnReadCommentsAndObjs", c -> {
            JsonObject user = c.requireUser();
            return c.store.page(newestFirst(c.store.findAll(MSGS, m -> eq(m, "userId", user.get("userId")))), c);
        });
        r.on("userMsgRecord/selectUnReadCount", c -> {
            JsonObject user = c.requireUser();
            Map<Integer, Integer> counts = new HashMap<>();
            for (JsonObject m : c.store.findAll(MSGS, m -> eq(m, "userId", user.get("userId")) && eq(m, "status", 0))) {
                counts.merge(m.get("type").getAsInt(), 1, Integer::sum);
            }
            JsonArray out = new JsonArray();
            counts.forEach((type, n) -> {
                JsonObject o = new JsonObject();
                o.addProperty("type", type);
                o.addProperty("count", n);
                out.add(o);
            });
            return out;
        });
        r.on("userMsgRecord/updateUnReadToRead", c -> {
            JsonObject user = c.requireUser();
            String id = c.param("id");
            for (JsonObject m : c.store.findAll(MSGS, m -> eq(m, "userId", user.get("userId")))) {
                if (id == null || eq(m, "detailId", id)) m.addProperty("status", 1);
            }
            return true;
        });
        r.on("userMsgRecord/updateUnReadDailyReportToRead", c -> {
            String id = c.firstParam("userId", "msgUserId");
            for (JsonObject group : c.store.table(RELATE)) {
                for (JsonElement u : group.getAsJsonArray("userList")) {
                    if (eq(u.getAsJsonObject(), "userId", id)) u.getAsJsonObject().addProperty("count", 0);
                }
            }
            return true;
        });
        r.on("relateUser/selectRelateUser", c -> {
            String key = c.firstParam("keyWord", "keyword");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject group : c.store.table(RELATE)) {
                JsonObject g = group.deepCopy();
                JsonArray users = new JsonArray();
                for (JsonElement u : g.getAsJsonArray("userList")) {
                    if (key == null || key.isEmpty() || u.getAsJsonObject().get("userName").getAsString().contains(key)) users.add(u);
                }
                g.add("userList", users);
                if (users.size() > 0) out.add(g);
            }
            return out;
        });

        // --- OKR targets
        r.on("okrProject/selectOkrProjectCache", c -> projects(c, c.requireUser().get("userId").getAsInt(), false));
        r.on("okrProject/selectOkrProjectByPage", c -> c.store.page(projects(c, userOf(c), false), pageOnly(c)));
        r.on("okrProject/relatePartySelectOkrProjectByPage", c -> c.store.page(projects(c, userOf(c), true), pageOnly(c)));
        r.on("okrProject/changeOrder", c -> {
            // type 1 orders the projects (keys are project ids), another type the targets (keys are target ids)
            boolean byProject = c.intParam("type", 0) == 1;
            JsonObject order = c.body.has("orderMap") ? c.body.getAsJsonObject("orderMap") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : order.entrySet()) {
                for (JsonObject t : c.store.findAll(TARGETS, t -> byProject ? eq(t, "okrProjectId", e.getKey()) : eq(t, "id", e.getKey()))) {
                    t.addProperty(byProject ? "projectSort" : "sort", e.getValue().getAsInt());
                }
            }
            return true;
        });
        r.on("okrProject/selectOkrObjFirst", c -> target(c, need(c, "id")));
        r.on("okrProject/deleteOkrObjFirst", c -> {
            if (!c.store.delete(TARGETS, "id", need(c, "id"))) throw new StubServer.Fail(500, "目标不存在");
            return true;
        });
        r.on("okrProject/addOkrObjFirst", c -> {
            JsonObject user = c.requireUser();
            String name = c.param("objName");
            if (name == null || name.trim().isEmpty()) throw new StubServer.Fail(500, "目标名称不能为空");
            JsonObject t = c.body.deepCopy();
            t.remove("id");
            stamp(t, user);
            t.addProperty("userId", user.get("userId").getAsInt());
            if (!t.has("flag")) t.addProperty("flag", 0);
            if (!t.has("status")) t.addProperty("status", 1);
            c.store.insert(TARGETS, "id", t);
            return true;
        });
        r.on("okrProject/updateOkrObjFirst", c -> {
            if (c.store.update(TARGETS, "id", c.body) == null) throw new StubServer.Fail(500, "目标不存在");
            return true;
        });
        r.on("okrProject/SelectCommentsByPage", c -> {
            String id = need(c, "id");
            return c.store.page(newestFirst(c.store.findAll(COMMENTS, x -> eq(x, "objFirstId", id))), pageOnly(c));
        });
        r.on("okrProject/commentFirstObj", c -> {
            JsonObject user = c.requireUser();
            String text = c.param("comment");
            if (text == null || text.trim().isEmpty()) throw new StubServer.Fail(500, "评论内容不能为空");
            String targetId = c.firstParam("objFirstId", "id");
            JsonObject t = target(c, targetId);
            JsonObject comment = c.body.deepCopy();
            comment.remove("id");
            comment.addProperty("objFirstId", Integer.parseInt(targetId));
            stamp(comment, user);
            comment.addProperty("userId", user.get("userId").getAsInt());
            c.store.insert(COMMENTS, "id", comment);
            notify(c, user, t.get("userId"), 4, t.get("id"), t.get("objName"), text);
            return true;
        });
        r.on("okrProject/updatecomment", c -> {
            if (c.store.update(COMMENTS, "id", c.body) == null) throw new StubServer.Fail(500, "评论不存在");
            return true;
        });
        r.on("okrProject/deleteComments", c -> c.store.delete(COMMENTS, "id", need(c, "id")));

        // --- OSS (its token comes from StartRoutes' andriodIos/getAppOssToken)
        r.open("/miniapp-szljkj/{a}/{b}/{c}/{d}", c -> {
            synchronized (OSS) {
                if ("PUT".equals(c.method)) {
                    OSS.put(c.path, c.raw == null ? new byte[0] : c.raw);
                    return new StubServer.Raw(200, "text/plain", new byte[0]);
                }
                byte[] bytes = OSS.get(c.path);
                // A missing object gives a 404 with an empty plain-text body here. OSS itself
                // answers a GET for an absent key with 404 and an XML error body whose code is
                // NoSuchKey.
                if (bytes == null) return new StubServer.Raw(404, "text/plain", new byte[0]);
                return new StubServer.Raw(200, "application/octet-stream", bytes);
            }
        });
    }

    private static JsonObject daily(Call c, String id) {
        if (id == null) throw new StubServer.Fail(500, "缺少日报id");
        JsonObject d = c.store.find(DAILY, "id", id);
        if (d == null) throw new StubServer.Fail(500, "日报不存在");
        return d;
    }

    private static JsonObject target(Call c, String id) {
        JsonObject t = c.store.find(TARGETS, "id", id);
        if (t == null) throw new StubServer.Fail(500, "目标不存在");
        JsonObject out = t.deepCopy();
        out.addProperty("commentCount", c.store.findAll(COMMENTS, x -> eq(x, "objFirstId", id)).size());
        return out;
    }

    /** The user's projects (their own targets, or with related=true those naming the user in userList), in sort order. */
    private static List<JsonObject> projects(Call c, int userId, boolean related) {
        Map<String, JsonObject> byName = new java.util.LinkedHashMap<>();
        List<JsonObject> targets = c.store.findAll(TARGETS, t -> related ? names(t, userId) : eq(t, "userId", userId));
        targets.sort(java.util.Comparator.comparingInt((JsonObject t) -> sortOf(t, "projectSort")).thenComparingInt(t -> sortOf(t, "sort")));
        for (JsonObject t : targets) {
            JsonObject p = t.has("okrProject") && t.get("okrProject").isJsonObject() ? t.getAsJsonObject("okrProject") : new JsonObject();
            String name = p.has("projectName") ? p.get("projectName").getAsString() : "";
            JsonObject project = byName.computeIfAbsent(name, n -> {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.has("id") ? p.get("id").getAsInt() : byName.size() + 1);
                o.addProperty("projectName", n);
                o.addProperty("userId", userId);
                o.add("objFirstList", new JsonArray());
                return o;
            });
            JsonObject copy = t.deepCopy();
            copy.addProperty("commentCount", c.store.findAll(COMMENTS, x -> eq(x, "objFirstId", t.get("id"))).size());
            project.getAsJsonArray("objFirstList").add(copy);
        }
        return new ArrayList<>(byName.values());
    }

    private static int sortOf(JsonObject t, String field) {
        return t.has(field) ? t.get(field).getAsInt() : 0;
    }

    private static boolean names(JsonObject t, int userId) {
        if (!t.has("userList") || !t.get("userList").isJsonArray()) return false;
        for (JsonElement u : t.getAsJsonArray("userList")) if (eq(u.getAsJsonObject(), "userId", userId)) return true;
        return false;
    }

    private static int userOf(Call c) {
        Integer id = intOrNull(c, "userId");
        return id != null ? id : c.requireUser().get("userId").getAsInt();
    }

    /** The call with only its paging fields, so Store.page applies no other filter. */
    private static Call pageOnly(Call c) {
        JsonObject paging = new JsonObject();
        for (String f : new String[]{"pageNum", "pageSize"}) if (c.body.has(f)) paging.add(f, c.body.get(f));
        c.body = paging;
        return c;
    }

    private static boolean linksAny(JsonObject d, JsonElement objIds) {
        if (objIds == null || !objIds.isJsonArray() || objIds.getAsJsonArray().size() == 0) return true;
        String linked = d.has("relateObjIds") && !d.get("relateObjIds").isJsonNull() ? "," + d.get("relateObjIds").getAsString() + "," : "";
        for (JsonElement id : objIds.getAsJsonArray()) if (linked.contains("," + id.getAsString() + ",")) return true;
        return false;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return out;
    }

    /** A comment on another user's report (type 2) or target (type 4): an unread message for that user. */
    private static void notify(Call c, JsonObject user, JsonElement ownerId, int type, JsonElement detailId, JsonElement msg, String comment) {
        if (ownerId == null || eq(user, "userId", ownerId)) return;
        JsonObject m = new JsonObject();
        m.add("userId", ownerId);
        m.addProperty("type", type);
        m.add("detailId", detailId);
        m.add("msg", msg);
        m.addProperty("comment", comment);
        m.addProperty("status", 0);
        m.add("createUserId", user.get("userId"));
        stamp(m, user);
        c.store.insert(MSGS, "id", m);
    }

    private static void stamp(JsonObject row, JsonObject user) {
        row.addProperty("creator", user.get("name").getAsString());
        row.addProperty("portraitUrl", user.has("portraitUrl") ? user.get("portraitUrl").getAsString() : "");
        row.addProperty("createTm", now());
    }

    private static int nextId(Store store) {
        int max = 0;
        for (JsonObject d : store.table(DAILY)) {
            if (d.has("comments")) for (JsonElement e : d.getAsJsonArray("comments")) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static boolean eq(JsonObject row, String field, Object value) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull() || value == null) return false;
        String want = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        return e.getAsString().equals(want);
    }

    private static Integer intOrNull(Call c, String name) {
        int v = c.intParam(name, Integer.MIN_VALUE);
        return v == Integer.MIN_VALUE ? null : v;
    }

    private static String need(Call c, String name) {
        String v = c.param(name);
        if (v == null || v.isEmpty()) throw new StubServer.Fail(500, "缺少参数 " + name);
        return v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
