/*
 * Wraps a DateTime2View as the body of a ModalDialog. When OK is pressed, it reads year, month and
 * day from the date wheel and the current items of the three linkage columns, then passes all six
 * values to the registered OnSelectListener. The wheel getters depend on createBodyView having
 * run, because wheelLayout is lateinit and is only assigned there.
 */
package com.lk.produce.widget

import android.app.Activity
import android.view.View
import picker.OnSelectListener
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.github.gzuliyujiang.wheelview.widget.WheelView

/**
 * 日期+时间的复合数据
 */
open class DateTimePicker(activity: Activity) : ModalDialog(activity) {
    private lateinit var wheelLayout: DateTime2View

    private var listener: OnSelectListener? = null
    override fun createBodyView(): View {
        wheelLayout = DateTime2View(activity)
        return wheelLayout
    }

    fun getDateWheel():DateWheelLayout{
        return wheelLayout.getDateWheel()
    }

    fun getHourWheel():LinkageWheelLayout{
        return wheelLayout.getHourWheel()
    }
    fun getHourFirstWheel(): WheelView {
        return getHourWheel().firstWheelView
    }
    fun getHourSecondWheel(): WheelView {
        return getHourWheel().secondWheelView
    }
    fun getHourThirdWheel(): WheelView {
        return getHourWheel().thirdWheelView
    }

    override fun onOk() {
        val year = getDateWheel().selectedYear
        val month = getDateWheel().selectedMonth
        val day = getDateWheel().selectedDay
        // The hour, minute and second values are whatever objects the columns were filled with,
        // passed untyped. With no listener set, the selection is read and then discarded.
        val hour = getHourFirstWheel().getCurrentItem<Any>()
        val minute = getHourSecondWheel().getCurrentItem<Any>()
        val second = getHourThirdWheel().getCurrentItem<Any>()
        listener?.onSelect(
            year,month,day,hour,minute,second
        )
    }

    /**
     * Cancelling notifies nobody; only onOk reaches the listener.
     */
    override fun onCancel() {
    }

    fun setOnSelectListener(l: OnSelectListener?) {
        listener = l
    }
}
