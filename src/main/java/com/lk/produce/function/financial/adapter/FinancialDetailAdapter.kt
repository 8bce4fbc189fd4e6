/*
 * Binds financial detail records that arrive page by page. It splits the monthYear text into year
 * and month labels and maps the numeric type code to a Chinese name. Because it implements
 * LoadMoreModule, the list can append further pages at the bottom.
 */
package com.lk.produce.function.financial.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.financial.entity.FinancialDetailEntity
import java.math.BigDecimal
import com.chad.library.adapter.base.module.LoadMoreModule

class FinancialDetailAdapter :
    BaseQuickAdapter<FinancialDetailEntity, BaseViewHolder>(R.layout.financial_item_financial_detail),
    LoadMoreModule {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: FinancialDetailEntity) {
        //时间
        val monthYear = item.monthYear.split(" ").getOrNull(0)
        val parts = monthYear?.split("-")

        //类型
        holder.getView<TextView>(R.id.textType).text = getFinancialTypeName(item.financialType.toInt())
        //年
        holder.getView<TextView>(R.id.tvYear).text = "${parts?.getOrNull(0) ?: ""}年"
        //名称
        holder.getView<TextView>(R.id.tvName).text = item.itemName
        //月
        holder.getView<TextView>(R.id.tvMonth).text = "${parts?.getOrNull(1) ?: ""}月"
        //重量
        holder.getView<TextView>(R.id.tvWight).text = "${item.count}"
        //数量
        holder.getView<TextView>(R.id.tvValue).text =
            item.value?.stripTrailingZeros()?.toPlainString() ?: BigDecimal("0")
                .stripTrailingZeros().toPlainString()
        //时间
        holder.getView<TextView>(R.id.tvCreateTime).text = item.createTm
    }

    /**
     * Maps 1 to turnover, 2 to total revenue, 3 to net profit, 4 to labour cost and 5 to transport
     * cost, and any other code to null.
     */
    fun getFinancialTypeName(type: Int): String? = when (type) {
        1 -> "营业额"
        2 -> "总收益"
        3 -> "净利润"
        4 -> "人力费"
        5 -> "运输费"
        else -> null

    }
}
