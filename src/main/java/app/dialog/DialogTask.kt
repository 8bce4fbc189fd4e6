package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * A prompt to show on a screen: now when [activity] is alive, or later once one is set (e.g. by
 * the next resumed screen). OK runs [listener]; cancel just closes it.
 */
class DialogTask(
    private var activity: Activity?,
    private val message: String?,
    private val listener: DialogInterface.OnClickListener?
) : Runnable {

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun run() {
        val a = activity ?: return
        if (a.isFinishing || a.isDestroyed) return
        AlertDialog.Builder(a)
            .setMessage(message)
            .setPositiveButton(com.lk.produce.R.string.ok, listener)
            .setNegativeButton(com.lk.produce.R.string.cancel, null)
            .show()
    }
}
