package app.log

import android.app.Application

/** The application the [Logger] was started with. */
object AppHolder {
    @JvmStatic
    var application: Application? = null
}
