package app.common2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.security.MessageDigest

/** Whether a screen can still be touched, and small helpers that go with it. */
object ActivityUtils {

    /** False for null, or for an activity that is finishing or destroyed. */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun isActivityValid(activity: Activity?): Boolean = isAlive(activity)

    /** A context that is no activity counts as valid; an activity must be alive. */
    @JvmStatic
    fun isValidContext(context: Context?): Boolean {
        var c = context ?: return false
        while (c is ContextWrapper && c !is Activity) {
            c = c.baseContext ?: break
        }
        return c !is Activity || isAlive(c)
    }

    @JvmStatic
    fun showCenteredMessage(context: Context?, msg: String?) {
        AppFacade.showCenteredMessage(context, msg)
    }

    /** The MD5 of [key] in hex, usable as a file name for anything cached under that key. */
    @JvmStatic
    fun hashKeyForDisk(key: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((key ?: "").toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
