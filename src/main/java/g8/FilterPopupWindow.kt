/*
 * Builds the whole list once in the constructor: one padded TextView per saved filter, showing its
 * title, in a white vertical list inside a ScrollView. The popup spans the full width and is as
 * tall as its rows. show only drops it below the anchor, so it can be shown again with the same
 * rows.
 */
package g8

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp

/**
 * The saved filters as a list dropped below the anchor; a tap reports the filter and its position and closes.
 */
class FilterPopupWindow(
    private val activity: Activity,
    private val anchor: View,
    private val items: List<ScheduleFilterResp>,
    private val listener: OnItemSelectListener?
) {
    interface OnItemSelectListener {
        fun onItemSelected(item: ScheduleFilterResp, position: Int)
    }

    private val popup: PopupWindow

    init {
        val density = activity.resources.displayMetrics.density
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        // The last argument makes the popup focusable, so it takes key input such as back.
        popup = PopupWindow(ScrollView(activity).apply { addView(list) },
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        items.forEachIndexed { position, item ->
            list.addView(TextView(activity).apply {
                text = item.title
                textSize = 14f
                // 12 dp in pixels; e.g. 36 px at density 3.
                val pad = (12 * density).toInt()
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    // The popup is dismissed first, then the filter is reported with its index in
                    // items.
                    popup.dismiss()
                    listener?.onItemSelected(item, position)
                }
            })
        }
    }

    fun show() {
        popup.showAsDropDown(anchor)
    }
}
