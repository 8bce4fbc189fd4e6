// Production shipment approval: the approval list and its status tabs, one order's machines (one ShipmentDetailDTO
// per production record), and the approval processes, which move node by node as the app approves or rejects:
// starting a production (type 1) or shipment (type 2) approval sets the record's status to 1 and opens its process;
// "2" on the last node approves it (status 2), "3" on any node rejects it (status 3). Re-approval starts over;
// a split makes one production record per quantity. Also the machine/stock look-ups the approval screens use.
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

public final class ApproveRoutes implements RouteSet {
    private static final String[] NODES = {"生产经理审批", "总经理审批"};

    @Override
    public void register(Router r) {
        r.on("erpApprove/selectProdShipmentApproveByPage", c -> {
            // The statuses sent are those of the category picked (prod, ship or update): an order matches when one of
            // its machines has one of them in that category's status (none yet counts as 0, 新建).
            JsonArray wanted = c.body.has("approveStatus") && c.body.get("approveStatus").isJsonArray()
                    && c.body.getAsJsonArray("approveStatus").size() > 0 ? c.body.getAsJsonArray("approveStatus") : null;
            String category = c.param("localApproveCategory");
            String field = "ship".equals(category) ? "shipStatus" : "update".equals(category) ? "specialMachineStatus" : "prodStatus";
            List<JsonObject> rows = c.store.findAll("approvals", a -> wanted == null || hasStatus(a, field, wanted));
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
            JsonArray names = new JsonArray();
            for (String n : NODES) names.add(n);
            return names;
        });
        r.on("erpApprove/selectCurrentUserProductionApprova", c -> {
            int me = c.requireUser().get("userId").getAsInt();
            JsonArray prod = new JsonArray();
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("status").getAsInt() == 1)) {
                JsonObject node = current(p);
                if (node == null || node.get("userId").getAsInt() != me) continue;
                JsonObject pord = pord(c, p.get("prodId").getAsInt());
                JsonObject detail = detailOf(c, p.get("prodId").getAsInt());
                JsonObject approval = c.store.find("approvals", "orderId", detail.get("orderId").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("approveName", p.get("type").getAsInt() == 1 ? "生产审批" : "出机审批");
                row.add("approveId", approval.get("id"));
                row.add("salesCompanyId", approval.get("salesCompanyId"));
                row.addProperty("orderId", detail.get("orderId").getAsInt());
                row.addProperty("orderNo", detail.get("orderNo").getAsString());
                row.addProperty("itemName", detail.get("itemName").getAsString());
                row.add("itemId", pord.get("itemId"));
                row.add("qty", pord.get("qty"));
                row.add("prodId", pord.get("id"));
                row.addProperty("type", p.get("type").getAsInt());
                row.addProperty("nodeName", node.get("nodeName").getAsString());
                row.addProperty("userId", me);
                prod.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("生产出机审批", prod);
            return out;
        });
        r.on("erpApprove/selectProdShipOrderInfo", c -> {
            JsonObject a = c.store.find("approvals", "orderId", c.intParam("orderId", -1));
            if (a == null) throw new StubServer.Fail(500, "订单不存在");
            JsonObject info = new JsonObject();
            info.addProperty("customerName", a.getAsJsonObject("erpCustomers").get("name").getAsString());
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
            synchronized (c.store) {
                for (Map.Entry<String, JsonElement> e : pord.entrySet()) {
                    if (!e.getValue().isJsonNull()) detail.getAsJsonObject("pord").add(e.getKey(), e.getValue().deepCopy());
                }
                if (c.body.has("shipment") && c.body.get("shipment").isJsonObject()) detail.add("shipment", c.body.get("shipment").deepCopy());
            }
            return true;
        });
        r.on("erpApprove/addShipmentApprove", c -> {
            JsonObject detail = detailOf(c, c.intParam("id", c.intParam("prodId", -1)));
            JsonObject shipment = new JsonObject();
            shipment.addProperty("id", detail.getAsJsonObject("pord").get("id").getAsInt() + 1000);
            shipment.add("parentId", detail.getAsJsonObject("pord").get("id"));
            shipment.addProperty("status", 0);
            synchronized (c.store) {
                detail.add("shipment", shipment);
            }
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
            JsonArray nodes = new JsonArray();
            for (int i = 0; i < NODES.length; i++) {
                JsonObject n = new JsonObject();
                n.addProperty("nodeId", i + 1);
                n.addProperty("nodeName", NODES[i]);
                n.addProperty("userId", c.requireUser().get("userId").getAsInt());
                n.addProperty("username", c.requireUser().get("name").getAsString());
                nodes.add(n);
            }
            p.add("nodes", nodes);
            synchronized (c.store) {
                c.store.table("approveProcesses").removeIf(o -> o.get("prodId").getAsInt() == prodId && o.get("type").getAsInt() == type);
                c.store.insert("approveProcesses", "processId", p);
                setStatus(c, detail, type, 1);
            }
            return true;
        });
        r.on("erpApprove/approveProShipNode", c -> {
            String requirementId = c.param("requirementId");
            String status = c.param("status");
            if (status == null) throw new StubServer.Fail(500, "请选择审批结果");
            JsonObject p = c.store.find("approveProcesses", "requirementId", requirementId);
            if (p == null || p.get("status").getAsInt() != 1) throw new StubServer.Fail(500, "审批流程不存在或已结束");
            JsonObject node = current(p);
            synchronized (c.store) {
                node.addProperty("status", Integer.parseInt(status));
                node.addProperty("comments", c.param("comments"));
                node.addProperty("approveTime", "2026-12-16 10:00:00");
                JsonObject record = new JsonObject();
                record.add("prodId", p.get("prodId"));
                record.add("type", p.get("type"));
                record.add("nodeName", node.get("nodeName"));
                record.add("approverName", node.get("username"));
                record.addProperty("status", Integer.parseInt(status));
                record.addProperty("comments", c.param("comments"));
                record.addProperty("approveTime", "2026-12-16 10:00:00");
                c.store.insert("approveRecords", "id", record);
                JsonObject detail = detailOf(c, p.get("prodId").getAsInt());
                int type = p.get("type").getAsInt();
                if ("3".equals(status)) {
                    p.addProperty("status", 3);
                    setStatus(c, detail, type, 3);
                } else if (p.get("current").getAsInt() + 1 >= p.getAsJsonArray("nodes").size()) {
                    p.addProperty("status", 2);
                    setStatus(c, detail, type, 2);
                } else {
                    p.addProperty("current", p.get("current").getAsInt() + 1);
                }
            }
            return true;
        });
        r.on("erpApprove/selectProdShipmentApproveProcessById", c -> {
            int id = c.intParam("id", -1);
            JsonObject out = new JsonObject();
            for (JsonObject p : c.store.findAll("approveProcesses", p -> p.get("prodId").getAsInt() == id)) {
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
            synchronized (c.store) {
                int prodId = detail.getAsJsonObject("pord").get("id").getAsInt();
                c.store.table("approveProcesses").removeIf(o -> o.get("prodId").getAsInt() == prodId);
                detail.getAsJsonObject("pord").addProperty("status", 0);
                detail.add("shipment", null);
            }
            return true;
        });
        r.on("erpApprove/backUpApproveData", c -> true);
        r.on("erpApprove/splitApprovedProd", c -> {
            JsonObject detail = detailOf(c, c.intParam("prodId", -1));
            JsonArray qtys = c.body.getAsJsonArray("qtyLists");
            int sum = 0;
            for (JsonElement q : qtys) sum += q.getAsInt();
            if (qtys.size() < 2 || sum != detail.getAsJsonObject("pord").get("qty").getAsInt()) throw new StubServer.Fail(500, "拆分数量不符");
            synchronized (c.store) {
                detail.getAsJsonObject("pord").addProperty("qty", qtys.get(0).getAsInt());
                for (int i = 1; i < qtys.size(); i++) {
                    JsonObject copy = detail.deepCopy();
                    copy.getAsJsonObject("pord").addProperty("id", maxProdId(c) + 1);
                    copy.getAsJsonObject("pord").addProperty("qty", qtys.get(i).getAsInt());
                    c.store.table("approveDetails").add(copy);
                }
            }
            return true;
        });
        r.on("erpApprove/selectHistoryApproveByPage", c -> c.store.page(c.store.findAll("approveHistory",
                h -> h.get("parentId").getAsInt() == c.intParam("id", c.intParam("prodId", -1))), c));
        r.on("erpApprove/selectHistoryApproveDetail", c -> {
            JsonObject h = c.store.find("approveHistory", "id", c.intParam("id", -1));
            if (h == null) throw new StubServer.Fail(500, "历史版本不存在");
            return detailOf(c, h.get("parentId").getAsInt());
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
        r.on("erpApprove/stepNextNode", c -> true);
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
            req.add("nodeId", n.get("nodeId"));
            req.add("nodeName", n.get("nodeName"));
            req.add("status", n.get("status"));
            if (i + 1 < nodes.size()) req.add("nextNodeId", nodes.get(i + 1).getAsJsonObject().get("nodeId"));
            JsonObject approver = new JsonObject();
            approver.add("userId", n.get("userId"));
            approver.add("username", n.get("username"));
            approver.add("status", n.get("status"));
            if (n.has("comments")) approver.add("comments", n.get("comments"));
            if (n.has("approveTime")) approver.add("approveTime", n.get("approveTime"));
            JsonArray approvers = new JsonArray();
            approvers.add(approver);
            JsonObject row = new JsonObject();
            row.addProperty("roleType", 1);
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
