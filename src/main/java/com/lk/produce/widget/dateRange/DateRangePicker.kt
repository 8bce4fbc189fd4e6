/*
 * Builds a body of two equal-width date wheels in a horizontal row and, on OK, passes both wheels'
 * current year, month and day to the listener in one call. createBodyView creates the wheels, so
 * the two wheel getters and onOk must run after it; before then the lateinit fields throw when
 * read.
 */
package com.lk.produce.widget.dateRange

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout

/** A dialog with two date wheels side by side: the start and the end of a range, reported together on OK. */
class DateRangePicker(activity: Activity) : ModalDialog(activity) {

    fun interface OnDateRangePickedListener {
        /**
         * Start date first, then end date, each as its wheel reports it; nothing here checks that
         * the end comes after the start.
         */
        fun onDateRangePicked(sy: Int, sm: Int, sd: Int, ey: Int, em: Int, ed: Int)
    }

    private lateinit var startLayout: DateWheelLayout
    private lateinit var endLayout: DateWheelLayout
    private var listener: OnDateRangePickedListener? = null

    override fun createBodyView(): View {
        startLayout = DateWheelLayout(activity)
        endLayout = DateWheelLayout(activity)
        return LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            // Zero width with weight 1 splits the row evenly between the two wheels.
            addView(startLayout, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(endLayout, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * Cancel reports nothing to the listener.
     */
    override fun onCancel() {}

    override fun onOk() {
        listener?.onDateRangePicked(startLayout.selectedYear, startLayout.selectedMonth, startLayout.selectedDay,
            endLayout.selectedYear, endLayout.selectedMonth, endLayout.selectedDay)
    }

    fun getStartWheelLayout(): DateWheelLayout = startLayout

    fun getEndWheelLayout(): DateWheelLayout = endLayout

    fun setOnDateRangePickedListener(listener: OnDateRangePickedListener?) {
        this.listener = listener
    }
}
