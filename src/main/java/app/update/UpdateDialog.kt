/*
 * Shows a non-cancelable update dialog with a title, content text, a confirm button, an optional
 * skip button and an install-failure hint. Part of that hint is a tappable link that opens a help
 * page in WebViewActivity. Button text and listeners may be set before or after the dialog is
 * shown. The setters store them in fields that onCreate applies after inflating the views, and
 * they also update the views directly once those exist. The window first takes full width, and a
 * posted adjustWidth call later narrows it to 550dp if the content is wider.
 */
package app.update

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import app.common2.DensityUtils
import app.common2.setSafeClickListener
import app.webui.WebData
import com.example.commonsdk.web.WebViewActivity
import com.lk.produce.R

/**
 * When dismissOnConfirm is false, confirm only runs its listener and the dialog stays open; since
 * it cannot be cancelled, it then closes only through skip or an explicit dismiss.
 */
class UpdateDialog(context: Context, val title: String?, val content: String?, private val dismissOnConfirm: Boolean) :
    Dialog(context, R.style.CommonDialogStyle) {
    /**
     * These are kept so values set before onCreate are applied once the views are inflated.
     */
    private var confirmTextRes: Int? = null
    private var skipTextRes: Int? = null
    private var confirmListener: DialogInterface.OnClickListener? = null
    private var skipListener: DialogInterface.OnClickListener? = null

    /**
     * The views are assigned in onCreate; the setters check isInitialized before touching them.
     */
    private lateinit var confirmTv: TextView
    private lateinit var skipTv: TextView

    // Caps the dialog width at 550dp when the content view is wider
    private fun adjustWidth(view: View?) {
        val maxWidth = DensityUtils.dp2px(context, 550F)
        // Runs from a posted callback after layout, so width is the measured width of the
        // full-width content.
        if (view!!.width > maxWidth) {
            val params: WindowManager.LayoutParams = window?.attributes ?: return
            params.width = maxWidth
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            window?.attributes = params
        }
    }

    private fun onConfirmClick(v: View) {
        // The listener receives confirmTv's view id as its which argument, not a DialogInterface
        // button constant.
        confirmListener?.onClick(this, confirmTv.id)
        if (dismissOnConfirm) dismiss()
    }

    private fun onSkipClick(v: View) {
        skipListener?.onClick(this, skipTv.id)
        dismiss()
    }

    fun setSkipButton(@StringRes textRes: Int, listener: DialogInterface.OnClickListener?) {
        skipTextRes = textRes
        skipListener = listener
        // Before onCreate, only the fields are set, and onCreate later shows the button and
        // applies the text.
        if (::skipTv.isInitialized) {
            skipTv.visibility = View.VISIBLE
            skipTv.setText(textRes)
        }
    }

    fun setConfirmButton(@StringRes textRes: Int, listener: DialogInterface.OnClickListener?) {
        confirmTextRes = textRes
        confirmListener = listener
        if (::confirmTv.isInitialized) {
            confirmTv.visibility = View.VISIBLE
            confirmTv.setText(textRes)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upload)
        // This starts at full width; adjustWidth may narrow it after layout.
        window?.attributes?.let { params ->
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            window?.attributes = params
        }

        val contentView = findViewById<View>(android.R.id.content)
        // post defers the check until the view has been laid out, so its width is known.
        contentView?.post { adjustWidth(contentView) }
        // Back presses and outside taps do nothing, so only the buttons or code can close the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        confirmTv = findViewById(R.id.confirmTv)
        confirmTextRes?.let {
            confirmTv.setText(it)
        }
        confirmTv.setSafeClickListener(this::onConfirmClick)
        skipTv = findViewById(R.id.skipTv)
        skipTextRes?.let {
            skipTv.visibility = View.VISIBLE
            skipTv.setText(it)
        }
        skipTv.setSafeClickListener(this::onSkipClick)
        // A null or empty title hides the title view.
        findViewById<View>(R.id.update_title_tv).visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.update_title_tv).text = title
        findViewById<TextView>(R.id.update_tv).text = content
        val strUpdateFail = context.getString(R.string.update_fail)
        val installFailSpannable = SpannableStringBuilder(strUpdateFail)
        val spanStr = "点击查看解决方案"
        val colorRed = Color.parseColor("#ef243e")
        // The span bounds come from where this phrase occurs in the update_fail string, so that
        // string must contain the phrase.
        val start = strUpdateFail.indexOf(spanStr)
        val end = start + spanStr.length
        installFailSpannable.setSpan(ForegroundColorSpan(colorRed), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        installFailSpannable.setSpan(object : ClickableSpan() {
            var lastClickTime = 0L
            override fun onClick(widget: View) {
                val currentTime = System.currentTimeMillis()
                // Taps within 300 ms of the previous tap are ignored, and every tap resets the
                // timer. For example, a first tap at time t opens the page, while taps at t+200
                // and then t+450 are both ignored (450 − 200 = 250).
                if (currentTime - lastClickTime > 300) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    val webData = WebData()
                    webData.name = "https://vendor.example/app/update_error_tip.html"
                    webData.encoding = "提示"
                    intent.putExtra("WebKey", webData)
                    context.startActivity(intent)

                }
                lastClickTime = currentTime
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.install_fail_tv).text = installFailSpannable
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight removes the pressed-state color.
        findViewById<TextView>(R.id.install_fail_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.install_fail_tv).setHighlightColor(Color.TRANSPARENT)
    }
}
