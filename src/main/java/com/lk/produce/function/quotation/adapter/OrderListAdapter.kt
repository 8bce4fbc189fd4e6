/*
 * Lists quotation drafts. Each row has a checkbox, order number, customer, dates, and a nested
 * RecyclerView of sub-orders drawn by the inner ProductAdapter. Checkbox changes are written to
 * isLocalChecked on the item, and convert restores the box from that flag when the row is rebound.
 * Taps on nested rows are forwarded to this adapter's own item-click listener with the outer
 * position. The label and color of the delete button depend on the sub-order count.
 * quotationConfig is held but is not read in this file.
 */
package com.lk.produce.function.quotation.adapter

import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.QuotationConfig
import com.chad.library.adapter.base.module.LoadMoreModule

class OrderListAdapter(var quotationConfig: QuotationConfig? = null) :
    BaseQuickAdapter<DraftsDTO, BaseViewHolder>(R.layout.item_order_list1),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.tvDelete)
    }

    override fun convert(holder: BaseViewHolder, item: DraftsDTO) {
        // Setting isChecked can fire the listener attached in onItemViewHolderCreated, which
        // writes the value back to the item at the holder's position.
        holder.getView<CheckBox>(R.id.cbCanGoToSign)
            .isChecked = item.isLocalChecked

        // A missing or empty order number falls back to the generic caption 报价单.
        holder.setText(R.id.tvOrderNo, if (TextUtils.isEmpty(item.orderNo)) "报价单" else item.orderNo)
        val rvItems = holder.getView<RecyclerView>(R.id.rvItems)
        val adapter: ProductAdapter
        // The nested adapter is created and wired once per row view, and recycled rows reuse it
        // and only replace its list. A null subOrders shows an empty list.
        if (rvItems.adapter !is ProductAdapter) {
            rvItems.layoutManager = LinearLayoutManager(context)
            adapter = ProductAdapter()
            // holder.adapterPosition is read at tap time, so the forwarded position follows the
            // row after recycling. The view passed on is the nested RecyclerView.
            adapter.setOnItemClickListener { _, _, _ ->
                getOnItemClickListener()?.onItemClick(this@OrderListAdapter, rvItems, holder.adapterPosition)
            }
            rvItems.adapter = adapter
            adapter.setList(item.subOrders ?: arrayListOf())
        } else {
            adapter = rvItems.adapter as ProductAdapter
            adapter.setList(item.subOrders ?: arrayListOf())
        }

        holder.setText(R.id.tvCustomerName, item.customerName)
        holder.setText(R.id.tvOrderDate, item.createTm)
        // Two or more sub-orders label the button 拆分订单 on light blue. Zero or one, or a null list,
        // gives 删除订单 on light red.
        val desc = if ((item.subOrders?.size ?: 0) >= 2) "拆分订单" else "删除订单"
        holder.setText(R.id.tvDelete, desc)
        holder.setBackgroundResource(R.id.tvDelete,
            if ((item.subOrders?.size ?: 0) >= 2) R.drawable.shape_solid_light_blue else R.drawable.shape_solid_light_red)
        holder.setText(R.id.tvPerson, item.creator)
        holder.setText(R.id.tvUpdateTime, item.modifier)
    }

    /**
     * The checkbox listener is attached once per created holder. The -1 check skips events while
     * the holder has no position, and getOrNull yields null for an index outside the data list.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.getView<CheckBox>(R.id.cbCanGoToSign)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (viewHolder.adapterPosition != -1) {
                    val dto = data.getOrNull(viewHolder.adapterPosition)
                    dto?.isLocalChecked = isChecked
                }
            }
    }


    inner class ProductAdapter : BaseQuickAdapter<DraftsDTO, BaseViewHolder>(R.layout.item_sub_order) {
        override fun convert(holder: BaseViewHolder, item: DraftsDTO) {
            val tvType = holder.getView<TextView>(R.id.tvOption)
            holder.setGone(R.id.tvOption, item.machineType != 1 && item.machineType != 2)
            when {
                // machineType 2 is styled green as 冷室 and 1 pink as 热室. Only these two values
                // restyle the tag; any other value hides it.
                item.machineType != null && item.machineType == 2 -> {
                    tvType.background = tvType.context.resources.getDrawable(R.drawable.shape_solid_light_green)
                    tvType.setTextColor(tvType.context.getColor(R.color.green_20CF96))
                    tvType.text = "冷室"
                }
                item.machineType != null && item.machineType == 1 -> {
                    tvType.setBackgroundResource(R.drawable.shape_solid_light_pink)
                    tvType.setTextColor(tvType.context.getColor(R.color.red_F44C4C))
                    tvType.text = "热室"
                }
            }
            // Name and tonnage are joined with a space, and the quantity is prefixed "x ", e.g. "x
            // 3".
            holder.setText(R.id.tvProductName, "${item.categoryMachineName} ${item.categoryTonnageName}")
            holder.setText(R.id.tvNumber, "x ${item.machineQty}")
        }
    }
}
