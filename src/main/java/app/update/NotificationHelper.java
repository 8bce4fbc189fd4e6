package app.update;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/** Notification builders on a channel, with the app icon. */
public class NotificationHelper {

    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOnlyAlertOnce(true);
    }
}
