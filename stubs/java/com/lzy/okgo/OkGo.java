// Stands in for OkGo 3 (com.lzy.net:okgo:3.0.4, not served): the shared client, over OkHttp 3. Requests run on a
// background pool and their callbacks arrive on the main thread; cancelTag drops everything a tag still has running.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "okgo");
        t.setDaemon(true);
        return t;
    });
    private final List<Request<?, ?>> running = new ArrayList<>();
    private Application context;
    private OkHttpClient okHttpClient;
    private int retryCount;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** Every request carrying this tag (equals) is cancelled: its call stops and none of its callbacks run. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        List<Request<?, ?>> hit = new ArrayList<>();
        synchronized (running) {
            for (Request<?, ?> r : running) if (tag.equals(r.getTag())) hit.add(r);
        }
        for (Request<?, ?> r : hit) r.cancel();
    }

    /** Bookkeeping for cancelTag, called by Request. */
    public void track(Request<?, ?> request, boolean add) {
        synchronized (running) {
            if (add) running.add(request); else running.remove(request);
        }
    }
}
