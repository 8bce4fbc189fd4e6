/*
 * Prompts the user, at most once every two weeks, to turn notifications on, and opens the system
 * notification settings page for this app. showNotificationTip checks the permission, then
 * compares the date stored in Prefs. It saves today's date before showing
 * NotificationSettingsDialog, whose settings control calls back into openNotificationSettings.
 */
package badge

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import app.prefs.Prefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object NotificationHelper {

    private const val TAG = "NotificationOpenHelper"

    fun showNotificationTip(context: Context) {
        if (isNotificationEnabled(context)) return

        var lastTime: Date?
        var shouldShowTip = true
        val currentDate = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            //    从prefs里读取上次弹出提示的时间
            val lastTimeStr = Prefs.getString("last-notify-tip-time", null)
            Log.i(TAG, "check lastTime : $lastTimeStr")
            if (null != lastTimeStr) {
                // Only the day is stored, so lastTime is midnight of that day, and the gap is
                // compared against 14 days (1,209,600,000 ms). Through abs, a stored date in the
                // future also suppresses the tip, while an unparsable value leaves shouldShowTip
                // true.
                lastTime = sdf.parse(lastTimeStr)

                val differ = Math.abs(currentDate.time.time - lastTime.time)
                if (differ < 14 * 24 * 60 * 60 * 1000L) {
                    shouldShowTip = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //   还没超过两周，不再提示
        if (!shouldShowTip) return

        //    保存提示的时间
        try {
            // The date is saved before the dialog is shown, so the two-week window starts even if
            // the user ignores the prompt.
            val lastTimeStr = sdf.format(currentDate.time)
            Prefs.putString("last-notify-tip-time", lastTimeStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        NotificationSettingsDialog(
            context = context,
            message = "检测到您尚未开启通知，这可能会影响部分功能使用，是否现在去开启？"
        ).show()
    }

    /**
     * 判断通知权限是否开启
     */
    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    //    跳转系统的通知设置页
    fun openNotificationSettings(context: Context) {
        try {
            val intent = Intent()
            // API 26 and later read the package from the platform extra; older releases receive
            // the package name and uid under plain keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
