/*
 * Each line goes to logcat at info level under its tag.
 */
package printer

import android.util.Log

/** Prints to logcat. */
class DefaultPrinter : BasePrinter() {
    override fun print(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
