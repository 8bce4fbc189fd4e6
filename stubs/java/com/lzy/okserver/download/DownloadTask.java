// Stands in for okserver's DownloadTask (com.lzy.okserver.download.DownloadTask): fetches one request into
// folder/fileName on a background thread, keeps its Progress (saved in DownloadManager) and tells its listeners on
// the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

public class DownloadTask {
    public final Progress progress;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.request = request;
        progress.status = Progress.NONE;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        // okserver keys listeners by their tag, so a second listener with the same tag replaces
        // the first; this stub keeps both and drops only a repeat of the same listener.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        return this;
    }

    public void unRegister(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void unRegister(String tag) {
        listeners.removeIf(l -> tag.equals(l.tag));
    }

    /** Starts (or continues) the download unless it is already waiting or running; a finished one whose file is still there just reports it. */
    public void start() {
        // Unlike okserver, whose start() throws IllegalStateException when save() has not stored
        // the task first and reports an error for a finished task whose file is gone, this stub
        // skips the check and downloads such a task again.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).exists()) {
            post(l -> l.onFinish(new File(progress.filePath), progress));
            return;
        }
        stopped = false;
        progress.status = Progress.WAITING;
        progress.exception = null;
        save();
        OkGo.getInstance().getExecutor().execute(this::run);
    }

    public void restart() {
        pause();
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.fraction = 0;
        start();
    }

    public void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            stopped = true;
            progress.status = Progress.PAUSE;
            save();
            post(l -> l.onProgress(progress));
        }
    }

    public DownloadTask remove(boolean isDeleteFile) {
        stopped = true;
        if (progress.request != null) progress.request.cancel();
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (isDeleteFile && progress.filePath != null) new File(progress.filePath).delete();
        post(l -> l.onRemove(progress));
        return this;
    }

    private void run() {
        if (stopped) return;
        if (progress.request == null) {
            fail(new IOException("no request to download " + progress.tag));
            return;
        }
        progress.status = Progress.LOADING;
        post(l -> l.onStart(progress));
        progress.stop = () -> stopped;
        try (okhttp3.Response response = progress.request.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            String name = progress.fileName != null ? progress.fileName : new File(response.request().url().encodedPath()).getName();
            File folder = new File(progress.folder != null ? progress.folder : System.getProperty("java.io.tmpdir"));
            Progress.write(body, new File(folder, name), p -> post(l -> l.onProgress(p)), progress);
            progress.status = Progress.FINISH;
            save();
            File file = new File(progress.filePath);
            post(l -> l.onFinish(file, progress));
        } catch (Throwable e) {
            if (stopped) return;
            fail(e);
        }
    }

    private void fail(Throwable e) {
        progress.status = Progress.ERROR;
        progress.exception = e;
        save();
        post(l -> l.onError(progress));
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private void post(Event event) {
        OkGo.getInstance().getDelivery().post(() -> {
            for (DownloadListener l : listeners) event.send(l);
        });
    }
}
