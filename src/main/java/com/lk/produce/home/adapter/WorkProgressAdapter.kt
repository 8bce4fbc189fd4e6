/*
 * Colours the date label of each daily progress row by comparing the row's day with the day the
 * adapter was created. Both days are set to 01:00:00.000, so the Calendar comparisons in convert
 * compare calendar days only.
 */
package com.lk.produce.home.adapter

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.home.entity.DailyProgressEntity

import java.text.SimpleDateFormat
import java.util.Calendar

class WorkProgressAdapter :
    BaseQuickAdapter<DailyProgressEntity, BaseViewHolder>(R.layout.list_item_work_progress) {
    /**
     * Parses msgDate in year-month-day form; one instance serves every bind.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var calendar: Calendar

    /**
     * Set once at construction, so "today" stays the creation day for the adapter's whole life.
     */
    init {
        calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 1
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: DailyProgressEntity) {
        val tvDate = holder.getView<TextView>(R.id.tvDate)
        try {
            val date = dateFormat.parse(item.msgDate)
            val tempCalendar = Calendar.getInstance()
            tempCalendar.time = date
            // Setting the parsed day to the same hour as calendar makes equal days compare equal.
            tempCalendar[Calendar.HOUR_OF_DAY] = 1
            tempCalendar[Calendar.MINUTE] = 0
            tempCalendar[Calendar.SECOND] = 0
            tempCalendar[Calendar.MILLISECOND] = 0
            // Calendar months are zero-based, hence + 1; month 3 day 7 shows as 3-7 with no zero
            // padding.
            tvDate.text = "${tempCalendar.get(Calendar.MONTH) + 1}-${tempCalendar.get(Calendar.DAY_OF_MONTH)}"
            tvDate.setTextColor(context.resources.getColor(R.color.color_home_no_sign_text).let { it })
            // Past days with type 0 in the first five positions get light blue, and the return
            // skips the type-1 check below.
            if (calendar > tempCalendar) {
                //type为0且位于前5项时显示浅蓝色
                if (item.type != null && item.type == 0) {
                    if (holder.adapterPosition < 5) {
                        tvDate.setTextColor(context.resources.getColor(R.color.color_status_custom_lightblue))
                        return
                    }
                }
            }
            // Today or earlier with type 1 gets the progress colour. Other rows, including every
            // future day, keep the no-sign colour set above.
            if (calendar >= tempCalendar) {
                //已经签到或者签退
                if (item.type != null && item.type == 1) {
                    tvDate.setTextColor(context.resources.getColor(R.color.color_home_progress))
                }
            }
        } catch (exception: Exception) {
            // If parsing throws, the raw msgDate text is shown in the no-sign colour.
            exception.printStackTrace()
            tvDate.text = item.msgDate
            tvDate.setTextColor(context.resources.getColor(R.color.color_home_no_sign_text))
        }
    }
}
