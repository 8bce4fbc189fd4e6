/*
 * Lists stock records with paged loading and shows their codes, states and dates, each date cut to
 * the text before its first space. Each row also gets a market label looked up in a dictionary
 * that the adapter holds, which the host fills through setDictionaries.
 */
package com.lk.produce.function.orderApprove.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.function.orderApprove.entity.StockListDTO

import com.chad.library.adapter.base.module.LoadMoreModule

open class StockAdapter(
    private val showSelect: Boolean = false
) :
    BaseQuickAdapter<StockListDTO, BaseViewHolder>(R.layout.produce_order_approve_choose_stock_adapter),
    LoadMoreModule {

    /**
     * convert reads this for each row; it is filled only through setDictionaries.
     */
    val dictionaries = mutableListOf<LkDictionaryDTO>()

    override fun convert(holder: BaseViewHolder, item: StockListDTO) {
        holder.apply {
            setText(R.id.tvDpsoid,item.coding)

            setText(R.id.tvModel,item.model)
            setText(R.id.tvProduceState,item.produceState)

            setText(R.id.tvOrderDate,item.assembly)
            setText(R.id.tv_plan_date,item.planDate?.split(" ")?.get(0))
            setText(R.id.tv_do_date,item.dodate?.split(" ")?.get(0))

            // Appends 【name】 from the first dictionary entry whose remark parses to marketType. A
            // marketType of null or 20, or no matching entry, adds nothing, and a null marketCircs
            // becomes empty text.
            setText(R.id.tv_circs, "${item.marketCircs?:""}"+"${if(item.marketType == null || item.marketType ==20)"" else dictionaries.filter { it.remark.toIntOrNull() == item.marketType }.getOrNull(0)?.name?.let { "【$it】" } ?: ""}")

            setText(R.id.tv_operate_date,item.createTm?.split(" ")?.getOrNull(0))
            setText(R.id.tvDate,item.requestDate?.split(" ")?.getOrNull(0))
            setText(R.id.tv_out_date,item.outDate?.split(" ")?.getOrNull(0))
            setText(R.id.tv_achive_date,item.achieveDate?.split(" ")?.getOrNull(0))
            // Without showSelect, iv_select keeps the visibility set in its layout.
            if (showSelect) {
                setVisible(R.id.iv_select, item.isSelect)
            }
        }
    }

    /**
     * Replaces the contents in place without notifying the adapter, so rows already on screen keep
     * their old labels until they are rebound.
     */
    fun setDictionaries(data: List<LkDictionaryDTO>) {
        this.dictionaries.clear()
        this.dictionaries.addAll(data)
    }



}
