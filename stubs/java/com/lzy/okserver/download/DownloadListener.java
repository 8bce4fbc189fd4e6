// Stands in for okserver's DownloadListener (com.lzy.okserver.download.DownloadListener): hears a download task, on
// the main thread. Every hook does nothing unless overridden.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener() {
        this(null);
    }

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public void onStart(Progress progress) {
    }

    public void onProgress(Progress progress) {
    }

    public void onError(Progress progress) {
    }

    public void onFinish(File file, Progress progress) {
    }

    public void onRemove(Progress progress) {
    }
}
