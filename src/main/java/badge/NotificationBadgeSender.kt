/*
 * Announces the app's badge count by broadcast rather than through a provider. The intent carries
 * the package name, the launch activity's class name and the raw, unclamped count. On API 26 and
 * later it also gets a flag read by reflection through getStaticIntField. Any failure is printed
 * and swallowed.
 */
package badge

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * 更新桌面角标
 */
object NotificationBadgeSender {

    /**
     * 发送广播用来更新应用角标
     *
     * @param notificationCount 角标显示数字
     */
    @JvmStatic
    fun sendBadgeBroadcast(context: Context, notificationCount: Int) {
        try {
            val intent = Intent()
            intent.action = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
            //包名
            intent.putExtra("packageName", context.packageName)
            //启动Activity的类全路径
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // An empty string is sent when the package has no launch intent.
            intent.putExtra(
                "className", launchIntent?.component?.className ?: ""
            )
            intent.putExtra("notificationNum", notificationCount)
            // The flag constant is looked up at run time, and 0x01000000 is used whenever that
            // lookup fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val flag = getStaticIntField(
                    "android.content.Intent", "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0x01000000
                )
                intent.addFlags(flag)
            }
            context.sendBroadcast(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reads a public static int by reflection; the owner argument is ignored for a static field,
     * and any exception yields defalutValue.
     */
    fun getStaticIntField(
        clazzPath: String, intFiledName: String, defalutValue: Int
    ): Int {
        try {
            try {
                val clazz = Class.forName(clazzPath)
                val filed = clazz.getField(intFiledName)
                filed.isAccessible = true
                return filed[clazz] as Int
            } catch (e: Exception) {
                e.printStackTrace()
                return defalutValue
            }
        } catch (e: Throwable) {
        }
        return defalutValue
    }

}
