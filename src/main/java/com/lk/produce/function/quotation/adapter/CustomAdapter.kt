/*
 * Lists customers with the text from provideText and the customer number. The rbItem marker is
 * visible only while isSelect is true, so a changed flag shows only after the row is rebound.
 */
package com.lk.produce.function.quotation.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.CustomerInfoDTO

class CustomAdapter : BaseQuickAdapter<CustomerInfoDTO, BaseViewHolder>(R.layout.item_customer) {
    override fun convert(holder: BaseViewHolder, item: CustomerInfoDTO) {
        holder.setGone(R.id.rbItem, !item.isSelect)
        val tv = holder.getView<TextView>(R.id.tvCustomer)
        tv.text = item.provideText()
        holder.setText(R.id.tvNo, item.customerNo)
    }
}
