/*
 * Shows a four-level linked wheel dialog whose items come from the supplied provider, and forwards
 * the confirmed choice to listener. The four selected fields serve as both the initial position
 * and the memory of the last pick. onItemSelected overwrites them on confirm, so a later show() on
 * the same helper reopens at that choice.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import com.lk.produce.R
import com.lk.produce.widget.floorPicker.FourLinkagePicker
import com.lk.produce.widget.floorPicker.FourLinkageWheelLayout
import fourlevel.FourLevelListener

class FourLevelPickerHelper(
    private val context: Activity,
    private val provider: linkage.FourLinkageProvider,
    private var selectedFirst: Any? = null,
    private var selectedSecond: Any? = null,
    private var selectedThird: Any? = null,
    private var selectedFourth: Any? = null,
    private val listener: FourLevelListener
) {

    /**
     * Stores the picks before notifying listener, so a show() called from inside the listener
     * already starts from the new values.
     */
    private fun onItemSelected(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        selectedFirst = first
        selectedSecond = second
        selectedThird = third
        selectedFourth = fourth
        listener.onItemSelected(first, second, third, fourth)
    }

    fun show() {
        val fourLevelPicker = FourLinkagePicker(context)
        val cancelButton = fourLevelPicker.findViewById<TextView>(R.id.wheel_picker_cancel)
        cancelButton?.text = context.resources.getString(R.string.bottom_cancel)
        val confirmButton = fourLevelPicker.findViewById<TextView>(R.id.wheel_picker_ok)
        confirmButton?.text = context.resources.getString(R.string.common_confirm)
        val linkageWheel: FourLinkageWheelLayout = fourLevelPicker.wheelLayout
        linkageWheel.setData(provider)
        // Starting values are applied only when all four are non-null. If any level is missing, no
        // starting values are passed and the wheel keeps its own initial position.
        if (selectedFirst != null && selectedSecond != null && selectedThird != null && selectedFourth != null) {
            linkageWheel.setSelectedValues(
                selectedFirst!!,
                selectedSecond!!,
                selectedThird!!,
                selectedFourth!!
            )
        }
        val indicatorColor = context.resources.getColor(R.color.color_D7DBE4)
        linkageWheel.setCurtainEnabled(true)
        linkageWheel.setIndicatorEnabled(true)
        linkageWheel.setIndicatorColor(indicatorColor)
        linkageWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        linkageWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        linkageWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        linkageWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        linkageWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))
        fourLevelPicker.setLinkageListener { first, second, third, fourth ->
            onItemSelected(
                first,
                second,
                third,
                fourth
            )
        }
        fourLevelPicker.show()
    }
}
