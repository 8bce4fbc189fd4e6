// Stands in for OkGo 3's HttpParams (com.lzy.okgo.model.HttpParams): text and file params of a request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Repeating a key here appends a second value; OkGo's own put replaces the earlier value
        // by default.
        if (key != null) urlParamsMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value == null ? "" : value);
    }

    public void put(String key, File file) {
        if (key != null && file != null) fileParamsMap.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
    }

    public void put(HttpParams params) {
        if (params == null) return;
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            urlParamsMap.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
        }
        for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
            fileParamsMap.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
        }
    }
}
