package app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import app.common2.AppFacade

/**
 * Scans a QR code with the phone's scanner app through the common scan intent, and reads the
 * text it returns.
 */
object QrScanHelper {

    const val REQUEST_CODE = 0x5C4
    const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"
    const val EXTRA_RESULT = "SCAN_RESULT"

    @JvmStatic
    fun startScan(activity: Activity) {
        val intent = Intent(ACTION_SCAN).putExtra("SCAN_MODE", "QR_CODE_MODE")
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            AppFacade.showCenteredMessage(activity, "未找到扫码应用")
        }
    }

    /** Calls [onResult] with the scanned text when this result is a successful scan. */
    @JvmStatic
    fun onScanResult(requestCode: Int, resultCode: Int, data: Intent?, onResult: (String) -> Unit) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val text = data?.getStringExtra(EXTRA_RESULT)
        if (!text.isNullOrEmpty()) onResult(text)
    }
}
