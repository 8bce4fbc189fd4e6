/*
 * Lists salespeople, each row showing the text from provideText() and a selection mark when
 * isSelect is true.
 */
package com.lk.produce.function.orderApprove.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.orderApprove.entity.SaleDTO

class SalerAdapter : BaseQuickAdapter<SaleDTO, BaseViewHolder>(R.layout.item_salman){
    override fun convert(holder: BaseViewHolder, item: SaleDTO) {
        // Removes the mark from the layout for unselected rows.
        holder.setGone(R.id.ivSelestView,!item.isSelect)
        holder.getView<TextView>(R.id.tvSaleInfo).text = item.provideText()
    }
}
