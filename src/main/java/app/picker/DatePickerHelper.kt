/*
 * Shows a wheel date picker whose range runs from year 1900 up to endData and which opens at
 * selectData. show() builds and styles a new dialog on each call. A confirmed pick goes through
 * onDateSelected, which updates selectData and then forwards the raw year, month and day to
 * listener. Because show() and formatDate() both read selectData, a later show() or
 * setSelectDate() starts from the last picked or set date, and formatDate() renders that same
 * field.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.lk.produce.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DatePickerHelper(
    val context: Activity,
    private val mode: Int = 0,
    selectData: Date = Date(),
    private var endData: Date = selectData,
    targetView: TextView? = null,
    private val listener: OnDatePickedListener?
) {
    var selectData: Date = selectData
        private set

    var targetView: TextView? = targetView
        private set

    /**
     * Picker months are 1-based while Calendar months are 0-based, hence month - 1. Hour, minute
     * and second keep the current clock time, since only the date fields are set.
     */
    private fun onDateSelected(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance().apply { set(year, month - 1, day) }
        selectData = calendar.time
        listener?.onDatePicked(year, month, day)
    }

    /**
     * Calendar.MONTH is 0-based, so a stored month index of 2 becomes "03" after the +1 and
     * padding. Days below 10 gain a leading zero the same way.
     */
    fun formatDate(): String {
        val calendar = Calendar.getInstance().apply { time = selectData }
        val year = calendar.get(Calendar.YEAR)
        val month = DateFormatHelper.pad(calendar.get(Calendar.MONTH) + 1)
        val day = DateFormatHelper.pad(calendar.get(Calendar.DAY_OF_MONTH))
        return "$year-$month-$day"
    }

    /**
     * Only replaces state that the next show() reads; no dialog is touched here. Omitting view
     * resets targetView to null.
     */
    fun setSelectDate(view: TextView? = null, selectTime: Date) {
        this.targetView = view
        selectData = selectTime
    }

    fun show() {
        val datePicker = DatePicker(context)
        val cancelButton = datePicker.findViewById<TextView>(R.id.wheel_picker_cancel)
        cancelButton?.text = context.resources.getString(R.string.bottom_cancel)
        val confirmButton = datePicker.findViewById<TextView>(R.id.wheel_picker_ok)
        confirmButton?.text = context.resources.getString(R.string.common_confirm)
        val dateWheel: DateWheelLayout = datePicker.wheelLayout
        dateWheel.setDateMode(mode)
        val selectedDate = DateEntity.target(selectData)
        val minDate = DateEntity.target(1900, 1, 1)
        // endData defaults to the constructor's selectData, so by default the initially selected
        // date is also the latest one in range.
        val maxCalendar = Calendar.getInstance().apply { time = endData }
        val maxDate = DateEntity.target(maxCalendar)
        dateWheel.setRange(minDate, maxDate, selectedDate)
        val indicatorColor = context.resources.getColor(R.color.color_D7DBE4)
        dateWheel.setCurtainEnabled(true)
        dateWheel.setIndicatorEnabled(true)
        dateWheel.setDateFormatter(object : DateFormatter {
            override fun formatMonth(month: Int): String =
                DateFormatHelper.pad(month) + context.resources.getString(R.string.month)

            override fun formatYear(year: Int): String =
                "$year${context.resources.getString(R.string.year)}"

            override fun formatDay(day: Int): String =
                DateFormatHelper.pad(day) + context.resources.getString(R.string.day)
        })
        dateWheel.setIndicatorColor(indicatorColor)
        dateWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        dateWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        dateWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        dateWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        dateWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))
        datePicker.setOnDatePickedListener { year, month, day ->
            onDateSelected(year, month, day)
        }
        datePicker.wheelLayout.setResetWhenLinkage(false)
        datePicker.show()
    }

    companion object DateFormatHelper {
        /**
         * Values below 10 gain one leading zero, so 7 gives "07", while 12 and 100 are returned
         * unchanged.
         */
        fun pad(num: Int): String = if (num < 10) "0$num" else "$num"
        /**
         * Parses yyyy-MM-dd text. SimpleDateFormat is lenient by default and ignores text after a
         * successful match. Any parse failure prints the stack trace and yields null.
         */
        fun parseDate(dateStr: String): Date? {
            val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            return try {
                formatter.parse(dateStr)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
