// Stands in for OkGo 3's CacheManager: the answers kept for the cache modes, by cache key, in memory.
package com.lzy.okgo.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final ConcurrentHashMap<String, CacheEntity<?>> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public CacheEntity<?> get(String key) {
        return key == null ? null : entries.get(key);
    }

    public <T> void put(String key, T data) {
        if (key == null) return;
        if (data == null) entries.remove(key);
        else entries.put(key, new CacheEntity<>(key, data));
    }

    public boolean remove(String key) {
        return key != null && entries.remove(key) != null;
    }
}
