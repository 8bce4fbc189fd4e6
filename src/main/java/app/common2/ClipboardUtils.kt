/*
 * Puts plain text on the system clipboard through PrivacyProxyCall and, when a non-empty tip is
 * given, shows that tip as a centred message.
 */
package app.common2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.yl.lib.privacy_proxy.PrivacyProxyCall

object ClipboardUtils {
    fun copyToClipboard(text: String?, tips: String?) {
        val clipboard = myApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        PrivacyProxyCall.Proxy.setPrimaryClip(clipboard, ClipData.newPlainText("label", text))
        if (!TextUtils.isEmpty(tips))
            tips?.let { AppFacade.showCenteredMessage(null, it) }
    }
}
