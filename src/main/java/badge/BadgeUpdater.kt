/*
 * Pushes an app icon badge count to a launcher through a content provider call. It probes one
 * launcher settings URI with getType, switches to a second URI when that gives no type, and
 * returns quietly if the second gives null. Otherwise it calls "change_badge" with the package,
 * the launch activity class and the count, and prints any error.
 */
package badge

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

/**
 * 更新桌面角标
 * 华为、荣耀设备
 */
object BadgeUpdater {

    @JvmStatic
    fun updateBadge(context: Context, count: Int) {
        try {
            var count = count
            // Negative counts are clamped, so -3 is sent as 0.
            if (count < 0) {
                count = 0
            }
            val bundle = Bundle()
            var contentUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/")
            var type: String? = null
            try {
                type = context.contentResolver.getType(contentUri)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // A null or empty type, including after the first probe threw, moves to the second
            // URI; a failure of the second probe lands in the outer catch.
            if (TextUtils.isEmpty(type)) {
                contentUri =
                    Uri.parse("content://com.hihonor.android.launcher.settings/badge/")
                type = context.contentResolver.getType(contentUri)
            }
            if (type == null) {
                return
            }
            //    app包名
            bundle.putString("package", context.packageName)
            //    桌面Launcher类名
            bundle.putString(
                "class",
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className
                    ?: ""
            )
            //    角标计数
            bundle.putInt("badgenumber", count)
            context.contentResolver.call(contentUri, "change_badge", null, bundle)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
