// Stand-in for Aliyun OSS's OSSClient (com.aliyun.dpa:oss-android-sdk), not served: uploads with a plain HTTP PUT of
// the file's bytes to <endpoint>/<bucket>/<key> (path style), sending the STS access key and token as headers
// (no request signature). A 2xx answer is success; any other status is a ServiceException; no answer is a
// ClientException, after maxErrorRetry further tries.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSClient implements OSS {
    private final Context context;
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    /**
     * The public OSSClient takes any OSSCredentialProvider here; this stub accepts only the STS
     * token provider.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf != null ? conf : new ClientConfiguration();
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.getMaxConcurrentRequest()), r -> {
            Thread thread = new Thread(r, "oss-upload");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return new OSSAsyncTask<>(executor.submit(() -> {
            try {
                PutObjectResult result = putWithRetry(request);
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
            } catch (ServiceException e) {
                if (callback != null) {
                    callback.onFailure(request, null, e);
                }
            } catch (IOException | RuntimeException e) {
                if (callback != null) {
                    callback.onFailure(request, new ClientException(e), null);
                }
            }
        }));
    }

    private PutObjectResult putWithRetry(PutObjectRequest request) throws IOException, ServiceException {
        for (int attempt = 0; ; attempt++) {
            try {
                return put(request);
            } catch (IOException e) {
                if (attempt >= conf.getMaxErrorRetry()) {
                    throw e;
                }
            }
        }
    }

    private PutObjectResult put(PutObjectRequest request) throws IOException, ServiceException {
        byte[] body = readAll(request);
        StringBuilder path = new StringBuilder(endpoint).append('/').append(request.getBucketName());
        for (String segment : request.getObjectKey().split("/")) {
            path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        URL url = new URL(path.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(conf.getConnectionTimeout());
            connection.setReadTimeout(conf.getSocketTimeout());
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            String type = URLConnection.guessContentTypeFromName(request.getObjectKey());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            if (credentialProvider != null) {
                connection.setRequestProperty("Authorization", "OSS " + credentialProvider.getAccessKeyId());
                if (credentialProvider.getSecurityToken() != null) {
                    connection.setRequestProperty("x-oss-security-token", credentialProvider.getSecurityToken());
                }
            }
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (OutputStream out = connection.getOutputStream()) {
                int sent = 0;
                while (sent < body.length) {
                    int chunk = Math.min(8192, body.length - sent);
                    out.write(body, sent, chunk);
                    sent += chunk;
                    if (progress != null) {
                        progress.onProgress(request, sent, body.length);
                    }
                }
            }
            int status = connection.getResponseCode();
            String requestId = valueOrEmpty(connection.getHeaderField("x-oss-request-id"));
            if (status / 100 == 2) {
                return new PutObjectResult(status, connection.getHeaderField("ETag"), requestId);
            }
            InputStream errorStream = connection.getErrorStream();
            String raw = errorStream == null ? "" : new String(readStream(errorStream), StandardCharsets.UTF_8);
            Matcher code = Pattern.compile("<Code>(.*?)</Code>").matcher(raw);
            throw new ServiceException(status, "HTTP " + status, code.find() ? code.group(1) : String.valueOf(status),
                    requestId, url.getHost(), raw);
        } finally {
            connection.disconnect();
        }
    }

    private byte[] readAll(PutObjectRequest request) throws IOException {
        Uri uri = request.getUploadUri();
        InputStream in = uri != null ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(request.getUploadFilePath());
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return readStream(in);
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
