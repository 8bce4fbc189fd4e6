/*
 * Binds each shipment line into a card with product name, shipment date, approval reason,
 * manufacturers, approval status and serial number, plus a three-column grid of figures. The grid
 * uses a nested ShipmentItemRvAdapter whose items are the header titles. Each cell's position
 * chooses which field of the current shipment line it shows, and the quantity and total cells also
 * show a matching entry from returnList. setFilter and setReturnList only store state that is read
 * while binding, so rows bound before those calls keep older titles or return figures until they
 * are rebound.
 */
package com.lk.produce.function.contract.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.RecyclerDividers
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ShipmentInfoDTO

class ShipmentInfoAdapter() :
    BaseQuickAdapter<ShipmentInfoDTO.ShipmentListDTO, BaseViewHolder>(R.layout.item_trade_contract_shipment_info) {

    /**
     * order is a var so that a recycled grid can be pointed at another shipment line without
     * creating a new adapter.
     */
    inner class ShipmentItemRvAdapter(var order: ShipmentInfoDTO.ShipmentListDTO) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_trade_contract_shipment_info_item_value) {

        override fun convert(holder: BaseViewHolder, item: String) {
            // The return text is hidden at the start of each bind because cells are recycled; only
            // cells 0 and 2 with a matching return turn it back on.
            holder.getView<TextView>(R.id.trade_orders_detail_item_reject_qty).visibility =
                View.GONE
            // Reads the outer adapter's returnList at bind time and matches returns by
            // salesOrderItemId; only the first match is displayed.
            val rejectData = returnList?.filter {
                it.salesOrderItemId == order.salesOrderItemId
            }
            // Any exception while filling a cell is printed and swallowed, so the title below is
            // still set.
            try {
                // cells by position: qty, unit price, total, commission, freight, insurance
                when (holder.adapterPosition) {
                    0 -> {
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, (order.qty ?: 0).toString())
                        if (rejectData != null) {
                            val rejectDto = rejectData.getOrNull(0)

                            if (rejectDto != null) {
                                holder.getView<TextView>(R.id.trade_orders_detail_item_reject_qty).visibility =
                                    View.VISIBLE
                                holder.getView<TextView>(R.id.trade_orders_detail_item_reject_qty)
                                    .setFontText(true, "-${rejectDto.qty}")
                            }
                        }
                    }
                    1 -> {
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, AppUtils.formatDecimal(order.unitPrice))
                    }
                    2 -> {
                        if (rejectData != null) {
                            val rejectDto = rejectData.getOrNull(0)

                            if (rejectDto != null) {
                                holder.getView<TextView>(R.id.trade_orders_detail_item_reject_qty).visibility =
                                    View.VISIBLE
                                holder.getView<TextView>(R.id.trade_orders_detail_item_reject_qty)
                                    .setFontText(
                                        true,
                                        "-${AppUtils.formatDecimal(rejectDto.finalPrice)}"
                                    )
                            }
                        }
                        // The total cell shows the line's own finalPrice, and, when a return
                        // matches, the return's finalPrice with a leading minus as well.
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, AppUtils.formatDecimal(order.finalPrice))
                    }
                    3 -> {
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, AppUtils.formatDecimal(order.commision))
                    }
                    4 -> {
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, AppUtils.formatDecimal(order.freightCost))
                    }
                    5 -> {
                        holder.getView<TextView>(R.id.trade_orders_detail_item_value)
                            .setFontText(true, AppUtils.formatDecimal(order.insuranceCost))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The cell title is the header string itself, so the order of headerTitles must match
            // the position cases above.
            holder.setText(R.id.trade_orders_detail_item_title, item)
        }
    }

    /**
     * Six titles, one per position case in ShipmentItemRvAdapter; the default currency symbol is
     * ¥.
     */
    private var headerTitles =
        listOf("出机/退货", "单价(¥)", "总价/退货(¥)", "佣金", "运费", "保险")
    private var returnList: List<ShipmentInfoDTO.ReturnListDTO>? = null
    private var filter: OrderFilterDTO? = null

    fun setFilter(mFilter: OrderFilterDTO?) {
        filter = mFilter

        filter?.let {
            // Rebuilds the titles with the filter's currency symbol in the unit price and total
            // titles; a null filter leaves the previous titles in place.
            headerTitles = listOf(
                "出机/退货",
                "单价(${it.symbol})",
                "总价/退货(${it.symbol})",
                "佣金",
                "运费",
                "保险"
            )
        }
    }

    fun setReturnList(returns: List<ShipmentInfoDTO.ReturnListDTO>?) {
        returnList = returns
    }

    override fun convert(holder: BaseViewHolder, item: ShipmentInfoDTO.ShipmentListDTO) {
        holder.setText(R.id.shipment_info_tv_name, item.erpItems.nameZh)
        holder.setText(R.id.shipment_info_shipment_system, item.shipmentDate?.split(" ")?.getOrNull(0))

        holder.setText(R.id.trade_orders_status_tv_reason, item.approveReason)
        // The approval-reason block is hidden when the reason is null or empty.
        holder.setGone(R.id.trade_orders_status_tv, TextUtils.isEmpty(item.approveReason))

        // Manufacturer names are joined by newlines, so two companies A and B give "A\nB"; a null
        // company prints as "null". A null list leaves the vendor text unchanged.
        item.erpProductCompanies?.let { companies ->
            var factoryStr = ""
            companies.forEachIndexed { index, erpProductCompany ->
                run {
                    factoryStr += "${if (index > 0) "\n" else ""}${erpProductCompany?.nameZh}"
                }
            }

            holder.setText(R.id.trade_orders_detail_vendor, factoryStr)
        }

        val statusTv = holder.getView<TextView>(R.id.trade_orders_status)

        // 0 shows pending in the warning colour and 1 shows approved in the success colour; any
        // other value shows rejected in the error colour.
        when (item.active) {
            0 -> {
                statusTv.text = "待审批"
                statusTv.setTextColor(statusTv.context.getColor(R.color.colorWarning))
            }
            1 -> {
                statusTv.text = "审批通过"
                statusTv.setTextColor(statusTv.context.getColor(R.color.colorSuccess))
            }
            else -> {
                statusTv.text = "驳回"
                statusTv.setTextColor(statusTv.context.getColor(R.color.colorError))
            }
        }

        holder.setText(R.id.receive_amount_info_product_mode, item.serialNo)
        // The serial-number divider is hidden when the serial number is null or empty.
        holder.getView<View>(R.id.receive_amount_info_product_mode_divider).visibility =
            if (item.serialNo.isNullOrEmpty()) View.GONE else View.VISIBLE

        val recyclerView = holder.getView<RecyclerView>(R.id.shipment_info_rv_trade_orders_detail)

        // report clicks inside the nested list with this row's position
        RecyclerDividers.setOnClick(recyclerView) {
            // holder.adapterPosition is read when the click happens, not at bind time, so the
            // reported position is the card's current one.
            getOnItemClickListener()?.onItemClick(this, recyclerView, holder.adapterPosition)
        }

        // The first bind creates a three-column grid and its adapter. Later binds repoint order at
        // this line and reload the titles, which redraws every cell with the new line's data.
        if (recyclerView.adapter !is ShipmentItemRvAdapter) {
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            recyclerView.adapter = ShipmentItemRvAdapter(item)
            (recyclerView.adapter as ShipmentItemRvAdapter).setList(headerTitles)
        } else {
            (recyclerView.adapter as ShipmentItemRvAdapter).order = item
            (recyclerView.adapter as ShipmentItemRvAdapter).setList(headerTitles)
        }
    }
}
