// Stands in for OkGo 3's Progress (com.lzy.okgo.model.Progress): the state of an upload or a download. status is
// NONE 0, WAITING 1, LOADING 2, PAUSE 3, ERROR 4, FINISH 5.
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;

public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public int status;
    public Serializable extra1;
    public Throwable exception;
    public transient Request<?, ?> request;
    public transient BooleanSupplier stop;

    public static Progress of(long currentSize, long totalSize) {
        Progress p = new Progress();
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.fraction = totalSize > 0 ? currentSize * 1f / totalSize : 0;
        return p;
    }

    public interface Listener {
        void onProgress(Progress progress);
    }

    /**
     * Streams body into file, updating a progress (the given one, or a new one) and telling listener at most every
     * 200 ms and at the end. Stops with an IOException when the progress's stop says so.
     */
    public static Progress write(ResponseBody body, File file, Listener listener, Progress progress) throws IOException {
        Progress p = progress != null ? progress : new Progress();
        p.totalSize = body.contentLength();
        p.currentSize = 0;
        p.filePath = file.getAbsolutePath();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        long last = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (p.stop != null && p.stop.getAsBoolean()) throw new IOException("stopped");
                out.write(buf, 0, n);
                p.currentSize += n;
                p.fraction = p.totalSize > 0 ? p.currentSize * 1f / p.totalSize : 0;
                long now = System.currentTimeMillis();
                if (now - last >= 200) {
                    last = now;
                    listener.onProgress(p);
                }
            }
        }
        if (p.totalSize <= 0) p.totalSize = p.currentSize;
        p.fraction = 1f;
        listener.onProgress(p);
        return p;
    }
}
