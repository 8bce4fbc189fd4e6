// Projects (list, add, edit, state, delete), their members and records, QR scans, and the company's staff list
// that the person pickers page through (user/selectUserByCompany, from the "staff" table).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

public final class ProjectRoutes implements RouteSet {

    @Override
    public void register(Router r) {
        r.on("user/selectUserByCompany", c -> {
            c.requireUser();
            String name = c.param("name");
            return c.store.page(c.store.findAll("staff", s -> name == null || s.get("userName").getAsString().contains(name)), c);
        });
        r.on("project/selectProjectByPage", c -> {
            c.requireUser();
            String kw = c.param("keyWord");
            List<JsonObject> rows = c.store.findAll("projects", p -> kw == null || p.get("name").getAsString().contains(kw));
            return c.store.page(newestFirst(rows), c);
        });
        r.on("project/addProject", c -> {
            JsonObject user = c.requireUser();
            String name = c.param("name");
            if (name == null || name.trim().isEmpty()) throw new StubServer.Fail(500, "项目名称不能为空");
            JsonObject p = new JsonObject();
            String code = c.param("projectCode");
            p.addProperty("projectCode", code == null ? "PRO" + System.currentTimeMillis() : code);
            p.addProperty("name", name);
            p.addProperty("description", c.param("desc"));
            p.addProperty("status", 0);
            p.addProperty("createTm", now());
            p.add("creator", user.get("name"));
            p.add("fileList", new JsonArray());
            c.store.insert("projects", "id", p);
            JsonElement ids = c.body.get("projectUserIds");
            if (ids != null && ids.isJsonArray()) addMembers(c, p.get("projectCode").getAsString(), ids.getAsJsonArray(), 2); // 查看部分, as the app's own add sends
            return true;
        });
        r.on("project/updateProject", c -> {
            c.requireUser();
            JsonObject patch = new JsonObject();
            patch.add("id", c.body.get("id"));
            for (String f : new String[]{"name", "description", "status"}) if (c.body.has(f)) patch.add(f, c.body.get(f));
            patch.addProperty("modifyTm", now());
            if (c.store.update("projects", "id", patch) == null) throw new StubServer.Fail(500, "项目不存在");
            return true;
        });
        r.on("project/deleteProject", c -> {
            c.requireUser();
            if (!c.store.delete("projects", "id", c.param("id"))) throw new StubServer.Fail(500, "项目不存在");
            return true;
        });
        r.on("project/scanProjectQrCode", c -> {
            c.requireUser();
            c.store.insert("projectScans", "id", c.body);
            return true;
        });
        r.on("project/selectProjectDetailByPage", c -> {
            c.requireUser();
            String code = c.param("projectCode");
            return c.store.page(newestFirst(c.store.findAll("projectDetails", d -> code == null || code.equals(d.get("projectCode").getAsString()))), c);
        });
        r.on("project/addProjectDetail", c -> {
            JsonObject user = c.requireUser();
            String name = c.param("name");
            if (name == null || name.trim().isEmpty()) throw new StubServer.Fail(500, "记录名称不能为空");
            JsonObject d = c.body.deepCopy();
            d.addProperty("createTm", now());
            d.add("creator", user.get("name"));
            JsonArray users = new JsonArray();
            String ids = c.param("projectUserId");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    JsonObject m = c.store.find("projectUsers", "id", id.trim());
                    if (m != null) users.add(m.deepCopy());
                }
            }
            d.add("userList", users);
            d.add("fileList", new JsonArray());
            c.store.insert("projectDetails", "id", d);
            return true;
        });
        r.on("project/updateProjectDetail", c -> {
            c.requireUser();
            JsonObject patch = new JsonObject();
            patch.add("id", c.body.get("id"));
            for (String f : new String[]{"name", "description"}) if (c.body.has(f)) patch.add(f, c.body.get(f));
            if (c.store.update("projectDetails", "id", patch) == null) throw new StubServer.Fail(500, "记录不存在");
            return true;
        });
        r.on("project/selectProjectUserByPage", c -> {
            c.requireUser();
            String code = c.param("projectCode");
            String name = c.param("name");
            return c.store.page(c.store.findAll("projectUsers", u -> (code == null || code.equals(u.get("projectCode").getAsString()))
                    && (name == null || u.get("userName").getAsString().contains(name))), c);
        });
        r.on("project/addProjectUser", c -> {
            c.requireUser();
            JsonElement ids = c.body.get("userIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new StubServer.Fail(500, "请选择人员");
            addMembers(c, c.param("projectCode"), ids.getAsJsonArray(), c.intParam("status", 0));
            return true;
        });
        r.on("project/deleteProjectUser", c -> {
            c.requireUser();
            for (JsonElement id : ids(c)) c.store.delete("projectUsers", "id", id);
            return true;
        });
        r.on("project/updateProjectUser", c -> {
            c.requireUser();
            for (JsonElement id : ids(c)) {
                JsonObject patch = new JsonObject();
                patch.add("id", id);
                patch.addProperty("status", c.intParam("status", 0));
                c.store.update("projectUsers", "id", patch);
            }
            return true;
        });
    }

    private static void addMembers(Call c, String projectCode, JsonArray userIds, int status) {
        for (JsonElement userId : userIds) {
            JsonObject s = c.store.find("staff", "userId", userId);
            if (s == null || !c.store.findAll("projectUsers", u -> u.get("projectCode").getAsString().equals(projectCode)
                    && u.get("userId").getAsInt() == userId.getAsInt()).isEmpty()) continue;
            JsonObject m = s.deepCopy();
            m.remove("id");
            m.addProperty("projectCode", projectCode);
            m.add("name", s.get("userName"));
            m.addProperty("status", status);
            m.addProperty("createTm", now());
            c.store.insert("projectUsers", "id", m);
        }
    }

    private static JsonArray ids(Call c) {
        JsonElement ids = c.body.get("ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new StubServer.Fail(500, "请选择人员");
        return ids.getAsJsonArray();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
