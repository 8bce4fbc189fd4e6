// Production shipment approval: the approval list with its filters and status tabs, one order's machines (one
// ShipmentDetailDTO per production record), and the approval processes, which move node by node as the app approves
// or rejects: starting a production (type 1), shipment (type 2) or special-supply (type 9) approval sets the record's
// status to 1 and opens its process; "2" passes the approver's part of the current node (a node of type 2 needs all
// its approvers, or stepNextNode once one has passed), "2" on the last node approves the record (status 2), "3" on
// any node rejects it (status 3). Re-approval starts over; a split makes one production record per quantity;
// backUpApproveData keeps a version of the record as it stands. Also the machine/stock look-ups of the screens.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

/**
 * Each route reads and changes rows in the Store tables: approvals (one per order, with its
 * itemsList), approveDetails (a pord and an optional shipment per production record),
 * approveProcesses, approveRecords, approveSpecial and approveHistory. A process keeps its nodes
 * and a current index. approveProShipNode marks the caller's approver entry, logs it in
 * approveRecords, then either rejects or calls advance, which moves current on or, past the last
 * node, writes status 2 through setStatus. Node ids are processId*100 plus position, so process
 * 3's second node is 302.
 */
public final class ApproveRoutes implements RouteSet {
    private static final String[] NODES = {"生产经理审批", "总经理审批"};
    /**
     * The special-supply change form's nodes, in the order it is reviewed: the market department states the change,
     * engineering (drawings, with the days their output needs) and materials review it, each signed by all their
     * approvers, then production gives the delivery days it needs, finance the added cost, and the general manager
     * signs. Each is {name, roleType (the layout SpecialApproveAdapter draws), node type (1 one approver enough, 2 all)}.
     */
    private static final Object[][] SPECIAL_NODES = {
            {"市场部评审", 3, 1}, {"技术部评审", 9, 2}, {"物料评审", 11, 2},
            {"生产交期评审", 12, 1}, {"财务评审", 13, 1}, {"总经理审批", 8, 1}};

    @Override
    public void register(Router r) {
        r.on("erpApprove/selectProdShipmentApproveByPage", c -> {
            // The statuses sent are those of the category picked (prod, ship or update): an order matches when one of
            // its machines has one of them in that category's status (none yet counts as 0, 新建).
            JsonArray wanted = c.body.has("approveStatus") && c.body.get("approveStatus").isJsonArray()
                    && c.body.getAsJsonArray("approveStatus").size() > 0 ? c.body.getAsJsonArray("approveStatus") : null;
            String category = c.param("localApproveCategory");
            String field = "ship".equals(category) ? "shipStatus" : "update".equals(category) ? "specialMachineStatus" : "prodStatus";
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject a : c.store.table("approvals")) {
                JsonObject row = live(c, a);
                if ((wanted == null || hasStatus(row, field, wanted)) && filtered(c, row)) rows.add(row);
            }
            return c.store.page(rows, c);
        });
        r.on("erpApprove/approveSelect", c -> {
            Map<String, JsonArray> tabs = new LinkedHashMap<>();
            for (JsonObject s : c.store.table("approveStatus")) {
                tabs.computeIfAbsent(s.get("group").getAsString(), k -> new JsonArray()).add(s.deepCopy());
            }
            JsonObject out = new JsonObject();
            tabs.forEach(out::add);
            return out;
        });
        r.on("approve/selectApprovalNodeNames", c -> {
            // typeList [9] asks for the special-supply nodes, else those of production and shipment.
            JsonArray types = c.body.has("typeList") && c.body.get("typeList").isJsonArray() ? c.body.getAsJsonArray("typeList") : new JsonArray();
            boolean special = false;
            for (JsonElement t : types) special |= t.getAsInt() == 9;
            JsonArray names = new JsonArray();
            if (special) for (Object[] n : SPECIAL_NODES) names.add((String) n[0]);
            else for (String n : NODES) names.add(n);
            return names;
        });
        r.on("erpApprove/selectCurrentUserProductionApprova", c -> {
            int me = c.requireUser().get("userId").getAsInt();
            JsonArray prod = new JsonArray(), special = new JsonArray();
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("status").getAsInt() == 1)) {
                JsonObject node = current(p);
                if (node == null || pendingApprover(node, me) == null) continue;
                JsonObject pord = pord(c, p.get("prodId").getAsInt());
                JsonObject detail = detailOf(c, p.get("prodId").getAsInt());
                JsonObject approval = c.store.find("approvals", "orderId", detail.get("orderId").getAsInt());
                JsonObject row = new JsonObject();
                int type = p.get("type").getAsInt();
                row.addProperty("approveName", type == 1 ? "生产审批" : type == 2 ? "出机审批" : "特供机审批");
                row.add("approveId", approval.get("id"));
                row.add("salesCompanyId", approval.get("salesCompanyId"));
                row.addProperty("orderId", detail.get("orderId").getAsInt());
                row.addProperty("orderNo", detail.get("orderNo").getAsString());
                row.addProperty("itemName", detail.get("itemName").getAsString());
                row.add("itemId", pord.get("itemId"));
                row.add("qty", pord.get("qty"));
                row.add("prodId", pord.get("id"));
                row.add("productDate", pord.get("productDate"));
                row.add("estimatedDate", pord.get("estimatedDate"));
                // The node's sign mode: 1 或签 (one approver enough), 2 并签 (all sign).
                row.add("type", node.get("type"));
                row.addProperty("nodeName", node.get("nodeName").getAsString());
                row.addProperty("userId", me);
                if (type == 9) {
                    row.add("specialMachineId", c.store.find("approveSpecial", "prodId", p.get("prodId").getAsInt()).get("id"));
                    special.add(row);
                } else {
                    prod.add(row);
                }
            }
            JsonObject out = new JsonObject();
            if (prod.size() > 0) out.add("生产出机审批", prod);
            if (special.size() > 0) out.add("特供机审批", special);
            return out;
        });
        r.on("erpApprove/selectProdShipOrderInfo", c -> {
            JsonObject a = c.store.find("approvals", "orderId", c.intParam("orderId", -1));
            if (a == null) throw new StubServer.Fail(500, "订单不存在");
            JsonObject info = new JsonObject();
            info.addProperty("customerName", a.getAsJsonObject("erpCustomers").get("name").getAsString());
            info.add("customerAddress", a.getAsJsonObject("erpCustomers").get("address"));
            JsonObject sales = c.store.find("salesPeople", "id", a.get("salesId"));
            if (sales != null) info.add("salesPhone", sales.get("phone"));
            info.add("salesCompanyId", a.get("salesCompanyId"));
            info.add("salesCompanyName", a.get("salesCompanyName"));
            info.add("salesName", a.get("creator"));
            info.add("estimatedShipmentDate", a.get("estimatedShipmentDate"));
            info.add("productCompanies", a.get("erpProductCompaniesList"));
            return info;
        });
        r.on("erpApprove/selectErpProdShipmenDetail", c -> {
            // The approval's id names its order.
            JsonObject approval = c.store.find("approvals", "id", c.intParam("id", -1));
            int orderId = approval != null ? approval.get("orderId").getAsInt() : c.intParam("orderId", -1);
            JsonArray out = new JsonArray();
            for (JsonObject d : c.store.findAll("approveDetails", d -> d.get("orderId").getAsInt() == orderId)) out.add(d.deepCopy());
            return out;
        });
        r.on("erpApprove/updateErpProdShipment", c -> {
            JsonObject pord = c.body.getAsJsonObject("pord");
            JsonObject detail = detailOf(c, pord.get("id").getAsInt());
            for (Map.Entry<String, JsonElement> e : pord.entrySet()) {
                if (!e.getValue().isJsonNull()) detail.getAsJsonObject("pord").add(e.getKey(), e.getValue().deepCopy());
            }
            if (c.body.has("shipment") && c.body.get("shipment").isJsonObject()) detail.add("shipment", c.body.get("shipment").deepCopy());
            return true;
        });
        r.on("erpApprove/addShipmentApprove", c -> {
            JsonObject detail = detailOf(c, c.intParam("id", c.intParam("prodId", -1)));
            JsonObject shipment = new JsonObject();
            shipment.addProperty("id", detail.getAsJsonObject("pord").get("id").getAsInt() + 1000);
            shipment.add("parentId", detail.getAsJsonObject("pord").get("id"));
            shipment.addProperty("status", 0);
            detail.add("shipment", shipment);
            return true;
        });
        r.on("erpApprove/addProdShipmentApproveProcess", c -> {
            int type = c.intParam("type", 1);
            int id = c.intParam("id", -1);
            JsonObject detail = type != 2 ? detailOf(c, id) : c.store.findAll("approveDetails", d -> d.get("shipment").isJsonObject()
                    && d.getAsJsonObject("shipment").get("id").getAsInt() == id).stream().findFirst().orElse(null);
            if (detail == null) throw new StubServer.Fail(500, "记录不存在");
            int prodId = detail.getAsJsonObject("pord").get("id").getAsInt();
            JsonObject p = new JsonObject();
            p.addProperty("prodId", prodId);
            p.addProperty("type", type);
            p.addProperty("status", 1);
            p.addProperty("requirementId", "R" + prodId + "-" + type + "-" + System.nanoTime());
            p.addProperty("current", 0);
            JsonObject me = c.requireUser();
            JsonArray nodes = new JsonArray();
            int count = type == 9 ? SPECIAL_NODES.length : NODES.length;
            for (int i = 0; i < count; i++) {
                JsonObject n = new JsonObject();
                n.addProperty("nodeId", i + 1);
                n.addProperty("nodeName", type == 9 ? (String) SPECIAL_NODES[i][0] : NODES[i]);
                n.addProperty("roleType", type == 9 ? (Integer) SPECIAL_NODES[i][1] : 1);
                n.addProperty("type", type == 9 ? (Integer) SPECIAL_NODES[i][2] : 1);
                // The one who starts it approves each node; a node all must sign is also signed by a colleague.
                JsonArray approvers = new JsonArray();
                approvers.add(approver(me));
                if (n.get("type").getAsInt() == 2) {
                    for (JsonObject u : c.store.table("users")) {
                        if (u.get("userId").getAsInt() != me.get("userId").getAsInt()) {
                            approvers.add(approver(u));
                            break;
                        }
                    }
                }
                n.add("approvers", approvers);
                nodes.add(n);
            }
            p.add("nodes", nodes);
            c.store.table("approveProcesses").removeIf(o -> o.get("prodId").getAsInt() == prodId && o.get("type").getAsInt() == type);
            JsonObject stored = c.store.insert("approveProcesses", "processId", p);
            // Each node's id is unique among all processes: stepNextNode names a node by it.
            for (int i = 0; i < count; i++) {
                stored.getAsJsonArray("nodes").get(i).getAsJsonObject().addProperty("id", stored.get("processId").getAsInt() * 100 + i + 1);
            }
            setStatus(c, detail, type, 1);
            return true;
        });
        r.on("erpApprove/approveProShipNode", c -> {
            String requirementId = c.param("requirementId");
            String status = c.param("status");
            if (status == null) throw new StubServer.Fail(500, "请选择审批结果");
            JsonObject p = c.store.find("approveProcesses", "requirementId", requirementId);
            if (p == null || p.get("status").getAsInt() != 1) throw new StubServer.Fail(500, "审批流程不存在或已结束");
            JsonObject node = current(p);
            JsonObject approver = pendingApprover(node, c.requireUser().get("userId").getAsInt());
            if (approver == null) throw new StubServer.Fail(500, "您不是当前节点的审批人或已审批");
            approver.addProperty("status", Integer.parseInt(status));
            approver.addProperty("comments", c.param("comments"));
            approver.addProperty("approveTime", "2026-12-16 10:00:00");
            JsonObject record = new JsonObject();
            record.add("prodId", p.get("prodId"));
            record.add("type", p.get("type"));
            record.add("nodeName", node.get("nodeName"));
            record.add("approverName", approver.get("username"));
            record.addProperty("status", Integer.parseInt(status));
            record.addProperty("comments", c.param("comments"));
            record.addProperty("approveTime", "2026-12-16 10:00:00");
            c.store.insert("approveRecords", "id", record);
            JsonObject detail = detailOf(c, p.get("prodId").getAsInt());
            int type = p.get("type").getAsInt();
            if ("3".equals(status)) {
                node.addProperty("status", 3);
                p.addProperty("status", 3);
                setStatus(c, detail, type, 3);
            } else if (node.get("type").getAsInt() != 2 || signed(node) == node.getAsJsonArray("approvers").size()) {
                advance(c, p);
            }
            return true;
        });
        r.on("erpApprove/selectProdShipmentApproveProcessById", c -> {
            int id = c.intParam("id", -1);
            JsonObject out = new JsonObject();
            // With a type the special-supply form asks, naming itself by its own id.
            JsonObject special = c.param("type") == null ? null : c.store.find("approveSpecial", "id", id);
            int prodId = special != null ? special.get("prodId").getAsInt() : id;
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("prodId").getAsInt() == prodId)) {
                out.add(p.get("type").getAsInt() == 1 ? "proProcess" : p.get("type").getAsInt() == 2 ? "shipProcess" : "specialMachineProcess", process(p));
            }
            return out;
        });
        r.on("erpApprove/selectApproveRecords", c -> {
            int id = c.intParam("id", c.intParam("prodId", -1));
            JsonObject out = new JsonObject();
            out.add("prodApproveRecordList", records(c, id, 1));
            out.add("shipApproveRecordList", records(c, id, 2));
            return out;
        });
        r.on("erpApprove/onceAgainApproveProd", c -> {
            JsonObject detail = detailOf(c, c.intParam("id", c.intParam("prodId", -1)));
            int prodId = detail.getAsJsonObject("pord").get("id").getAsInt();
            c.store.table("approveProcesses").removeIf(o -> o.get("prodId").getAsInt() == prodId);
            detail.getAsJsonObject("pord").addProperty("status", 0);
            detail.add("shipment", null);
            return true;
        });
        r.on("erpApprove/backUpApproveData", c -> {
            // A version of the production record as it stands now, before the screen saves its edits.
            JsonObject detail = detailOf(c, c.intParam("id", -1));
            JsonObject pord = detail.getAsJsonObject("pord");
            JsonObject version = new JsonObject();
            for (String f : new String[]{"qty", "itemId", "status", "productDate", "estimatedDate", "serialNo", "remark",
                    "shippingCost", "productCompanyId"}) {
                if (pord.has(f)) version.add(f, pord.get(f).deepCopy());
            }
            version.add("parentId", pord.get("id"));
            version.addProperty("creator", c.requireUser().get("name").getAsString());
            version.addProperty("createTm", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            version.add("snapshot", detail.deepCopy());
            JsonObject stored = c.store.insert("approveHistory", "id", version);
            stored.add("historyId", stored.get("id"));
            return true;
        });
        r.on("erpApprove/splitApprovedProd", c -> {
            JsonObject detail = detailOf(c, c.intParam("prodId", -1));
            JsonArray qtys = c.body.getAsJsonArray("qtyLists");
            int sum = 0;
            for (JsonElement q : qtys) sum += q.getAsInt();
            if (qtys.size() < 2 || sum != detail.getAsJsonObject("pord").get("qty").getAsInt()) throw new StubServer.Fail(500, "拆分数量不符");
            detail.getAsJsonObject("pord").addProperty("qty", qtys.get(0).getAsInt());
            for (int i = 1; i < qtys.size(); i++) {
                JsonObject copy = detail.deepCopy();
                copy.getAsJsonObject("pord").addProperty("id", maxProdId(c) + 1);
                copy.getAsJsonObject("pord").addProperty("qty", qtys.get(i).getAsInt());
                c.store.table("approveDetails").add(copy);
            }
            return true;
        });
        r.on("erpApprove/selectHistoryApproveByPage", c -> {
            JsonObject page = c.store.page(c.store.findAll("approveHistory",
                    h -> h.get("parentId").getAsInt() == c.intParam("id", c.intParam("prodId", -1))), c);
            for (JsonElement h : page.getAsJsonArray("list")) h.getAsJsonObject().remove("snapshot");
            return page;
        });
        r.on("erpApprove/selectHistoryApproveDetail", c -> {
            // The record as it stood when the version was made.
            JsonObject h = c.store.find("approveHistory", "id", c.intParam("id", -1));
            if (h == null || !h.has("snapshot")) throw new StubServer.Fail(500, "历史版本不存在");
            return h.get("snapshot");
        });
        r.on("erpApprove/selectApproveUpdateDetail", c -> {
            JsonObject s = c.store.find("approveSpecial", "prodId", c.intParam("prodId", c.intParam("id", -1)));
            if (s == null) throw new StubServer.Fail(500, "特供单不存在");
            return s;
        });
        r.on("erpApprove/editApproveUpdateInfo", c -> {
            c.store.update("approveSpecial", "id", c.body);
            return true;
        });
        r.on("erpApprove/stepNextNode", c -> {
            // The node's plus: once one of its approvers has passed, the process moves on to the next node.
            int id = c.intParam("id", -1);
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("status").getAsInt() == 1)) {
                JsonObject node = current(p);
                if (node == null || !node.has("id") || node.get("id").getAsInt() != id) continue;
                if (signed(node) == 0) throw new StubServer.Fail(500, "当前节点尚无人审批");
                advance(c, p);
                return true;
            }
            throw new StubServer.Fail(500, "该节点不是当前审批节点");
        });
        r.on("erpDic/selectSearchItemByPage", c -> c.store.page("machineKeywords", c));
        r.on("erpDic/selectErpSalesByPage", c -> c.store.page("salesPeople", c));
        r.on("rankMachineInformation/selectRankStockPage", c -> c.store.page("rankStock", c, "itemId"));
        r.on("rankMachineInformation/selectRankStockByItemId", c -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("stockNum", c.store.findAll("rankStock", s -> s.get("itemId").getAsString().equals(c.param("itemId"))).size());
            return counts;
        });
        r.on("rankMachineInformation/checkSerialNos", c -> {
            String nos = c.param("checkSerialNos");
            JsonObject out = new JsonObject();
            JsonArray found = new JsonArray();
            StringBuilder missing = new StringBuilder();
            for (String no : nos == null ? new String[0] : nos.split(",")) {
                JsonObject s = c.store.find("rankStock", "coding", no.trim());
                if (s != null) found.add(s.deepCopy());
                else missing.append(missing.length() > 0 ? "," : "").append(no.trim());
            }
            out.addProperty("serialNos", missing.toString());
            out.add("stockList", found);
            return out;
        });
    }

    private static JsonObject detailOf(Call c, int prodId) {
        for (JsonObject d : c.store.table("approveDetails")) {
            if (d.getAsJsonObject("pord").get("id").getAsInt() == prodId) return d;
        }
        throw new StubServer.Fail(500, "生产记录不存在");
    }

    private static JsonObject pord(Call c, int prodId) {
        return detailOf(c, prodId).getAsJsonObject("pord");
    }

    private static int maxProdId(Call c) {
        int max = 0;
        for (JsonObject d : c.store.table("approveDetails")) max = Math.max(max, d.getAsJsonObject("pord").get("id").getAsInt());
        return max;
    }

    /** Type 1 is the production approval (pord), 2 the shipment's, 9 the special-supply change form's. */
    private static void setStatus(Call c, JsonObject detail, int type, int status) {
        JsonObject target = type == 9 ? c.store.find("approveSpecial", "prodId", detail.getAsJsonObject("pord").get("id").getAsInt())
                : type == 2 && detail.get("shipment").isJsonObject() ? detail.getAsJsonObject("shipment") : detail.getAsJsonObject("pord");
        target.addProperty("status", status);
    }

    private static boolean hasStatus(JsonObject approval, String field, JsonArray wanted) {
        for (JsonElement item : approval.getAsJsonArray("itemsList")) {
            JsonElement v = item.getAsJsonObject().get(field);
            String status = v == null || v.isJsonNull() ? "0" : v.getAsString();
            for (JsonElement w : wanted) if (w.getAsString().equals(status)) return true;
        }
        return false;
    }

    private static JsonObject approver(JsonObject user) {
        JsonObject a = new JsonObject();
        a.add("userId", user.get("userId"));
        a.add("username", user.get("name"));
        return a;
    }

    /** The node's approver with this user id who hasn't answered yet, or null. */
    private static JsonObject pendingApprover(JsonObject node, int userId) {
        for (JsonElement e : node.getAsJsonArray("approvers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userId").getAsInt() == userId && (!a.has("status") || a.get("status").isJsonNull())) return a;
        }
        return null;
    }

    /** How many of the node's approvers have passed it. */
    private static int signed(JsonObject node) {
        int n = 0;
        for (JsonElement e : node.getAsJsonArray("approvers")) {
            JsonElement s = e.getAsJsonObject().get("status");
            if (s != null && !s.isJsonNull() && s.getAsInt() == 2) n++;
        }
        return n;
    }

    /** The current node is passed: on to the next one, or the record is approved after the last. */
    private static void advance(Call c, JsonObject p) {
        current(p).addProperty("status", 2);
        if (p.get("current").getAsInt() + 1 >= p.getAsJsonArray("nodes").size()) {
            p.addProperty("status", 2);
            setStatus(c, detailOf(c, p.get("prodId").getAsInt()), p.get("type").getAsInt(), 2);
        } else {
            p.addProperty("current", p.get("current").getAsInt() + 1);
        }
    }

    /**
     * A copy of the approval whose machines carry their live approval state: each category's status, and the node
     * its running process waits on (none when no process runs).
     */
    private static JsonObject live(Call c, JsonObject approval) {
        JsonObject row = approval.deepCopy();
        for (JsonElement e : row.getAsJsonArray("itemsList")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("prodId")) continue;
            int prodId = item.get("prodId").getAsInt();
            JsonObject detail = c.store.table("approveDetails").stream()
                    .filter(d -> d.getAsJsonObject("pord").get("id").getAsInt() == prodId).findFirst().orElse(null);
            if (detail == null) continue;
            item.add("prodStatus", detail.getAsJsonObject("pord").get("status"));
            if (detail.get("shipment").isJsonObject()) {
                item.add("shipStatus", detail.getAsJsonObject("shipment").get("status"));
                item.add("shipId", detail.getAsJsonObject("shipment").get("id"));
            }
            JsonObject special = c.store.find("approveSpecial", "prodId", prodId);
            if (special != null) {
                item.add("specialMachineStatus", special.get("status"));
                item.add("specialMachineId", special.get("id"));
            }
            item.remove("proNodeName");
            item.remove("shipNodename");
            item.remove("specialMachineNodename");
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("prodId").getAsInt() == prodId && p.get("status").getAsInt() == 1)) {
                int type = p.get("type").getAsInt();
                item.add(type == 1 ? "proNodeName" : type == 2 ? "shipNodename" : "specialMachineNodename", current(p).get("nodeName"));
            }
        }
        return row;
    }

    /**
     * The filter form's choices: the node a machine waits on (当前审批节点, 特供审批节点), the order date and creation
     * date ranges, the machine model, the salespeople, and the sales and production companies.
     */
    private static boolean filtered(Call c, JsonObject row) {
        String node = c.param("nodeName"), specialNode = c.param("sprecialMachineNodeName");
        if (notEmpty(node) && !anyItem(row, i -> node.equals(text(i, "proNodeName")) || node.equals(text(i, "shipNodename")))) return false;
        if (notEmpty(specialNode) && !anyItem(row, i -> specialNode.equals(text(i, "specialMachineNodename")))) return false;
        if (!within(text(row, "orderDate"), c.param("orderStartTm"), c.param("orderEndTm"))) return false;
        if (!within(text(row, "createTm"), c.param("createStartTm"), c.param("createEndTm"))) return false;
        String itemId = c.param("itemId");
        if (notEmpty(itemId) && !anyItem(row, i -> itemId.equals(text(i, "itemId")))) return false;
        if (!in(c.body.get("salesIds"), row.get("salesId"))) return false;
        if (!in(c.body.get("erpSalesCompaniesIds"), row.get("salesCompanyId"))) return false;
        String factory = c.param("productCompaniesId");
        return !notEmpty(factory) || anyItem(row, i -> factory.equals(text(i, "productCompanyId")));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        if (v == null || v.isJsonNull()) return null;
        return v.getAsJsonPrimitive().isNumber() ? String.valueOf(v.getAsLong()) : v.getAsString();
    }

    private static boolean anyItem(JsonObject row, java.util.function.Predicate<JsonObject> test) {
        for (JsonElement e : row.getAsJsonArray("itemsList")) if (test.test(e.getAsJsonObject())) return true;
        return false;
    }

    /** A date (or date and time) within the days from..to, either end open when not sent. */
    private static boolean within(String value, String from, String to) {
        if (!notEmpty(from) && !notEmpty(to)) return true;
        if (value == null) return false;
        String day = value.length() >= 10 ? value.substring(0, 10) : value;
        if (notEmpty(from) && day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0) return false;
        return !notEmpty(to) || day.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0;
    }

    /** True when no ids are sent, else when the value is one of them. */
    private static boolean in(JsonElement ids, JsonElement value) {
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) return true;
        if (value == null || value.isJsonNull()) return false;
        for (JsonElement id : ids.getAsJsonArray()) if (id.getAsString().equals(value.getAsString())) return true;
        return false;
    }

    private static JsonObject current(JsonObject p) {
        int i = p.get("current").getAsInt();
        JsonArray nodes = p.getAsJsonArray("nodes");
        return i < nodes.size() ? nodes.get(i).getAsJsonObject() : null;
    }

    /** A process in the app's shape: the node list with approvers, and the requirement naming the next node. */
    private static JsonObject process(JsonObject p) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        JsonArray nodes = p.getAsJsonArray("nodes");
        for (int i = 0; i < nodes.size(); i++) {
            JsonObject n = nodes.get(i).getAsJsonObject();
            JsonObject req = new JsonObject();
            req.add("id", n.get("id"));
            req.add("nodeId", n.get("nodeId"));
            req.add("nodeName", n.get("nodeName"));
            req.add("type", n.get("type"));
            req.add("status", n.get("status"));
            req.add("processId", p.get("processId"));
            req.add("requirementId", p.get("requirementId"));
            req.addProperty("sort", i + 1);
            req.addProperty("endNode", i + 1 == nodes.size() ? 1 : 0);
            if (i > 0) req.add("prevNodeId", nodes.get(i - 1).getAsJsonObject().get("nodeId"));
            if (i + 1 < nodes.size()) req.add("nextNodeId", nodes.get(i + 1).getAsJsonObject().get("nodeId"));
            JsonArray approvers = new JsonArray();
            for (JsonElement a : n.getAsJsonArray("approvers")) approvers.add(a.deepCopy());
            JsonObject row = new JsonObject();
            row.add("roleType", n.has("roleType") ? n.get("roleType") : new com.google.gson.JsonPrimitive(1));
            row.add("requirementNode", req);
            row.add("approverList", approvers);
            list.add(row);
        }
        JsonObject requirement = new JsonObject();
        requirement.add("requirementId", p.get("requirementId"));
        requirement.add("processId", p.get("processId"));
        requirement.add("status", p.get("status"));
        JsonObject node = current(p);
        if (node != null && p.get("status").getAsInt() == 1) requirement.add("nextNodeId", node.get("nodeId"));
        out.add("requirementNodeList", list);
        out.add("lkApprovalRequirement", requirement);
        return out;
    }

    private static JsonArray records(Call c, int prodId, int type) {
        JsonArray out = new JsonArray();
        for (JsonObject r : c.store.findAll("approveRecords", r -> r.get("prodId").getAsInt() == prodId && r.get("type").getAsInt() == type)) {
            out.add(r.deepCopy());
        }
        return out;
    }
}
