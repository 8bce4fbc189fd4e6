/*
 * Shows a non-cancellable update prompt listing the new version, the full and patch package sizes
 * and the saving, with a confirm button, an optional skip button and a tappable phrase in the
 * install-failure text. Button texts and listeners set before show are kept in fields and applied
 * again in onCreate. After layout, a posted check narrows the match-parent window to a maximum
 * width. Confirm dismisses only when dismissOnConfirm is true; skip and the phrase always dismiss.
 */
package app.update

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import app.common2.DensityUtils
import app.common2.ViewBindings
import com.lk.produce.R

class UpdateConfirmDialog(context: Context,
                          private val title: String?,
                          private val content: String?,
                          private val newVersionName: String,
                          private val fullPackageSize: String,
                          private val patchPackageSize: String,
                          private val savePackageSize: String,
                          private val dismissOnConfirm: Boolean,
) : Dialog(context, 2131821647) {

    /**
     * 弹窗自适应屏幕，不固定宽度
     */
    private fun onLayoutChanged(dialog: UpdateConfirmDialog, contentView: View) {
        // This runs from a post after layout, so the width is the measured one rather than 0. With
        // a match-parent window, a content width of 2400 against a dpToPx(550) of 1650 sets the
        // window to 1650 and centres it; narrower content keeps the full width.
        val contentWidth = contentView.width
        val maxWidth = DensityUtils.dpToPx(dialog.context, 550f)
        if (contentWidth > maxWidth) {
            dialog.window?.let {
                it.attributes?.let { params ->
                    params.width = maxWidth
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    params.gravity = Gravity.CENTER
                    it.attributes = params
                }
            }
        }
    }

    private fun onConfirmClicked(dialog: UpdateConfirmDialog, v: View) {
        // The which argument is the confirm view's id, not a DialogInterface button constant.
        dialog.confirmListener?.onClick(dialog, dialog.findViewById<TextView>(R.id.confirmTv).id)
        // With dismissOnConfirm false the dialog stays open after confirm, and closing it is left
        // to the caller.
        if (dialog.dismissOnConfirm) {
            dialog.dismiss()
        }
    }

    private fun onSkipClicked(dialog: UpdateConfirmDialog, v: View) {
        dialog.skipListener?.onClick(dialog, dialog.findViewById<TextView>(R.id.skip1Tv).id)
        dialog.dismiss()
    }

    /**
     * Can be set before or after show; onCreate reads it to replace the default confirm text.
     */
    private var confirmText: String? = null
    private var confirmListener: DialogInterface.OnClickListener? = null

    @StringRes
    private var skipTextRes: Int? = null
    private var skipListener: DialogInterface.OnClickListener? = null
    /**
     * Runs after dismiss when the highlighted phrase in the install-failure text is tapped.
     */
    private var clickAction: Runnable? = null

    fun setClickAction(action: Runnable?) {
        this.clickAction = action
    }

    fun setSkipButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?) {
        // Stored so that onCreate can apply it when this call comes before the view exists.
        this.skipTextRes = textId
        this.skipListener = listener
        findViewById<TextView>(R.id.skip1Tv)?.also { skipView ->
            // 避免show之前还没有findViewById
            skipView.visibility = View.VISIBLE
            skipView.setText(textId)
        }
    }

    fun setConfirmButton(text: String, listener: DialogInterface.OnClickListener?) {
        this.confirmText = text
        this.confirmListener = listener
        // 避免show之前还没有findViewById
        findViewById<TextView>(R.id.confirmTv)?.also { confirmView ->
            // 避免show之前还没有findViewById
            confirmView.visibility = View.VISIBLE
            confirmView.text = text
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427817)
        window?.let {
            it.attributes?.let { params ->
                //适配弹框的高度和宽度
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.attributes = params
            }
        }
        findViewById<View>(android.R.id.content)?.let { contentView ->
            contentView.post { onLayoutChanged(this, contentView) }
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.version_tv).text = "版本：$newVersionName"
        findViewById<TextView>(R.id.package_size_tv).text = "更新包体积：$fullPackageSize"
        findViewById<TextView>(R.id.increment_package_size_tv).text = "增量包包体积：$patchPackageSize"
        findViewById<TextView>(R.id.save_download_size_tv).text = "少下载" + savePackageSize

        val confirmTv = findViewById<TextView>(R.id.confirmTv)
        // The default text shows the patch size, e.g. 增量更新(5MB); a confirmText set earlier
        // replaces it.
        confirmTv.text = "增量更新(${patchPackageSize})"
        confirmText?.also {
            confirmTv.text = it
        }
        ViewBindings.setSafeClickListener(confirmTv) { onConfirmClicked(this, it) }

        skipTextRes?.also {
            findViewById<TextView>(R.id.skip1Tv).apply {
                visibility = View.VISIBLE
                setText(it)
            }
        }
        // The skip handler is attached even without setSkipButton; then skipListener is null and a
        // tap only dismisses.
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.skip1Tv)) { onSkipClicked(this, it) }

        val titleTv = findViewById<TextView>(R.id.update_title_tv)
        // Hidden for a null or empty title; the text is set either way.
        titleTv.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.update_title_tv).text = title
        findViewById<TextView>(R.id.update_tv).text = content
        val builder = SpannableStringBuilder(context.getString(2131755645))
        val subStr = context.getString(R.string.patch_update_part)
        // The span covers the first occurrence of the patch_update_part text inside the full
        // string.
        val subStrStart = builder.indexOf(subStr)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#ef243e")), subStrStart, subStrStart + subStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan() {

            private var lastClickTime: Long = 0
            override fun onClick(widget: View) {
                val currentTimeMillis = System.currentTimeMillis()
                // Taps within 300 ms of the previous tap are ignored, and every tap resets the
                // time: taps at 0, 200 and 450 ms fire only the first.
                if (currentTimeMillis - lastClickTime > 300) {
                    dismiss()
                    clickAction?.run()
                }
                lastClickTime = currentTimeMillis
            }

            override fun updateDrawState(ds: TextPaint) {
                // super isn't called, so the link colour isn't applied here and the red
                // ForegroundColorSpan shows; only the underline is added.
                ds.isUnderlineText = true
            }
        }, subStrStart, subStrStart + subStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.install_fail_tv).apply {
            text = builder
            // LinkMovementMethod routes taps on the text to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT //设置点击后的高亮为透明
        }
    }

}
