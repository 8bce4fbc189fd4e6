/*
 * Renders a paged list of orders. Each row shows the order number, its type-1 product names, a
 * status tag coloured by the English status key, the customer name and two nested lists. rv_order
 * is a grid with one cell per displayTitles entry, and rv_header is a horizontal strip of
 * titleItems. Both nested lists use OrderItemRvAdapter, which reads the order field named by each
 * title's mapping through reflection. updateDisplayTitles rebinds every row when the columns
 * change, while setTitleItems only takes effect on the next bind. OrderHeadRvAdapter does the same
 * reflective lookup on a ContractResp.
 */
package com.lk.produce.function.contract.adapter

import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.ContractResp
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.UserTableTitleItem
import app.common2.setFontText
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.AppUtils
import app.common2.JsonUtils
import app.common2.setClickListener
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

class OrderListAdapter(titleItems: List<UserTableTitleItem>? = null) :
    BaseQuickAdapter<OrderItemDTO, BaseViewHolder>(R.layout.item_order_list2), LoadMoreModule {
    private val calendar = Calendar.getInstance()
    /**
     * Columns for the rv_order grid. Its size sets the grid span count, and updateDisplayTitles
     * replaces its contents.
     */
    val displayTitles = mutableListOf<UserTableTitleItem>()
    private var titleItems = titleItems
    init {
        // Taps on tv_order_no reach the item child click listener.
        addChildClickViewIds(R.id.tv_order_no)

        calendar.time = Date()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    override fun convert(holder: BaseViewHolder, item: OrderItemDTO) {
        holder.setText(R.id.tv_order_no, item.orderNo)
        val builder = SpannableStringBuilder()
        // Only entries with itemTypeId 1 are listed. The " / " separator is added only once a
        // name has already been appended.
        item.orderItemList?.forEachIndexed { index, dto ->
            if (dto.itemTypeId == 1) {
                        // A name with a space keeps only the text before the first space. For
                        // example, "Pump A" after "Valve" gives "Valve / Pump".
                        if (dto.erpItemName.contains(" ")) {
                            builder.append("${if (builder.isNotEmpty()) " / " else ""}${dto.erpItemName.split(" ").getOrNull(0)}")
                        } else {
                            builder.append("${if (builder.isNotEmpty()) " / " else ""}${dto.erpItemName}")
                        }
            }
                }
        holder.setText(R.id.tv_product_name, builder)
        holder.setText(R.id.tv_status, item.statusNameZh)

        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        // Only these four status keys set a tag style. Any other value leaves the background and
        // colour from an earlier bind of this recycled row.
        if (item.statusName =="Confirmed") {
                tvStatus.setBackgroundResource(R.drawable.tag_status_in_progress_shape)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.colorTagInProgress))
        } else if (item.statusName =="Open") {
                tvStatus.setBackgroundResource(R.drawable.tag_status_get_start_shape)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.colorPrimary))
        } else if (item.statusName =="Completed") {
                tvStatus.setBackgroundResource(R.drawable.tag_status_success_shape)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.colorGreen3))
        } else if (item.statusName =="Voided") {
                tvStatus.setBackgroundResource(R.drawable.tag_status_error_shape)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.colorTagError))
        }

        holder.setText(R.id.tv_name, item.customerName)

        // 服务列表
        val rvOrder = holder.getView<RecyclerView>(R.id.rv_order)
        // Taps on the nested grid are passed to the outer listener as a child click with rv_order
        // and this row's position.
        rvOrder.setClickListener { getOnItemChildClickListener()?.onItemChildClick(this@OrderListAdapter, rvOrder, holder.adapterPosition) }
        if (rvOrder.adapter !is OrderItemRvAdapter && (rvOrder.layoutManager as? GridLayoutManager)?.spanCount != displayTitles.size) {
            // The span count equals the number of columns, raised to at least 1 because
            // GridLayoutManager rejects a span count below 1.
            rvOrder.layoutManager = GridLayoutManager(context, displayTitles.size.coerceAtLeast(1))
            rvOrder.adapter = OrderItemRvAdapter(item, R.layout.item_order_service_list)
            (rvOrder.adapter as OrderItemRvAdapter).setList(displayTitles)
        } else {
            val adapter = rvOrder.adapter as OrderItemRvAdapter
            // The reused adapter gets a new layout manager on each bind, so the span count follows
            // the current displayTitles size.
            rvOrder.layoutManager = GridLayoutManager(adapter.context, displayTitles.size.coerceAtLeast(1))
            // The order is swapped before setList so that the rebound cells read this row's fields
            // and not those of the row previously shown.
            adapter.setOrder(item)
            adapter.setList(displayTitles)
        }

        // 标题列
        val rvHeader = holder.getView<RecyclerView>(R.id.rv_header)
        rvHeader.setClickListener { getOnItemChildClickListener()?.onItemChildClick(this@OrderListAdapter, rvHeader, holder.adapterPosition) }
        if (rvHeader.adapter !is OrderItemRvAdapter && (rvHeader.layoutManager as? GridLayoutManager)?.spanCount != displayTitles.size) {
            rvHeader.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvHeader.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    itemPosition: Int,
                    parent: RecyclerView,
                ) {
                    super.getItemOffsets(outRect, itemPosition, parent)
                    // Every header cell except the first gets a left gap of padding_buffer.
                    if (itemPosition > 0) {
                        outRect.left = context.resources.getDimensionPixelSize(R.dimen.padding_buffer)
                    }
                }
            })
            // The item_order_service_list2 layout sends these cells to the non-grid branch of
            // OrderItemRvAdapter.convert, where date and shipment-status formatting apply.
            rvHeader.adapter = OrderItemRvAdapter(item, R.layout.item_order_service_list2)
            (rvHeader.adapter as OrderItemRvAdapter).setList(titleItems)
            // tv_header_empty is set gone when titleItems is null or has no entries.
            holder.setGone(R.id.tv_header_empty, (titleItems?.size ?: 0) == 0)
        } else {
            val adapter = rvHeader.adapter as OrderItemRvAdapter
            adapter.setOrder(item)
            adapter.setList(titleItems)
            holder.setGone(R.id.tv_header_empty, (titleItems?.size ?: 0) == 0)
        }
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old header until they are
     * bound again.
     */
    fun setTitleItems(titleItems: List<UserTableTitleItem>?) {
        this.titleItems = titleItems
    }

    /**
     * Null input is ignored. Lists are compared by their JSON form, so a new list with the same
     * content does not trigger a full rebind, but a change of order does.
     */
    fun updateDisplayTitles(titles: List<UserTableTitleItem>?) {
       if (titles == null) {
           return
       }
        val json = JsonUtils.toJson(titles)
        val displayTitlesJson = JsonUtils.toJson(displayTitles)
        if (json != displayTitlesJson) {
            displayTitles.clear()
            // The elements are copied into displayTitles, so later structural changes to the
            // caller's list do not change the columns.
            titles.forEach { displayTitles.add(it) }
            notifyDataSetChanged()
        }
    }

    inner class OrderItemRvAdapter(order: OrderItemDTO, @LayoutRes private val itemLayoutId: Int) :
        BaseQuickAdapter<UserTableTitleItem, BaseViewHolder>(itemLayoutId) {
        /**
         * Mutable so that a reused adapter can be pointed at the order of the row now being bound.
         */
        private var order = order

        override fun convert(holder: BaseViewHolder, item: UserTableTitleItem) {
            try {
                // item.mapping must name a field declared on OrderItemDTO itself. An unknown name
                // throws NoSuchFieldException, which is caught below and leaves tv_time unchanged.
                val field = OrderItemDTO::class.java.getDeclaredField(item.mapping).apply { isAccessible = true }
                val value = field[order]
                when (itemLayoutId) {
                    R.layout.item_order_service_list -> {
                        if (item.isMoney) {
                            // A money column expects a BigDecimal. Any other type reaches
                            // formatDecimal as null.
                            holder.getView<TextView>(R.id.tv_time).setFontText(true, AppUtils.formatDecimal(value as? BigDecimal, false))
                        } else {
                            // A null value shows as "0".
                            holder.getView<TextView>(R.id.tv_time).setFontText(true, (value ?: 0).toString())
                        }
                    }
                    else -> {
                        when {
                            item.mapping == "shipmentStatus" -> {
                                // Shipment status codes map to three approval texts. Any other
                                // code, or null, shows an empty string.
                                when (value?.toString() ?: "") {
                                    in arrayOf("1", "2", "4", "5") -> {
                                        holder.setText(R.id.tv_time, "待审批")
                                    }
                                    in arrayOf("3", "7") -> {
                                        holder.setText(R.id.tv_time, "审批驳回")
                                    }
                                    in arrayOf("6") -> {
                                        holder.setText(R.id.tv_time, "审批通过")
                                    }
                                    else -> {
                                        holder.setText(R.id.tv_time, "")
                                    }
                                }
                            }
                            item.mapping == "orderDate"
                            || item.mapping == "estimatedShipmentDate"
                            || item.mapping == "shipmentDate"
                            || item.mapping == "createdAt"
                            || item.mapping == "updatedAt"
                            || item.mapping == "customerSealAndAcceptanceDate" -> {
                                // A value such as "<date> <time>" keeps only the part before the
                                // first space. A null value shows an empty string.
                                holder.setText(R.id.tv_time, (value?.toString() ?: "").split(" ").getOrNull(0)) //日期
                            }
                            else -> holder.getView<TextView>(R.id.tv_time).text = value?.toString()
                        }
                    }
                }
            } catch (e: Exception) {
                // Reflection and cast failures are only logged, and the label below is still set.
                e.printStackTrace()
            }

            holder.setText(R.id.tv_label, item.label) // 标题
        }

        fun setOrder(order: OrderItemDTO) {
            this.order = order
        }
    }

    /**
     * A nested class, not an inner one, that reads cells from ContractResp fields. It uses only
     * the money or plain formatting, with no date or status handling.
     */
    class OrderHeadRvAdapter(order: ContractResp<Any>, @LayoutRes private val itemLayoutId: Int) :
        BaseQuickAdapter<UserTableTitleItem, BaseViewHolder>(itemLayoutId) {
        private var resp = order

        override fun convert(holder: BaseViewHolder, item: UserTableTitleItem) {
            try {
                // The lookup is made on the raw ContractResp class, so the type argument plays no
                // part. Missing fields fail as described for OrderItemRvAdapter.
                val field = ContractResp::class.java.getDeclaredField(item.mapping).apply { isAccessible = true }
                val value = field[resp]
                if (item.isMoney) {
                    holder.getView<TextView>(R.id.tv_time).setFontText(true, AppUtils.formatDecimal(value as? BigDecimal, false))
                } else {
                    holder.getView<TextView>(R.id.tv_time).setFontText(true, (value ?: 0).toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            holder.setText(R.id.tv_label, item.label) // 标题
        }

        /**
         * Does not notify, so the new response shows only once cells are bound again.
         */
        fun setResp(resp: ContractResp<Any>) {
            this.resp = resp
        }
    }

}
