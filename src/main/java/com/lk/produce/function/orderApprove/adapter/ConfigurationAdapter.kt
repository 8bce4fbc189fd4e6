/*
 * Binds configuration rows into one of two table layouts, chosen by each item's itemType through
 * BaseMultiItemQuickAdapter. Which cells convert fills depends on confType instead. Rows with
 * confType 2 fill category, name, model, option code and remark; other rows fill name, model and
 * remark. Every filled cell is colored by applyVersionColor against the optional productOrder.
 */
package com.lk.produce.function.orderApprove.adapter

import com.lk.produce.R
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO

class ConfigurationAdapter(val productOrder: ShipmentDetailDTO.PordDTO? = null) :
    BaseMultiItemQuickAdapter<ShipmentDetailDTO.ConfListDTO, BaseViewHolder>() {

    init {
        // Item type 2 maps to layout_table_item and type 1 to layout_allow_table_item. An item
        // whose itemType is neither has no registered layout.
        addItemType(2, R.layout.layout_table_item)
        addItemType(1, R.layout.layout_allow_table_item)

    }

    /**
     * Version coloring applies only when an order is given and its newVersion is 1. In that case a
     * matching version is cffffff and anything else is color_ADADAD. For example, approveVersion 2
     * with configVersion 2 gives cffffff, and configVersion 1 gives gray. In every other case the
     * text is color_ADADAD.
     */
    fun applyVersionColor(view: TextView, version: Int) {
        if (productOrder != null && productOrder.newVersion == 1 ) {
            view.setTextColor(context.resources.getColor(
                if (productOrder.approveVersion == version) R.color.cffffff else R.color.color_ADADAD
            ),)
        }else{
            view.setTextColor(context.resources.getColor(R.color.color_ADADAD))
        }
    }

    override fun convert(holder: BaseViewHolder, item: ShipmentDetailDTO.ConfListDTO) {
        // The row number is 1-based: adapterPosition 0 shows "1".
        holder.setText(R.id.tvIndex, (holder.adapterPosition+1).toString())
        if(item.confType == 2){
            holder.setText(
                R.id.tvAllowCategory, when(item.itemType){
                    1 -> "主机"
                    2 -> "周边"
                    else -> null
                }
            )
            applyVersionColor(holder.getView<TextView>(R.id.tvAllowCategory), item.configVersion)
            holder.setText(R.id.tvItemName, item.itemName)
            applyVersionColor(holder.getView<TextView>(R.id.tvItemName), item.configVersion)
            holder.setText(R.id.tvModel, item.specifications)
            applyVersionColor(holder.getView<TextView>(R.id.tvModel), item.configVersion)
            holder.setText(R.id.tvNumber, item.optionCode)
            applyVersionColor(holder.getView<TextView>(R.id.tvNumber), item.configVersion)
            holder.setText(R.id.tvRemark, item.remark)
            applyVersionColor(holder.getView<TextView>(R.id.tvRemark), item.configVersion)
        }else{
            holder.setText(R.id.tvItemName, item.itemName)
            applyVersionColor(holder.getView<TextView>(R.id.tvItemName), item.configVersion)
            holder.setText(R.id.tvModel, item.specifications)
            applyVersionColor(holder.getView<TextView>(R.id.tvModel), item.configVersion)
            holder.setText(R.id.tvRemark, item.remark)
            applyVersionColor(holder.getView<TextView>(R.id.tvRemark), item.configVersion)
        }
    }
}
