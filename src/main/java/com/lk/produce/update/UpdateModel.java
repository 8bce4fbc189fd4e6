/*
 * Drives an in-app update: fetchRemoteSize and fetchPatchSize fill remoteSize and patchSize from
 * Content-Length headers, and showUpdateDialog then picks one of three dialogs: install a cached
 * full APK whose length matches, offer an incremental patch, or offer a full download. Confirming
 * a dialog calls startDownload, which launches DownloadUpdateService and registers a callback that
 * checks the finished file's length or merges a patch through BsPatchUtil, then shows the install
 * dialog or reports failure. A patch whose merged result fails the size check sets patchFallback,
 * stores the patch identity in Prefs and reruns showUpdateDialog, which then skips the patch
 * offer. Downloaded files live in per-purpose cache directories that are pruned whenever a target
 * file is resolved.
 */
package com.lk.produce.update;

import app.common2.FileUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.common2.AppFacade;
import app.common2.AppUtils;
import app.common2.BaseApp;
import app.common2.ThreadUtils;
import com.lzy.okgo.OkGo;
import app.prefs.Prefs;
import app.update.DialogHelper;
import app.update.InstallIntentUtil;
import app.common2.StockLog;
import app.update.UpdateDialog;
import app.update.UpdateTitleDialog;
import app.update.UriUtil;

import com.lk.produce.update.entity.UpdateVersion;
import com.lk.produce.util.BsPatchUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Objects;

import okhttp3.Response;

public final class UpdateModel
{

    /**
     * lastErrorPatchInfo 校验异常patch文件信息记录
     */
    public static String lastErrorPatchInfoKey = "last_update_error_patch_info";

    /**
     * Held weakly so a pending download or dialog callback does not keep a finished activity in
     * memory; every use reads it and gives up when it is null.
     */
    public final WeakReference<Activity> activityRef;
    public final UpdateVersion updateVersion;
    /**
     * When true, every cancel action handed to DialogHelper is null and startDownload shows a
     * non-cancelable progress dialog.
     */
    public boolean mandatory = false;
    /**
     * Selects which cache directory getApkFile uses, so test builds and normal builds keep
     * separate full APKs.
     */
    public boolean testFlight;

    /**
     * onProgress onFailed 转发给外部监听
     */
    public DownloadUpdateService.DownloadCallback downloadListener;

    /**
     * 0 until fetchRemoteSize runs and -1 when the lookup failed; because showUpdateDialog
     * requires size > 0, neither value can match a cached file.
     */
    public long remoteSize;
    public boolean downloading = false;
    /**
     * Same convention as remoteSize; only a value above zero lets showUpdateDialog offer the
     * incremental patch, so fetchPatchSize must run before it.
     */
    public long patchSize;
    /**
     * Set by downloadPatch and cleared by the full-download confirmations; the download callback
     * reads it to decide whether the finished file is a patch to merge or a complete APK.
     */
    public boolean patchDownloading = false;
    /**
     * Becomes true only after a merged patch fails its size check, and then keeps the patch branch
     * of showUpdateDialog closed for the life of this model.
     */
    public boolean patchFallback = false;

    public UpdateModel(Activity activity, UpdateVersion ver)
    {
        this.activityRef = new WeakReference<>(activity);
        this.updateVersion = ver;
    }

    /**
     * Cancel action for the full-download dialog reached from the patch dialog; it does nothing,
     * so cancelling just lets the dialog close.
     */
    public static void onNewVersionDialogCancel() {
        // Empty
    }

    public static void onUpdateDialogCancel() {
        // Empty
    }

    public static void onIncrementalDialogCancel() {
        // Empty
    }

    public static void onPatchDialogCancel() {
        // Empty
    }

    /**
     * Clears the patch cache (deleteCache true) before resolving the target, so only the patch
     * being downloaded remains there.
     */
    private void downloadPatch(Activity activity) {
        StockLog.logInfo("UpdateModel", "点击确定下载patch文件");
        File patchApkFile = getPatchFile(updateVersion.patchUrl, true);
        patchDownloading = true;
        startDownload(activity, updateVersion.patchUrl, patchApkFile);
    }

    /**
     * Clearing patchDownloading makes the download callback treat the result as a full APK checked
     * against remoteSize.
     */
    private void confirmFullDownload(Activity activity, String url, File apkFile) {
        StockLog.logInfo("UpdateModel", "点击确定");
        patchDownloading = false;
        startDownload(activity, url, apkFile);
    }

    /**
     * Reached from the patch dialog's third action, letting the user choose the full package
     * instead of the patch; it uses the same url and cached file as the plain download path.
     */
    private void showNewVersionDialog(Activity activity, String version,String message, String url, File apkFile) {
        String title = "发现新版本" + (TextUtils.isEmpty(version) ? "" : " [" + version + "]");
        DialogHelper.createConfirmDialog(activity, title, message, 2131755951,
                () -> confirmFullDownload(activity, url, apkFile), mandatory ? null : UpdateModel::onNewVersionDialogCancel).show();
    }

    private void confirmDownload(Activity activity, String url, File apkFile) {
        StockLog.logInfo("UpdateModel", "点击确定");
        patchDownloading = false;
        startDownload(activity, url, apkFile);
    }

    /**
     * Static accessors and setters are what the anonymous download callbacks in startDownload call
     * to read and change this model's state.
     */
    public static DownloadUpdateService.DownloadCallback getDownloadListener(UpdateModel updateModel) {
        return updateModel.downloadListener;
    }

    public static boolean isPatchDownloading(UpdateModel updateModel) {
        return updateModel.patchDownloading;
    }

    public static UpdateVersion getUpdateVersion(UpdateModel updateModel) {
        return updateModel.updateVersion;
    }

    public static long readRemoteSize(UpdateModel updateModel) {
        return updateModel.remoteSize;
    }

    public static void onDownloadComplete(UpdateModel updateModel, File apkFile) {
        updateModel.showDownloadCompleteDialog(apkFile);
    }

    /**
     * Returns its argument so the call can be used as a value; the callbacks ignore it.
     */
    public static boolean setDownloading(UpdateModel updateModel, boolean isDownloading) {
        updateModel.downloading = isDownloading;
        return isDownloading;
    }

    public static boolean setPatchFallback(UpdateModel updateModel, boolean isFallback) {
        updateModel.patchFallback = isFallback;
        return isFallback;
    }

    public static long getPatchSize(UpdateModel updateModel) {
        return updateModel.patchSize;
    }

    private void installCachedApk(File file) {
        StockLog.logInfo("UpdateModel", "startInstall");
        startInstall(file);
    }

    /**
     * Returns the dialog shown, or null when the activity is gone; must run on the main thread
     * after fetchRemoteSize and fetchPatchSize, since both sizes drive the choice.
     */
    public Dialog showUpdateDialog() {
        if (!this.isActivityAlive()) {
            return null;
        } else {
            Activity activity = this.activityRef.get();
            String version = this.updateVersion.version;
            String url = this.updateVersion.dowloadUrl;
            // deleteCache false keeps a previously downloaded APK of the same name while pruning
            // everything else in the cache.
            File apkFile = this.getApkFile(url, false);
            if (apkFile.exists()){
                long size = apkFile.length();
                StockLog.logInfo("UpdateModel", "fileOfAPK   nameOfLocalAPK:" + apkFile.getName() + "   sizeOfLocalAPK:" + size);
                StockLog.logInfo("UpdateModel", "fileOfAPK 存在，是重名文件:" + apkFile.getAbsolutePath());
                // Rechecked because the file lookups above may take time during which the activity
                // can finish.
                if (this.isActivityAlive()) {
                    StockLog.logInfo("UpdateModel", "sizeOfLocalAPK:" + size + "   sizeOfRemoteAPK:" + this.remoteSize);
                    // A cached file is trusted only when its length equals the server's
                    // Content-Length, e.g. 52428800 == 52428800; a partial or older file falls
                    // through and is deleted.
                    if (size > 0L && size == this.remoteSize) {
                        Dialog dialog = DialogHelper.createConfirmDialog(activity, "更新提示", "新版本已下载，点击安装。",
                                2131755429, () -> installCachedApk(apkFile),
                                mandatory ? null : UpdateModel::onPatchDialogCancel);
                        dialog.show();
                        return dialog;
                    } else {
                        Log.i("UpdateModel", "不是最新包需要删除 delete file result -> " + apkFile.delete());
                    }
                } else {
                    return null;
                }
            }

            String newUrl = this.updateVersion.dowloadUrl;
            // Turns the two-character sequence backslash-n from the server text into real line
            // breaks.
            String msg = this.updateVersion.content.replace("\\n", "\n");
            String currentVersion = AppUtils.INSTANCE.getVersionName(BaseApp.instance);
            try {
                //找到应用的APK文件
                File file = new File(activity.getApplicationInfo().sourceDir);
                boolean patchNeverDownloadError = false;
                // A stored error entry blocks the patch only when both its version and its byte
                // size match the current patch, so a republished patch with a different size is
                // offered again.
                String errorPatchInfo = Prefs.INSTANCE.getString(lastErrorPatchInfoKey, null);
                if (errorPatchInfo != null) {
                    try {
                        // Malformed entries (no "_", so no parts[1]) throw here and are caught,
                        // leaving the patch allowed.
                        String[] parts = errorPatchInfo.split("_");
                        if (parts[0].equals(this.updateVersion.patchLimitVersion) && parts[1].equals(String.valueOf(this.patchSize))) {
                            patchNeverDownloadError = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //条件
                //1.本地开关打开 本地 true
                //2.后台允许打开 patchSize > 0
                //3.本次获取的patch文件未出现过patch异常,异常标识记录 patchNeverDownloadError = false
                //4.当前应用安装包存在
                //5.远程patch文件存在
                //6.满足patch条件版本
                //7.未切换过普通下载 patchFallback = false
                if (this.updateVersion.localEnablePatch && !this.patchFallback && this.patchSize > 0L
                        && !patchNeverDownloadError && file.exists() && file.length() > 0L
                        && currentVersion.equals(this.updateVersion.patchLimitVersion)
                        && !TextUtils.isEmpty(this.updateVersion.patchUrl)) {
                    String fullSizeText = formatSize(this.remoteSize);
                    String patchSizeText = formatSize(this.patchSize);
                    // Shown as the saving; e.g. remoteSize 52428800 and patchSize 5242880 give
                    // formatSize(47185920) = "45.0MB".
                    String diffSizeText = formatSize(this.remoteSize - this.patchSize);
                    // The three actions are confirm (patch download), cancel (null when mandatory)
                    // and a switch to the full-download dialog.
                    Dialog dialog = DialogHelper.createPatchDialog(activity, "增量更新", msg, version, fullSizeText,
                            patchSizeText, diffSizeText, () -> {
                                this.downloadPatch(activity);
                            }, mandatory ? null : UpdateModel::onIncrementalDialogCancel, () -> {
                                this.showNewVersionDialog(activity, version, msg, url, apkFile);
                            });
                    dialog.show();
                    return dialog;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = "发现新版本" + (TextUtils.isEmpty(version) ? "" : " [" + version + "]");
            Dialog dialog = DialogHelper.createConfirmDialog(activity, title, msg,
                    2131755951, () -> confirmDownload(activity, newUrl, apkFile),
                        mandatory ? null : UpdateModel::onUpdateDialogCancel);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Issues a GET with OkGo's execute() and waits for the response, so it must not run on the
     * main thread; try-with-resources closes the response without reading the body.
     */
    public long fetchRemoteSize(String dowloadUrl) {
        long size = -1L;

        try (Response response = OkGo.get(dowloadUrl).execute()) {
            if (response != null && response.isSuccessful()) {
                String contentLength = response.header("Content-Length");
                // A missing header throws here, is caught below, and leaves size at -1.
                Objects.requireNonNull(contentLength);
                size = Long.parseLong(contentLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored even on failure, so a later size comparison sees -1 rather than a stale value.
        this.remoteSize = size;
        return size;
    }

    public long fetchPatchSize(String patchUrl) {
        long size = -1L;
        // With the local patch switch off no request is made and patchSize becomes -1, which keeps
        // the patch branch closed.
        if (this.updateVersion.localEnablePatch) {
            try (Response response = OkGo.get(patchUrl).execute()) {
                if (response != null && response.isSuccessful()) {
                    String contentLength = response.header("Content-Length");
                    Objects.requireNonNull(contentLength);
                    size = Long.parseLong(contentLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.patchSize = size;
        return size;
    }

    /**
     * Divides by 1048576 to one decimal, rounding away from zero; values not above 1 MB are shown
     * in KB instead. E.g. 1572864 gives "1.5MB", 1048576 gives 1.0 so "1024.0KB", 500 gives
     * "0.5KB", and -1 gives "-0.1KB".
     */
    public static String formatSize(long size) {
        try {
            BigDecimal bytes = new BigDecimal(size);
            BigDecimal scaled = bytes.divide(new BigDecimal(1048576),  1, BigDecimal.ROUND_UP);
            if (scaled.floatValue() > 1){
                return scaled.floatValue() + "MB";
            }else {
                scaled = bytes.divide(new BigDecimal(1024),  1, BigDecimal.ROUND_UP);
                return scaled.floatValue() + "KB";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "0KB";
    }


    public long getRemoteSize() {
        return this.remoteSize;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloadListener(DownloadUpdateService.DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * The install button calls startInstall; nothing is shown if the activity has been released.
     */
    public final void showDownloadCompleteDialog(final File apkFile) {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            UpdateDialog dialog = new UpdateDialog(activity, "下载进度", "下载完成，点击安装。", false);
            dialog.setConfirmButton(2131755429, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateModel.this.startInstall(apkFile);
                }
            });
            dialog.show();
        }
    }

    /**
     * 下载APK
     */
    public final void startDownload(final Context context, String url, File apkFile) {
        StockLog.logInfo("UpdateModel", "startDownload");
        this.downloading = true;
        DownloadUpdateService.launch(context, url, apkFile);
        DownloadUpdateService.DownloadCallback listener;
        // The two callback variants differ only in the mandatory one owning a non-cancelable
        // progress dialog, which it updates on progress and cancels on completion, fallback or
        // failure.
        if (mandatory) {
            //强制更新只显示进度条，不可进行其它操作
            UpdateTitleDialog dialog = new UpdateTitleDialog(context, "下载进度");
            dialog.setCancelable(false);
            dialog.show();
            listener = new DownloadUpdateService.DownloadCallback() {
                @Override
                public void onFinished(File apkFile) {
                    if (isPatchDownloading(UpdateModel.this)) {
                        // deleteCache true clears the full-APK cache so the merged output is the
                        // only file in it.
                        File fileOfAPK = getApkFile(getUpdateVersion(UpdateModel.this).dowloadUrl, true);
                        AppFacade.showCenteredMessage(null, "正在校验增量包");
                        // BsPatchUtil merges the downloaded patch into fileOfAPK and reports the
                        // resulting path to fallbackToFull, which performs the size check.
                        BsPatchUtil.applyPatch(apkFile, fileOfAPK, this::fallbackToFull);
                    } else {
                        // A remote size of -1 (the size lookup failed) cannot be checked against.
                        long remote = readRemoteSize(UpdateModel.this);
                        // E.g. remote 52428800 and a file of 52428800 bytes passes; a file of
                        // 52000000 bytes is routed to onFailed.
                        boolean completeCheck = remote < 0 || apkFile.length() == remote;
                        Log.i("UpdateModel", "apk文件完整性校验: " + completeCheck);
                        dialog.cancel();

                        if (completeCheck) {
                            onDownloadComplete(UpdateModel.this, apkFile);
                        } else {
                            onFailed();
                        }
                    }

                    setDownloading(UpdateModel.this, false);
                }

                // Handles both outcomes of a merge: a result whose length equals remoteSize goes
                // straight to the install dialog; anything else records the bad patch and falls
                // back to a full download.
                private void fallbackToFull(String newApkPath) {
                    dialog.cancel();

                    File newApk = new File(newApkPath);
                    //合并后的apk大小与远程一致时直接提示安装
                    if (newApk.exists() && newApk.length() == readRemoteSize(UpdateModel.this)) {
                        onDownloadComplete(UpdateModel.this, new File(newApkPath));
                    } else {
                        AppFacade.showCenteredMessage(null, "增量包校验异常,为您切换普通下载");
                        // Setting patchFallback and storing the error key must both happen before
                        // retryUpdate, so the rerun of showUpdateDialog skips the patch branch.
                        setPatchFallback(UpdateModel.this, true);
                        Prefs.INSTANCE.putString(lastErrorPatchInfoKey, getUpdateVersion(UpdateModel.this).patchLimitVersion + "_" +  getPatchSize(UpdateModel.this));
                        // Posted to the main thread because showUpdateDialog creates dialogs and
                        // this callback may arrive on another thread.
                        ThreadUtils.runOnMainThread(this::retryUpdate);
                    }
                }

                private void retryUpdate() {
                    UpdateModel.this.showUpdateDialog();
                }

                @Override
                public void onProgress(int progress, float downloadedSize, long fileSize) {
                    dialog.setProgress(progress);
                    // External listener is optional; it receives the same progress and failure
                    // events after the built-in handling.
                    if (getDownloadListener(UpdateModel.this) != null) {
                        getDownloadListener(UpdateModel.this).onProgress(progress, downloadedSize, fileSize);
                    }
                }

                @Override
                public void onFailed() {
                    dialog.cancel();
                    // Failure resets downloading so a later showUpdateDialog can start a fresh
                    // download.
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    UpdateModel.setDownloading(UpdateModel.this, false);
                    if (getDownloadListener(UpdateModel.this) != null) {
                        getDownloadListener(UpdateModel.this).onFailed();
                    }
                }
            };
        } else {
            //非强制更新可进行下载以外的操作
            listener = new DownloadUpdateService.DownloadCallback() {
                @Override
                public void onFinished(File apkFile) {
                    if (isPatchDownloading(UpdateModel.this)) {
                        // Same merge path as the mandatory callback: the full-APK cache is cleared
                        // before the patch is applied into it.
                        File fileOfAPK = getApkFile(getUpdateVersion(UpdateModel.this).dowloadUrl, true);
                        AppFacade.showCenteredMessage(null, "正在校验增量包");
                        BsPatchUtil.applyPatch(apkFile, fileOfAPK, this::fallbackToFull);
                    } else {
                        // A remote size of -1 (the size lookup failed) cannot be checked against.
                        long remote = readRemoteSize(UpdateModel.this);
                        // A remote size of -1 skips the check, so an APK downloaded after a failed
                        // size lookup is always offered for install.
                        boolean completeCheck = remote < 0 || apkFile.length() == remote;
                        Log.i("UpdateModel", "apk文件完整性校验: " + completeCheck);

                        if (completeCheck) {
                            onDownloadComplete(UpdateModel.this, apkFile);
                        } else {
                            onFailed();
                        }
                    }
                    setDownloading(UpdateModel.this, false);
                }

                // Same size rule as the mandatory variant, but there is no dialog to cancel first.
                private void fallbackToFull(String newApkPath) {
                    File newApk = new File(newApkPath);
                    //合并后的apk大小与远程一致时直接提示安装
                    if (newApk.exists() && newApk.length() == readRemoteSize(UpdateModel.this)) {
                        onDownloadComplete(UpdateModel.this, new File(newApkPath));
                    } else {
                        AppFacade.showCenteredMessage(null, "增量包校验异常,为您切换普通下载");
                        setPatchFallback(UpdateModel.this, true);
                        Prefs.INSTANCE.putString(lastErrorPatchInfoKey, getUpdateVersion(UpdateModel.this).patchLimitVersion + "_" +  getPatchSize(UpdateModel.this));
                        // Reruns the chooser on the main thread; with patchFallback now true it
                        // can only offer the cached or full download.
                        ThreadUtils.runOnMainThread(this::retryUpdate);
                    }
                }

                private void retryUpdate() {
                    UpdateModel.this.showUpdateDialog();
                }

                @Override
                public void onProgress(int progress, float downloadedSize, long fileSize) {
                    if (getDownloadListener(UpdateModel.this) != null) {
                        getDownloadListener(UpdateModel.this).onProgress(progress, downloadedSize, fileSize);
                    }
                }

                @Override
                public void onFailed() {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    UpdateModel.setDownloading(UpdateModel.this, false);
                    if (getDownloadListener(UpdateModel.this) != null) {
                        getDownloadListener(UpdateModel.this).onFailed();
                    }
                }
            };
        }
        // Replaces whatever listener the service held, so only the callback for the most recent
        // download receives events.
        DownloadUpdateService.setListener(listener);
    }

    /**
     * 执行安装APK
     */
    public void startInstall(File file) {
        StockLog.logInfo("UpdateModel", "startInstall");
        final Intent intent = InstallIntentUtil.getInstallIntent(file);
        Activity activity = this.activityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * True only while the weakly held activity exists and is neither finishing nor destroyed.
     */
    public final boolean isActivityAlive() {
        return this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing() && !this.activityRef.get().isDestroyed();
    }

    /**
     * Recursively deletes every file under dirPath except the one whose absolute path equals
     * excludePath, then removes dirPath itself if it ended up empty; a null excludePath deletes
     * everything.
     */
    public final void deleteOldFiles(String dirPath, String excludePath) {
        try {
            dirPath = FileUtils.normalizePath(dirPath);
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }

            File[] files = dir.listFiles();

            for (File f : files) {
                if (!f.getAbsolutePath().equals(excludePath)) {
                    if (f.isDirectory()) {
                        deleteOldFiles(f.getAbsolutePath(), excludePath);
                    } else if (f.isFile()) {
                        FileUtils.deleteFileQuietly(f);
                    }
                }
            }

            // The directory is removed when empty, which is why the cache getters recreate it with
            // mkdirs afterwards.
            if (dir.listFiles() == null || dir.listFiles().length == 0) {
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public File getApkFile(String url, boolean deleteCache) {
        // Cache name depends on testFlight; deleteCache true wipes the whole cache, false keeps
        // only this URL's file.
        return getCachedApkFile(url, deleteCache, testFlight ? "update_apk_testflight_cache" : "update_apk_cache");
    }

    public File getCachedApkFile(String url, boolean deleteCache, String cacheName) {
        File cacheDir = AppUtils.INSTANCE.getCacheDirectory(BaseApp.instance, cacheName);
        // Keeps the text from the last "/" on, so "a/b/v2.apk" gives "/v2.apk", which File
        // resolves as a child of cacheDir; a url without "/" throws
        // StringIndexOutOfBoundsException.
        String apkName = url.substring(url.lastIndexOf("/"));
        File fileOfAPK = new File(cacheDir, apkName);

        // Pruning runs before the existence check because it may delete the empty directory, which
        // the next step then recreates.
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            deleteOldFiles(cacheDir.getAbsolutePath(), deleteCache ? null : fileOfAPK.getAbsolutePath());
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        StockLog.logInfo("UpdateModel", "getFileOfAPK: " + UriUtil.getUri(BaseApp.instance, fileOfAPK).toString());
        return fileOfAPK;
    }

    @NonNull
    public File getPatchFile(String url, boolean deleteCache) {
        File cacheDir = AppUtils.INSTANCE.getCacheDirectory(BaseApp.instance, "patch_apk_cache");
        String apkName = url.substring(url.lastIndexOf("/"));
        File fileOfAPK = new File(cacheDir, apkName);

        if (cacheDir.exists() && cacheDir.isDirectory()) {
            deleteOldFiles(cacheDir.getAbsolutePath(), deleteCache ? null : fileOfAPK.getAbsolutePath());
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        StockLog.logInfo("UpdateModel", "getFileOfAPK: " + UriUtil.getUri(BaseApp.instance, fileOfAPK).toString());
        return fileOfAPK;
    }
}
