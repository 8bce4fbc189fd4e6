/*
 * Builds a vertical list with one row per district name, puts it in a scroll view inside a popup,
 * and shows that popup under the anchor when showAsDropDown is called. Tapping a row closes the
 * popup first and then tells the listener, so a listener that opens another screen or popup starts
 * with this one already gone.
 */
package app.filter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.lk.produce.function.go.entity.GoEntity

/** All districts as a list dropped below the anchor; a tap reports the district and closes. */
class FilterPopup(
    activity: Activity,
    private val anchor: View,
    items: List<GoEntity>,
    private val listener: FilterSelectListener?
) {
    interface FilterSelectListener {
        fun onSelected(item: GoEntity)
    }

    private val popup: PopupWindow

    init {
        // Converts 12 dp of row padding to pixels, so at a density of 2.0 the padding is 24 px on
        // each side.
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        // The popup is as wide as its parent and as tall as its rows, and the last argument makes
        // it focusable.
        popup = PopupWindow(ScrollView(activity).apply { addView(list) },
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        items.forEach { item ->
            list.addView(TextView(activity).apply {
                text = item.districtName
                setPadding(pad, pad, pad, pad)
                // Each row's listener holds on to its own item, so a tap always reports the
                // district shown in that row.
                setOnClickListener {
                    popup.dismiss()
                    listener?.onSelected(item)
                }
            })
        }
    }

    fun showAsDropDown() {
        popup.showAsDropDown(anchor)
    }
}
