/*
 * Renders one row per SchedulingResp in a paged list, with LoadMoreModule adding the library's
 * load-more support. convert fills plain texts, colours two status badges according to the item,
 * and cuts five dates down to their first space-separated part.
 */
package com.lk.produce.function.scheduling.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import app.common.HtmlTextHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.SchedulingResp
import com.chad.library.adapter.base.module.LoadMoreModule

class SchedulingAdapter : BaseQuickAdapter<SchedulingResp, BaseViewHolder>(R.layout.item_scheduling),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SchedulingResp) {
        // Serial numbers count from 1 using the holder position, so the first row shows 1.
        holder.getView<TextView>(R.id.tv_serial_number).text = "${holder.adapterPosition + 1}"
        holder.getView<TextView>(R.id.tv_machine).text = item.model
        val tvWithdrawal = holder.getView<TextView>(R.id.tv_is_withdrawal)
        // mutate() gives this view its own drawable, so recolouring it does not change other rows
        // that share the same background. The cast requires the layout's background to be a
        // GradientDrawable.
        val background = tvWithdrawal.background.mutate() as GradientDrawable
        // Only finish equal to 0 gets the "未出机" style; any other value is shown as "已出机".
        if (item.finish == 0) {
            background.setColor(Color.parseColor("#f0f0f0"))
            tvWithdrawal.background = background
            tvWithdrawal.setTextColor(Color.parseColor("#333333"))
            tvWithdrawal.setText("未出机")
        } else {
            background.setColor(Color.parseColor("#d9f0dc"))
            tvWithdrawal.background = background
            tvWithdrawal.setTextColor(Color.parseColor("#36B63F"))
            tvWithdrawal.setText("已出机")
        }

        HtmlTextHelper.setHtmlText(holder.getView<TextView>(R.id.tv_model), item.machine)
        holder.getView<TextView>(R.id.tv_coding).text = item.coding
        HtmlTextHelper.setHtmlText(holder.getView<TextView>(R.id.tv_group_number), item.assembly)
        holder.getView<TextView>(R.id.tv_group_amount).text = item.marketCircs
        val tvDisplay = holder.getView<TextView>(R.id.tv_display)
        // Only an exact "完成" gets the first style; every other state, null included, gets the
        // second. The state text itself is shown either way.
        if ("完成" == item.produceState) {
            val background = tvDisplay.background.mutate() as GradientDrawable
            background.setColor(Color.parseColor("#d9f0dc"))
            tvDisplay.background = background
            tvDisplay.setTextColor(Color.parseColor("#36B63F"))
        } else {
            val background = tvDisplay.background.mutate() as GradientDrawable
            background.setColor(Color.parseColor("#cee7fe"))
            tvDisplay.background = background
            tvDisplay.setTextColor(Color.parseColor("#1f84fc"))
        }
        tvDisplay.text = item.produceState
        // Keeps only the part before the first space, so "a b" becomes "a". A value without a
        // space is shown whole, and a null date leaves the field empty.
        holder.getView<TextView>(R.id.tv_planning_date).text = item.planDate?.split(" ")?.get(0)
        holder.getView<TextView>(R.id.tv_achieve_date).text = item.achieveDate?.split(" ")?.get(0)
        holder.getView<TextView>(R.id.tv_arrange_date).text = item.subscribeDate?.split(" ")?.get(0)
        holder.getView<TextView>(R.id.tv_delivery_date).text = item.requestDate?.split(" ")?.get(0)
        holder.getView<TextView>(R.id.tv_machine_date).text = item.outDate?.split(" ")?.get(0)
    }
}
