// Stands in for OkGo 3's FileCallback (com.lzy.okgo.callback.FileCallback): saves the answer's body as
// destFileDir/destFileName, reporting downloadProgress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty body");
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
        // A null destFileDir leaves a relative path here; OkGo falls back to its own default
        // download folder.
        File file = new File(destFileDir, destFileName);
        Progress.write(body, file, progress -> OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress)), null);
        return file;
    }
}
