package g2

import android.content.Context
import androidx.window.embedding.SplitController

/** Whether this device shows two activities side by side (activity embedding). */
object SplitSupport {

    @JvmStatic
    fun isSplitSupported(context: Context): Boolean =
        try {
            SplitController.getInstance(context).splitSupportStatus ==
                SplitController.SplitSupportStatus.SPLIT_AVAILABLE
        } catch (e: Throwable) {
            false
        }
}
