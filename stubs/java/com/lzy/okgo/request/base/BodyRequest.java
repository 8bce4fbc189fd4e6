// Stands in for OkGo 3's BodyRequest (com.lzy.okgo.request.base.BodyRequest): a request with a body, sent as JSON
// (upJson), as multipart when files are added, else as a form.
package com.lzy.okgo.request.base;

import com.lzy.okgo.model.Progress;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType JSON = MediaType.get("application/json;charset=utf-8");
    private String json;

    protected BodyRequest(String url) {
        super(url);
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R upJson(JSONObject jsonObject) {
        this.json = jsonObject.toString();
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    protected RequestBody generateRequestBody() {
        if (json != null) return RequestBody.create(JSON, json);
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) form.add(e.getKey(), v);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) multipart.addFormDataPart(e.getKey(), v);
        }
        for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
            for (File f : e.getValue()) {
                // Every file goes as application/octet-stream here, while OkGo guesses each file's
                // type from its name.
                multipart.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(MediaType.get("application/octet-stream"), f));
            }
        }
        return multipart.build();
    }

    @Override
    public okhttp3.Request generateRequest(UploadListener uploadProgress) {
        RequestBody body = generateRequestBody();
        // Upload progress is heard here only for multipart bodies with files; OkGo wraps every
        // request body, so JSON and form posts report it too.
        if (uploadProgress != null && !params.fileParamsMap.isEmpty()) body = new CountingBody(body, uploadProgress);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder().build()).post(body);
        addHeaders(builder);
        return builder.build();
    }

    /** Reports the bytes written so far, at most every 200 ms and once at the end. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadListener listener;

        CountingBody(RequestBody delegate, UploadListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long[] written = {0, 0};
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written[0] += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - written[1] >= 200 || written[0] == total) {
                        written[1] = now;
                        listener.onProgress(Progress.of(written[0], total));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
