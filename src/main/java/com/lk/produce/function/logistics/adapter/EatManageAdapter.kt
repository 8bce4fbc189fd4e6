/*
 * Binds one meal-management row per EatEntity: the applicant's fields, an add-or-cancel badge, a
 * review-status badge, the meal count, the submit time, and whether the time block is shown. Both
 * badges depend on cancelStatus, which is taken from the last entry in cancelApplyData. When that
 * entry's status is 0, 2 or 3, it overrides both the operation type and the application's own
 * status. Otherwise both badges come from applyData. Taps on clickable_btn are only registered
 * here; what a tap does depends on the listener the screen sets.
 */
package com.lk.produce.function.logistics.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.EatEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.ListUtils

class EatManageAdapter : BaseQuickAdapter<EatEntity, BaseViewHolder>(
    R.layout.item_eat_manage
), LoadMoreModule {

    init {
        // Makes clickable_btn raise the adapter's item-child click callback.
        addChildClickViewIds(R.id.clickable_btn)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: EatEntity) {
        holder.getView<TextView>(R.id.tv_person_name).text = item.user?.userName
        holder.getView<TextView>(R.id.tv_phone).text = item.user?.userTel
        // Status of the latest cancel request; -1 when there is none or it is not 0, 2 or 3
        var cancelStatus : Int? = -1
        // Only the last cancel request counts. For example, statuses [2, 1] give -1 because the
        // last one is 1, and [1, 0] give 0.
        if (item.cancelApplyData != null && item.cancelApplyData?.isNotEmpty() == true){
            val lastCancel = item.cancelApplyData!!.getOrNull(item.cancelApplyData!!.size - 1)
            cancelStatus = if (lastCancel?.status == 0 || lastCancel?.status == 2 || lastCancel?.status == 3) lastCancel?.status else -1
        }
        val tvOperate = holder.getView<TextView>(R.id.tv_operate_type)
        // The green add badge needs both no counting cancel request and type 1. For example, type
        // 1 with a last cancel status of 0 still shows the red cancel badge.
        if (cancelStatus == -1 && item.applyData.type == 1) {
            tvOperate.text = tvOperate.context.getString(R.string.add)
            tvOperate.background = tvOperate.context.resources.getDrawable(R.drawable.bg_green_ff16)
            tvOperate.setTextColor(tvOperate.context.getColor(R.color.color_green))
        } else {
            tvOperate.text = tvOperate.context.getString(R.string.cancel)
            tvOperate.background = tvOperate.context.resources.getDrawable(R.drawable.bg_red_ff16)
            tvOperate.setTextColor(tvOperate.context.getColor(R.color.color_red))
        }

        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        // A counting cancel status replaces the application status. Status 1 is approved, 2
        // rejected, 3 voided, and anything else pending review. So cancel status 0 falls through
        // to pending, and with no cancel, applyData.status 1 shows approved.
        when (if (cancelStatus != -1) cancelStatus else item.applyData.status) {
            1 -> {
                tvStatus.text = "审核通过"
                tvStatus.background = tvStatus.context.resources.getDrawable(R.drawable.bg_green_ff16)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.color_green))
            }

            2 -> {
                tvStatus.text = "驳回"
                tvStatus.background = tvStatus.context.resources.getDrawable(R.drawable.bg_red_ff16)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.color_red))
            }

            3 -> {
                tvStatus.text = "作废"
                tvStatus.background = tvStatus.context.resources.getDrawable(R.drawable.bg_gray_ff16)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.color_gray_333))
            }
            else -> {
                tvStatus.text = "待审核"
                tvStatus.background = tvStatus.context.resources.getDrawable(R.drawable.bg_yellow_ff16)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.color_yellow))
            }
        }
        holder.getView<TextView>(R.id.tv_number).text = item.user?.userNumber
        holder.getView<TextView>(R.id.tv_company).text = item.user?.companyName
        holder.getView<TextView>(R.id.tv_department).text = item.user?.departMent
        holder.getView<TextView>(R.id.tv_work_order_num).text = "${item.applyData.mealNumber}人"
        holder.getView<TextView>(R.id.tv_submit_time).text = item.applyData?.createTm
        // The time block is hidden when ListUtils.isEmpty reports mealList as empty.
        holder.getView<LinearLayout>(R.id.ll_time_block).visibility = if (ListUtils.isEmpty(item.applyData.mealList)) View.GONE else View.VISIBLE
    }
}
