package popup

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.lk.produce.R

/**
 * A small popup under the anchor (the question-mark icon) with the hint text the anchor carries
 * as its content description; a tap outside closes it.
 */
class TipPopup(private val context: Context?, private val anchor: View?) {

    fun show() {
        val ctx = context ?: return
        val target = anchor ?: return
        val pad = ctx.resources.getDimensionPixelSize(R.dimen.dp_10)
        val tipView = TextView(ctx).apply {
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(0xCC000000.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            text = target.contentDescription
        }
        PopupWindow(tipView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            showAsDropDown(target)
        }
    }
}
