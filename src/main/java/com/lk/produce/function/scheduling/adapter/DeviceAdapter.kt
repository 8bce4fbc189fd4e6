/*
 * Binds ERP item rows into a table showing name, quantity, unit price and final price, each number
 * shown through toString.
 */
package com.lk.produce.function.scheduling.adapter

import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp

class DeviceAdapter :
	BaseQuickAdapter<SchedulingDetailResp.ErpDataDTO.ItemsDTO, BaseViewHolder>(R.layout.device_item) {
	override fun convert(holder: BaseViewHolder, item: SchedulingDetailResp.ErpDataDTO.ItemsDTO) {
		holder.getView<TextView>(R.id.item_name_tv).text = item.item_name_zh
		holder.getView<TextView>(R.id.tv_num).text = item.qty.toString()
		holder.getView<TextView>(R.id.tv_unit_price).text = item.unit_price.toString()
		holder.getView<TextView>(R.id.price_tv).text = item.final_price.toString()
		// Both branches set the background, so a recycled row never keeps the colour of the row it
		// showed before; rows without a parent are the coloured ones.
		if (item.parent == null) {
			holder.getView<View>(R.id.table_layout).setBackgroundColor(context.getColor(R.color.color_099CFC))
		} else {
			holder.getView<View>(R.id.table_layout).background = null
		}
		// Dividers are turned off only for the row at the last data position.
		if (holder.adapterPosition == data.size - 1) {
			holder.getView<TableLayout>(R.id.table_layout).showDividers = TableLayout.SHOW_DIVIDER_NONE
		}
	}
}
