// The login module's other paths: invite codes and registration, WeChat binding, password-reset mail, the company,
// role and department lists, and the login logs (each login through the stand-in adds one).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

public final class LoginRoutes implements RouteSet {
    private final Random random = new Random();

    @Override
    public void register(Router r) {
        r.on("lkMiniappShare/createShareCode", c -> {
            JsonObject user = c.requireUser();
            if (c.intParam("companyId", -1) < 0) throw new StubServer.Fail(500, "请选择公司");
            JsonObject share = c.body.deepCopy();
            String code = String.valueOf(100000 + random.nextInt(900000));
            share.addProperty("shareCode", code);
            share.add("sharer", user.get("userId"));
            c.store.insert("shareCodes", "id", share);
            return code;
        });
        r.open("lkMiniappShare/getUsernameByShareCode", c -> {
            JsonObject share = c.store.find("shareCodes", "shareCode", c.param("shareCode"));
            if (share == null) throw new StubServer.Fail(500, "邀请码无效");
            JsonObject out = new JsonObject();
            out.add("username", share.get("shareUsername"));
            out.add("name", share.get("nameZh"));
            return out;
        });
        r.open("lkMiniappShare/registerUserByShareCode", c -> {
            JsonObject share = c.store.find("shareCodes", "shareCode", c.param("shareCode"));
            if (share == null) throw new StubServer.Fail(500, "邀请码无效");
            String username = c.firstParam("username", "userEmail");
            if (username == null || UserRoutes.findUser(c.store, username) != null) throw new StubServer.Fail(500, "账号已存在");
            JsonObject user = new JsonObject();
            user.addProperty("username", username);
            user.addProperty("password", c.param("password"));
            user.addProperty("name", c.firstParam("name", "username"));
            user.addProperty("email", c.param("userEmail"));
            user.addProperty("mobilePhone", c.param("userTel"));
            // The invite names the company, the user level, the departments and the roles: the user gets each,
            // and the roles' permissions.
            user.add("companyId", share.get("companyId"));
            JsonObject company = c.store.find("companies", "id", share.get("companyId"));
            if (company != null) user.add("companyName", company.get("companyName"));
            user.add("userLevel", share.get("userLevel"));
            JsonArray depts = new JsonArray();
            for (String id : strings(share.get("deptIds"))) {
                JsonObject dept = c.store.find("departments", "deptId", id);
                if (dept != null) depts.add(dept.deepCopy());
            }
            user.add("departMent", depts);
            JsonArray dists = new JsonArray(), permits = new JsonArray();
            for (String id : strings(share.get("roleIds"))) {
                JsonObject role = c.store.find("roles", "roleId", id);
                if (role == null) continue;
                dists.add(role.get("roleDist"));
                if (!role.has("permitList")) continue;
                for (JsonElement p : role.getAsJsonArray("permitList")) {
                    if (!permits.contains(p)) permits.add(p);
                }
            }
            user.add("roleDist", dists);
            user.add("permitList", permits);
            c.store.insert("users", "userId", user);
            return true;
        });
        r.open("verification/generateByEmail", c -> {
            String email = c.param("email");
            if (email == null || !email.contains("@")) throw new StubServer.Fail(500, "邮箱格式错误");
            c.store.codes.put(email, String.format("%06d", random.nextInt(1_000_000)));
            return true;
        });
        r.open("user/registUserByEmail", c -> {
            String email = c.param("email");
            String code = c.param("code");
            if (email == null || code == null || !code.equals(c.store.codes.get(email))) throw new StubServer.Fail(500, "验证码错误");
            c.store.codes.remove(email);
            if (UserRoutes.findUser(c.store, email) == null) {
                JsonObject user = new JsonObject();
                user.addProperty("username", email);
                user.addProperty("email", email);
                user.addProperty("name", email);
                user.add("permitList", new JsonArray());
                c.store.insert("users", "userId", user);
            }
            return true;
        });
        r.open("user/resetPwdSenderEmail", c -> {
            JsonObject user = UserRoutes.findUser(c.store, c.param("username"));
            if (user == null) throw new StubServer.Fail(500, "邮箱未注册");
            c.store.table("mails").add(mail(user));
            return true;
        });
        r.open("userRegister/getUserInfoByOpenIdForApp", c -> {
            JsonObject user = c.store.find("users", "openId", c.param("openId"));
            return user == null ? null : UserRoutes.loginEntity(c.store, user);
        });
        r.open("userRegister/getUserInfoByOpenIdAndUsernameForApp", c -> {
            String openId = c.param("openId");
            if (openId == null) throw new StubServer.Fail(500, "缺少openId");
            JsonObject user;
            if (c.param("username") != null) {
                user = UserRoutes.findUser(c.store, c.param("username"));
                if (user == null || !user.get("password").getAsString().equals(c.param("pwd"))) throw new StubServer.Fail(500, "账号或密码错误");
            } else {
                String email = c.param("email");
                user = UserRoutes.findUser(c.store, email);
                if (user == null || c.param("code") == null || !c.param("code").equals(c.store.codes.get(email))) throw new StubServer.Fail(500, "验证码错误");
                c.store.codes.remove(email);
            }
            user.addProperty("openId", openId);
            return UserRoutes.loginEntity(c.store, user);
        });
        r.on("userRegister/deleteOpenId", c -> {
            JsonObject user = c.store.find("users", "openId", c.param("openId"));
            if (user != null) {
                user.remove("openId");
            }
            return user != null;
        });
        r.on("company/selectLkCompanyByPage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            String name = c.param("companyName");
            for (JsonObject co : c.store.table("companies")) {
                if (name == null || co.get("companyName").getAsString().contains(name)) rows.add(co);
            }
            return c.store.page(rows, c);
        });
        r.on("role/queryRoleByUserId", c -> c.store.page("roles", c, "companyId"));
        r.on("dept/selectDeptAll", c -> {
            String companyId = c.param("companyId");
            JsonArray out = new JsonArray();
            for (JsonObject d : c.store.table("departments")) {
                if (companyId == null || companyId.equals(d.get("companyId").getAsString())) out.add(d.deepCopy());
            }
            return out;
        });
        r.on("log/statisticsUserLoginLog", c -> {
            c.requireUser();
            Set<String> depts = strings(c.body.get("deptIdList"));
            Set<String> types = strings(c.body.get("loginTypeList"));
            String noLogin = c.param("noLogin");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : c.store.table("users")) {
                String companyId = c.param("companyId");
                if (companyId != null && (!u.has("companyId") || !companyId.equals(u.get("companyId").getAsString()))) continue;
                if (!depts.isEmpty() && !inDepts(u, depts)) continue;
                int count = 0;
                for (JsonObject log : c.store.table("loginLogs")) {
                    if (!log.get("userId").equals(u.get("userId")) || !inRange(log, c)) continue;
                    if (!types.isEmpty() && !types.contains(log.get("loginType").getAsString())) continue;
                    count++;
                }
                if (noLogin != null && "2".equals(noLogin) != (count == 0)) continue;
                JsonObject row = new JsonObject();
                row.add("userId", u.get("userId"));
                row.addProperty("count", count);
                row.add("name", u.get("name"));
                row.add("companyName", u.get("companyName"));
                row.addProperty("deptName", deptName(u));
                rows.add(row);
            }
            return c.store.page(rows, c);
        });
        r.on("log/selectLoginLogByUserId", c -> {
            c.requireUser();
            Set<String> types = strings(c.body.get("loginTypeList"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject log : c.store.table("loginLogs")) {
                if (inRange(log, c) && (types.isEmpty() || types.contains(log.get("loginType").getAsString()))) rows.add(0, log);
            }
            return c.store.page(rows, c, "userId");
        });
    }

    private static JsonObject mail(JsonObject user) {
        JsonObject m = new JsonObject();
        m.add("to", user.get("email"));
        m.addProperty("subject", "reset password");
        return m;
    }

    private static Set<String> strings(JsonElement e) {
        Set<String> out = new HashSet<>();
        if (e != null && e.isJsonArray()) for (JsonElement v : e.getAsJsonArray()) out.add(v.getAsString());
        return out;
    }

    private static boolean inDepts(JsonObject user, Set<String> depts) {
        if (!user.has("departMent")) return false;
        for (JsonElement d : user.getAsJsonArray("departMent")) {
            if (depts.contains(d.getAsJsonObject().get("deptId").getAsString())) return true;
        }
        return false;
    }

    private static String deptName(JsonObject user) {
        if (!user.has("departMent") || user.getAsJsonArray("departMent").size() == 0) return "";
        return user.getAsJsonArray("departMent").get(0).getAsJsonObject().get("name").getAsString();
    }

    /** startTm / endTm (yyyy-MM-dd...) compared as text against the log's createTm. */
    private static boolean inRange(JsonObject log, Call c) {
        String tm = log.get("createTm").getAsString();
        String start = c.param("startTm");
        String end = c.param("endTm");
        if (start != null && !start.isEmpty() && tm.compareTo(start) < 0) return false;
        return end == null || end.isEmpty() || tm.substring(0, Math.min(tm.length(), end.length())).compareTo(end) <= 0;
    }
}
