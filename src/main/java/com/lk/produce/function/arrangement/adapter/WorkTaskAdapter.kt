/*
 * Binds task rows: the description, the duration with a day suffix, and styling chosen by status,
 * resetting any per-row styling first so recycled views start clean.
 */
package com.lk.produce.function.arrangement.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.WorkTaskItem
import com.chad.library.adapter.base.module.DraggableModule

/** 工作计划-任务 */
open class WorkTaskAdapter : BaseQuickAdapter<WorkTaskItem, BaseViewHolder>(R.layout.adapter_work_task2), DraggableModule {

    /** Layout text colours of taskDescTv, taken from the first bound row. */
    private var defaultTaskDescColors: ColorStateList? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: WorkTaskItem) {
        val taskDescTv = holder.getView<TextView>(R.id.taskDescTv)
        // The default colours are reapplied on every bind because a recycled row may still carry
        // the colour set for status 1.
        val defaultColors = defaultTaskDescColors ?: taskDescTv.textColors.also { defaultTaskDescColors = it }
        taskDescTv.setTextColor(defaultColors)
        holder.getView<TextView>(R.id.desTv).text = "${item.doDays}${context.getString(R.string.day)}"
        // Cleared first because status 2 sets a background that must not leak into recycled rows.
        holder.itemView.background = null
        // Status 1 strikes through the whole description in a fixed colour, status 2 shows plain
        // text on a rounded background, and any other status shows plain text. Example: status 1
        // with a two-word description strikes through both words.
        when (item.status) {
            1 -> {
                val spannableString = SpannableString(item.taskDesc)
                spannableString.setSpan(StrikethroughSpan(), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                taskDescTv.text = spannableString
                taskDescTv.setTextColor(Color.parseColor("#7c7c7c"))
            }
            2 -> {
                taskDescTv.text = item.taskDesc
                holder.itemView.setBackgroundResource(R.drawable.shape_normal_corner8_solid_fafafa)
                holder.getView<TextView>(R.id.taskStatusTv).background
            }
            else -> {
                taskDescTv.text = item.taskDesc
            }
        }
    }
}
