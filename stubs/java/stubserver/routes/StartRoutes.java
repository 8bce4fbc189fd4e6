// Start, Home and Mine: the release record and its apk, the shared config records (global config, internal update),
// the user's language, daily progress and unread counts, the no-login GuanYuan link, the push token, the avatar's
// OSS token, WeChat unbinding, and the agreement pages the privacy screens open.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

public final class StartRoutes implements RouteSet {
    /** apk files uploaded through lkCommon/uploadApkFile, served under /app/{name} */
    private final Map<String, byte[]> uploads = new HashMap<>();

    @Override
    public void register(Router r) {
        r.open("appVersion/selectAppVersion", c -> {
            JsonObject v = c.store.find("appVersions", "platform", "android");
            return v == null ? null : v.deepCopy();
        });
        r.open("/app/{name}", c -> {
            byte[] bytes;
            synchronized (uploads) {
                bytes = uploads.get(c.pathParam("name"));
            }
            if (bytes == null) {
                if (!c.pathParam("name").endsWith(".apk")) throw new StubServer.Fail(404, "no file " + c.pathParam("name"));
                bytes = new byte[48 * 1024];
                System.arraycopy("PK".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 2);
            }
            return new StubServer.Raw(200, "application/vnd.android.package-archive", bytes);
        });
        r.open("lkCommon/loadByType", c -> {
            JsonObject row = c.store.find("commonConfigs", "type", c.param("type"));
            return row == null ? null : row.deepCopy();
        });
        r.open("lkCommon/insert", c -> {
            String type = c.param("type");
            if (type == null) throw new StubServer.Fail(500, "type为空");
            c.store.table("commonConfigs").removeIf(row -> type.equals(str(row, "type")));
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("json", c.param("json"));
            c.store.table("commonConfigs").add(row);
            return true;
        });
        r.open("lkCommon/uploadApkFile", c -> {
            Call.FilePart file = c.files.get("file");
            if (file == null) throw new StubServer.Fail(500, "没有文件");
            synchronized (uploads) {
                uploads.put(file.fileName, file.bytes);
            }
            return true;
        });
        r.on("userZhEn/getUserZhEnByUsername", c -> {
            JsonObject user = c.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("zhEn", user.has("zhEn") ? user.get("zhEn").getAsInt() : 0);
            data.add("sysDicList", new JsonArray());
            return data;
        });
        r.on("user/mobileGetUserInfoByToken", c -> {
            JsonObject user = c.requireUser();
            JsonObject entity = new JsonObject();
            for (String f : new String[]{"userId", "username", "name", "email", "mobilePhone", "portraitUrl", "pwdState", "erpApproveAddUpdate"}) {
                if (user.has(f)) entity.add(f, user.get(f).deepCopy());
            }
            entity.addProperty("token", c.token);
            return entity;
        });
        r.on("workProgress/selectLkWorkProgressRecordsByUserId", c -> {
            int userId = c.requireUser().get("userId").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject row : c.store.findAll("workProgress", row -> row.get("userId").getAsInt() == userId)) {
                JsonObject item = new JsonObject();
                item.addProperty("msgDate", LocalDate.now().minusDays(row.get("daysAgo").getAsInt()).toString());
                item.add("type", row.get("type"));
                list.add(item);
            }
            return list;
        });
        r.on("userMsgRecord/selectUnReadCount", c -> {
            int userId = c.requireUser().get("userId").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject row : c.store.findAll("unreadMsgs", row -> row.get("userId").getAsInt() == userId)) {
                JsonObject item = new JsonObject();
                item.add("type", row.get("type"));
                item.add("count", row.get("count"));
                list.add(item);
            }
            return list;
        });
        r.on("userMsgRecord/updateUnReadToRead", c -> {
            int userId = c.requireUser().get("userId").getAsInt();
            int type = c.intParam("type", -1);
            for (JsonObject row : c.store.findAll("unreadMsgs", row -> row.get("userId").getAsInt() == userId
                    && row.get("type").getAsInt() == type)) {
                row.addProperty("count", Math.max(0, row.get("count").getAsInt() - 1));
            }
            return true;
        });
        r.on("lkGuanyuanBiUserMapping/getNoLoginUrl", c -> {
            JsonObject user = c.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("guanBiUrl", "https://prod.example/guanyuan/home.html?user=" + user.get("username").getAsString());
            data.addProperty("guanBiUser", user.get("username").getAsString());
            return data;
        });
        r.open("/guanyuan/home.html", c -> html("观远数据", "数据看板"));
        r.open("/agreement/{name}", c -> {
            switch (c.pathParam("name")) {
                case "user.html": return html("用户协议", "示例企业用户协议");
                case "privacy.html": return html("隐私政策", "示例企业隐私政策");
                case "personal_info.html": return html("个人信息收集清单", "个人信息收集清单");
                default: throw new StubServer.Fail(404, "no page " + c.pathParam("name"));
            }
        });
        r.on("andriodIos/bindDeviceToken", c -> {
            JsonObject user = c.requireUser();
            String token = c.firstParam("deviceToken", "token", "umengToken");
            if (token != null) user.addProperty("deviceToken", token);
            return true;
        });
        r.on("andriodIos/getAppOssToken", c -> {
            c.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("accessKeyId", "STS.standin");
            data.addProperty("accessKeySecret", "standin");
            data.addProperty("securityToken", "standin-token");
            data.addProperty("expiration", LocalDate.now().plusDays(1) + "T00:00:00Z");
            return data;
        });
        r.on("userRegister/deleteOpenId", c -> {
            JsonObject user = c.requireUser();
            user.remove("openId");
            return true;
        });
    }

    private static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static StubServer.Raw html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
        return new StubServer.Raw(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
