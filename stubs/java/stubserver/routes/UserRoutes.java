// Login and the user's own paths: account and email-code login against the seeded users, the code that email login
// asks for, the user's permission codes (Home and Mine build their sections from them), logout, password and profile.
package stubserver.routes;

import com.google.gson.JsonObject;

import java.util.Random;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.Store;
import stubserver.StubServer;

public final class UserRoutes implements RouteSet {
    private final Random random = new Random();

    @Override
    public void register(Router r) {
        r.open("user/mobileLogin", c -> {
            String account = c.firstParam("username", "mobile", "mobilePhone", "email");
            String password = c.firstParam("pwd", "password");
            JsonObject user = findUser(c.store, account);
            if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
                throw new StubServer.Fail(500, "账号或密码错误");
            }
            return loginEntity(c.store, user);
        });
        r.open("verification/generate", c -> {
            String to = c.firstParam("email", "mobile", "mobilePhone");
            if (to == null) throw new StubServer.Fail(500, "请输入邮箱");
            // The six-digit code is only kept in store.codes, where user/emailLogin compares
            // against it. Nothing is sent to the email or phone, unlike a real verification
            // service, which delivers the code to that address so the user can type it in.
            c.store.codes.put(to, String.format("%06d", random.nextInt(1_000_000)));
            return true;
        });
        r.open("user/emailLogin", c -> {
            String email = c.firstParam("email", "mobile", "username");
            String code = c.firstParam("code", "verificationCode", "verifyCode", "pwd", "password");
            JsonObject user = findUser(c.store, email);
            if (user == null || code == null || !code.equals(c.store.codes.get(email))) {
                throw new StubServer.Fail(500, "验证码错误");
            }
            c.store.codes.remove(email);
            return loginEntity(c.store, user);
        });
        r.on("user/getUserRoleModule", c -> {
            JsonObject user = c.requireUser();
            JsonObject permit = new JsonObject();
            for (String f : new String[]{"permitList", "companyId", "companyName", "erpApproveAddUpdate", "roleDist", "departMent"}) {
                if (user.has(f)) permit.add(f, user.get(f).deepCopy());
            }
            return permit;
        });
        r.open("user/exitLogin", c -> {
            c.store.sessions.remove(c.token);
            String token = c.param("token");
            if (token != null) c.store.sessions.remove(token);
            return true;
        });
        r.on("user/updatePwd", c -> {
            JsonObject user = c.requireUser();
            if (!user.get("password").getAsString().equals(c.param("oldPwd"))) throw new StubServer.Fail(500, "原密码错误");
            String newPwd = c.firstParam("newPwd", "pwd", "password");
            if (newPwd == null || newPwd.length() < 6) throw new StubServer.Fail(500, "新密码至少6位");
            user.addProperty("password", newPwd);
            c.msg = "修改成功";
            return true;
        });
        r.on("user/updateUserInfo", c -> {
            JsonObject user = c.requireUser();
            copy(c, "name", user, "name");
            copy(c, "userTel", user, "mobilePhone");
            copy(c, "userEmail", user, "email");
            copy(c, "portraitUrl", user, "portraitUrl");
            return true;
        });
    }

    static JsonObject findUser(Store store, String account) {
        if (account == null) return null;
        for (String field : new String[]{"username", "mobilePhone", "email"}) {
            JsonObject user = store.find("users", field, account);
            if (user != null) return user;
        }
        return null;
    }

    /** The app's LoginEntity for a fresh session of user. */
    static JsonObject loginEntity(Store store, JsonObject user) {
        JsonObject entity = new JsonObject();
        for (String f : new String[]{"userId", "username", "name", "email", "mobilePhone", "portraitUrl", "pwdState", "erpApproveAddUpdate"}) {
            if (user.has(f)) entity.add(f, user.get(f).deepCopy());
        }
        entity.addProperty("token", store.login(user));
        JsonObject log = new JsonObject();
        log.add("userId", user.get("userId"));
        log.add("name", user.get("name"));
        log.addProperty("loginType", 1);
        log.addProperty("createTm", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        store.insert("loginLogs", "id", log);
        return entity;
    }

    private static void copy(Call c, String from, JsonObject user, String to) {
        String v = c.param(from);
        if (v != null) user.addProperty(to, v);
    }
}
