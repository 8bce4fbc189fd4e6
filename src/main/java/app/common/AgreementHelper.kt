package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.webui.WebData
import com.example.commonsdk.web.WebViewActivity
import com.lk.produce.core.http.HttpConstants

/**
 * The user agreement, the privacy policy and the personal-information list: pages on the
 * server, opened in WebViewActivity, and linked from the 《...》 titles in a text.
 */
object AgreementHelper {

    const val USER_AGREEMENT_PATH = "/agreement/user.html"
    const val PRIVACY_POLICY_PATH = "/agreement/privacy.html"
    const val PERSONAL_INFO_PATH = "/agreement/personal_info.html"

    private val LINK_COLOR = Color.parseColor("#3478F6")

    @JvmStatic
    fun openUserAgreement(context: Context?, splitSupported: Boolean) =
        open(context, USER_AGREEMENT_PATH, "用户协议", splitSupported)

    @JvmStatic
    fun openPrivacyPolicy(context: Context?, splitSupported: Boolean) =
        open(context, PRIVACY_POLICY_PATH, "隐私政策", splitSupported)

    @JvmStatic
    fun openPersonalInfo(context: Context?, splitSupported: Boolean) =
        open(context, PERSONAL_INFO_PATH, "个人信息", splitSupported)

    /** With split support the page opens in the pane beside the current one. */
    private fun open(context: Context?, path: String, title: String, splitSupported: Boolean) {
        val ctx = context ?: return
        val web = WebData()
        web.name = HttpConstants.BASE_ROOT_URL + path
        web.encoding = title
        val intent = Intent(ctx, WebViewActivity::class.java).putExtra("WebKey", web)
        if (splitSupported) intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * Shows [content] in [textView] with each 《...》 title as a link to its page: a title naming
     * the privacy policy opens it, one naming personal information opens that list, any other
     * opens the user agreement.
     */
    @JvmStatic
    fun highlightAgreements(context: Context, textView: TextView?, content: String?) {
        textView ?: return
        val text = content ?: ""
        val span = SpannableString(text)
        var start = text.indexOf('《')
        while (start >= 0) {
            val end = text.indexOf('》', start)
            if (end < 0) break
            val title = text.substring(start, end + 1)
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    when {
                        title.contains("隐私") -> openPrivacyPolicy(context, false)
                        title.contains("个人信息") -> openPersonalInfo(context, false)
                        else -> openUserAgreement(context, false)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = LINK_COLOR
                    ds.isUnderlineText = false
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf('《', end)
        }
        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
