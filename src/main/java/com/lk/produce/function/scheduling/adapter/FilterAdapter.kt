/*
 * Lists saved filters by title, setting each label's selected state from isSelect so the layout
 * can highlight the chosen one.
 */
package com.lk.produce.function.scheduling.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp

class FilterAdapter : BaseQuickAdapter<ScheduleFilterResp, BaseViewHolder>(R.layout.blueprint_category_item) {
	override fun convert(holder: BaseViewHolder, item: ScheduleFilterResp) {
		val tvCategory = holder.getView<TextView>(R.id.tv_category)
		tvCategory.text = item.title
		tvCategory.isSelected = item.isSelect
	}
}
