// Production boards and archive search: machine order progress, saved filters, factory districts and
// orders, the RPA console's host (rpaapi/*), the company archive (files, categories, labels, QR codes, file download),
// site cameras (hk/*) and the stream host's play paths. Rows live in the sched_* / archive_* / hk_* / rpa_* tables.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.Store;
import stubserver.StubServer;

public final class SchedSearchRoutes implements RouteSet {

    @Override
    public void register(Router r) {
        scheduling(r);
        go(r);
        rpa(r);
        archive(r);
        cameras(r);
    }

    private void scheduling(Router r) {
        r.on("rankMachineInformation/selectMachineInformationByPage",
                c -> c.store.page("sched_machines", c, "coding", "produceState", "salesPersonCode", "finish"));
        r.on("scheduling/selectMachineErp", c -> {
            JsonObject row = c.store.find("sched_erp", "marketCircs", c.param("marketCircs"));
            return row != null ? row : emptyErp();
        });
        r.on("scheduling/selectSchedulingProsDefine",
                c -> c.store.findAll("sched_pros_define", row -> c.param("processType") == null || same(row, "processType", c.param("processType"))));
        r.on("scheduling/selectMachineOrderProgress",
                c -> c.store.findAll("sched_progress", row -> same(row, "coding", c.param("coding"))));
        // The metal list of a production order (the 6 digits the app cuts from the machine coding), by the state chip tapped.
        r.on("surround/selectMetalInfo", c -> c.store.findAll("sched_metal", row -> same(row, "orderCode", c.param("coding"))
                && (c.param("status") == null || same(row, "completion_status", c.param("status")))));
        // Metal parts of one production order, by the state label the screen's tabs send (未开始 / 进行中 / 已完成).
        r.on("surround/selectMetalInfoDetailByPage", c -> c.store.page(c.store.findAll("sched_metal_detail",
                row -> same(row, "produceOrderCode", c.param("orderCode")) 
                        && (c.param("status") == null || same(row, "completionStatus", c.param("status")))), c));
        r.on("surround/selectMetalInfoDetailCount", c -> {
            int[] n = new int[3];
            for (JsonObject row : c.store.findAll("sched_metal_detail", row -> same(row, "produceOrderCode", c.param("orderCode")))) {
                String state = row.get("completionStatus").getAsString();
                n["未开始".equals(state) ? 0 : "进行中".equals(state) ? 1 : 2]++;
            }
            JsonObject count = new JsonObject();
            count.addProperty("notStartCount", n[0]);
            count.addProperty("processingCount", n[1]);
            count.addProperty("doneCount", n[2]);
            return count;
        });
        r.on("filterCriteria/selectLkFilterCriteriaByPage", c -> c.store.page("sched_filters", c, "searchType"));
        r.on("filterCriteria/addLkFilterCriteria", c -> {
            if (c.param("title") == null || c.param("title").isEmpty()) throw new StubServer.Fail(500, "请输入标题");
            JsonObject row = c.body.deepCopy();
            row.addProperty("creator", c.requireUser().get("name").getAsString());
            return c.store.insert("sched_filters", "id", row);
        });
        r.on("filterCriteria/updateLkFilterCriteria", c -> {
            if (c.store.update("sched_filters", "id", c.body) == null) throw new StubServer.Fail(500, "筛选条件不存在");
            return true;
        });
        r.on("filterCriteria/batchDeleteLkFilterCriteriaTitle", c -> deleteIds(c, "sched_filters"));
    }

    private void go(Router r) {
        r.on("scheduling/queryDistrictsByPage", c -> c.store.page("go_districts", c, "factoryType"));
        r.on("scheduling/addDistricts", c -> {
            JsonArray names = c.body.has("districtNames") ? c.body.getAsJsonArray("districtNames") : new JsonArray();
            if (names.size() == 0) throw new StubServer.Fail(500, "请输入工位名称");
            for (JsonElement name : names) {
                if (name.getAsString().trim().isEmpty()) throw new StubServer.Fail(500, "请输入工位名称");
                JsonObject d = new JsonObject();
                d.addProperty("factoryType", c.intParam("factoryType", 1));
                d.addProperty("districtName", name.getAsString().trim());
                d.addProperty("count", 0);
                c.store.insert("go_districts", "id", d);
            }
            return true;
        });
        r.on("scheduling/deleteDistricts", c -> deleteIds(c, "go_districts"));
        r.on("scheduling/queryLkSchedulingByPage", c -> c.store.page(c.store.findAll("go_orders",
                row -> c.param("keyWord") == null || row.toString().contains(c.param("keyWord"))), c, "factoryName", "district"));
        r.on("scheduling/queryOrderDetailById", c -> found(c.store.find("go_orders", "id", c.param("id"))));
        r.on("scheduling/queryContractInfoByOrderNo", c -> {
            JsonObject row = c.store.find("sched_erp", "orderNo", c.param("coding") != null ? c.param("coding") : c.param("orderNo"));
            return row != null ? row : emptyErp();
        });
        r.on("scheduling/deleteLkSchedulingById", c -> deleteIds(c, "go_orders"));
        // A nameplate photographed for a district is entered as a new order of it, the photo kept in the bucket.
        r.on("scheduling/schedulingTakePicture", c -> {
            JsonObject order = new JsonObject();
            order.addProperty("factoryName", c.intParam("factoryType", 1));
            order.addProperty("district", c.param("district"));
            order.addProperty("imagePath", putPicture(c, "nameplate"));
            order.addProperty("status", 0);
            c.store.insert("go_orders", "id", order);
            return true;
        });
        // A machine photo is added to the order's machine pictures (comma separated); deleting sends those left.
        r.on("scheduling/schedulingMachineTakePicture", c -> {
            JsonObject order = found(c.store.find("go_orders", "id", c.param("id")));
            String url = putPicture(c, "machine");
            String before = order.has("machineImagePath") ? order.get("machineImagePath").getAsString() : "";
            order.addProperty("machineImagePath", before.isEmpty() ? url : before + "," + url);
            return true;
        });
        r.on("scheduling/deleteMachinePicture", c -> {
            JsonObject order = found(c.store.find("go_orders", "id", c.param("id")));
            if (c.param("machineImagePath") == null) order.remove("machineImagePath");
            else order.addProperty("machineImagePath", c.param("machineImagePath"));
            return true;
        });
        // No OCR here: a nameplate photo reads as the newest order of the factory.
        r.on("scheduling/getMachineCodeByTakePicture", c -> {
            if (!c.files.containsKey("file")) throw new StubServer.Fail(500, "请上传图片");
            List<JsonObject> orders = c.store.findAll("go_orders", row -> same(row, "factoryName", c.param("factoryType")));
            if (orders.isEmpty()) throw new StubServer.Fail(500, "未识别到机台编码");
            JsonObject newest = orders.get(orders.size() - 1);
            JsonObject code = new JsonObject();
            code.add("code", newest.get("lwCoding"));
            code.add("district", newest.get("district"));
            return code;
        });
    }

    /** Stores the photo the app sent in base64 in the bucket stand-in; returns its address. */
    private static String putPicture(Call c, String kind) {
        String data = c.param("imageBase64");
        if (data == null || data.isEmpty()) throw new StubServer.Fail(500, "请上传图片");
        String path = "/miniapp-szljkj/LKAdmin/scheduling/" + kind + "/" + System.nanoTime() + ".png";
        synchronized (WorkRoutes.OSS) {
            WorkRoutes.OSS.put(path, java.util.Base64.getMimeDecoder().decode(data));
        }
        return "https://oss.example" + path;
    }

    private void rpa(Router r) {
        r.open("/rpaapi/getUserList", c -> {
            JsonObject users = new JsonObject();
            users.add("ordUser", array(c.store.table("rpa_users")));
            return clark(users);
        });
        r.open("/rpaapi/getIntegrationScriptList", c -> {
            String input = c.param("user_input");
            JsonArray names = new JsonArray();
            for (JsonObject s : c.store.table("rpa_scripts")) {
                String name = s.get("name").getAsString();
                if (input == null || name.contains(input)) names.add(name);
            }
            return clark(names, 200, "success", names.size());
        });
        r.open("/rpaapi/getHistoryMeseeage", c -> {
            JsonObject history = new JsonObject();
            JsonArray list = array(c.store.findAll("rpa_messages", m -> same(m, "computer_id", c.param("computer_id"))));
            history.add("list", list);
            history.addProperty("total_count", list.size());
            return clark(history);
        });
        r.open("/rpaapi/getComputerImage", c -> clark(SCREEN_PNG));
        r.open("/rpaapi/getCommands", c -> clark(array(c.store.table("rpa_commands"))));
        // The coordinate does not depend on the request: every id gets the same point (100, 200),
        // whereas the RPA host answers with the point found for that id.
        r.open("/rpaapi/resultCoordinate/{id}", c -> {
            JsonArray xy = new JsonArray();
            xy.add(100);
            xy.add(200);
            return clark(xy);
        });
        // The upload is acknowledged with true but nothing is stored: rpa_scripts does not grow,
        // so getIntegrationScriptList never lists an uploaded set, unlike the RPA host, which
        // keeps it.
        r.open("/rpaapi/uploadScriptSet", c -> clark(true));
        r.open("/rpaapi/senderMaseege", c -> {
            JsonObject user = c.store.find("rpa_users", "ordUserId", c.param("recipient"));
            if (user == null) return clark(null, 500, "电脑不存在");
            JsonObject msg = new JsonObject();
            for (String f : new String[]{"sender", "recipient", "str_data", "script_name", "sending_platform", "receiving_platform"}) {
                if (c.body.has(f)) msg.add(f, c.body.get(f));
            }
            msg.addProperty("msg_type", c.intParam("msg_type", 1));
            msg.add("computer_id", user.get("computer_id"));
            msg.addProperty("create_time", System.currentTimeMillis());
            return clark(c.store.insert("rpa_messages", "id", msg));
        });
        r.open("/rpaapi/clearMassege", c -> {
            String pc = c.param("computer_id");
            c.store.table("rpa_messages").removeIf(m -> same(m, "computer_id", pc));
            return clark(true);
        });
    }

    private void archive(Router r) {
        r.on("lkCorporateArchiveCenter/selectFromEsByPage", c -> {
            List<JsonObject> rows = c.store.table("archive_files");
            String fileType = c.param("fileType");
            if (fileType != null) rows = c.store.findAll("archive_files", f -> hasFileType(f, fileType));
            JsonElement gradeIds = c.body.get("gradeIds");
            if (gradeIds != null && gradeIds.isJsonArray() && gradeIds.getAsJsonArray().size() > 0) {
                List<JsonObject> all = rows;
                rows = c.store.findAll("archive_files", f -> all.contains(f) && inGrades(f, gradeIds.getAsJsonArray()));
            }
            JsonObject page = c.store.page(rows, c, "id", "companyId");
            JsonObject dto = new JsonObject();
            dto.add("pageInfo", page);
            dto.add("total", page.get("total"));
            dto.addProperty("fileType1Total", c.store.findAll("archive_files", f -> hasFileType(f, "1")).size());
            dto.addProperty("fileType2Total", c.store.findAll("archive_files", f -> hasFileType(f, "2")).size());
            return dto;
        });
        r.on("lkCorporateArchiveCenter/edit", c -> {
            JsonObject row = c.store.find("archive_files", "id", c.param("id"));
            if (row == null) throw new StubServer.Fail(500, "资料不存在");
            for (String f : new String[]{"nameZh", "nameEn"}) if (c.body.has(f)) row.add(f, c.body.get(f));
            row.add("grades", pick(c, "archive_categories", "gradeIds"));
            row.add("labels", pick(c, "archive_labels", "labelIds"));
            return true;
        });
        r.on("fileRoleDictionary/page", c -> c.store.page("archive_categories", c, "parentId"));
        r.on("lkCorporateArchiveCenterLabels/page", c -> c.store.page("archive_labels", c));
        r.on("qr/queryQrCodes", c -> c.store.page("archive_qr", c));
        r.on("qr/flushQrCode", c -> {
            if (!c.store.delete("archive_qr", "code", c.param("qrCode"))) throw new StubServer.Fail(500, "二维码已失效");
            return true;
        });
        r.on("qr/addFileUrlByCodeAndId", c -> {
            JsonObject qr = c.store.find("archive_qr", "code", c.param("code"));
            if (qr == null) throw new StubServer.Fail(500, "二维码已失效");
            qr.add("fileId", c.body.get("fileId"));
            return true;
        });
        r.open("/archive/{name}", c -> sample(c.pathParam("name")));
        r.on("aliCloudOss/ossMultipartDownloadFile", c -> sample(c.param("fileName")));
    }

    /** The archive's files as the bucket serves them: the sample PDF or video by the name's extension. */
    private static StubServer.Raw sample(String name) {
        if (name != null && name.endsWith(".mp4")) return new StubServer.Raw(200, "video/mp4", SAMPLE_MP4);
        if (name != null && name.endsWith(".pdf")) return new StubServer.Raw(200, "application/pdf", SAMPLE_PDF);
        return new StubServer.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
    }

    private void cameras(Router r) {
        r.on("hk/queryHkCameraFromEs", c -> {
            logSearch(c, "2");
            JsonObject page = c.store.page(c.store.findAll("hk_cameras",
                    cam -> (c.intParam("hkType", 0) == 0 || same(cam, "hkType", c.param("hkType")))
                            && (c.param("keyWord") == null || cam.get("hkTitle").getAsString().contains(c.param("keyWord")))), c);
            JsonObject answer = new JsonObject();
            answer.add("data", page.get("list"));
            answer.add("total", page.get("total"));
            return answer;
        });
        // The search log: searches with a keyword are logged by type; typing offers the logged keywords holding the text.
        r.on("sysFileSearchLog/querySysFileSearchLogWchat", c -> c.store.page(c.store.findAll("search_log",
                row -> same(row, "queryType", c.param("queryType")) && row.get("keyWord").getAsString().contains(String.valueOf(c.param("keyWord")))), c));
        r.on("sysFileSearchLog/deleteSysFileSearchLogByKeyWord", c -> {
            return c.store.table("search_log").removeIf(row -> same(row, "keyWord", c.param("keyWord")));
        });
        r.on("hk/selectHkImageByPage", c -> c.store.page("hk_images", c, "hkId"));
        r.on("hk/updateHkCamera", c -> {
            JsonObject patch = c.body.deepCopy();
            JsonElement labels = patch.remove("hkLabels");
            if (labels != null && labels.isJsonArray()) {
                List<String> names = new java.util.ArrayList<>();
                for (JsonElement l : labels.getAsJsonArray()) names.add(l.getAsString());
                patch.addProperty("hkLabel", String.join(",", names));
            }
            if (c.store.update("hk_cameras", "id", patch) == null) throw new StubServer.Fail(500, "摄像头不存在");
            return true;
        });
        String stream = "/resource-stream/api/";
        // A query, when sent, must occur in the channel's name or id.
        r.open(stream + "device/query/devices/{deviceId}/channels", c -> c.store.page(
                c.store.findAll("live_channels", ch -> same(ch, "deviceId", c.pathParam("deviceId")) && (c.param("query") == null
                        || ch.get("name").getAsString().contains(c.param("query")) || ch.get("channelId").getAsString().contains(c.param("query")))), c));
        // The channels of the regular cameras asked for (dtoList of deviceId and channelId).
        r.open(stream + "v1/stream/selectChannelStatus", c -> c.store.findAll("live_channels", ch -> {
            for (JsonElement e : c.body.getAsJsonArray("dtoList")) {
                if (same(ch, "deviceId", e.getAsJsonObject().get("deviceId").getAsString())
                        && same(ch, "channelId", e.getAsJsonObject().get("channelId").getAsString())) return true;
            }
            return false;
        }));
        // Streams started and not yet stopped are kept in live_streams (kind live or playback).
        r.open(stream + "play/start/{deviceId}/{channelId}", c -> play(c, "live"));
        r.open(stream + "playback/start/{deviceId}/{channelId}", c -> play(c, "playback"));
        r.open(stream + "play/stop/{deviceId}/{channelId}", c -> stop(c, "live", c.pathParam("deviceId") + "_" + c.pathParam("channelId")));
        r.open(stream + "playback/stop/{deviceId}/{channelId}/{streamId}", c -> stop(c, "playback", c.pathParam("streamId")));
        r.open(stream + "device/query/channel/update", c -> {
            JsonObject channel = c.body.has("channel") ? c.body.getAsJsonObject("channel") : c.body;
            JsonObject ch = channel.has("channelId") ? c.store.find("live_channels", "channelId", channel.get("channelId").getAsString()) : null;
            if (ch == null) throw new StubServer.Fail(500, "通道不存在");
            for (String f : new String[]{"name", "labels"}) if (channel.has(f)) ch.add(f, channel.get(f));
            return true;
        });
    }

    private static JsonObject play(Call c, String kind) {
        JsonObject live = new JsonObject();
        // One mp4 address is put in all three player fields, including ws_flv, whereas a live
        // stream host gives each field its own protocol's address (an FLV stream over http, https
        // or websocket).
        String url = "http://stream.example/" + kind + "/" + c.pathParam("deviceId") + "_" + c.pathParam("channelId") + ".mp4";
        live.addProperty("flv", url);
        live.addProperty("https_flv", url);
        live.addProperty("ws_flv", url);
        String id = c.pathParam("deviceId") + "_" + c.pathParam("channelId") + ("live".equals(kind) ? "" : "_playback");
        live.addProperty("stream", id);
        addOnce(c, "live_streams", "stream", id, "kind", kind);
        return live;
    }

    private static Object stop(Call c, String kind, String id) {
        c.store.table("live_streams").removeIf(s -> same(s, "stream", id) && same(s, "kind", kind));
        return true;
    }

    private static JsonObject emptyErp() {
        JsonObject erp = new JsonObject();
        erp.add("erpData", new JsonArray());
        return erp;
    }

    private static Object deleteIds(Call c, String table) {
        JsonElement ids = c.body.get("ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new StubServer.Fail(500, "请选择要删除的数据");
        for (JsonElement id : ids.getAsJsonArray()) c.store.delete(table, "id", id.getAsString());
        return true;
    }

    private static JsonArray pick(Call c, String table, String idsField) {
        JsonArray out = new JsonArray();
        JsonElement ids = c.body.get(idsField);
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject row = c.store.find(table, "id", id.getAsString());
                if (row != null) out.add(row.deepCopy());
            }
        }
        return out;
    }

    private static boolean hasFileType(JsonObject file, String type) {
        JsonElement files = file.get("files");
        if (files == null || !files.isJsonArray()) return false;
        for (JsonElement f : files.getAsJsonArray()) if (same(f.getAsJsonObject(), "fileType", type)) return true;
        return false;
    }

    private static JsonObject found(JsonObject row) {
        if (row == null) throw new StubServer.Fail(500, "数据不存在");
        return row;
    }

    private static void logSearch(Call c, String queryType) {
        String word = c.param("keyWord");
        if (word == null || word.isEmpty()) return;
        addOnce(c, "search_log", "keyWord", word, "queryType", queryType);
    }

    /** Adds a row of these two fields to the table unless one with the same values is there. */
    private static void addOnce(Call c, String table, String f1, String v1, String f2, String v2) {
        if (c.store.findAll(table, r -> same(r, f1, v1) && same(r, f2, v2)).isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty(f1, v1);
            row.addProperty(f2, v2);
            c.store.table(table).add(row);
        }
    }

    /** Whether the file is filed under one of the category ids. */
    private static boolean inGrades(JsonObject file, JsonArray ids) {
        if (!file.has("grades") || !file.get("grades").isJsonArray()) return false;
        for (JsonElement g : file.getAsJsonArray("grades")) {
            for (JsonElement id : ids) if (!id.isJsonNull() && g.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) return true;
        }
        return false;
    }

    private static boolean same(JsonObject row, String field, String value) {
        JsonElement v = row.get(field);
        return value != null && v != null && !v.isJsonNull() && v.getAsString().equals(value);
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(row.deepCopy());
        return a;
    }

    /** The RPA host's own answer shape (BaseClark): code and msg beside content, not inside data. */
    private static StubServer.Raw clark(Object content) {
        return clark(content, 200, "success");
    }

    private static StubServer.Raw clark(Object content, int code, String msg) {
        return clark(content, code, msg, 0);
    }

    private static StubServer.Raw clark(Object content, int code, String msg, int totalItems) {
        JsonObject answer = new JsonObject();
        answer.addProperty("total_items", totalItems);
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("content", content instanceof JsonElement ? (JsonElement) content : StubServer.GSON.toJsonTree(content));
        return StubServer.Raw.json(answer);
    }

    /** A one-page PDF with the text "LK sample". */
    static final byte[] SAMPLE_PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
            + "4 0 obj<</Length 40>>stream\nBT /F1 18 Tf 20 40 Td (LK sample) Tj ET\nendstream endobj\n"
            + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    /** An MP4 of boxes only (ftyp + empty moov/mdat): a file the app downloads and hands to the player. */
    static final byte[] SAMPLE_MP4 = mp4();

    /** A 1x1 PNG in base64: the RPA computer's screen. */
    static final String SCREEN_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC";

    private static byte[] mp4() {
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        byte[] moov = box("moov", new byte[0]);
        byte[] mdat = box("mdat", new byte[0]);
        byte[] out = new byte[ftyp.length + moov.length + mdat.length];
        System.arraycopy(ftyp, 0, out, 0, ftyp.length);
        System.arraycopy(moov, 0, out, ftyp.length, moov.length);
        System.arraycopy(mdat, 0, out, ftyp.length + moov.length, mdat.length);
        return out;
    }

    private static byte[] box(String type, byte[] payload) {
        int size = 8 + payload.length;
        byte[] b = new byte[size];
        b[0] = (byte) (size >>> 24);
        b[1] = (byte) (size >>> 16);
        b[2] = (byte) (size >>> 8);
        b[3] = (byte) size;
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, b, 4, 4);
        System.arraycopy(payload, 0, b, 8, payload.length);
        return b;
    }
}
