/*
 * Builds the view intent that gives a downloaded APK to the system installer through the content
 * Uri from UriUtil. On API 26 and later it also creates the low-importance "download" channel, but
 * only if that channel does not exist yet. Both methods read BaseApp.instance.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

import app.common2.BaseApp;

/** The intent that installs a downloaded APK, and the notification channel of the download. */
public class InstallIntentUtil {

    public static final String CHANNEL_ID = "download";

    public static Intent getInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtil.getUri(BaseApp.instance, apk), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri. NEW_TASK allows the intent to be
        // started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void createChannel() {
        if (Build.VERSION.SDK_INT < 26 || BaseApp.instance == null) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) BaseApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checking for the channel first means repeated calls leave an existing channel as it is.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
