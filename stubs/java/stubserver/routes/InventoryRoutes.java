// The inventory shop (products, the user's cart, settled orders) and the number service approve/createNo.
// Cart rows carry the product's name, price and stock next to the cart's own id and productCount; the sum follows the
// counts; settling stores an order with its lines, takes the counts off the stock and empties the cart.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Registers stub handlers for the shop. approve/createNo returns the prefix (NO when none is
 * sent), then today's yyyyMMdd, then a four-digit counter. That counter is held per instance and
 * raised under a lock, and nothing in this class resets it. Adding to the cart throws a 500 Fail
 * when one more unit would exceed the product's count. An update with a count of zero or less
 * deletes the row. Batch delete removes all of the user's rows when deleteType is 1, and otherwise
 * only the listed ids. The user's purchase listing puts each order in front, so the last stored
 * order comes first.
 */
public final class InventoryRoutes implements RouteSet {
    private int numberSeq;

    @Override
    public void register(Router r) {
        r.on("approve/createNo", c -> {
            c.requireUser();
            String prefix = c.param("prefix") == null ? "NO" : c.param("prefix");
            synchronized (this) {
                return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++numberSeq);
            }
        });
        r.on("product/queryProductInfoByPage", c -> {
            c.requireUser();
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject p : c.store.table("products")) {
                groups.computeIfAbsent(p.get("catgoryName").getAsString(), k -> new JsonArray()).add(p.deepCopy());
            }
            JsonObject map = new JsonObject();
            groups.forEach(map::add);
            return map;
        });
        r.on("productShoppingCart/addProToShoppingCart", c -> {
            JsonObject user = c.requireUser();
            int productId = c.intParam("productId", -1);
            JsonObject product = c.store.find("products", "id", productId);
            if (product == null) throw new StubServer.Fail(500, "商品不存在");
            JsonObject row = cartRow(c.store, user, productId);
            int inCart = row == null ? 0 : row.get("productCount").getAsInt();
            if (inCart + 1 > product.get("count").getAsInt()) throw new StubServer.Fail(500, "库存不足");
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userId", user.get("userId").getAsInt());
                row.addProperty("productId", productId);
                row.addProperty("productCount", 1);
                c.store.insert("carts", "id", row);
            } else {
                row.addProperty("productCount", inCart + 1);
            }
            return true;
        });
        r.on("productShoppingCart/updateShoppingCartProductCount", c -> {
            JsonObject user = c.requireUser();
            int count = c.intParam("productCount", 0);
            JsonObject row = c.store.find("carts", "id", c.param("id"));
            if (row == null || row.get("userId").getAsInt() != user.get("userId").getAsInt()) {
                throw new StubServer.Fail(500, "购物车中没有该商品");
            }
            if (count <= 0) c.store.delete("carts", "id", row.get("id"));
            else row.addProperty("productCount", count);
            return true;
        });
        r.on("productShoppingCart/sumShoppingCartProductPrices", c -> {
            JsonObject user = c.requireUser();
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject row : userCart(c.store, user)) {
                JsonObject p = c.store.find("products", "id", row.get("productId"));
                sum = sum.add(p.get("price").getAsBigDecimal().multiply(new BigDecimal(row.get("productCount").getAsInt())));
            }
            return sum;
        });
        r.on("productShoppingCart/deleteBathShoppingCartProduct", c -> {
            JsonObject user = c.requireUser();
            JsonElement ids = c.body.get("ids");
            for (JsonObject row : userCart(c.store, user)) {
                boolean hit = c.intParam("deleteType", 0) == 1;
                if (!hit && ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) if (id.getAsInt() == row.get("id").getAsInt()) hit = true;
                }
                if (hit) c.store.delete("carts", "id", row.get("id"));
            }
            return true;
        });
        r.on("productShoppingCart/queryProductShoppingCartByPage", c -> {
            JsonObject user = c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : userCart(c.store, user)) {
                JsonObject p = c.store.find("products", "id", row.get("productId"));
                JsonObject shown = p.deepCopy();
                shown.add("id", row.get("id"));
                shown.add("productId", row.get("productId"));
                shown.add("productCount", row.get("productCount"));
                rows.add(shown);
            }
            return c.store.page(rows, c);
        });
        r.on("productShoppingCart/shoppingCartSettle", c -> {
            JsonObject user = c.requireUser();
            String orderNo = c.param("orderNo");
            if (orderNo == null || orderNo.isEmpty()) throw new StubServer.Fail(500, "订单号不能为空");
            List<JsonObject> cart = userCart(c.store, user);
            if (cart.isEmpty()) throw new StubServer.Fail(500, "购物车为空");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonArray settles = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject row : cart) {
                JsonObject p = c.store.find("products", "id", row.get("productId"));
                int n = row.get("productCount").getAsInt();
                p.addProperty("count", p.get("count").getAsInt() - n);
                JsonObject line = new JsonObject();
                line.addProperty("orderNo", orderNo);
                line.add("price", p.get("price"));
                line.add("productId", p.get("id"));
                line.add("productName", p.get("productName"));
                line.addProperty("count", n);
                line.addProperty("status", 0);
                line.add("creator", user.get("name"));
                line.addProperty("createTm", now);
                settles.add(c.store.insert("settles", "id", line));
                total = total.add(p.get("price").getAsBigDecimal().multiply(new BigDecimal(n)));
                c.store.delete("carts", "id", row.get("id"));
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", orderNo);
            order.addProperty("toatlAmount", total);
            order.addProperty("status", 0);
            order.add("userId", user.get("userId"));
            order.add("creator", user.get("name"));
            order.addProperty("createTm", now);
            c.store.insert("orders", "id", order);
            return true;
        });
        // Purchase records of one product: one entry per settled line, with its order.
        r.on("productShoppingCart/selectPurchaseRecords", c -> {
            c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject line : c.store.findAll("settles", s -> s.get("productId").getAsString().equals(c.param("productId")))) {
                rows.add(record(c.store, c.store.find("orders", "orderNo", line.get("orderNo")), line));
            }
            return c.store.page(rows, c);
        });
        // The user's orders, newest first, each with its lines.
        r.on("productShoppingCart/selectUserPurchaseRecords", c -> {
            JsonObject user = c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            String key = c.param("keyWord");
            for (JsonObject order : c.store.findAll("orders", o -> o.get("userId").getAsInt() == user.get("userId").getAsInt())) {
                if (key != null && !order.get("orderNo").getAsString().contains(key)) continue;
                rows.add(0, record(c.store, order, null));
            }
            return c.store.page(rows, c);
        });
    }

    private static JsonObject record(Store store, JsonObject order, JsonObject onlyLine) {
        JsonObject rec = new JsonObject();
        rec.add("lkProductOrder", order == null ? null : order.deepCopy());
        JsonArray lines = new JsonArray();
        if (onlyLine != null) lines.add(onlyLine.deepCopy());
        else for (JsonObject l : store.findAll("settles", s -> s.get("orderNo").equals(order.get("orderNo")))) lines.add(l.deepCopy());
        rec.add("lkProductSettle", lines);
        return rec;
    }

    private static JsonObject cartRow(Store store, JsonObject user, int productId) {
        for (JsonObject row : userCart(store, user)) if (row.get("productId").getAsInt() == productId) return row;
        return null;
    }

    private static List<JsonObject> userCart(Store store, JsonObject user) {
        return store.findAll("carts", row -> row.get("userId").getAsInt() == user.get("userId").getAsInt());
    }
}
