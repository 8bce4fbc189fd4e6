// Stands in for okserver's OkDownload (com.lzy.net:okserver:2.0.5, not served): the download tasks by tag.
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A new task for tag (replacing one held under it), fetching request into a file. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = new DownloadTask(tag, request);
        INSTANCE.tasks.put(tag, task);
        return task;
    }

    /** The task of a saved progress, held again under its tag. */
    public static DownloadTask restore(Progress progress) {
        DownloadTask task = INSTANCE.tasks.get(progress.tag);
        if (task == null) {
            task = new DownloadTask(progress);
            INSTANCE.tasks.put(progress.tag, task);
        }
        return task;
    }

    public DownloadTask getTask(String tag) {
        return tag == null ? null : tasks.get(tag);
    }

    public boolean hasTask(String tag) {
        return tag != null && tasks.containsKey(tag);
    }

    public void removeTask(String tag) {
        if (tag != null) tasks.remove(tag);
    }
}
