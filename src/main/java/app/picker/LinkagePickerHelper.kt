/*
 * Shows a three-level linked wheel dialog backed by the given LinkageProvider and reports the
 * confirmed choice to listener. The selected fields seed the wheel's default values and are
 * overwritten on each confirm, so reopening the same helper starts from the last pick.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.lk.produce.R

class LinkagePickerHelper(
    private val context: Activity,
    private val provider: LinkageProvider,
    private var selectedFirst: Any?,
    private var selectedSecond: Any?,
    private var selectedThird: Any?,
    private val listener: OnLinkagePickedListener
) {
    /**
     * Holds the layout of the most recently shown dialog so callers can reach it. It is null until
     * show() runs and is replaced on every call.
     */
    var wheelLayout: LinkageWheelLayout? = null
        private set

    /**
     * Stores the picks before notifying listener, so the next show() reopens at them.
     */
    private fun onItemSelected(first: Any?, second: Any?, third: Any?) {
        selectedFirst = first
        selectedSecond = second
        selectedThird = third
        listener.onLinkagePicked(first, second, third)
    }

    fun show() {
        val linkagePicker = LinkagePicker(context)
        val cancelButton = linkagePicker.findViewById<TextView>(R.id.wheel_picker_cancel)
        cancelButton?.text = context.resources.getString(R.string.bottom_cancel)
        val confirmButton = linkagePicker.findViewById<TextView>(R.id.wheel_picker_ok)
        confirmButton?.text = context.resources.getString(R.string.common_confirm)
        val linkageWheel: LinkageWheelLayout = linkagePicker.wheelLayout.also {
            wheelLayout = it
        }
        linkageWheel.setData(provider)
        // Null defaults are passed through as given, and the provider's find index methods decide
        // where the wheel lands for them.
        linkageWheel.setDefaultValue(selectedFirst, selectedSecond, selectedThird)
        val indicatorColor = context.resources.getColor(R.color.color_D7DBE4)
        linkageWheel.setCurtainEnabled(true)
        linkageWheel.setIndicatorEnabled(true)
        linkageWheel.setIndicatorColor(indicatorColor)
        linkageWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        linkageWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        linkageWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        linkageWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        linkageWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))
        linkagePicker.setOnLinkagePickedListener { first, second, third ->
            onItemSelected(first, second, third)
        }
        linkagePicker.show()
    }
}
