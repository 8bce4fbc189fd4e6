/*
 * Shows a non-cancellable dialog with a title and a progress bar that callers drive through
 * setProgress. The window starts at match-parent width. A check posted from onCreate narrows it to
 * dpToPx(550) and centres it when the laid-out content is wider than that.
 */
package app.update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.common2.DensityUtils
import com.lk.produce.R

class UpdateTitleDialog(context: Context, private val title: String?) : Dialog(context, 2131821647) {

    /**
     * 弹窗自适应屏幕，不固定宽度
     */
    private fun adjustWidthOnLayout(dialog: UpdateTitleDialog, contentView: View) {
        // This is read after layout through post; before layout it would be 0, and the cap would
        // never apply.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427972)
        window?.let {
            it.attributes?.let { params ->
                //适配弹框的高度和宽度
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.attributes = params
            }
        }
        findViewById<View>(android.R.id.content)?.let { contentView ->
            contentView.post { adjustWidthOnLayout(this, contentView) }
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.update_title_tv).text = title
    }

    fun setProgress(value: Int) {
        // The null-checked lookups make a call before onCreate do nothing.
        findViewById<ProgressBar>(R.id.update_progress_pb)?.progress = value
        // setProgress(42) shows 42/100; the text isn't clamped, so 150 shows 150/100.
        findViewById<TextView>(R.id.progress_indicator_tv)?.text = "$value/100"
    }

}
