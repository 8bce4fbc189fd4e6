// Die-cast quotes: machine series / tonnage / option-group tree, options, the user's draft (pre-order), the cart,
// settled orders (merge, split, delete, lines, quantities, discount; totals follow them), the order PDF, customers,
// price history, brochures, machine stock and the address book (the quote config is a commonConfigs row).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.StubServer;

public final class QuotationRoutes implements RouteSet {
    private static final String Q = "ErpDieCastingQuotationOrder/";

    @Override
    public void register(Router r) {
        r.on("erpDieCastingQuotationMachine/selectErpDieCastingQuotationMachine", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : c.store.table("qMachines")) {
                if (!matches(c, m, "level", "parentId", "machineType")) continue;
                String kw = c.param("keyword");
                if (kw != null && !kw.isEmpty() && !m.toString().contains(kw)) continue;
                rows.add(m.deepCopy());
            }
            return rows;
        });
        r.on("ErpDieCastingQuotationOption/list", c -> filter(c, "qOptions", "categoryId"));
        r.on("ErpDieCastingQuotationOption/listByCondition", c -> {
            JsonObject out = new JsonObject();
            out.add("options", toArray(filter(c, "qOptions", "machineType")));
            out.add("disableOptions", new JsonArray());
            return out;
        });

        // The draft: one open pre-order per user and type.
        r.on("ErpDieCastingQuotationPreOrder/load", c -> mine(c, "qDrafts"));
        r.on("ErpDieCastingQuotationPreOrder/clearPlus", c -> {
            for (JsonObject d : mine(c, "qDrafts")) c.store.delete("qDrafts", "id", d.get("id").getAsInt());
            return true;
        });
        r.on("ErpDieCastingQuotationPreOrder/insert", c -> {
            JsonObject d = c.body.deepCopy();
            d.remove("id");
            d.addProperty("userId", c.requireUser().get("userId").getAsInt());
            JsonObject tonnage = d.has("categoryTonnageId") ? c.store.find("qMachines", "id", d.get("categoryTonnageId").getAsInt()) : null;
            if (tonnage != null) {
                d.add("machineAmount", tonnage.get("priceList"));
                d.add("machineUnitPrice", tonnage.get("priceList"));
                d.add("maxFloatPrice", tonnage.get("bottomPrice"));
            }
            total(d);
            return c.store.insert("qDrafts", "id", d);
        });
        r.on("ErpDieCastingQuotationPreOrder/edit", c -> {
            JsonObject d = c.body.deepCopy();
            if (!d.has("id") || c.store.find("qDrafts", "id", d.get("id").getAsInt()) == null) throw new StubServer.Fail(500, "方案不存在");
            total(d);
            c.store.update("qDrafts", "id", d);
            return true;
        });

        r.on("erpDieCastingQuotationOrderCart/insert", c -> {
            String line = c.param("cartLine");
            if (line == null) throw new StubServer.Fail(500, "方案为空");
            JsonObject d = JsonParser.parseString(line).getAsJsonObject();
            if (!d.has("lines") || d.getAsJsonArray("lines").size() == 0) throw new StubServer.Fail(500, "请先选择配置");
            total(d);
            JsonObject row = new JsonObject();
            row.addProperty("userId", c.requireUser().get("userId").getAsInt());
            row.addProperty("type", c.intParam("type", 1));
            row.addProperty("cartLine", line);
            row.add("data", d);
            row.addProperty("createTm", LocalDate.now() + " 00:00:00");
            c.store.insert("qCart", "id", row);
            return true;
        });
        r.on("erpDieCastingQuotationOrderCart/page", c -> c.store.page(mine(c, "qCart"), c));
        r.on("erpDieCastingQuotationOrderCart/delete", c -> c.store.delete("qCart", "id", c.intParam("id", -1)));

        // Settling makes one order per cart entry and empties the cart.
        r.on(Q + "settlement", c -> {
            JsonArray orders = c.body.has("orders") ? c.body.getAsJsonArray("orders") : new JsonArray();
            if (orders.size() == 0) throw new StubServer.Fail(500, "购物车为空");
            for (JsonElement e : orders) newOrder(c, e.getAsJsonObject());
            for (JsonObject row : mine(c, "qCart")) c.store.delete("qCart", "id", row.get("id").getAsInt());
            return true;
        });
        r.on(Q + "page", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : c.store.table("qOrders")) {
                if (matches(c, o, "type", "id", "companyId")) rows.add(o);
            }
            return c.store.page(rows, c);
        });
        r.on(Q + "delete", c -> c.store.delete("qOrders", "id", c.intParam("id", -1)));
        r.on(Q + "mergeOder", c -> {
            JsonArray ids = c.body.getAsJsonArray("ids");
            if (ids == null || ids.size() < 2) throw new StubServer.Fail(500, "请至少选择两个订单");
            JsonObject first = order(c, ids.get(0).getAsInt());
            JsonArray subs = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject o = order(c, id.getAsInt());
                for (JsonElement s : o.getAsJsonArray("subOrders")) subs.add(s);
                if (o != first) c.store.delete("qOrders", "id", o.get("id").getAsInt());
            }
            first.add("subOrders", subs);
            total(first);
            return true;
        });
        r.on(Q + "breakOrder", c -> {
            JsonObject o = order(c, c.intParam("id", -1));
            JsonArray subs = o.getAsJsonArray("subOrders");
            for (int i = 1; i < subs.size(); i++) newOrder(c, subs.get(i).getAsJsonObject());
            JsonArray keep = new JsonArray();
            keep.add(subs.get(0));
            o.add("subOrders", keep);
            total(o);
            return true;
        });
        r.on(Q + "mergeDelete", c -> {
            JsonObject o = order(c, c.intParam("mergeId", -1));
            JsonArray subs = o.getAsJsonArray("subOrders");
            for (int i = 0; i < subs.size(); i++) {
                if (subs.get(i).getAsJsonObject().get("id").getAsInt() == c.intParam("deleteId", -1)) subs.remove(i--);
            }
            total(o);
            return subs.size();
        });
        r.on(Q + "append", c -> {
            JsonObject o = order(c, c.intParam("mergeId", -1));
            JsonObject sub = c.body.getAsJsonObject("order").deepCopy();
            sub.addProperty("id", nextSubId(c));
            o.getAsJsonArray("subOrders").add(sub);
            total(o);
            return o.getAsJsonArray("subOrders").size();
        });
        r.on(Q + "edit", c -> {
            JsonObject order = c.store.find("qOrders", "id", c.intParam("id", -1));
            if (order != null) {
                // The customer block saves on the order: its customer and contact go to every quote of it.
                for (String k : new String[]{"customerId", "customerName", "contactName", "userPost", "userPhone", "orderUser", "payType",
                        "orderDate", "deliveryDate", "paymentDate", "payRemark", "orderPayRemark", "transportMode", "orderTransportMode",
                        "orderOtherMatter", "deliveryType", "deliveryMode", "otherMatter", "areaSaleName", "areaSalePhone",
                        "areaSaleEmail", "salesOrderNo", "signPlace"}) {
                    if (!c.body.has(k)) continue;
                    order.add(k, c.body.get(k).deepCopy());
                    for (JsonElement s : order.getAsJsonArray("subOrders")) s.getAsJsonObject().add(k, c.body.get(k).deepCopy());
                }
                return true;
            }
            JsonObject sub = sub(c, c.intParam("id", -1));
            for (String k : c.body.keySet()) {
                if (!k.equals("lines") && !k.equals("subOrders")) sub.add(k, c.body.get(k).deepCopy());
            }
            totals(c);
            return true;
        });
        r.on(Q + "editDiscountAmountOrMachineQty", c -> {
            JsonObject sub = sub(c, c.intParam("id", -1));
            if (c.param("machineQty") != null) {
                if (c.intParam("machineQty", 1) < 1) throw new StubServer.Fail(500, "数量至少为1");
                sub.addProperty("machineQty", c.intParam("machineQty", 1));
            }
            if (c.param("discountAmount") != null) sub.addProperty("discountAmount", new BigDecimal(c.param("discountAmount")));
            if (c.param("discountRate") != null) {
                sub.addProperty("discountRate", new BigDecimal(c.param("discountRate")));
                sub.addProperty("totalAmountRate", new BigDecimal(c.param("discountRate"))); // the 提成比 the quote page shows
            }
            totals(c);
            return true;
        });
        r.on(Q + "addQty", c -> {
            JsonObject line = line(sub(c, c.intParam("id", -1)), c.intParam("optionId", -1));
            int qty = c.intParam("qty", 1);
            if (qty < 1) throw new StubServer.Fail(500, "数量至少为1");
            line.addProperty("optionQty", qty);
            totals(c);
            return true;
        });
        r.on(Q + "addLine", c -> {
            JsonObject sub = sub(c, c.intParam("id", -1));
            JsonObject line = c.body.deepCopy();
            line.remove("id");
            line.remove("type");
            JsonArray lines = sub.has("lines") ? sub.getAsJsonArray("lines") : new JsonArray();
            for (int i = 0; i < lines.size(); i++) {
                if (optionId(lines.get(i).getAsJsonObject()) == c.intParam("optionId", -1)) lines.remove(i--);
            }
            lines.add(line);
            sub.add("lines", lines);
            totals(c);
            return true;
        });
        // The quote page names the quote as parentId (id is its order); the option editor names it as id.
        r.on(Q + "removeLine", c -> {
            JsonObject sub = sub(c, c.param("parentId") != null ? c.intParam("parentId", -1) : c.intParam("id", -1));
            JsonArray lines = sub.getAsJsonArray("lines");
            for (int i = 0; lines != null && i < lines.size(); i++) {
                if (optionId(lines.get(i).getAsJsonObject()) == c.intParam("optionId", -1)) lines.remove(i--);
            }
            totals(c);
            return true;
        });
        r.on(Q + "downloadOrderPdfUrl", QuotationRoutes::pdfUrl);
        r.on(Q + "downloadOrderPdfByTemplateUrl", QuotationRoutes::pdfUrl);
        r.open("quotation/pdf/{name}", c -> new StubServer.Raw(200, "application/pdf", SchedSearchRoutes.SAMPLE_PDF));

        r.on("erpDic/selectCustomerByPage", c -> c.store.page("qCustomers", c));
        r.on("erp/selectCustomerByAuthorityPage", c -> c.store.page("qCustomers", c));
        r.on("erp/selectCustomerDetailByCustomerId", c -> {
            JsonObject cu = c.store.find("qCustomers", "id", c.intParam("customerId", -1));
            if (cu == null) throw new StubServer.Fail(500, "客户不存在");
            return cu;
        });
        r.on("erp/selectMainMachineCusotmerRecords", c -> {
            List<JsonObject> rows = new ArrayList<>();
            JsonArray ids = c.body.has("customerIds") ? c.body.getAsJsonArray("customerIds") : new JsonArray();
            for (JsonObject h : c.store.table("qPriceHistory")) {
                if (ids.size() > 0 && !ids.contains(h.get("customerId"))) continue;
                if (c.body.has("isAbroad") && c.body.get("isAbroad").getAsInt() != h.get("isAbroad").getAsInt()) continue;
                rows.add(h);
            }
            return rows;
        });
        r.on("erpDieCastingQuotationTonnage/selectList", c -> {
            String kw = c.param("keyword");
            List<JsonObject> rows = filter(c, "qFiles", "machineName", "tonnage");
            if (kw != null) rows.removeIf(f -> !f.get("fileName").getAsString().contains(kw));
            return rows;
        });
        r.on("rankMachineInformation/selectRankInfoBySeriesAndTonnagePage", c -> {
            // A production state is the row's produceState, as the list shows it; hasMarket 1 asks for the machines that have a market.
            String state = c.param("produceState");
            boolean market = "1".equals(c.param("hasMarket"));
            List<JsonObject> rows = new ArrayList<>(c.store.table("qStock"));
            rows.removeIf(s -> state != null && !state.equals(s.get("produceState").getAsString())
                    || market && !"有".equals(s.get("marketCircs").getAsString()));
            return c.store.page(rows, c, "series", "tonnage");
        });
        r.on("erpDieCastingQuotationAddressBook/page", c -> c.store.page("qAddressBook", c));
    }

    private static boolean matches(Call c, JsonObject row, String... fields) {
        for (String f : fields) {
            String want = c.param(f);
            if (want == null || want.isEmpty()) continue;
            if (!row.has(f) || row.get(f).isJsonNull() || !row.get(f).getAsString().equals(want)) return false;
        }
        return true;
    }

    private static List<JsonObject> filter(Call c, String table, String... fields) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store.table(table)) if (matches(c, row, fields)) rows.add(row.deepCopy());
        return rows;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** The caller's rows of the sent type. */
    private static List<JsonObject> mine(Call c, String table) {
        int user = c.requireUser().get("userId").getAsInt();
        int type = c.intParam("type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store.table(table)) {
            int t = row.has("type") && !row.get("type").isJsonNull() ? row.get("type").getAsInt() : 1;
            if (row.get("userId").getAsInt() == user && t == type) rows.add(row);
        }
        return rows;
    }

    private static StubServer.Fail missing() {
        return new StubServer.Fail(500, "订单不存在");
    }

    private static JsonObject order(Call c, int id) {
        JsonObject o = c.store.find("qOrders", "id", id);
        if (o == null) throw missing();
        return o;
    }

    private static JsonObject sub(Call c, int id) {
        for (JsonObject o : c.store.table("qOrders")) {
            for (JsonElement s : o.getAsJsonArray("subOrders")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
            }
        }
        throw missing();
    }

    private static JsonObject line(JsonObject sub, int optionId) {
        for (JsonElement l : sub.getAsJsonArray("lines")) {
            if (optionId(l.getAsJsonObject()) == optionId) return l.getAsJsonObject();
        }
        throw new StubServer.Fail(500, "配置不存在");
    }

    /** A line typed in by hand has no catalog option: no id a request names. */
    private static int optionId(JsonObject line) {
        return line.has("optionId") && !line.get("optionId").isJsonNull() ? line.get("optionId").getAsInt() : Integer.MIN_VALUE;
    }

    private static int nextSubId(Call c) {
        int max = 1000;
        for (JsonObject o : c.store.table("qOrders")) {
            for (JsonElement s : o.getAsJsonArray("subOrders")) max = Math.max(max, s.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static void newOrder(Call c, JsonObject draft) {
        JsonObject sub = draft.deepCopy();
        sub.addProperty("id", nextSubId(c));
        JsonObject o = new JsonObject();
        JsonArray subs = new JsonArray();
        subs.add(sub);
        o.add("subOrders", subs);
        o.addProperty("type", c.intParam("type", sub.has("type") ? sub.get("type").getAsInt() : 1));
        o.addProperty("orderUser", c.requireUser().get("name").getAsString());
        o.addProperty("orderDate", LocalDate.now().toString());
        o.addProperty("companyId", c.requireUser().get("companyId").getAsInt());
        JsonObject saved = c.store.insert("qOrders", "id", o);
        saved.addProperty("orderNo", "QO" + (10000 + saved.get("id").getAsInt()));
        // Its quote is numbered after it and starts at the full commission rate, as the seeded quotes.
        JsonObject quote = saved.getAsJsonArray("subOrders").get(0).getAsJsonObject();
        quote.addProperty("orderNo", saved.get("orderNo").getAsString() + "-1");
        if (!quote.has("totalAmountRate") || quote.get("totalAmountRate").isJsonNull()) quote.addProperty("totalAmountRate", 1);
        for (String k : new String[]{"categoryMachineName", "categoryTonnageName", "customerName"}) {
            if (sub.has(k)) saved.add(k, sub.get(k));
        }
        total(saved);
    }

    private static BigDecimal num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** Totals follow the lines: machine price x quantity + options - discount; an order sums its sub-orders. */
    private static void total(JsonObject d) {
        if (d.has("subOrders")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonElement s : d.getAsJsonArray("subOrders")) {
                total(s.getAsJsonObject());
                sum = sum.add(num(s.getAsJsonObject(), "totalAmount"));
            }
            d.addProperty("totalAmount", sum);
            return;
        }
        BigDecimal unit = num(d, "machineUnitPrice").signum() > 0 ? num(d, "machineUnitPrice") : num(d, "machineAmount");
        d.addProperty("machineUnitPrice", unit);
        int qty = d.has("machineQty") && !d.get("machineQty").isJsonNull() ? d.get("machineQty").getAsInt() : 1;
        BigDecimal sum = unit.multiply(BigDecimal.valueOf(qty));
        if (d.has("lines")) {
            for (JsonElement e : d.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                BigDecimal amount = num(l, "optionUnitPrice").multiply(BigDecimal.valueOf(l.has("optionQty") ? l.get("optionQty").getAsInt() : 0));
                l.addProperty("optionAmount", amount);
                sum = sum.add(amount);
            }
            d.add("optionList", d.get("lines").deepCopy());
        }
        // The discount is stored negative, as the app's discount fields write it.
        d.addProperty("payAmount", sum);
        d.addProperty("totalAmount", sum.add(num(d, "discountAmount")));
    }

    private static void totals(Call c) {
        for (JsonObject o : c.store.table("qOrders")) total(o);
    }

    private static Object pdfUrl(Call c) {
        JsonObject o = order(c, c.intParam("id", -1) > 0 && c.store.find("qOrders", "id", c.intParam("id", -1)) != null
                ? c.intParam("id", -1) : orderOfSub(c, c.intParam("id", -1)));
        return "https://prod.example/resource-alios/quotation/pdf/" + o.get("orderNo").getAsString() + ".pdf";
    }

    private static int orderOfSub(Call c, int subId) {
        for (JsonObject o : c.store.table("qOrders")) {
            for (JsonElement s : o.getAsJsonArray("subOrders")) {
                if (s.getAsJsonObject().get("id").getAsInt() == subId) return o.get("id").getAsInt();
            }
        }
        throw missing();
    }
}
