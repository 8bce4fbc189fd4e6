// Sales contracts (ERP) and the sales ranking: the order list with its totals, one order's tabs (info, lines,
// files, shipments and returns, history versions, messages, payments), the filter dictionaries and the ranking.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

/**
 * Registers stub handlers for the sales contract routes, each working on seeded tables in the
 * call's store. The list route keeps the "erpOrders" rows that pass matches, adds up each money
 * and quantity field over them, and then pages them. A filter array that is missing or empty lets
 * every row through, and a row without estimatedQty counts mainQty less shipmentQty. The download
 * writes the same rows as CSV text. Order and history lookups throw a 500 Fail when no row has the
 * sent id. inWords copies the order and replaces statusName with statusNameZh when that field is
 * present.
 */
public final class ContractRoutes implements RouteSet {
    @Override
    public void register(Router r) {
        r.on("erp/selectErpOrderSalesStatstic", c -> {
            List<JsonObject> rows = c.store.findAll("erpOrders", o -> matches(o, c));
            // The header: each total is the sum of that field over the rows the filters leave (not yet shipped: main
            // machines less those shipped, unless a row says).
            JsonObject resp = new JsonObject();
            for (String f : new String[]{"amount", "sealAmount", "shipmentAmount", "amount_o", "sealAmount_o", "shipmentAmount_o"}) {
                BigDecimal total = BigDecimal.ZERO;
                for (JsonObject o : rows) if (o.has(f) && !o.get(f).isJsonNull()) total = total.add(o.get(f).getAsBigDecimal());
                resp.addProperty(f, total);
            }
            for (String f : new String[]{"mainQty", "peripheralQty", "shipmentQty", "sealQty", "returnQty", "estimatedQty"}) {
                int total = 0;
                for (JsonObject o : rows) {
                    if (o.has(f) && !o.get(f).isJsonNull()) total += o.get(f).getAsInt();
                    else if (f.equals("estimatedQty")) total += o.get("mainQty").getAsInt() - o.get("shipmentQty").getAsInt();
                }
                resp.addProperty(f, total);
            }
            resp.add("pageList", c.store.page(rows, c));
            return resp;
        });
        r.on("erp/downloadErpSalesOrders", c -> {
            StringBuilder csv = new StringBuilder("orderNo,customerName,amount\n");
            for (JsonObject o : c.store.findAll("erpOrders", o -> matches(o, c))) {
                csv.append(o.get("orderNo").getAsString()).append(',').append(o.get("customerName").getAsString())
                        .append(',').append(o.get("amount").getAsString()).append('\n');
            }
            return new StubServer.Raw(200, "application/vnd.ms-excel", csv.toString().getBytes(StandardCharsets.UTF_8));
        });
        r.on("erp/selectErpOrderByOrderId", c -> inWords(order(c)));
        r.on("erp/selectHistorycalsDetail", c -> inWords(version(c).getAsJsonObject("snapshot")));
        r.on("erp/selectErpOrderDetailByOrderId", c -> {
            JsonObject order = order(c);
            JsonObject resp = new JsonObject();
            JsonArray groups = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (JsonObject line : c.store.findAll("erpOrderLines", l -> l.get("orderId").getAsInt() == order.get("id").getAsInt())) {
                JsonObject group = new JsonObject();
                group.addProperty("itemName", line.get("itemName").getAsString());
                group.add("salesAmount", line.get("finalPrice"));
                group.add("totalCount", line.get("qty"));
                count += line.get("qty").getAsInt();
                JsonArray list = new JsonArray();
                list.add(line.deepCopy());
                group.add("list", list);
                groups.add(group);
                total = total.add(line.get("finalPrice").getAsBigDecimal());
            }
            resp.addProperty("salesAmount", total);
            resp.addProperty("totalCount", count);
            resp.add("erpCurrencies", order.get("currencies"));
            resp.add("list", groups);
            return resp;
        });
        r.on("erp/selectErpFilesByOrderNo", c -> c.store.page("erpOrderFiles", c, "orderNo"));
        r.on("erp/selectItemShipmentDetails", c -> {
            int orderId = c.intParam("orderId", -1);
            JsonObject resp = new JsonObject();
            JsonArray shipments = rows(c, "erpShipments", orderId), returns = rows(c, "erpReturns", orderId);
            resp.add("shipmentList", shipments);
            resp.add("returnList", returns);
            resp.addProperty("shipmentTotalCount", shipments.size());
            resp.addProperty("returnTotalCount", returns.size());
            resp.addProperty("shipmentTotalAmount", sum(shipments, "finalPrice"));
            resp.addProperty("returnTotalAmount", sum(returns, "finalPrice"));
            return resp;
        });
        r.on("erp/selectHistorycals", c -> rows(c, "erpOrderHistory", c.intParam("orderId", -1)));
        r.on("erp/selectHistorycalsDetailRecord", c -> {
            // The version's lines and shipments as they stood then.
            JsonObject version = version(c);
            JsonObject resp = new JsonObject();
            resp.add("erpHistoricalSalesOrderItems", version.get("lines").deepCopy());
            resp.add("erpHistoricalItemShipmentDetails", version.get("shipments").deepCopy());
            resp.add("erpHistoricalSalesOrderFiles", new JsonArray());
            return resp;
        });
        r.on("erp/selectErpCharRooms", c -> rows(c, "erpMessages", c.intParam("salesOrderId", c.intParam("orderId", -1))));
        r.on("erp/addErpCharRooms", c -> {
            String message = c.param("message");
            if (message == null || message.trim().isEmpty()) throw new StubServer.Fail(500, "留言不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("orderId", c.intParam("salesOrderId", c.intParam("orderId", -1)));
            row.addProperty("salesOrderId", row.get("orderId").getAsInt());
            row.addProperty("message", message);
            row.addProperty("isReplied", c.intParam("isReplied", 0));
            row.add("relatedId", c.body.get("relatedId"));
            row.addProperty("creator", c.requireUser().get("name").getAsString());
            row.addProperty("createdAt", "2026-12-16 09:00:00");
            c.store.insert("erpMessages", "id", row);
            return true;
        });
        r.on("erpRecoveryRateReport/selectByOrderNo", c -> c.store.page("erpPayments", c, "orderNo"));
        r.on("rankMachineInformation/selectUserTableTitle", c -> {
            JsonObject resp = new JsonObject();
            resp.addProperty("userId", c.requireUser().get("userId").getAsInt());
            resp.addProperty("type", 1);
            resp.addProperty("tableTitle", c.store.table("erpTableTitle").toString());
            return resp;
        });
        r.on("erp/selectUserSalesCompanys", c -> dic(c, "salesCompany"));
        r.on("erpDic/selectErpCurrencies", c -> dic(c, "currency"));
        r.on("erpDic/selectStatus", c -> dic(c, "status"));
        r.on("erpDic/selectOrderTypes", c -> dic(c, "orderType"));
        r.on("erpDic/selectErpProductCompanies", c -> dic(c, "productCompany"));
        r.on("erpDic/selectErpCountriesByPage", c -> c.store.page(c.store.findAll("erpDic", d -> "country".equals(d.get("kind").getAsString())), c));
        r.on("erpDic/selectErpSalesBigAreasByPage", c -> c.store.page("erpAreas", c));
        r.on("erpDic/selectErpSalesDepartments", c -> c.store.table("erpDepartments"));
        r.on("erp/selectSalesRanking", c -> {
            // One bar per salesperson (or per the dimension sent as rankType), biggest amount first.
            List<JsonObject> rows = new ArrayList<>(c.store.table("erpSalesRanking"));
            String type = c.param("rankType");
            rows.removeIf(row -> type != null && !type.isEmpty() && row.has("rankType") && !type.equals(row.get("rankType").getAsString()));
            rows.sort((a, b) -> b.get("amount").getAsBigDecimal().compareTo(a.get("amount").getAsBigDecimal()));
            return rows;
        });
    }

    static JsonObject order(Call c) {
        int id = c.intParam("orderId", c.intParam("id", -1));
        JsonObject o = c.store.find("erpOrders", "id", id);
        if (o == null) throw new StubServer.Fail(500, "合同不存在");
        return o;
    }

    /** A history version, named by its id (sent as orderId): the order as it stood then, with its lines and shipments. */
    static JsonObject version(Call c) {
        JsonObject v = c.store.find("erpOrderHistory", "id", c.intParam("orderId", c.intParam("id", -1)));
        if (v == null) throw new StubServer.Fail(500, "历史版本不存在");
        return v;
    }

    /**
     * The order as one contract's screens read it: the list's statusName is a code (Confirmed, Open, Completed,
     * Voided, which its rows compare with), the detail's is the status in the app's words (已确认, 修改中, ...).
     */
    static JsonObject inWords(JsonObject order) {
        JsonObject o = order.deepCopy();
        if (o.has("statusNameZh")) o.add("statusName", o.get("statusNameZh"));
        return o;
    }

    static JsonArray rows(Call c, String table, int orderId) {
        JsonArray out = new JsonArray();
        for (JsonObject row : c.store.findAll(table, x -> x.get("orderId").getAsInt() == orderId)) out.add(row.deepCopy());
        return out;
    }

    static List<JsonObject> dic(Call c, String kind) {
        return c.store.findAll("erpDic", d -> kind.equals(d.get("kind").getAsString()));
    }

    private static BigDecimal sum(JsonArray rows, String field) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonElement e : rows) s = s.add(e.getAsJsonObject().get(field).getAsBigDecimal());
        return s;
    }

    /** The list filters the app sends: keyword (order no. or customer), status ids, order type ids. */
    private static boolean matches(JsonObject o, Call c) {
        String keyword = c.param("keyword");
        if (keyword != null && !keyword.isEmpty()
                && !o.get("orderNo").getAsString().contains(keyword) && !o.get("customerName").getAsString().contains(keyword)) {
            return false;
        }
        return in(c, "status", o.get("orderStatusId")) && in(c, "orderTypeIds", o.get("orderTypeId"));
    }

    private static boolean in(Call c, String field, JsonElement value) {
        JsonElement want = c.body.get(field);
        if (want == null || !want.isJsonArray() || want.getAsJsonArray().size() == 0) return true;
        for (JsonElement w : want.getAsJsonArray()) if (w.getAsString().equals(value.getAsString())) return true;
        return false;
    }
}
