/*
 * Shows a three-column linked wheel picker built from provider and opened at the remembered first,
 * second and third values. A confirmed pick is written back into those fields and then passed to
 * listener, so a later show() opens at the last choice. setSecondValue changes only the middle
 * default and takes effect on the next show(). Each show() builds a fresh LinkagePicker; no picker
 * instance is kept between calls.
 */
package app.picker

import com.lk.produce.R
import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider

class LinkageDialog(private val activity: Activity, private val provider: LinkageProvider,
                    private var firstValue: Any?, private var secondValue: Any?,
                    private var thirdValue: Any?, private val listener: OnLinkagePickedListener) {

    /**
     * Fields are updated before the listener is notified, so a listener that calls show() again
     * reopens at the values just picked.
     */
    private fun onLinkageSelected(firstValue: Any?, secondValue: Any?, thirdValue: Any?) {
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
        this.listener.onLinkagePicked(firstValue, secondValue, thirdValue)
    }

    fun setSecondValue(secondValue: Any?) {
        this.secondValue = secondValue
    }

    fun show() {
        val picker = LinkagePicker(activity)
        // The safe calls skip relabeling if the picker layout has no view with that id.
        picker.findViewById<TextView>(R.id.confirm)?.setText(activity.resources.getString(R.string.confirm))
        picker.findViewById<TextView>(R.id.cancel)?.setText(activity.resources.getString(R.string.button_cancel))
        val wheelLayout: LinkageWheelLayout = picker.wheelLayout
        wheelLayout.setData(provider)
        // Called after setData so the provider's columns exist when the defaults are applied.
        wheelLayout.setDefaultValue(firstValue, secondValue, thirdValue)
        val textColor = activity.resources.getColor(R.color.text_color1)
        wheelLayout.setCurtainEnabled(true)
        wheelLayout.setIndicatorEnabled(true)
        wheelLayout.setIndicatorColor(textColor)
        wheelLayout.setIndicatorSize(activity.resources.getDimension(R.dimen.picker_indicator_size))
        wheelLayout.setTextColor(activity.resources.getColor(R.color.text_color8))
        wheelLayout.setTextSize(activity.resources.getDimension(R.dimen.picker_text_size))
        wheelLayout.setSelectedTextSize(activity.resources.getDimension(R.dimen.picker_selected_text_size))
        wheelLayout.setSelectedTextColor(activity.resources.getColor(R.color.colorPrimary))
        picker.setOnLinkagePickedListener { first: Any?, second: Any?, third: Any? ->
            onLinkageSelected(first, second, third)
        }
        picker.show()
    }

}
