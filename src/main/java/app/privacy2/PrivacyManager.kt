/*
 * Keeps the user's privacy consent in Prefs and sets up Logger in two steps: initSdk configures it
 * with setStarted(false), and startSdkServices later calls start and then flush, which
 * PrivacyDialog does once consent is given.
 */
package app.privacy2

import android.app.Application
import app.common2.ThreadUtils
import app.log.LogCallback
import app.log.LogConfig
import app.log.Logger
import app.prefs.Prefs
import app.privacy.PrivacyLog

object PrivacyManager {

    @JvmStatic
    fun initSdkOnLaunch(application: Application) {
        ThreadUtils.runInBackgroundIfOffMain {
            initSdk(application)
        }
    }

    @JvmStatic
    fun hasAgreedPrivacy(): Boolean {
        // Defaults to false, so a user who never answered counts as not agreed.
        return Prefs.getBoolean("has_agree_user_privacy", false)
    }

    @JvmStatic
    fun setAgreedPrivacy(agree: Boolean) {
        Prefs.putBoolean("has_agree_user_privacy", agree)
    }

    fun initSdk(application: Application) {
        val logConfig = LogConfig()
            .setResultFileName("demo_test")
            .setTimeoutMillis(600_000L)
            .setThreadInfo(false)
            .setStarted(false)
            .setCallback(PatchResultLogger())

        Logger.instance.init(application, logConfig)
    }

    fun startSdkServices() {
        Logger.instance.apply {
            start()
            flush()
        }
    }

    class PatchResultLogger : LogCallback {
        /**
         * Logs the result file path that Logger reports.
         */
        override fun onResult(filePath: String) {
            PrivacyLog.log("result file patch is $filePath")
        }
    }
}
