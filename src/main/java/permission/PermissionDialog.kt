/*
 * The rationale dialog is built on rationale.context. Only its OK button registers a one-off
 * launcher in the activity's ActivityResultRegistry and starts the system request. requestCount
 * gives each registration its own key, so requests that overlap do not share a callback.
 */
package permission

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for permissions after telling the user why: granted ones go straight to onGranted; otherwise the rationale
 * is shown, then the system request; all granted → onGranted, else onDenied.
 */
object PermissionDialog {

    class Rationale(val context: Context, val message: String)

    interface Listener {
        fun onGranted()
        fun onDenied() {}
    }

    private var requestCount = 0

    fun request(activity: ComponentActivity, rationale: Rationale, permissions: Array<String>, listener: Listener) {
        // all() is true for an empty array, so asking for no permissions calls onGranted at once.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            listener.onGranted()
            return
        }
        AlertDialog.Builder(rationale.context)
            .setMessage(rationale.message)
            .setOnCancelListener { listener.onDenied() }
            .setNegativeButton(com.lk.produce.R.string.cancel) { _, _ -> listener.onDenied() }
            .setPositiveButton(com.lk.produce.R.string.ok) { _, _ ->
                val key = "permission-dialog-${requestCount++}"
                var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
                // Registering through the registry by key can happen after the activity has
                // started. The launcher unregisters itself when its result arrives.
                launcher = activity.activityResultRegistry.register(
                    key, ActivityResultContracts.RequestMultiplePermissions()
                ) { results ->
                    launcher?.unregister()
                    // An empty result map counts as denied.
                    if (results.isNotEmpty() && results.values.all { it }) listener.onGranted() else listener.onDenied()
                }
                launcher.launch(permissions)
            }
            .show()
    }
}
