// System dictionaries, shared by every module: sysDic/selectSysDicByDicTypeId answers one dictionary type (the id
// the app sends) as a page of {id, name, code, descValue, parentId, sort}, from the seed's "sysDic" rows (dicTypeId).
package stubserver.routes;

import com.google.gson.JsonObject;

import java.util.List;

import stubserver.RouteSet;
import stubserver.Router;

public final class DicRoutes implements RouteSet {
    @Override
    public void register(Router r) {
        r.on("sysDic/selectSysDicByDicTypeId", c -> {
            String type = c.firstParam("id", "dicTypeId");
            List<JsonObject> rows = c.store.findAll("sysDic", row -> type != null && type.equals(row.get("dicTypeId").getAsString()));
            return c.store.page(rows, c);
        });
    }
}
