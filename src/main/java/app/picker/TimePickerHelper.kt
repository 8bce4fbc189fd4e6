/*
 * Shows a wheel time picker that opens at the time of day held in selectData and labels values
 * with 时, 分 and 秒 through SuffixTimeFormatter. A confirmed pick goes through onTimeSelected, which
 * writes the chosen hour and minute into selectData, so a later show() on the same helper opens at
 * that time.
 */
package app.picker

import android.app.Activity
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.TimePicker
import com.github.gzuliyujiang.wheelpicker.contract.OnTimePickedListener
import com.github.gzuliyujiang.wheelpicker.contract.TimeFormatter
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout
import com.lk.produce.R
import java.util.Calendar
import java.util.Date

class TimePickerHelper(
    private val context: Activity,
    private val mode: Int = 1,
    private var selectData: Date = Date(),
    private var endData: Date = selectData,
    private var targetView: TextView? = null,
    private val listener: OnTimePickedListener?
) {

    /**
     * Starts from selectData rather than the current time, so its date part is kept. Only hour and
     * minute are replaced; the picked second is passed to listener but not stored.
     */
    private fun onTimeSelected(
        hour: Int,
        minute: Int,
        second: Int
    ) {
        val calendar = Calendar.getInstance().apply {
            time = selectData
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        selectData = calendar.time
        listener?.onTimePicked(hour, minute, second)
    }

    fun show() {
        val timePicker = TimePicker(context)
        val cancelButton = timePicker.findViewById<TextView>(R.id.wheel_picker_cancel)
        cancelButton?.text = context.resources.getString(R.string.bottom_cancel)
        val confirmButton = timePicker.findViewById<TextView>(R.id.wheel_picker_ok)
        confirmButton?.text = context.resources.getString(R.string.common_confirm)
        val timeWheel: TimeWheelLayout = timePicker.wheelLayout
        // No start or end time is given, only the initial value taken from selectData's time of
        // day.
        timeWheel.setRange(null, null, TimeEntity.target(selectData))
        timeWheel.setTimeMode(mode)
        Calendar.getInstance().time = endData
        val indicatorColor = context.resources.getColor(R.color.color_D7DBE4)
        timeWheel.setCurtainEnabled(true)
        timeWheel.setIndicatorEnabled(true)
        timeWheel.setTimeFormatter(SuffixTimeFormatter())
        timeWheel.setIndicatorColor(indicatorColor)
        timeWheel.setIndicatorSize(context.resources.getDimension(R.dimen.line_size_1))
        timeWheel.setTextColor(context.resources.getColor(R.color.color_EEEFF2))
        timeWheel.setTextSize(context.resources.getDimension(R.dimen.text_size_12))
        timeWheel.setSelectedTextSize(context.resources.getDimension(R.dimen.text_size_16))
        timeWheel.setSelectedTextColor(context.resources.getColor(R.color.color_394661))
        timePicker.setOnTimePickedListener { hour, minute, second ->
            onTimeSelected(hour, minute, second)
        }
        timePicker.wheelLayout.setResetWhenLinkage(false)
        timePicker.show()
    }

    /**
     * Numbers are not zero-padded here, so hour 5 shows as "5时" and minute 30 as "30分".
     */
    class SuffixTimeFormatter : TimeFormatter {
        override fun formatHour(hour: Int): String = "${hour}时"

        override fun formatMinute(minute: Int): String = "${minute}分"

        override fun formatSecond(second: Int): String = "${second}秒"
    }

    companion object ZeroPadder {
        /**
         * Values below 10 gain one leading zero: 7 gives "07", while 12 stays "12".
         */
        fun pad(num: Int): String = if (num < 10) "0$num" else "$num"
    }
}
