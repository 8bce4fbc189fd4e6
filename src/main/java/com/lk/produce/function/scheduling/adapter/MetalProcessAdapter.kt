/*
 * Binds one MetalDetailResp per row, showing a status badge, blueprint details, dates and remark,
 * and supports paged loading through LoadMoreModule.
 */
package com.lk.produce.function.scheduling.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.MetalDetailResp
import com.chad.library.adapter.base.module.LoadMoreModule

class MetalProcessAdapter : BaseQuickAdapter<MetalDetailResp, BaseViewHolder>(R.layout.metal_item), LoadMoreModule {
	
	override fun convert(holder: BaseViewHolder, item: MetalDetailResp) {
		// The row number is the 1-based adapter position, so the first row shows 1 and numbering
		// follows list order, not any item field.
		holder.getView<TextView>(R.id.noTv).text = (holder.adapterPosition + 1).toString()
		holder.getView<TextView>(R.id.flagTv).text = item.completionStatus
		val tvFlag = holder.getView<TextView>(R.id.flagTv)
		// Only the exact status "已完成" gets the green badge and text colour; any other value, null
		// included, gets the red badge with black text. Both branches set both properties so
		// recycled rows stay correct.
		if ("已完成" == item.completionStatus) {
			tvFlag.setBackgroundResource(R.drawable.button_green_btn)
			tvFlag.setTextColor(tvFlag.context.resources.getColor(R.color.color_0BC48A))
		} else {
			tvFlag.setBackgroundResource(R.drawable.button_red_btn)
			tvFlag.setTextColor(tvFlag.context.resources.getColor(R.color.black_text_color))
		}
		
		holder.getView<TextView>(R.id.blueprintTv).text = item.blueprintName
		holder.getView<TextView>(R.id.numTv).text = item.blueprintCode
		holder.getView<TextView>(R.id.productNumTv).text = item.blueprintSize
		holder.getView<TextView>(R.id.datumTv).text = item.datum
		holder.getView<TextView>(R.id.estimateTv).text = item.expectSize
		holder.getView<TextView>(R.id.surfacingTv).text = item.surfacing
		holder.getView<TextView>(R.id.editTv).text = item.machiningSort
		holder.getView<TextView>(R.id.measureTv).text = item.qross
		holder.getView<TextView>(R.id.remarksTv).text = item.remark
		holder.getView<TextView>(R.id.createTv).text = item.creationDate
		holder.getView<TextView>(R.id.completeTv).text = item.completionDate
	}
}
