/*
 * Downloads a file from a URL into a given local File inside a foreground IntentService, showing a
 * custom progress notification and relaying progress, completion and failure to one static
 * callback. Callers set the listener, then call launch, which packs the URL and target File into
 * the intent; onHandleIntent runs startDownload on the service's worker thread. The network
 * reading happens on that worker, while notification updates go through
 * ThreadUtils.runOnMainThread and callback events travel as Messages to a Handler bound to the
 * main looper. The downloading flag drops intents that arrive while it is set.
 */
package com.lk.produce.update;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lk.produce.R;
import com.lk.produce.core.http.CommonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common2.FileUtils;
import app.common2.AppFacade;
import app.common2.ThreadUtils;
import app.update.InstallIntentUtil;
import app.common2.StockLog;
import app.update.NotificationHelper;

public class DownloadUpdateService extends IntentService {
    /**
     * Both extras keys are shared by launch and startDownload, so the two sides must use the same
     * key for the URL and for the serialized File.
     */
    public static String urlExtraKey = "url";
    public static String fileExtraKey = "fileOfAPK";
    public Notification notification;
    public NotificationManager notificationManager;//通知控制器
    /**
     * Set in onHandleIntent and cleared in startDownload's finally block and in onDestroy; while
     * it is true, further intents are logged and dropped.
     */
    public boolean downloading = false;
    /**
     * MSG_TOAST and NOTIFICATION_ID share the value 1000 but never collide: one is a Message what
     * code, the other a notification id.
     */
    public final int MSG_TOAST = 1000;//吐司
    public final int MAX_PROGRESS = 100;//最大进度
    public final int NOTIFICATION_ID = 1000;//通知消息id
    public final int MSG_PROGRESS = 102;//返回下载进度
    public final int MSG_COMPLETE = 103;//返回下载完成
    public final int MSG_ERROR = 104;//下载出错

    /**
     * Every callback is a no-op here, so a caller can override only the events it needs.
     */
    public static class DownloadCallbackAdapter implements DownloadCallback {
        @Override
        public void onProgress(int progress, float downloadedSize, long fileSize) {

        }

        @Override
        public void onFinished(File fileOfAPK) {

        }

        @Override
        public void onFailed() {

        }
    }

    public interface DownloadCallback {
        void onProgress(int progress, float downloadedSize, long fileSize);

        void onFinished(File fileOfAPK);

        void onFailed();
    }

    /**
     * Static, so one listener serves all service instances; it is read when each message is
     * handled, so events that arrive while it is null are dropped.
     */
    public static DownloadCallback listener = null;

    public static void setListener(DownloadCallback listener) {
        DownloadUpdateService.listener = listener;
    }

    public static DownloadCallback getListener() {
        return listener;
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    StockLog.logInfo("DownloadUpdateService", "正在下载中 当前进度：" + msg.arg1);
                    if (getListener() != null) {
                        // arg1 is the percentage, obj is the downloaded byte count boxed as a
                        // Float, and arg2 is the int content length widened to long.
                        getListener().onProgress(msg.arg1, (Float) msg.obj, msg.arg2);
                    }
                    break;
                case MSG_COMPLETE:
                    if (getListener() != null) {
                        getListener().onFinished((File) (msg.obj));
                    }
                    break;
                case MSG_ERROR:
                    // The error text sent in obj is not passed on; the callback only learns that
                    // the download failed.
                    if (getListener() != null) {
                        getListener().onFailed();
                    }
                    break;
                case MSG_TOAST: {
                    // Messages built with obtainMessage(what, obj) keep arg1 at 0, as does the
                    // explicit 0 in the start toast, so every toast sent from startDownload takes
                    // the centered branch.
                    boolean uncentered = msg.arg1 == 1;
                    if (uncentered) {
                        AppFacade.showMessage(null, (String) msg.obj);
                    } else {
                        AppFacade.showCenteredMessage(null, (String) msg.obj);
                    }
                }
                default:
                    break;
            }
        }
    };

    public DownloadUpdateService() {
        super("DownloadUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fetched once here; updateNotification relies on it to repost the progress notification.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public static void launch(Context context, String url, File fileOfAPK) {
        Intent intent = new Intent(context, DownloadUpdateService.class);
        intent.putExtra(urlExtraKey, url);
        intent.putExtra(fileExtraKey, fileOfAPK);
        // On Android 8 and later the service is started with startForegroundService, which
        // requires it to call startForeground soon after; showForegroundNotification makes that
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService hands intents to one worker thread in order; a null intent or a set flag
        // ends the call without downloading.
        if (downloading || intent == null) {
            StockLog.logInfo("DownloadUpdateService", "正在下载中，不做任何处理!");
            return;
        }
        downloading = true;
        startDownload(intent);
    }

    /**
     * 初始化下载通知
     */
    public final void initNotification() {
        StockLog.logInfo("DownloadUpdateService", "initNotification");
        ThreadUtils.runOnMainThread(() -> {
            showForegroundNotification();
        });
    }

    private void showForegroundNotification() {
        InstallIntentUtil.createChannel();
        try {
            // Builds the 0% state of the custom layout; any exception is printed and swallowed, so
            // startForeground is skipped if building fails.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.update_custom_notification);
            remoteViews.setCharSequence(R.id.time_tv, "setText", new SimpleDateFormat("HH:mm").format(new Date()));
            remoteViews.setProgressBar(R.id.progress_bar, MAX_PROGRESS, 0, false);
            remoteViews.setCharSequence(R.id.value_tv, "setText",  0 + "%");
            notification = NotificationHelper.createBuilder(this, "download").setCustomContentView(remoteViews).build();
            // Uses the same NOTIFICATION_ID as updateNotification, so later notify calls replace
            // this foreground notification instead of adding new ones.
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e ) {
            e.printStackTrace();
        }

    }

    private void updateNotification(int progress) {
        try {
            // The whole RemoteViews is rebuilt on every call, refreshing the HH:mm clock label
            // along with the bar and the percentage text.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.update_custom_notification);
            remoteViews.setCharSequence(R.id.time_tv, "setText", new SimpleDateFormat("HH:mm").format(new Date()));
            remoteViews.setProgressBar(R.id.progress_bar, MAX_PROGRESS, progress, false);
            remoteViews.setCharSequence(R.id.value_tv, "setText", progress + "%");
            notification = NotificationHelper.createBuilder(this, "download").setCustomContentView(remoteViews).build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机打开url网络下载链接
     */
    public final void openUrlChooser(String url) {
        Intent intent;
        Uri uri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent = Intent.createChooser(intent, "选择下载工具");
        // Required because the activity is started from a Service context, which has no task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 开始下载文件
     */
    @SuppressWarnings("deprecation")
    public final void startDownload(Intent intent) {
        StockLog.logInfo("DownloadUpdateService", "startDownload...");
        initNotification();
        String strURL = intent.getStringExtra(urlExtraKey);
        File fileOfAPK = (File) intent.getSerializableExtra(fileExtraKey);
        StockLog.logInfo("DownloadUpdateService", "下载地址：" + strURL);
        // An empty or null URL only shows a toast; nothing is downloaded and no listener callback
        // fires.
        if (TextUtils.isEmpty(strURL)) {
            handler.obtainMessage(MSG_TOAST, "下载更新 URL为null").sendToTarget();
            return;
        }

        // Without a target file the URL is handed to an external app through openUrlChooser
        // instead of being downloaded here.
        if (fileOfAPK == null) {
            handler.obtainMessage(MSG_TOAST, "SD卡不存在,请检查...").sendToTarget();
            openUrlChooser(strURL);
            return;
        }

        // Removes any earlier file at the target path before writing starts.
        if (fileOfAPK != null && fileOfAPK.exists()) fileOfAPK.delete();

        try {
            // The parent directory is created if needed; a failure reports MSG_ERROR and returns
            // before any network call.
            FileUtils.ensureDirectory(fileOfAPK.getParentFile());
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(MSG_ERROR, "未知错误...").sendToTarget();
            return;
        }

        StockLog.logInfo("DownloadUpdateService", "fileOfAPK:" + fileOfAPK);

        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            // getResponseCode performs the request; any status other than 200 is reported as an
            // error, and the finally block still closes the connection.
            if (conn.getResponseCode() != 200) {
                handler.obtainMessage(MSG_ERROR, "未知错误...").sendToTarget();
                return;
            }
            handler.obtainMessage(MSG_TOAST, 0, 0, "开始下载...").sendToTarget();
            // getContentLength returns -1 when the server sends no length; then progress stays
            // negative, no progress events go out, and only completion is reported.
            int totalLength = conn.getContentLength();
            StockLog.logInfo("DownloadUpdateService", "文件大小 totalLength:" + totalLength);
            is = conn.getInputStream();
            os = new FileOutputStream(fileOfAPK);
            byte[] buffer = new byte[1024 * 40];
            int len;
            // Kept as a float so the division below is done in floating point instead of integer
            // division truncating to 0.
            float downloadedBytes = 0;
            int progress;
            int progressOld = 0;
            boolean firstSleep = true;
            while ((len = is.read(buffer)) != -1) {
                if (firstSleep) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firstSleep = false;
                }
                os.write(buffer, 0, len);
                downloadedBytes += len;
                // Example: 2,048,000 of 10,240,000 bytes gives 0.2 * 100 = 20 percent.
                progress = (int) (downloadedBytes / totalLength * 100);
                //如果进度与之前进度相等，则不更新
                if (progress - progressOld < 1) {
                    continue;
                }

                //更新通知进度
                int percent = progress;
                ThreadUtils.runOnMainThread(() -> {
                    updateNotification(percent);
                });
                Message msg = handler.obtainMessage();
                msg.what = MSG_PROGRESS;
                msg.arg1 = progress;//下载百分比
                msg.arg2 = totalLength;//文件总大小
                msg.obj = downloadedBytes;//下载进度
                handler.sendMessage(msg);
                // Moved forward only when an event is sent, so each event marks at least one more
                // whole percent, which caps updates at about one hundred.
                progressOld = progress;
            }
            // Sent once the stream reaches end of file; the target File is handed to onFinished.
            Message message = handler.obtainMessage();
            message.what = MSG_COMPLETE;
            message.obj = fileOfAPK;
            handler.sendMessage(message);
            StockLog.logInfo("DownloadUpdateService", "下载完成");

        } catch (IOException e) {
            // CommonCallback turns the IOException into a message string carried in obj.
            String msg = new CommonCallback<>().handleException(e);
            handler.obtainMessage(MSG_ERROR, msg).sendToTarget();
        } finally {
            downloading = false;
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other or the disconnect.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        StockLog.logInfo("DownloadUpdateService", "onDestroy");
        // The flag is also cleared here in case the service is destroyed while it is still set.
        downloading = false;
        super.onDestroy();
    }
}
