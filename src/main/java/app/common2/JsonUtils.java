/*
 * Converts between JSON text and objects through one shared Gson instance. Each parsing method
 * returns null for empty input, and also when any exception occurs, after printing it. toJson
 * returns an empty string for null input or on failure.
 */
package app.common2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Gson instances are thread-safe, so this single instance serves all callers.
     */
    public static final Gson GSON = new Gson();

    /**
     * JSON转单个对象
     */
    public static <T> T fromJson(String jsonStr, Class<T> clz) {
        try {
            if (TextUtils.isEmpty(jsonStr) || clz == null) {
                return null;
            }
            return GSON.fromJson(jsonStr, clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON转列表对象
     */
    public static <T> List<T> fromJsonList(String jsonStr, Class<T> clz) {
        if (TextUtils.isEmpty(jsonStr) || clz == null) {
            return null;
        }
        try {
            List<T> list = new ArrayList<>();
            JsonElement jsonElement = JsonParser.parseString(jsonStr);
            // A top-level value that is not an array makes getAsJsonArray throw, and the catch
            // turns that into null. An input of [] gives an empty list, and each element is
            // converted on its own with clz.
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                T item = GSON.fromJson(element, clz);
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON转Map对象
     */
    public static <T> Map<String, T> fromJsonMap(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            // T is erased at runtime, so Gson effectively reads Map<String, Object>. For {"a":1}
            // the value comes back as the Double 1.0, and nested objects come back as maps,
            // whatever T the caller names.
            return GSON.fromJson(jsonStr, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据转JSON
     */
    public static String toJson(Object object) {
        if (object == null) {
            // A null object yields an empty string, not the text null that Gson writes for it.
            return "";
        }
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
