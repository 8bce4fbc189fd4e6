/*
 * Binds a storage product list in which each outer row shows a count and a sales total, and holds
 * a nested RecyclerView of product lines. Each product line can hold a further nested list of its
 * children, using the same inner adapter, so the nesting goes as deep as the data does. The outer
 * `filter` supplies the currency symbol and is handed down to every nested adapter. A click on a
 * nested list is raised as an item click of the adapter that owns the enclosing row.
 */
package com.lk.produce.function.contract.adapter

import com.lk.produce.R
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.clickListener
import app.common2.isEmptyList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ErpProductDTO

class StorageProductListAdapter :
    BaseQuickAdapter<ErpProductDTO.ErpProductItemDTO, BaseViewHolder>(R.layout.produce_item_storage_product) {

    /**
     * Optional filter whose symbol labels every price; when it is null or has no symbol, the
     * labels fall back to "¥".
     */
    var filter: OrderFilterDTO? = null

    override fun convert(holder: BaseViewHolder, item: ErpProductDTO.ErpProductItemDTO) {
        (holder.getView<RecyclerView>(R.id.rv_product_list)).run {
            // A click on the nested list is reported as a click on this item
            clickListener {
                this@StorageProductListAdapter.getOnItemClickListener()
                    ?.onItemClick(this@StorageProductListAdapter, this@run, holder.adapterPosition)
            }
            // Rows are recycled, so the nested adapter is created only the first time a holder is
            // bound. Later binds reuse it and push in the current filter, so a filter change set
            // after creation still reaches recycled rows.
            if (adapter !is ProductListItemAdapter) {
                layoutManager = LinearLayoutManager(this@StorageProductListAdapter.context)
                ProductListItemAdapter(filter).run {
                    adapter = this
                    // A null list is shown as an empty nested list rather than leaving the
                    // previous row's products in place.
                    setList(item.list ?: mutableListOf())
                }
            } else {
                (adapter as ProductListItemAdapter).apply {
                    this.filter = this@StorageProductListAdapter.filter
                    setList(item.list ?: mutableListOf())
                }
            }
        }
        holder.setText(R.id.tv_count, item.totalCount?.toString())
        // For example, a filter symbol of "$" gives the label 销售总价($).
        holder.setText(R.id.tv_total_price, "销售总价(${filter?.symbol ?: "¥"})")
        holder.setText(R.id.tv_total_price_num, AppUtils.formatDecimal(item.salesAmount, true))
    }

    /**
     * Shared by both nesting levels: a product line builds another instance of this class for its
     * children, with the same filter.
     */
    inner class ProductListItemAdapter(var filter: OrderFilterDTO?) :
        BaseQuickAdapter<ErpProductDTO.ErpProductItemDTO.ListDTO, BaseViewHolder>(R.layout.produce_item_storage_product_list_item) {

        override fun convert(holder: BaseViewHolder, item: ErpProductDTO.ErpProductItemDTO.ListDTO) {
            holder.setText(R.id.tv_product_no, item.idraSerialNo)
            holder.setText(R.id.od_shipping_no, item.tempSerialNo)
            holder.setText(R.id.tv_product_name, "${item.erpItems.nameZh}${if (TextUtils.isEmpty(item.remark)) "" else "(${item.remark})"}")
            // The refund-machine tag is hidden only when isRepurchaseMachine is exactly 0; any
            // other value, including null, shows it.
            holder.setGone(R.id.tv_refund_machine, item.isRepurchaseMachine == 0)

            var view = holder.getView<TextView>(R.id.tv_product_num)
            // A missing qty is shown as 0; otherwise it is converted with toInt before display.
            view.setFontText(true, "${item.qty?.toInt() ?: 0}")

            view = holder.getView(R.id.tv_price)
            view.setFontText(true, AppUtils.formatDecimal(item.finalPrice))

            holder.setText(R.id.purchase_price_symbol, "采购单价(${filter?.symbol ?: "¥"})")
            view = holder.getView(R.id.purchase_price)
            view.setFontText(true, AppUtils.formatDecimal(item.purchasePrice))

            holder.setText(R.id.purchase_total_price_symbol, "采购总价(${filter?.symbol ?: "¥"})")
            view = holder.getView(R.id.purchase_total_price)
            view.setFontText(true, AppUtils.formatDecimal(item.purchaseAmount))

            holder.setText(R.id.purchase_agent_price_symbol, "代理买入单价(${filter?.symbol ?: "¥"})")
            view = holder.getView(R.id.purchase_agent_price)
            view.setFontText(true, AppUtils.formatDecimal(item.agentPurchasePrice))

            holder.setText(R.id.purchase_agent_sale_price_symbol, "代理销售单价(${filter?.symbol ?: "¥"})")
            view = holder.getView(R.id.purchase_agent_sale_price)
            view.setFontText(true, AppUtils.formatDecimal(item.agentSellingPrice))


            (holder.getView<RecyclerView>(R.id.od_items_recycler)).run {
                // A click on the child list is reported as a click on this item
                clickListener {
                    this@ProductListItemAdapter.getOnItemClickListener()
                        ?.onItemClick(this@ProductListItemAdapter, this@run, holder.adapterPosition)
                }
                // Same create-once, reuse-later pattern as the outer row, so each recycled line
                // keeps a single child adapter.
                if (adapter !is ProductListItemAdapter) {
                    layoutManager = LinearLayoutManager(this@ProductListItemAdapter.context)
                    ProductListItemAdapter(filter).run {
                        adapter = this
                        setList(item.children)
                    }
                } else {
                    (adapter as ProductListItemAdapter).apply {
                        // Copies this level's filter down, so a child list shows the same currency
                        // symbol as its parent.
                        this.filter = this@ProductListItemAdapter.filter
                        setList(item.children)
                    }
                }
            }
            // The child section's subtitle is hidden whenever isEmptyList reports the children as
            // empty.
            holder.setGone(R.id.tv_sub_title, isEmptyList(item.children))

            val productNameTv = holder.getView<TextView>(R.id.tv_product_name)
            // The product name is drawn bold only when relatedId is null; a line with a relatedId
            // set keeps a regular weight.
            productNameTv.paint.isFakeBoldText = item.relatedId == null
        }
    }
}
