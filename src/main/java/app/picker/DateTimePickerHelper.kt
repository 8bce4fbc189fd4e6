/*
 * Shows a combined picker with a date wheel running from year 1900 to today, plus a three-level
 * linked wheel of hours, minutes and seconds. Every time item is text carrying a 时, 分 or 秒 unit,
 * built by buildTimeItems and served through dataProvider, so default and picked time values
 * travel as those strings. show() derives the time defaults from selectData. A confirmed pick goes
 * through onDateTimeSelected, where parseNumber strips the units, rebuilds selectData and forwards
 * the raw values to listener. formatDateTime() renders the current selectData with zero padding.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.lk.produce.R
import com.lk.produce.widget.DateTimePicker
import java.util.Calendar
import java.util.Date

class DateTimePickerHelper(
    val context: Activity,
    private val mode: Int = 0,
    private var selectData: Date = Date(),
    private var selectedHour: Any? = "00时",
    private var selectedMinute: Any? = "00分",
    private var selectedSecond: Any? = "00秒",
    private val listener: DateTimeSelectListener?
) {

    /**
     * Index lookups compare data.toString() with the unit-suffixed items, so a value must match
     * exactly. For example, "07分" finds index 7, while "7分", a bare 7 or null gives -1.
     */
    private val dataProvider = object : LinkageProvider {
        override fun findFirstIndex(data: Any?): Int {
            if (data == null) return -1
            return provideFirstData().indexOfFirst { it == data.toString() }
        }

        override fun findSecondIndex(firstIndex: Int, data: Any?): Int {
            if (data == null) return -1
            return linkageSecondData(firstIndex).indexOfFirst { it == data.toString() }
        }

        override fun findThirdIndex(firstIndex: Int, secondIndex: Int, data: Any?): Int {
            if (data == null) return -1
            return linkageThirdData(firstIndex, secondIndex).indexOfFirst { it == data.toString() }
        }

        override fun firstLevelVisible(): Boolean = true

        override fun thirdLevelVisible(): Boolean = true

        // The minute and second lists ignore the chosen hour and minute, so every hour offers the
        // same 60 minutes and every minute the same 60 seconds.
        override fun linkageSecondData(firstIndex: Int): List<*> = buildTimeItems(1)

        override fun linkageThirdData(firstIndex: Int, secondIndex: Int): List<*> = buildTimeItems(2)

        override fun provideFirstData(): List<*> = buildTimeItems(0)
    }

    private fun onDateTimeSelected(
        year: Int,
        month: Int,
        day: Int,
        hour: Any?,
        minute: Any?,
        second: Any?
    ) {
        // Months arrive 1-based and Calendar wants 0-based. The time fields come from the wheel
        // strings, so "09时" sets hour 9, and a null value becomes "" and then 0. Milliseconds keep
        // the current clock value.
        val calendar = Calendar.getInstance().apply {
            set(year, month - 1, day)
            set(Calendar.HOUR_OF_DAY, parseNumber(hour?.toString() ?: ""))
            set(Calendar.MINUTE, parseNumber(minute?.toString() ?: ""))
            set(Calendar.SECOND, parseNumber(second?.toString() ?: ""))
        }
        selectData = calendar.time
        listener?.onDateTimeSelected(year, month, day, hour, minute, second)
    }

    /**
     * For a stored moment with 0-based month 2, day 5 and time 9:07:30, the text after the year
     * reads "-03-05 09:07:30".
     */
    fun formatDateTime(): String {
        val calendar = Calendar.getInstance().apply { time = selectData }
        val year = calendar.get(Calendar.YEAR)
        val month = ZeroPadder.pad(calendar.get(Calendar.MONTH) + 1)
        val day = ZeroPadder.pad(calendar.get(Calendar.DAY_OF_MONTH))
        val hour = ZeroPadder.pad(calendar.get(Calendar.HOUR_OF_DAY))
        val minute = ZeroPadder.pad(calendar.get(Calendar.MINUTE))
        val second = ZeroPadder.pad(calendar.get(Calendar.SECOND))
        return "$year-$month-$day $hour:$minute:$second"
    }

    fun show() {
        val datePicker = DateTimePicker(context)
        val cancelButton = datePicker.findViewById<TextView>(R.id.wheel_picker_cancel)
        cancelButton?.text = context.resources.getString(R.string.bottom_cancel)
        val confirmButton = datePicker.findViewById<TextView>(R.id.wheel_picker_ok)
        confirmButton?.text = context.resources.getString(R.string.common_confirm)
        val dateWheel: DateWheelLayout = datePicker.getDateWheel()
        dateWheel.setDateMode(mode)
        val selectedDate = DateEntity.target(selectData)
        val minDate = DateEntity.target(1900, 1, 1)
        // The upper bound is taken from the clock when show() runs, so the range ends at that day.
        val maxDate = DateEntity.target(Calendar.getInstance())
        dateWheel.setRange(minDate, maxDate, selectedDate)
        val indicatorColor = context.resources.getColor(R.color.color_D7DBE4)
        dateWheel.setCurtainEnabled(true)
        dateWheel.setIndicatorEnabled(true)
        dateWheel.setDateFormatter(object : DateFormatter {
            override fun formatMonth(month: Int): String =
                ZeroPadder.pad(month) + context.resources.getString(R.string.month)

            override fun formatYear(year: Int): String =
                "$year${context.resources.getString(R.string.year)}"

            override fun formatDay(day: Int): String =
                ZeroPadder.pad(day) + context.resources.getString(R.string.day)
        })
        dateWheel.setIndicatorColor(indicatorColor)
        dateWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        dateWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        dateWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        dateWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        dateWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))

        dateWheel.setResetWhenLinkage(false)

        // The defaults are rebuilt from selectData in the same unit-suffixed form as the wheel
        // items. For example, 14:05:09 gives "14时", "05分" and "09秒".
        val calendar = Calendar.getInstance().apply { time = selectData }
        selectedHour =
            ZeroPadder.pad(calendar.get(Calendar.HOUR_OF_DAY)) + "时"
        selectedMinute =
            ZeroPadder.pad(calendar.get(Calendar.MINUTE)) + "分"
        selectedSecond =
            ZeroPadder.pad(calendar.get(Calendar.SECOND)) + "秒"
        val hourWheel: LinkageWheelLayout = datePicker.getHourWheel()
        // The wheel reads its items from dataProvider, whose find index methods turn the default
        // strings below into wheel positions.
        hourWheel.setData(dataProvider)
        hourWheel.setDefaultValue(selectedHour, selectedMinute, selectedSecond)
        hourWheel.setCurtainEnabled(true)
        hourWheel.setIndicatorEnabled(true)
        hourWheel.setIndicatorColor(indicatorColor)
        hourWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        hourWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        hourWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        hourWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        hourWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))

        datePicker.setOnSelectListener { year, month, day, hour, minutes, seconds ->
            onDateTimeSelected(year, month, day, hour, minutes, seconds)
        }
        datePicker.show()
    }

    // Drops a trailing 时/分/秒 unit before parsing; anything unparsable gives 0.
    private fun parseNumber(text: String): Int {
        // Only one trailing unit is removed: "05分" gives 5. Text without a unit, such as "5", is
        // parsed whole, and "" gives 0 because toIntOrNull returns null.
        return when {
            text.endsWith("时") || text.endsWith("分")
                    || text.endsWith("秒") ->
                text.substring(0, text.length - 1).toIntOrNull() ?: 0

            else -> text.substring(0, text.length).toIntOrNull() ?: 0
        }
    }

    companion object ZeroPadder {
        /**
         * Used for both display strings and the time item labels: 7 gives "07", while 30 stays
         * "30".
         */
        fun pad(num: Int): String = if (num < 10) "0$num" else num.toString()
    }

    // Type 0 gives hours 00-23, types 1 and 2 give minutes and seconds 00-59, each with its unit.
    private fun buildTimeItems(type: Int): List<String> {
        val items = mutableListOf<String>()
        val maxValue = when (type) {
            0 -> 23
            1 -> 59
            2 -> 59
            else -> 59
        }
        val suffix = when (type) {
            0 -> "时"
            1 -> "分"
            2 -> "秒"
            else -> ""
        }

        // The inclusive range yields 24 hour items, 00时 to 23时, and 60 minute or second items. Any
        // other type gives 60 items with no unit.
        for (i in 0..maxValue) {
            items.add(ZeroPadder.pad(i) + suffix)
        }
        return items
    }
}
