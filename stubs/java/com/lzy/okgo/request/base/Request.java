// Stands in for OkGo 3's request builder base (com.lzy.okgo.request.base.Request): the builder calls the app makes,
// and execute(), which runs the call through OkHttp with the cache mode's rules and reports to the callback.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected OkHttpClient client;
    protected int retryCount = -1;

    private volatile boolean canceled;
    private volatile Call call;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public CacheMode getCacheMode() {
        return cacheMode != null ? cacheMode : OkGo.getInstance().getCacheMode();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /** The cache key: the one set, else the url with its params. */
    public String getCacheKey() {
        if (cacheKey != null) return cacheKey;
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            // Values go into the key unencoded here, while OkGo URL-encodes them, so keys for
            // values with spaces or symbols differ from OkGo's.
            for (String v : e.getValue()) sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(v);
        }
        return sb.toString();
    }

    /** The OkHttp request this builder describes; uploadProgress, when given, hears the body being written. */
    public abstract okhttp3.Request generateRequest(UploadListener uploadProgress);

    public interface UploadListener {
        void onProgress(Progress progress);
    }

    protected HttpUrl.Builder urlBuilder() {
        HttpUrl parsed = HttpUrl.get(url);
        return parsed.newBuilder();
    }

    protected void addHeaders(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            if (e.getValue() != null) builder.header(e.getKey(), e.getValue());
        }
        builder.tag(tag);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    /** Runs the request: onStart on the main thread, the call and convertResponse off it, the rest on the main thread. */
    public void execute(Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        okGo.track(this, true);
        Runnable start = () -> {
            if (canceled) return;
            callback.onStart(this);
            okGo.getExecutor().execute(() -> run(callback));
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else okGo.getDelivery().post(start);
    }

    /** Does the call on the calling thread and returns OkHttp's answer. */
    public okhttp3.Response execute() throws IOException {
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        call = c.newCall(generateRequest(null));
        if (canceled) call.cancel();
        return call.execute();
    }

    private void run(Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        CacheMode mode = getCacheMode();
        String key = getCacheKey();
        CacheEntity<T> cached = mode == CacheMode.NO_CACHE ? null : (CacheEntity<T>) CacheManager.getInstance().get(key);
        if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST && cached != null) {
            Response<T> fromCache = Response.success(true, cached.getData(), null);
            deliver(() -> callback.onCacheSuccess(fromCache));
        }
        int retries = retryCount >= 0 ? retryCount : okGo.getRetryCount();
        OkHttpClient c = client != null ? client : okGo.getOkHttpClient();
        Throwable failure = null;
        okhttp3.Response raw = null;
        for (int attempt = 0; attempt <= retries && !canceled; attempt++) {
            try {
                call = c.newCall(generateRequest(progress -> deliver(() -> callback.uploadProgress(progress))));
                if (canceled) call.cancel();
                raw = call.execute();
                failure = null;
                break;
            } catch (IOException e) {
                failure = e;
            } catch (Throwable e) {
                failure = e;
                break;
            }
        }
        if (canceled) {
            okGo.track(this, false);
            return;
        }
        if (failure == null) {
            try {
                // Any HTTP status reaches convertResponse here; OkGo reports 404 and 5xx answers
                // as errors without converting them.
                T body = callback.convertResponse(raw);
                if (getCacheMode() != CacheMode.NO_CACHE) CacheManager.getInstance().put(key, body);
                Response<T> ok = Response.success(false, body, raw);
                deliver(() -> {
                    callback.onSuccess(ok);
                    callback.onFinish();
                    okGo.track(this, false);
                });
                return;
            } catch (Throwable e) {
                failure = e;
                raw.close();
            }
        }
        Response<T> error = Response.error(false, failure, raw);
        if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
            Response<T> fromCache = Response.success(true, cached.getData(), null);
            deliver(() -> {
                callback.onCacheSuccess(fromCache);
                callback.onFinish();
                okGo.track(this, false);
            });
        } else {
            deliver(() -> {
                callback.onError(error);
                callback.onFinish();
                okGo.track(this, false);
            });
        }
    }

    private void deliver(Runnable r) {
        OkGo okGo = OkGo.getInstance();
        okGo.getDelivery().post(() -> {
            if (canceled) {
                okGo.track(this, false);
                return;
            }
            r.run();
        });
    }
}
