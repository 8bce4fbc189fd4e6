package app.privacy

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

/** The name of the current process, and whether it is the app's main one. */
object ProcessHelper {

    @JvmStatic
    fun processName(context: Context): String? {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName()
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /** The main process carries the package name; a null context counts as main. */
    @JvmStatic
    fun isMainProcess(context: Context?): Boolean {
        if (context == null) return true
        return processName(context) == context.packageName
    }
}
