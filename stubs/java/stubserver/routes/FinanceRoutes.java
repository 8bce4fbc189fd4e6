// Finance centre: bank cash flow (fund/*) summed by day or month over the range the app sends and grouped by
// department, category or summary; the profit and loss report (lkProfit/*); financial figures (lkFinancial/*).
// Seeded cash records carry "daysAgo" (so every range around today has data); their fundDate is made from it.
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.Call;
import stubserver.RouteSet;
import stubserver.Router;

/**
 * Registers stub handlers for the finance routes. inRange, group and groupAt compare yyyy-MM-dd
 * keys, or yyyy-MM keys by month, against the sent fundDateStart, fundDateEnd and fundDate. sum
 * then totals income and expenditure per key, in the order each key is first seen. bank starts
 * from the openingBalance of the first fundBank row and runs the balance over every record sorted
 * by date, not only those in the range, then reports the balance reached at each key in the range.
 * financialChart and the paged route match financialRows by the year and month parts of the
 * monthYear string.
 */
public final class FinanceRoutes implements RouteSet {

    @Override
    public void register(Router r) {
        r.on("fund/selectBankEveryMonthFundByDate", c -> bank(c, true));
        r.on("fund/selectBankEveryDaliyFundByDate", c -> bank(c, false));
        r.on("fund/selectClassFicationFundByMonth", c -> group(c, true, "classificationItem"));
        r.on("fund/selectClassFicationFundByDate", c -> group(c, false, "classificationItem"));
        r.on("fund/selectDeptMentFundByMonth", c -> group(c, true, "expenseDepartment"));
        r.on("fund/selectDeptMentFundByDate", c -> group(c, false, "expenseDepartment"));
        // One date (or month) of the summary chart, by department.
        r.on("fund/selectDeptMentMonthFundByDate", c -> groupAt(c, true, "expenseDepartment"));
        r.on("fund/selectDeptMentDailyFundByDate", c -> groupAt(c, false, "expenseDepartment"));
        // One category over the range, by department; one department over the range, by category.
        r.on("fund/selectFundDetailByMonthAndClassFication", c -> group(c, true, "expenseDepartment"));
        r.on("fund/selectFundByDatesAndClassFication", c -> group(c, false, "expenseDepartment"));
        r.on("fund/selectFundByMonthAndDeptMent", c -> group(c, true, "classificationItem"));
        r.on("fund/selectFundByDeptMentAndDates", c -> group(c, false, "classificationItem"));
        // CashDetailActivity: one department on one date (or month), by category, or by abstract.
        r.on("fund/selectFundByMonthAndDepartment", c -> groupAt(c, true, "classificationItem"));
        r.on("fund/selectFundByDateAndDepartment", c -> groupAt(c, false, "classificationItem"));
        r.on("fund/selectAbstractByMonthAndDepartment", c -> groupAt(c, true, "abstractStr"));
        r.on("fund/selectAbstractByDateAndDepartment", c -> groupAt(c, false, "abstractStr"));

        r.on("lkProfit/selectProfitByPage", c -> c.store.page("profitRows", c, "itemType"));
        r.on("lkFinancial/selectLkFinancialNew", FinanceRoutes::financialChart);
        r.on("lkFinancial/selectLkFinancialByPage", c -> {
            List<JsonObject> rows = new ArrayList<>();
            String type = c.param("financialType");
            // The years the chart shows: by month the first of xYears, by year (xType 2) from the first to the last.
            JsonArray years = c.body.has("xYears") && c.body.get("xYears").isJsonArray() ? c.body.getAsJsonArray("xYears") : new JsonArray();
            String from = years.size() > 0 ? years.get(0).getAsString() : null;
            boolean byYear = "2".equals(c.param("xType"));
            String to = byYear && years.size() > 0 ? years.get(years.size() - 1).getAsString() : from;
            // By month only the months of xMonths, as the chart counts them.
            JsonArray months = !byYear && c.body.has("xMonths") && c.body.get("xMonths").isJsonArray() ? c.body.getAsJsonArray("xMonths") : new JsonArray();
            List<Integer> picked = new ArrayList<>();
            for (JsonElement m : months) picked.add(Integer.parseInt(m.getAsString()));
            for (JsonObject row : c.store.table("financialRows")) {
                if (type != null && !type.equals(row.get("financialType").getAsString())) continue;
                String my = row.get("monthYear").getAsString();
                String year = my.substring(0, 4);
                if (!picked.isEmpty() && !picked.contains(Integer.parseInt(my.substring(5, 7)))) continue;
                if (from == null || (year.compareTo(from) >= 0 && year.compareTo(to) <= 0)) rows.add(row);
            }
            return c.store.page(rows, c);
        });
    }

    private static String date(JsonObject row) {
        return LocalDate.now().minusDays(row.get("daysAgo").getAsInt()).toString();
    }

    private static String key(String date, boolean month) {
        return month ? date.substring(0, 7) : date;
    }

    /** Records whose date (or month) lies in [fundDateStart, fundDateEnd] and that match the sent filters. */
    private static List<JsonObject> inRange(Call c, boolean month) {
        String start = c.param("fundDateStart");
        String end = c.param("fundDateEnd");
        String dept = c.param("departMent");
        String item = c.param("classificationItem");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : c.store.table("fundRecords")) {
            String k = key(date(row), month);
            if (start != null && k.compareTo(key(start, month)) < 0) continue;
            if (end != null && k.compareTo(key(end, month)) > 0) continue;
            if (dept != null && !dept.equals(row.get("expenseDepartment").getAsString())) continue;
            if (item != null && !item.equals(row.get("classificationItem").getAsString())) continue;
            hits.add(row);
        }
        return hits;
    }

    private static JsonArray sum(List<JsonObject> rows, Function<JsonObject, String> by, String field) {
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            BigDecimal[] s = sums.computeIfAbsent(by.apply(row), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            s[0] = s[0].add(row.get("income").getAsBigDecimal());
            s[1] = s[1].add(row.get("expenditure").getAsBigDecimal());
        }
        JsonArray out = new JsonArray();
        sums.forEach((k, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty(field, k);
            o.addProperty("income", s[0]);
            o.addProperty("expenditure", s[1]);
            out.add(o);
        });
        return out;
    }

    private static JsonArray group(Call c, boolean month, String field) {
        return sum(inRange(c, month), row -> row.get(field).getAsString(), field);
    }

    /** The records of the one date (or month) in fundDate. */
    private static JsonArray groupAt(Call c, boolean month, String field) {
        String at = c.param("fundDate");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : inRange(c, month)) {
            if (at == null || key(date(row), month).equals(key(at, month))) rows.add(row);
        }
        return sum(rows, row -> row.get(field).getAsString(), field);
    }

    /** Spending and end balance per date (or month) of the range, with the totals and the latest balance. */
    private static JsonObject bank(Call c, boolean month) {
        List<JsonObject> all = new ArrayList<>(c.store.table("fundRecords"));
        all.sort((a, b) -> date(a).compareTo(date(b)));
        BigDecimal balance = c.store.table("fundBank").get(0).get("openingBalance").getAsBigDecimal();
        Map<String, BigDecimal> balanceAt = new LinkedHashMap<>();
        for (JsonObject row : all) {
            balance = balance.add(row.get("income").getAsBigDecimal()).subtract(row.get("expenditure").getAsBigDecimal());
            balanceAt.put(key(date(row), month), balance);
        }
        List<JsonObject> rows = inRange(c, month);
        rows.sort((a, b) -> date(a).compareTo(date(b)));
        JsonArray data = sum(rows, row -> key(date(row), month), "fundDate");
        BigDecimal spent = BigDecimal.ZERO;
        String last = null;
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            String k = o.get("fundDate").getAsString();
            o.addProperty(month ? "currentMonthBalance" : "currentDateBalance", balanceAt.get(k));
            spent = spent.add(o.get("expenditure").getAsBigDecimal());
            last = k;
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("expanse", spent);
        out.addProperty("balance", last == null ? BigDecimal.ZERO : balanceAt.get(last));
        out.addProperty("balanceDate", last == null ? null : (month ? last + "-01" : last) + " 00:00:00");
        return out;
    }

    /** One series per item sent, with a value for each month (or year) sent. */
    private static JsonObject financialChart(Call c) {
        boolean byYear = "2".equals(c.param("xType"));
        String type = c.param("financialType");
        JsonArray xs = c.body.has(byYear ? "xYears" : "xMonths") ? c.body.getAsJsonArray(byYear ? "xYears" : "xMonths") : new JsonArray();
        JsonArray items = c.body.has("items") ? c.body.getAsJsonArray("items") : new JsonArray();
        // By month the screen shows one year, the first of xYears: only its rows count.
        JsonArray years = c.body.has("xYears") ? c.body.getAsJsonArray("xYears") : new JsonArray();
        JsonArray yData = new JsonArray();
        for (JsonElement item : items) {
            JsonArray values = new JsonArray();
            for (JsonElement x : xs) {
                BigDecimal v = BigDecimal.ZERO;
                for (JsonObject row : c.store.table("financialRows")) {
                    String my = row.get("monthYear").getAsString();
                    boolean sameX = byYear ? my.startsWith(x.getAsString())
                            : Integer.parseInt(my.substring(5, 7)) == Integer.parseInt(x.getAsString())
                            && (years.size() == 0 || my.startsWith(years.get(0).getAsString()));
                    if (sameX && row.get("itemName").getAsString().equals(item.getAsString())
                            && (type == null || type.equals(row.get("financialType").getAsString()))) {
                        v = v.add(row.get("value").getAsBigDecimal());
                    }
                }
                values.add(v);
            }
            JsonObject y = new JsonObject();
            y.addProperty("name", item.getAsString());
            y.add("value", values);
            yData.add(y);
        }
        JsonArray xData = new JsonArray();
        for (JsonElement x : xs) xData.add(x.getAsString() + (byYear ? "年" : "月"));
        JsonObject out = new JsonObject();
        out.add("xData", xData);
        out.add("yData", yData);
        return out;
    }
}
