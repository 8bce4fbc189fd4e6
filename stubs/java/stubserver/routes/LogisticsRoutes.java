// Logistics (ssLogisticsManager/*): notices, dormitory applications with their approval and check-out, the
// building / floor / room / bed tree and its occupants, canteen applications with approval, cancelled meal days and
// the meal records with their summary. An approval or cancellation changes the status the lists then show.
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
import stubserver.Store;
import stubserver.StubServer;

public final class LogisticsRoutes implements RouteSet {
    private static final String P = "ssLogisticsManager/";

    @Override
    public void register(Router r) {
        // Notices. A notice's own type is the editor's: 1 宿舍公告, 2 就餐公告. The list's type names the board: 1 公告
        // (the dorm and dining notices the editor writes), 2 the hospital's notices (seeded with "hospital": true).
        r.on(P + "selectAnnouncementByPage", c -> {
            c.requireUser();
            boolean hospital = "2".equals(c.param("type"));
            return c.store.page(newestFirst(c.store.findAll("notices", n -> c.param("type") == null
                    || (n.has("hospital") && n.get("hospital").getAsBoolean()) == hospital)), c);
        });
        r.on(P + "selectAnnouncementDetailById", c -> one(c, "notices", "公告不存在"));
        r.on(P + "addAnnouncement", c -> {
            JsonObject user = c.requireUser();
            requireText(c, "content", "请输入公告内容");
            JsonObject n = c.body.deepCopy();
            n.remove("id");
            n.addProperty("createTm", now());
            n.add("creator", user.get("name"));
            c.store.insert("notices", "id", n);
            return true;
        });
        r.on(P + "updateAnnouncement", c -> {
            c.requireUser();
            requireText(c, "content", "请输入公告内容");
            return update(c, "notices", "公告不存在");
        });
        r.on(P + "deleteAnnouncement", c -> {
            c.requireUser();
            if (!c.store.delete("notices", "id", c.param("id"))) throw new StubServer.Fail(500, "公告不存在");
            return true;
        });

        // Dormitory applications: status 0 waiting, 1 approved, 2 rejected.
        r.on(P + "selectSsLogisticsManagerDormApplyByPage", c -> {
            c.requireUser();
            return c.store.page(newestFirst(c.store.findAll("dormApplies", a -> matches(c, a, "status", "type", "checkOutType", "checkOutStatus"))), c);
        });
        r.on(P + "selectSsLogisticsManagerDormApplyById", c -> one(c, "dormApplies", "申请不存在"));
        r.on(P + "addSsLogisticsManagerDormApply", c -> {
            JsonObject user = c.requireUser();
            requireText(c, "checkInTm", "请选择入住时间");
            JsonObject a = c.body.deepCopy();
            a.remove("id");
            a.addProperty("status", 0);
            a.addProperty("createTm", now());
            a.add("creator", user.get("name"));
            JsonObject staff = c.store.find("staff", "userId", c.param("userId"));
            if (staff != null) a.add("user", staff.deepCopy());
            c.store.insert("dormApplies", "id", a);
            return true;
        });
        r.on(P + "updateSsLogisticsManagerDormApply", c -> {
            c.requireUser();
            return update(c, "dormApplies", "申请不存在");
        });
        r.on(P + "addCheckOutApply", c -> {
            c.requireUser();
            requireText(c, "checkOutTm", "请选择退宿时间");
            JsonObject a = c.store.find("dormApplies", "id", c.param("id"));
            if (a == null) throw new StubServer.Fail(500, "申请不存在");
            for (String f : new String[]{"checkOutTm", "checkOutRemark", "filePath"}) if (c.body.has(f)) a.add(f, c.body.get(f));
            a.addProperty("checkOutType", 4);
            a.addProperty("checkOutStatus", 0);
            return true;
        });
        r.on(P + "addSsLogisticsManagerDormApplyApprover", c -> {
            JsonObject user = c.requireUser();
            JsonObject a = c.store.find("dormApplies", "id", c.param("id"));
            if (a == null) throw new StubServer.Fail(500, "申请不存在");
            int status = c.intParam("status", 0);
            boolean checkOut = a.has("checkOutType") && !a.get("checkOutType").isJsonNull() && a.get("checkOutType").getAsInt() == 4;
            a.addProperty(checkOut ? "checkOutStatus" : "status", status);
            a.add(checkOut ? "checkOutApproveReason" : "approveReason", c.body.get("approveReason"));
            a.add("approver", user.get("name"));
            a.addProperty("approveTm", now());
            if (c.body.has("issueItems")) a.add("issueItems", c.body.get("issueItems"));
            JsonObject bed = c.param("dromBedId") == null ? null : findBed(c.store, c.intParam("dromBedId", -1));
            if (bed != null && status == 1 && !checkOut) {
                bed.addProperty("occupied", 1);
                bed.add("userId", a.get("userId"));
                if (a.has("user")) bed.add("user", a.get("user"));
                bed.add("dormApply", a.deepCopy());
            }
            return true;
        });
        r.on(P + "selectSsLogisticsManagerDormBuilding", c -> {
            c.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject b : c.store.table("dormBuildings")) out.add(b.deepCopy());
            return out;
        });
        r.on(P + "selectDormMemberInfo", c -> {
            c.requireUser();
            JsonObject staff = c.store.find("staff", "userId", c.firstParam("userId", "id"));
            if (staff == null) return null;
            JsonObject info = staff.deepCopy();
            JsonObject bed = bedOf(c.store, staff.get("userId").getAsString());
            if (bed != null) info.add("bed", bed.deepCopy());
            return info;
        });
        // Rooms with their beds; full=1 only full rooms, 0 rooms with a free bed.
        r.on(P + "selecDormRoomByPage", c -> {
            c.requireUser();
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject b : c.store.table("dormBuildings")) {
                for (JsonElement f : b.getAsJsonArray("floorDtoList")) {
                    for (JsonElement rm : f.getAsJsonObject().getAsJsonArray("dormRoomList")) {
                        JsonObject room = rm.getAsJsonObject().deepCopy();
                        int used = 0;
                        for (JsonElement bed : room.getAsJsonArray("dormBedList")) used += bed.getAsJsonObject().get("occupied").getAsInt();
                        room.addProperty("full", used >= room.get("capacity").getAsInt() ? 1 : 0);
                        JsonObject building = b.deepCopy();
                        building.remove("floorDtoList");
                        JsonObject floor = f.getAsJsonObject().deepCopy();
                        floor.remove("dormRoomList");
                        room.add("ssLogisticsManagerDormBuilding", building);
                        room.add("ssLogisticsManagerDormFloor", floor);
                        if (c.param("keyword") == null || (b.get("name").getAsString() + room.get("roomNumber")).contains(c.param("keyword"))) rooms.add(room);
                    }
                }
            }
            return c.store.page(rooms, c, "full");
        });
        // The room's beds as sent: names, capacity and the occupant of each bed.
        r.on(P + "updateDormRoombed", c -> {
            c.requireUser();
            JsonObject room = findRoom(c.store, c.intParam("id", -1));
            if (room == null) throw new StubServer.Fail(500, "房间不存在");
            JsonArray beds = new JsonArray();
            JsonElement list = c.body.get("list");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject bed = e.getAsJsonObject().deepCopy();
                    bed.addProperty("dormRoomId", room.get("id").getAsInt());
                    JsonElement uid = bed.has("userId") ? bed.get("userId") : null;
                    JsonObject staff = uid == null || uid.isJsonNull() ? null : c.store.find("staff", "userId", uid);
                    if (staff != null) bed.add("user", staff.deepCopy());
                    else bed.remove("user");
                    bed.addProperty("occupied", bed.has("user") ? 1 : 0);
                    beds.add(bed);
                }
            }
            long nextId = 1000 + System.nanoTime() % 1000;
            for (JsonElement e : beds) if (!e.getAsJsonObject().has("id") || e.getAsJsonObject().get("id").isJsonNull()) e.getAsJsonObject().addProperty("id", nextId++);
            room.add("dormBedList", beds);
            if (c.body.has("capacity") && !c.body.get("capacity").isJsonNull()) room.add("capacity", c.body.get("capacity"));
            return true;
        });

        // Canteen applications: EatEntity {user, applyData, cancelApplyData, remain}.
        r.on(P + "selectStaffCanteenApplyByPage", c -> {
            c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : newestFirst(c.store.findAll("canteenApplies", a -> a.get("parentId") == null && matches(c, a, "userId", "status")))) {
                rows.add(eatEntity(c.store, a));
            }
            return c.store.page(rows, c);
        });
        r.on(P + "selectStaffCanteenApplyById", c -> {
            c.requireUser();
            JsonObject a = c.store.find("canteenApplies", "id", c.param("id"));
            if (a == null) throw new StubServer.Fail(500, "申请不存在");
            return eatEntity(c.store, a);
        });
        r.on(P + "addSsLogisticsManagerStaffCanteenApply", c -> {
            JsonObject user = c.requireUser();
            JsonElement meals = c.body.get("mealList");
            if (meals == null || !meals.isJsonArray() || meals.getAsJsonArray().size() == 0) throw new StubServer.Fail(500, "请选择就餐日期");
            JsonObject a = c.body.deepCopy();
            a.remove("id");
            a.remove("mealList");
            a.addProperty("status", 0);
            a.addProperty("createTm", now());
            a.add("creator", user.get("name"));
            if (!a.has("userId") || a.get("userId").isJsonNull()) a.add("userId", user.get("userId"));
            JsonObject stored = c.store.insert("canteenApplies", "id", a);
            addMeals(c.store, stored, meals.getAsJsonArray());
            return true;
        });
        r.on(P + "updateSsLogisticsManagerStaffCanteenApply", c -> {
            c.requireUser();
            JsonObject patch = c.body.deepCopy();
            JsonElement meals = patch.remove("mealList");
            JsonObject a = c.store.update("canteenApplies", "id", patch);
            if (a == null) throw new StubServer.Fail(500, "申请不存在");
            if (meals != null && meals.isJsonArray()) {
                c.store.table("canteenMeals").removeIf(m -> m.get("applyId").getAsInt() == a.get("id").getAsInt());
                addMeals(c.store, a, meals.getAsJsonArray());
            }
            return true;
        });
        r.on(P + "addSsLogisticsManagerStaffCanteenApplyApprove", c -> {
            JsonObject user = c.requireUser();
            JsonObject a = c.store.find("canteenApplies", "id", c.param("id"));
            if (a == null) throw new StubServer.Fail(500, "申请不存在");
            int status = c.intParam("status", 0);
            a.addProperty("status", status);
            a.add("approveReason", c.body.get("approveReason"));
            a.add("approver", user.get("name"));
            a.addProperty("approveTm", now());
            for (JsonObject m : c.store.findAll("canteenMeals", m -> m.get("applyId").getAsInt() == a.get("id").getAsInt())) m.addProperty("status", status);
            return true;
        });
        // The meal days of an application, grouped by date (MealListEntity).
        r.on(P + "selectStaffCanteenApplyDatesByPage", c -> {
            c.requireUser();
            List<JsonObject> days = new ArrayList<>();
            for (JsonObject m : c.store.findAll("canteenMeals", m -> m.get("applyId").getAsString().equals(c.param("id")))) {
                JsonObject dto = new JsonObject();
                dto.add("id", m.get("id"));
                dto.add("applyId", m.get("applyId"));
                dto.add("mealDate", m.get("mealDate"));
                dto.add("mealType", m.get("mealType"));
                dto.add("applyStatus", m.get("status"));
                if (m.has("cancelId")) dto.add("cancelId", m.get("cancelId"));
                if (m.has("cancelStatus")) dto.add("cancelStatus", m.get("cancelStatus"));
                mealsOfDay(days, m.get("mealDate"), "mealDtos").add(dto);
            }
            return c.store.page(days, c);
        });
        // Cancelling meal days: a cancellation record (parentId = the application) and the days marked cancelled.
        r.on(P + "addcancelStaffCanteenApply", c -> {
            JsonObject user = c.requireUser();
            JsonElement meals = c.body.get("mealList");
            if (meals == null || !meals.isJsonArray() || meals.getAsJsonArray().size() == 0) throw new StubServer.Fail(500, "请选择取消的日期");
            JsonObject parent = c.store.find("canteenApplies", "id", c.param("id"));
            if (parent == null) throw new StubServer.Fail(500, "申请不存在");
            JsonObject cancel = new JsonObject();
            cancel.add("parentId", parent.get("id"));
            cancel.add("userId", parent.get("userId"));
            cancel.add("applyReason", c.body.get("applyReason"));
            cancel.addProperty("mealNumber", meals.getAsJsonArray().size());
            cancel.addProperty("type", 2);
            cancel.addProperty("status", 1);
            cancel.addProperty("createTm", now());
            cancel.add("creator", user.get("name"));
            JsonObject stored = c.store.insert("canteenApplies", "id", cancel);
            for (JsonElement e : meals.getAsJsonArray()) {
                JsonObject m = c.store.find("canteenMeals", "id", e.getAsJsonObject().get("id"));
                if (m == null) continue;
                m.add("cancelId", stored.get("id"));
                m.addProperty("cancelStatus", 1);
            }
            return true;
        });
        // Meal records with the day's summary (EatInfoEntity).
        r.on(P + "selectStaffCanteenMealByPage", c -> {
            c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            int outside = 0, cancelled = 0, actual = 0;
            for (JsonObject m : c.store.findAll("canteenMeals", m -> matches(c, m, "mealType", "status"))) {
                String date = m.get("mealDate").getAsString();
                if (c.param("startTm") != null && date.compareTo(c.param("startTm")) < 0) continue;
                if (c.param("endTm") != null && date.compareTo(c.param("endTm")) > 0) continue;
                JsonObject a = c.store.find("canteenApplies", "id", m.get("applyId"));
                boolean cancel = m.has("cancelStatus") && m.get("cancelStatus").getAsInt() == 1;
                // the filter's 申请类型: 1 订餐 keeps the meals still ordered, 2 取消用餐 the cancelled ones
                if (a == null || (c.param("type") != null && !c.param("type").equals(cancel ? "2" : "1"))) continue;
                // a rejected application (status 2) has no meals to serve
                if (a.has("status") && a.get("status").getAsInt() == 2) continue;
                JsonObject row = m.deepCopy();
                row.add("apply", a.deepCopy());
                JsonObject staff = c.store.find("staff", "userId", a.get("userId"));
                if (staff != null) row.add("user", staff.deepCopy());
                rows.add(row);
                int diners = a.has("mealNumber") && !a.get("mealNumber").isJsonNull() ? a.get("mealNumber").getAsInt() : 1;
                // an outside application (type 2) counts in 外来 alone, and not at all once cancelled
                if (a.get("type").getAsInt() == 2) outside += cancel ? 0 : diners;
                else if (cancel) cancelled += diners;
                else actual += diners;
            }
            JsonObject info = new JsonObject();
            info.add("list", c.store.page(rows, c));
            info.addProperty("defaultStaffDiners", actual + cancelled);
            info.addProperty("outSideDiners", outside);
            info.addProperty("staffCancelDiners", cancelled);
            info.addProperty("actulStaffDiners", actual);
            return info;
        });
    }

    /** The meal list under [field] of the [days] entry for [date], added when that day has none yet. */
    private static JsonArray mealsOfDay(List<JsonObject> days, JsonElement date, String field) {
        for (JsonObject d : days) if (d.get("mealDate").equals(date)) return d.getAsJsonArray(field);
        JsonObject day = new JsonObject();
        day.add("mealDate", date);
        day.add(field, new JsonArray());
        days.add(day);
        return day.getAsJsonArray(field);
    }

    private static JsonObject eatEntity(Store store, JsonObject a) {
        JsonObject e = new JsonObject();
        JsonObject apply = a.deepCopy();
        JsonArray meals = new JsonArray();
        List<JsonObject> days = new ArrayList<>(); // localDayMealList: one {mealDate, datas} per day, as the screens read it
        int remain = 0;
        for (JsonObject m : store.findAll("canteenMeals", m -> m.get("applyId").getAsInt() == a.get("id").getAsInt())) {
            meals.add(m.deepCopy());
            if (!m.has("cancelStatus")) remain++;
            mealsOfDay(days, m.get("mealDate"), "datas").add(m.deepCopy());
        }
        apply.add("mealList", meals);
        JsonArray dayList = new JsonArray();
        days.forEach(dayList::add);
        apply.add("localDayMealList", dayList);
        e.add("applyData", apply);
        JsonArray cancels = new JsonArray();
        for (JsonObject cnl : store.findAll("canteenApplies", x -> x.has("parentId") && x.get("parentId").getAsInt() == a.get("id").getAsInt())) cancels.add(cnl.deepCopy());
        e.add("cancelApplyData", cancels);
        e.addProperty("remain", remain > 0 ? 1 : 0);
        JsonObject staff = store.find("staff", "userId", a.get("userId"));
        if (staff != null) e.add("user", staff.deepCopy());
        return e;
    }

    private static void addMeals(Store store, JsonObject apply, JsonArray meals) {
        for (JsonElement e : meals) {
            JsonObject m = new JsonObject();
            m.add("applyId", apply.get("id"));
            m.add("mealDate", e.getAsJsonObject().get("mealDate"));
            m.add("mealType", e.getAsJsonObject().get("mealType"));
            m.add("status", apply.get("status"));
            m.addProperty("createTm", now());
            store.insert("canteenMeals", "id", m);
        }
    }

    private static Object one(Call c, String table, String missing) {
        c.requireUser();
        JsonObject row = c.store.find(table, "id", c.param("id"));
        if (row == null) throw new StubServer.Fail(500, missing);
        return row.deepCopy();
    }

    private static Object update(Call c, String table, String missing) {
        JsonObject patch = c.body.deepCopy();
        patch.addProperty("modifyTm", now());
        if (c.store.update(table, "id", patch) == null) throw new StubServer.Fail(500, missing);
        return true;
    }

    private static boolean matches(Call c, JsonObject row, String... fields) {
        for (String f : fields) {
            String want = c.param(f);
            if (want == null || want.isEmpty()) continue;
            JsonElement v = row.get(f);
            if (v == null || v.isJsonNull() || !v.getAsString().equals(want)) return false;
        }
        return true;
    }

    private static void requireText(Call c, String field, String msg) {
        String v = c.param(field);
        if (v == null || v.trim().isEmpty()) throw new StubServer.Fail(500, msg);
    }

    private static JsonObject findRoom(Store store, int id) {
        for (JsonObject b : store.table("dormBuildings"))
            for (JsonElement f : b.getAsJsonArray("floorDtoList"))
                for (JsonElement rm : f.getAsJsonObject().getAsJsonArray("dormRoomList"))
                    if (rm.getAsJsonObject().get("id").getAsInt() == id) return rm.getAsJsonObject();
        return null;
    }

    private static JsonObject findBed(Store store, int id) {
        for (JsonObject b : store.table("dormBuildings"))
            for (JsonElement f : b.getAsJsonArray("floorDtoList"))
                for (JsonElement rm : f.getAsJsonObject().getAsJsonArray("dormRoomList"))
                    for (JsonElement bed : rm.getAsJsonObject().getAsJsonArray("dormBedList"))
                        if (bed.getAsJsonObject().get("id").getAsInt() == id) return bed.getAsJsonObject();
        return null;
    }

    /** The bed the user sleeps in, if any. */
    private static JsonObject bedOf(Store store, String userId) {
        for (JsonObject b : store.table("dormBuildings"))
            for (JsonElement f : b.getAsJsonArray("floorDtoList"))
                for (JsonElement rm : f.getAsJsonObject().getAsJsonArray("dormRoomList"))
                    for (JsonElement bed : rm.getAsJsonObject().getAsJsonArray("dormBedList")) {
                        JsonElement uid = bed.getAsJsonObject().get("userId");
                        if (uid != null && !uid.isJsonNull() && uid.getAsString().equals(userId)) return bed.getAsJsonObject();
                    }
        return null;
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
