/*
 * Shows a two-wheel picker for a start date and an end date. Each wheel starts at the stored date
 * and can range from 1 Jan 1900 to the moment show() runs, and both wheels get the same formatter
 * and styling. When the user picks a range, onDateChanged first asks the optional onDateSelected
 * check. Only if that check does not return false are selectStartDate and selectEndDate replaced
 * and callback notified. A later show() therefore opens at the last accepted range.
 */
package app.datepicker

import android.app.Activity
import android.widget.TextView
import com.lk.produce.R
import com.lk.produce.widget.dateRange.DateRangePicker
import java.util.Calendar
import java.util.Date
import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity

/**
 * onDateSelected may be null, which accepts every range; callback may also be null, in which case
 * accepted ranges are stored silently.
 */
class DateRangeDialog(
    val activity: Activity,
    private val dateMode: Int,
    private var selectStartDate: Date,
    private var selectEndDate: Date,
    private var onDateSelected: ((Int, Int, Int, Int, Int, Int) -> Boolean)?,
    private val callback: PageStateHelper?
) {
    companion object {
        /**
         * Adds a leading zero only below 10: 7 gives "07", 12 gives "12", and a four-digit year
         * such as 2024 is unchanged.
         */
        fun padTwoDigits(number: Int): String {
            return if (number < 10) "0$number" else "$number"
        }
    }

    fun show() {
        val picker = DateRangePicker(activity)
        // The wheel's year and month label views are relabelled as the start and end headings;
        // ?.let skips a view the layout lacks.
        picker.findViewById<TextView>(R.id.wheel_picker_fake_year)?.let {
            it.text = activity.resources.getString(R.string.date_range_start)
        }
        picker.findViewById<TextView>(R.id.wheel_picker_fake_month)?.let {
            it.text = activity.resources.getString(R.string.date_range_end)
        }
        val color: Int = activity.resources.getColor(R.color.dark_gray)

        val startLayout = picker.getStartWheelLayout().also { layout ->
            layout.setDateMode(dateMode)
            val startDate = DateEntity.target(selectStartDate)
            val minDate = DateEntity.target(1900, 1, 1)
            val now = Calendar.getInstance()
            // The upper bound is the current date when show() runs, so dates after today cannot be
            // picked.
            layout.setRange(minDate, DateEntity.target(now), startDate)
        }

        val endLayout = picker.getEndWheelLayout().also { layout ->
            layout.setDateMode(dateMode)
            val endDate = DateEntity.target(selectEndDate)
            val minDate = DateEntity.target(1900, 1, 1)
            val now = Calendar.getInstance()
            // The two wheels are ranged separately and nothing here makes start come before end;
            // only onDateSelected can reject such a range.
            layout.setRange(minDate, DateEntity.target(now), endDate)
        }

        arrayOf(startLayout, endLayout).forEach {
            it.setCurtainEnabled(true)
            it.setIndicatorEnabled(true)
            it.setDateFormatter(object : DateFormatter {
                // formatYear and formatDay zero-pad before their suffix; formatMonth does not, so 3
                // gives "3" followed by date_picker_month.
                override fun formatYear(year: Int): String {
                    return padTwoDigits(year) + activity.resources.getString(R.string.date_picker_year)
                }

                override fun formatMonth(month: Int): String {
                    return "$month" + activity.resources.getString(R.string.date_picker_month)
                }

                override fun formatDay(day: Int): String {
                    return padTwoDigits(day) + activity.resources.getString(R.string.date_picker_day)
                }
            })
            it.setIndicatorColor(color)
            it.setIndicatorSize(activity.resources.getDimension(R.dimen.normal_stroke_width))
            it.setTextColor(activity.resources.getColor(R.color.gray_3))
            it.setTextSize(activity.resources.getDimension(R.dimen.font_normal))
            it.setSelectedTextSize(activity.resources.getDimension(R.dimen.font_big))
            it.setSelectedTextColor(activity.resources.getColor(R.color.dark_blue))
        }

        // Months arrive one-based (March is 3), which is why onDateChanged subtracts one for
        // Calendar.
        picker.setOnDateRangePickedListener { sy, sm, sd, ey, em, ed ->
            onDateChanged(sy, sm, sd, ey, em, ed)
        }
        picker.show()
    }

    private fun onDateChanged(sy: Int, sm: Int, sd: Int, ey: Int, em: Int, ed: Int) {
        // A selection check that returns false rejects the picked range
        if (onDateSelected?.invoke(sy, sm, sd, ey, em, ed) == false) {
            // A rejected range leaves the stored dates unchanged and skips callback.
            return
        }
        // set(y, m, d) changes only the date fields, so the stored Date keeps the current time of
        // day; picking 2024/3/5 gives a Calendar month of 2, which is March.
        selectStartDate = Calendar.getInstance().apply { set(sy, sm - 1, sd) }.time
        selectEndDate = Calendar.getInstance().apply { set(ey, em - 1, ed) }.time
        // callback receives the same one-based values the picker delivered.
        callback?.onChanged(sy, sm, sd, ey, em, ed)
    }
}
