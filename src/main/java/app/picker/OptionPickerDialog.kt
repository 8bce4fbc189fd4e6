/*
 * Shows a single-column wheel picker over options and reports the chosen index and item to an
 * optional listener. The remembered selection decides where the wheel opens and is replaced by
 * each confirmed pick, so repeated show() calls start at the last choice. setSelected overrides it
 * before the next show(). Each show() builds and styles a new OptionPicker.
 */
package app.picker

import com.lk.produce.R
import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout
import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener

/**
 * 选项选择器.
 */
class OptionPickerDialog(private val activity: Activity, private var selected: Any?,
                         private val options: List<Any>, private val listener: OnOptionPickedListener?) {

    fun setSelected(selected: Any?) {
        this.selected = selected
    }

    /**
     * The selection is stored even when listener is null, so the next show() still opens at it.
     */
    private fun onOptionSelected(index: Int, selected: Any?) {
        this.selected = selected
        this.listener?.onOptionPicked(index, selected)
    }

    fun show() {
        val picker: OptionPicker = OptionPicker(activity)
        picker.findViewById<TextView>(R.id.confirm)?.setText(activity.resources.getString(R.string.confirm))
        picker.findViewById<TextView>(R.id.cancel)?.setText(activity.resources.getString(R.string.button_cancel))
        val wheelLayout: BaseWheelLayout = picker.wheelLayout
        val textColor = activity.resources.getColor(R.color.text_color1)
        wheelLayout.setCurtainEnabled(true)
        wheelLayout.setIndicatorEnabled(true)
        wheelLayout.setIndicatorColor(textColor)
        wheelLayout.setIndicatorSize(activity.resources.getDimension(R.dimen.picker_indicator_size))
        wheelLayout.setTextColor(activity.resources.getColor(R.color.text_color8))
        wheelLayout.setTextSize(activity.resources.getDimension(R.dimen.picker_text_size))
        wheelLayout.setSelectedTextSize(activity.resources.getDimension(R.dimen.picker_selected_text_size))
        wheelLayout.setSelectedTextColor(activity.resources.getColor(R.color.colorPrimary))
        // Data is set before the default below, so the default text can be matched against the
        // options.
        picker.setData(options)
        // The default is matched by text: a TextProvider uses provideText(), anything else
        // toString(), e.g. selected = 5 gives "5"; with nothing selected the wheel opens at the
        // first option.
        if (selected != null) {
            val value = selected
            if (value is TextProvider) {
                picker.setDefaultValue(value.provideText())
            } else {
                picker.setDefaultValue(value.toString())
            }
        } else {
            picker.setDefaultPosition(0)
        }
        picker.setOnOptionPickedListener { index: Int, item: Any? ->
            onOptionSelected(index, item) }
        picker.show()
    }

}
