/*
 * Lists CommonFilter entries by title and sets each label's selected state from isSelect so the
 * layout can highlight it.
 */
package com.lk.produce.function.scheduling.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter

class MetalFilterAdapter : BaseQuickAdapter<CommonFilter, BaseViewHolder>(R.layout.metal_category_item) {
	
	override fun convert(holder: BaseViewHolder, item: CommonFilter) {
		val tvCategory = holder.getView<TextView>(R.id.tv_category)
		tvCategory.text = item.title
		tvCategory.isSelected = item.isSelect
	}
}
