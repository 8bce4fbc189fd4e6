/*
 * Binds filter options into a multi-select list row, prefixing order filters with their code.
 */
package com.lk.produce.function.sale.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.bean.orders.OrderFilterDTO

class SaleFilterMulAdapter : BaseQuickAdapter<CommonFilter,BaseViewHolder>(R.layout.item_filter_mul) {
    override fun convert(holder: BaseViewHolder, item: CommonFilter) {
        if(item is OrderFilterDTO){
            // A null code drops the prefix. For example, code "A1" with text "Sale" shows
            // "A1-Sale", while no code shows just "Sale".
            holder.setText(R.id.tv_filter_name,"${item.code?.let { "$it-" }?:""}${item.provideText()}")
        }else{
            holder.setText(R.id.tv_filter_name,item.provideText())
        }
    }
}
