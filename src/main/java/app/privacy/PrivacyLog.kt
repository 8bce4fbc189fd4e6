/*
 * Writes privacy messages to logcat under one tag. Output happens only when LogConfig has debug or
 * info enabled, and the same check governs both levels.
 */
package app.privacy

import android.util.Log
import app.log.LogConfig

class PrivacyLog {

    companion object {
        fun error(msg: String) {
            if (LogConfig.instance.isDebugEnabled || LogConfig.instance.isInfoEnabled) {
                Log.e("PrivacyOfficer", msg)
            }
        }

        fun info(msg: String) {
            if (LogConfig.instance.isDebugEnabled || LogConfig.instance.isInfoEnabled) {
                Log.i("PrivacyOfficer", msg)
            }
        }

        fun log(msg: String) = info(msg)
    }
}
