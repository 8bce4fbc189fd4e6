/*
 * start turns a URL into a file name and returns a non-empty file already saved under that name at
 * once. Otherwise it downloads through OkGo into name.part and renames that to the final name only
 * on success, so a partly written file never takes the cached name. Requests are tagged with the
 * context, so OkGo can cancel them by that tag.
 */
package download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * Downloads a document into a cache folder (kept by file name: a file already there is used as is)
 * and reports start, progress, the file or the error on the main thread.
 */
public class FileDownloader {

    public interface Callback {
        void onStart();

        void onSuccess(File file);

        /**
         * Empty by default, so a caller need not follow progress.
         */
        default void onProgress(int progress) {
        }

        void onError(Exception exception);
    }

    private final Context context;
    private final File directory;
    private final Callback callback;

    public FileDownloader(Context context, File directory, Callback callback) {
        this.context = context;
        this.directory = directory;
        this.callback = callback;
    }

    public void start(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // A URL with no last path segment, e.g. a bare host, is named by a hex hash of the
            // whole URL.
            name = Integer.toHexString(url.hashCode());
        }
        File cached = new File(directory, name);
        // A hit reports success right away on the caller's thread, without onStart.
        if (cached.isFile() && cached.length() > 0) {
            callback.onSuccess(cached);
            return;
        }
        directory.mkdirs();
        File part = new File(directory, name + ".part");
        OkGo.<File>get(url).tag(context).execute(new FileCallback(directory.getAbsolutePath(), part.getName()) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onStart();
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1; 0.456 is reported as 45.
                callback.onProgress((int) (progress.fraction * 100));
            }

            @Override
            public void onSuccess(Response<File> response) {
                // Only a completed download is given the cached name.
                if (part.renameTo(cached)) {
                    callback.onSuccess(cached);
                } else {
                    callback.onError(new java.io.IOException("cannot save " + cached));
                }
            }

            @Override
            public void onError(Response<File> response) {
                // The partial file is removed so the next start downloads afresh; a Throwable that
                // is not an Exception is wrapped with its text.
                part.delete();
                Throwable e = response.getException();
                callback.onError(e instanceof Exception ? (Exception) e : new Exception(String.valueOf(e)));
            }
        });
    }
}
