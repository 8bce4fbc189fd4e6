/*
 * Shows product groups, each with a nested list of entries. ProductListItemAdapter nests itself
 * for each entry's children, so the depth follows the data. The filter's currency symbol is passed
 * down to every level and falls back to ¥ when the filter or its symbol is null. setFilter does
 * not notify, so labels change only when rows are bound again.
 */
package com.lk.produce.function.contract.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ErpProductDTO
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.ListUtils
import app.common2.setClickListener

class ProductListAdapter : BaseQuickAdapter<ErpProductDTO.ErpProductItemDTO, BaseViewHolder>(R.layout.item_product_location_list2) {
    private var filter: OrderFilterDTO? = null

    override fun convert(holder: BaseViewHolder, item: ErpProductDTO.ErpProductItemDTO) {
        val rv = holder.getView<RecyclerView>(R.id.rv_child)
        // Taps on the nested list are passed on as a child click on this row.
        rv.setClickListener { getOnItemChildClickListener()?.onItemChildClick(this@ProductListAdapter, rv, holder.adapterPosition) }
        if (rv.adapter !is ProductListItemAdapter) {
            rv.layoutManager = LinearLayoutManager(context)
            val adapter = ProductListItemAdapter(filter)
            rv.adapter = adapter
            // A null list becomes an empty list, which clears the nested rows.
            adapter.setList(item.list ?: arrayListOf())
        } else {
            val adapter = rv.adapter as ProductListItemAdapter
            // The current filter is set before setList so that the nested rows bind with the
            // current symbol.
            adapter.setFilter(filter)
            adapter.setList(item.list ?: arrayListOf())
        }

        holder.setText(R.id.tv_qty_money, item.totalCount?.toString())
        holder.setText(R.id.tv_amt_money, "销售总价(${filter?.symbol ?: "¥"})")
        holder.setText(R.id.tv_cost_money, AppUtils.formatDecimal(item.salesAmount, true))
    }

    fun setFilter(filter: OrderFilterDTO?) {
        this.filter = filter
    }

    /**
     * The same class serves every nesting level, and each level builds its own instance for
     * rv_sub_child.
     */
    class ProductListItemAdapter(private var filter: OrderFilterDTO?) : BaseQuickAdapter<ErpProductDTO.ErpProductItemDTO.ListDTO, BaseViewHolder>(R.layout.item_product_location_list3) {

        override fun convert(holder: BaseViewHolder, item: ErpProductDTO.ErpProductItemDTO.ListDTO) {
            // A non-empty remark is appended in parentheses after the name.
            holder.setText(R.id.tv_location, item.erpItems.nameZh + (if (TextUtils.isEmpty(item.remark)) "" else "(${item.remark})")) // 名称
            // The tag shows only when isRepurchaseMachine equals 1.
            holder.setGone(R.id.tv_special_price_tag, item.isRepurchaseMachine == null || item.isRepurchaseMachine != 1) // 是否打标签
            // A null qty or returnCount shows as "0".
            holder.getView<TextView>(R.id.tv_total_price).setFontText(true, (item.qty ?: 0).toString())
            holder.getView<TextView>(R.id.tv_total_amount).setFontText(true, (item.returnCount ?: 0).toString())
            holder.setText(R.id.tv_moq_price, "采购单价(${filter?.symbol ?: "¥"})")
            holder.getView<TextView>(R.id.tv_moq_money).setFontText(true, AppUtils.formatDecimal(item.purchasePrice))
            holder.setText(R.id.tv_single_price, "采购总价(${filter?.symbol ?: "¥"})")
            holder.getView<TextView>(R.id.tv_single_money).setFontText(true, AppUtils.formatDecimal(item.purchaseAmount))
            holder.setText(R.id.tv_again_price, "销售单价(${filter?.symbol ?: "¥"})")
            holder.getView<TextView>(R.id.tv_again_money).setFontText(true, AppUtils.formatDecimal(item.unitPrice))
            holder.setText(R.id.tv_total_price_tag, "销售总价(${filter?.symbol ?: "¥"})")
            holder.getView<TextView>(R.id.tv_total_price_money).setFontText(true, AppUtils.formatDecimal(item.finalPrice))
            val rv = holder.getView<RecyclerView>(R.id.rv_sub_child)
            rv.setClickListener { getOnItemChildClickListener()?.onItemChildClick(this@ProductListItemAdapter, rv, holder.adapterPosition) }
            if (rv.adapter !is ProductListItemAdapter) {
                rv.layoutManager = LinearLayoutManager(context)
                val adapter = ProductListItemAdapter(filter)
                rv.adapter = adapter
                adapter.setList(item.children)
            } else {
                val adapter = rv.adapter as ProductListItemAdapter
                // Assigns the private field directly, which has the same effect as calling
                // setFilter.
                adapter.filter = filter
                adapter.setList(item.children)
            }
            // ll_child is hidden when ListUtils reports the children as empty.
            holder.setGone(R.id.ll_child, ListUtils.isEmpty(item.children))
            // Set on every bind, both true and false, so a recycled view never keeps bold text
            // from an earlier row.
            holder.getView<TextView>(R.id.tv_location).paint.isFakeBoldText = item.relatedId == null
        }

        fun setFilter(filter: OrderFilterDTO?) {
            this.filter = filter
        }
    }

}
