package app.common2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat

/**
 * Does nothing at all unless the VIBRATE permission is granted.
 */
fun Context.vibrate() {
    // Only proceed if the VIBRATE permission is granted
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
        == PackageManager.PERMISSION_GRANTED
    ) {
        // API 31+ reaches the vibrator through VibratorManager. Predefined effects need API 29, so
        // API 29 and 30 call Vibrator directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 (S) and above
            val vibratorManager =
                getSystemService(VibratorManager::class.java)
            val vibrator = vibratorManager.defaultVibrator
            vibrator.vibrate(
                VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (Q) and above
            val vibrator = getSystemService(Vibrator::class.java)
            vibrator.vibrate(
                VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
            )
        } else { // Android 9 (Pie) and below
            @Suppress("DEPRECATION") // Suppress warning for deprecated API
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Below API 29 there is no predefined tick, so a fixed 70 ms pulse is used.
            val VIBRATION_MILLISECOND: Long = 70 // Define the vibration duration in milliseconds
            vibrator.vibrate(VIBRATION_MILLISECOND) // Vibrate for the specified duration
        }
    }
}
