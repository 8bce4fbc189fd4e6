// The office screens' paths: AI sessions, models and the service host's answer stream, attendance months, punch
// counts and records, rules, payslips, visitors, NAS files and sheet-metal work reports. Seed dates "@today" and
// "@lastMonth" stand for the day of the run and the month before it (the screens open on those).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

public final class OfficeRoutes implements RouteSet {

    @Override
    public void register(Router r) {
        chat(r);
        r.on("attendance/queryUserAttendanceByUserIdAndPage", c -> {
            JsonObject user = c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : c.store.table("attendance")) {
                if (a.get("userId").getAsInt() == user.get("userId").getAsInt() && dated(a, "attendanceDate").equals(c.param("date"))) rows.add(withDate(a, "attendanceDate"));
            }
            return c.store.page(rows, c);
        });
        r.on("attendance/updateUserAttendanceStatus", c -> {
            c.requireUser();
            JsonObject patch = new JsonObject();
            patch.add("id", c.body.get("id"));
            patch.add("status", c.body.get("status"));
            return c.store.update("attendance", "id", patch) != null;
        });
        r.on("check/selectUserCheckCount", c -> {
            c.requireUser();
            String day = c.param("clockDate");
            String[] counts = {"lackingCardNumber", "normalWorkNumber", "laterArrivalNumber", "earlyLeaverNumber", "errorWorkNumber"};
            String[][] named = {{"offWork", "offWorkNumber", "offWorkUsernames"}, {"workHome", "workHomeNumber", "workHomeUsernames"},
                    {"out", "outPeperNumber", "outPeopleUsernames"}, {"businessTrip", "businessTripNumber", "businessTripUsernames"},
                    {"absent", "absentNumber", "absentUsernames"}};
            JsonObject out = new JsonObject();
            for (String k : counts) out.addProperty(k, 0);
            for (String[] n : named) {
                out.addProperty(n[1], 0);
                out.add(n[2], new JsonArray());
            }
            for (JsonObject rec : c.store.table("checkRecords")) {
                if (!dated(rec, "checkDate").equals(day)) continue;
                int state = rec.get("checkState").getAsInt();
                if (state < counts.length) out.addProperty(counts[state], out.get(counts[state]).getAsInt() + 1);
                for (String[] n : named) {
                    if (rec.has("status") && rec.get("status").getAsString().equals(n[0])) {
                        out.addProperty(n[1], out.get(n[1]).getAsInt() + 1);
                        out.getAsJsonArray(n[2]).add(rec.get("name"));
                    }
                }
            }
            return out;
        });
        r.on("check/selectUserCheckDataByPage", c -> {
            c.requireUser();
            String name = c.param("name");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rec : c.store.table("checkRecords")) {
                if (!dated(rec, "checkDate").equals(c.param("clockDate"))) continue;
                if (name != null && !name.isEmpty() && !rec.get("name").getAsString().contains(name)) continue;
                rows.add(withDate(rec, "checkDate"));
            }
            JsonObject page = c.store.page(rows, c, "department", "checkState");
            page.addProperty("size", page.getAsJsonArray("list").size());
            return page;
        });
        r.on("lkSysManger/selectLkSysMangerByPage", c -> c.store.page("rules", c));
        r.on("salary/selectNewSalaryByUsername", c -> {
            JsonObject user = c.requireUser();
            for (JsonObject s : c.store.table("salaries")) {
                String[] period = dated(s, "month").split("-");
                if (s.get("userName").getAsString().equals(user.get("username").getAsString())
                        && period[0].equals(c.param("year")) && String.valueOf(Integer.parseInt(period[1])).equals(c.param("month"))) {
                    JsonObject out = new JsonObject();
                    out.add("salaryData", withDate(s, "month"));
                    JsonArray keys = new JsonArray();
                    for (JsonObject k : c.store.table("salaryKeys")) keys.add(k.deepCopy());
                    out.add("keyValueList", keys);
                    return out;
                }
            }
            return null;
        });
        r.on("visit/selectLkCompanVisitRecordsByPage", c -> {
            c.requireUser();
            String start = c.param("startTm");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : c.store.table("visits")) {
                if (start == null || start.isEmpty() || dated(v, "arriveTm").startsWith(start)) rows.add(0, withDate(withDate(v, "arriveTm"), "livingTm"));
            }
            return c.store.page(rows, c);
        });
        r.on("visit/addLkCompanVisitRecords", c -> {
            JsonObject user = c.requireUser();
            if (c.param("customerName") == null) throw new StubServer.Fail(500, "请输入访客姓名");
            JsonObject row = c.body.deepCopy();
            row.remove("ids");
            row.add("userId", user.get("userId"));
            c.store.insert("visits", "id", row);
            return true;
        });
        r.on("visit/updateLkCompanVisitRecords", c -> {
            c.requireUser();
            JsonObject patch = c.body.deepCopy();
            patch.remove("ids");
            if (c.store.update("visits", "id", patch) == null) throw new StubServer.Fail(500, "记录不存在");
            return true;
        });
        r.on("visit/deleteLkCompanVisitRecords", c -> {
            c.requireUser();
            boolean any = false;
            if (c.body.has("ids") && c.body.get("ids").isJsonArray()) {
                for (JsonElement id : c.body.getAsJsonArray("ids")) any |= !id.isJsonNull() && c.store.delete("visits", "id", id.getAsInt());
            }
            return any;
        });
        r.on("nas/selectNasNewFiles", c -> {
            List<JsonObject> rows = c.store.findAll("nasFiles", f -> f.get("status").getAsInt() == 0);
            return c.store.page(rows, c, "type");
        });
        r.on("nas/uploadNasFile", c -> {
            c.requireUser();
            // type 1 uploads every new file, type 2 the listed fileIds
            boolean all = "1".equals(c.param("type"));
            Set<Integer> ids = new HashSet<>();
            if (c.body.has("fileIds") && c.body.get("fileIds").isJsonArray()) {
                for (JsonElement id : c.body.getAsJsonArray("fileIds")) ids.add(id.getAsInt());
            }
            if (!all && ids.isEmpty()) throw new StubServer.Fail(500, "请选择文件");
            for (JsonObject f : c.store.table("nasFiles")) {
                if (all || ids.contains(f.get("fileId").getAsInt())) {
                    f.addProperty("status", 1);
                    f.addProperty("updateCount", f.has("updateCount") ? f.get("updateCount").getAsInt() + 1 : 1);
                }
            }
            return true;
        });
        r.on("smOrder/getPermissionByCurrentUser", c -> {
            c.requireUser();
            JsonObject out = new JsonObject();
            JsonArray machines = new JsonArray();
            for (JsonObject m : c.store.table("machines")) machines.add(m.deepCopy());
            out.add("machines", machines);
            return out;
        });
        // The drawing page a blueprint opens in (ReportWorkActivity's Prefs "drawing_server_url" points here): the
        // form it is posted names the drawing and the user.
        r.open("/drawing-viewer", c -> {
            String page = "<html><body><h3>" + c.param("fpath") + "</h3><p>" + c.param("username") + " · "
                    + c.param("department") + "</p></body></html>";
            return new StubServer.Raw(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        r.on("smOrderDetail/page", c -> c.store.page("smOrderDetails", c, "produceOrderCode", "numberCode", "blueprintCode"));
        r.on("smOrderReport/page", c -> {
            List<JsonObject> rows = new ArrayList<>(c.store.table("smOrderReports"));
            java.util.Collections.reverse(rows);
            return c.store.page(rows, c, "orderDetailId");
        });
        r.on("smOrderReport/submitReport", c -> {
            JsonObject user = c.requireUser();
            JsonObject detail = c.store.find("smOrderDetails", "id", c.param("orderDetailId"));
            if (detail == null) throw new StubServer.Fail(500, "订单明细不存在");
            if (c.param("machine") == null) throw new StubServer.Fail(500, "请选择机台");
            JsonObject report = new JsonObject();
            for (String f : new String[]{"orderDetailId", "orderCode", "blueprintCode", "craft", "machine", "reportType"}) {
                if (c.body.has(f)) report.add(f, c.body.get(f));
            }
            report.add("weldingQty", c.body.get("reportNum"));
            if (detail.has("craftInfos")) {
                for (JsonElement craft : detail.getAsJsonArray("craftInfos")) {
                    JsonObject o = craft.getAsJsonObject();
                    if (o.get("workName").getAsString().equals(c.param("craft"))) {
                        report.add("workContent", o.get("workContent"));
                        if (c.param("reportNum") != null) {
                            o.addProperty("reportNum", o.get("reportNum").getAsDouble() + Double.parseDouble(c.param("reportNum")));
                        }
                    }
                }
            }
            // blueprintName is the part (零件号), name the product the order detail belongs to (产品名称)
            report.add("blueprintName", detail.get("blueprintName"));
            report.add("name", detail.get("productName"));
            report.add("creator", user.get("name"));
            report.addProperty("createTm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.store.insert("smOrderReports", "id", report);
            return true;
        });
    }

    private void chat(Router r) {
        r.on("aiUserSession/selectSessionByUserId", c -> {
            JsonObject user = c.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject s : c.store.table("chatSessions")) {
                if (s.get("userId").equals(user.get("userId"))) out.add(s.deepCopy());
            }
            return out;
        });
        r.on("aiUserSession/addSession", c -> {
            JsonObject user = c.requireUser();
            JsonObject s = new JsonObject();
            s.addProperty("sessionId", UUID.randomUUID().toString());
            s.addProperty("remark", c.param("remark"));
            s.add("userId", user.get("userId"));
            s.addProperty("loginType", "app");
            return c.store.insert("chatSessions", "id", s).deepCopy();
        });
        r.on("aiUserSession/deleteSession", c -> {
            c.requireUser();
            return c.store.delete("chatSessions", "sessionId", c.param("sessionId"));
        });
        r.on("aiUserSession/updateSession", c -> {
            c.requireUser();
            JsonObject patch = new JsonObject();
            patch.add("id", c.body.get("id"));
            patch.add("remark", c.body.get("remark"));
            if (c.store.update("chatSessions", "id", patch) == null) throw new StubServer.Fail(500, "会话不存在");
            return true;
        });
        r.on("aiUserSession/selectAiUserModelType", c -> {
            JsonObject user = c.requireUser();
            JsonObject chosen = c.store.find("chatUserModels", "userId", user.get("userId"));
            if (chosen == null) return null;
            JsonObject model = c.store.find("sysDic", "name", chosen.get("modelName")).deepCopy();
            model.add("modelType", chosen.get("modelName"));
            return model;
        });
        r.on("aiUserSession/addAiUserModelType", c -> {
            JsonObject user = c.requireUser();
            if (c.store.find("sysDic", "name", c.param("modelName")) == null) throw new StubServer.Fail(500, "模型不存在");
            c.store.delete("chatUserModels", "userId", user.get("userId"));
            JsonObject row = new JsonObject();
            row.add("userId", user.get("userId"));
            row.addProperty("modelName", c.param("modelName"));
            c.store.table("chatUserModels").add(row);
            return true;
        });
        r.open("/ekb/get_file_title", c -> {
            String text = c.param("filter_text");
            JsonArray out = new JsonArray();
            for (JsonObject f : c.store.table("ekbFiles")) {
                if (text == null || text.isEmpty() || "null".equals(text) || f.toString().contains(text)) out.add(f.deepCopy());
            }
            return StubServer.Raw.json(out);
        });
        // ChatHistoryEntity is a BaseResp with the messages beside code and msg (not under data).
        r.open("/ekb/get_chat_history", c -> {
            int offset = c.intParam("offset", 0);
            int limit = c.intParam("limit", Integer.MAX_VALUE);
            JsonArray messages = new JsonArray();
            for (JsonObject m : c.store.table("chatMessages")) {
                if (!m.get("session_id").getAsString().equals(c.param("session_id"))) continue;
                if (offset-- <= 0 && messages.size() < limit) messages.add(m.deepCopy());
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", 200);
            out.addProperty("msg", "success");
            out.add("messages", messages);
            return StubServer.Raw.json(out);
        });
        r.open("/ekb/generate_bot_message_stream", c -> {
            String question = c.param("user_input");
            String answer = "关于“" + question + "”：请参考" + (c.param("file_name") != null ? "《" + c.param("file_name") + "》" : "公司制度") + "。";
            String session = c.param("session_id");
            if (session != null) {
                // The time as the seeded rows hold it: China's wall clock labelled GMT (the app takes 8 hours off).
                SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                rfc.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                for (String[] m : new String[][]{{question, "1"}, {answer, "0"}}) {
                    JsonObject row = new JsonObject();
                    row.addProperty("session_id", session);
                    row.addProperty("text", m[0]);
                    row.addProperty("sent_by_user", Integer.parseInt(m[1]));
                    row.addProperty("model_name", c.param("model"));
                    row.addProperty("timestamp", rfc.format(new Date()));
                    c.store.insert("chatMessages", "message_id", row);
                }
            }
            return new StubServer.Raw(200, "text/plain;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The row's date field with "@today" / "@lastMonth" put in for this run. */
    private static String dated(JsonObject row, String field) {
        String v = row.get(field).getAsString();
        Calendar cal = Calendar.getInstance();
        if (v.startsWith("@today")) return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + v.substring(6);
        if (v.startsWith("@lastMonth")) {
            cal.add(Calendar.MONTH, -1);
            return new SimpleDateFormat("yyyy-MM").format(cal.getTime()) + v.substring(10);
        }
        return v;
    }

    private static JsonObject withDate(JsonObject row, String field) {
        JsonObject copy = row.deepCopy();
        copy.addProperty(field, dated(row, field));
        return copy;
    }
}
