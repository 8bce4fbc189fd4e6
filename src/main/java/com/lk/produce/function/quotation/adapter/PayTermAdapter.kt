/*
 * Lists payment terms with the order number, order creation date and provideText as the name. The
 * rbItem marker shows only for items whose isSelect is true. LoadMoreModule lets the list append
 * further pages.
 */
package com.lk.produce.function.quotation.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.PaymentTermDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class PayTermAdapter : BaseQuickAdapter<PaymentTermDTO, BaseViewHolder>(R.layout.item_pay_term), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PaymentTermDTO) {
        holder.setGone(R.id.rbItem, !item.isSelect)
        holder.setText(R.id.tvPayNo, item.orderNo)
        holder.setText(R.id.tvOrderCreateDate, item.orderDate)
        val tv = holder.getView<TextView>(R.id.tvName)
        tv.text = item.provideText()
    }
}
