/*
 * Binds one label-and-value row of an order detail list, where each UserTableTitleItem names a
 * field of the shared OrderItemDTO that is read by reflection. convert writes the label, hides the
 * content text, status tag and product list, then shows only the view that field's branch needs.
 * Those branches cover styled status tags, a clickable order number, dates with an overdue
 * warning, quantity tags, a filtered nested product list, and plain or formatted text. A midnight
 * Calendar built once in init is the shared "today" for the overdue check. When orderInfo is null,
 * only the label is bound.
 */
package com.lk.produce.function.contract.adapter

import android.annotation.SuppressLint
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import app.common2.setFontText
import app.common2.AppUtils
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.NumberFormatter
import app.common2.ViewBindings
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.ContractDetailActivity
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.UserTableTitleItem
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * orderInfo is a var, so assigning another order changes what later binds read; every row takes
 * its value from this one object, not from its own list item.
 */
class OrderDetailItemAdapter(var orderInfo: OrderItemDTO?): BaseQuickAdapter<UserTableTitleItem, BaseViewHolder>(R.layout.layout_order_detail_item), LoadMoreModule {

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val calendar = Calendar.getInstance()

    /**
     * Truncates to midnight of the day the adapter is built, so the overdue check compares whole
     * days; it is not refreshed, so an adapter kept past midnight still compares against the
     * earlier day.
     */
    init {
        calendar.time = Date()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    override fun convert(holder: BaseViewHolder, item: UserTableTitleItem) {
        holder.setText(R.id.tv_title, item.label)
        orderInfo?.apply {
            val field = OrderItemDTO::class.java.getDeclaredField(item.mapping)
            field.isAccessible = true
            val value = field.get(orderInfo)
            // Holders are recycled, so each bind first hides the content text, product list and
            // status tag and resets their text colors; branches re-show only their own view and
            // set their own backgrounds.
            holder.setGone(R.id.tv_content, true)
            holder.setTextColor(R.id.tv_content, context.resources.getColor(R.color.txt_666666))
            holder.setGone(R.id.rv_product, true)
            holder.setGone(R.id.tv_status, true)
            holder.setTextColor(R.id.tv_status, context.resources.getColor(R.color.txt_666666))
            try {
                // The shown text comes from statusNameZh while the style is chosen from
                // statusName; a statusName other than the four listed leaves the tag's background
                // as it was.
                if (item.mapping == "statusNameZh") {
                    holder.setVisible(R.id.tv_status, true)
                    val field = OrderItemDTO::class.java.getDeclaredField("statusName")
                    field.isAccessible = true
                    val statusNameValue = field.get(orderInfo)
                    holder.setText(R.id.tv_status, value?.toString() ?: "")
                    val tvStatus = holder.getView<TextView>(R.id.tv_status)
                    when (statusNameValue) {
                        "Confirmed" -> {
                            tvStatus.setBackgroundResource(R.drawable.bg_order_status_txt_radius_999)
                            tvStatus.setTextColor(tvStatus.context.getColor(R.color.main_theme_green))
                        }
                        "Open" -> {
                            tvStatus.setBackgroundResource(R.drawable.bg_conform_status_radius_999)
                            tvStatus.setTextColor(tvStatus.context.getColor(R.color.contract_conform))
                        }
                        "Completed" -> {
                            tvStatus.setBackgroundResource(R.drawable.bg_order_status_radius_999)
                            tvStatus.setTextColor(tvStatus.context.getColor(R.color.main_theme))
                        }
                        "Voided" -> {
                            tvStatus.setBackgroundResource(R.drawable.bg_file_status_radius_999)
                            tvStatus.setTextColor(tvStatus.context.getColor(R.color.txt_666666))
                        }
                    }
                } else if (item.mapping == "orderNo") {
                    holder.setVisible(R.id.tv_status, true)
                    holder.setText(R.id.tv_status, value?.toString() ?: "")
                    holder.setTextColor(R.id.tv_status, context.resources.getColor(R.color.main_theme_green))
                    holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_order_status_txt_radius_999)
                    // Tapping serializes the whole order to JSON and passes the string to
                    // ContractDetailActivity.start.
                    ViewBindings.setSafeClickListener(holder.getView(R.id.tv_status)) {
                        val dataStr = JsonUtils.toJson(orderInfo)
                        ContractDetailActivity.start(context, dataStr)
                    }
                } else if (item.mapping == "orderDate" || item.mapping == "estimatedShipmentDate" || item.mapping == "shipmentDate") {
                    // Keeps the text before the first space, so a date followed by a time yields
                    // only the date; a null value gives null.
                    val realDateStr = value?.toString()?.split(' ')?.getOrNull(0)
                    if (item.mapping == "estimatedShipmentDate") {
                        holder.setVisible(R.id.tv_status, true)
                        holder.setText(R.id.tv_status, realDateStr)
                        //已确认的订单在预计出货日为空或已过时显示警示样式
                        var isWarn = false
                        // For Confirmed orders a missing or past estimated date warns: an
                        // estimated date one day before today parses to that day's midnight,
                        // calendar compares greater, and isWarn becomes true; a date equal to
                        // today compares equal and does not warn.
                        val outDate = if (realDateStr == null) null else dateFormat.parse(realDateStr)
                        val outDateCalendar = if (outDate == null) null else let {
                            val newCalendar = Calendar.getInstance()
                            newCalendar.time = outDate
                            newCalendar
                        }
                        val statusField = OrderItemDTO::class.java.getDeclaredField("statusName")
                        val statusName = statusField.get(orderInfo)
                        if ("Confirmed" == statusName) {
                            if (outDateCalendar != null) {
                                if (calendar.compareTo(outDateCalendar) > 0) {
                                    //超过预计出货日期
                                    isWarn = true
                                }
                            } else {
                                isWarn = true
                            }
                        }
                        // The warning style uses white text; otherwise the tag uses the grey
                        // style.
                        if (isWarn) {
                            holder.getView<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.bg_status_warning_radius_999);
                            holder.getView<TextView>(R.id.tv_status).setTextColor(0xffffffff.toInt());
                        } else {
                            holder.getView<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.bg_file_status_radius_999);
                            holder.getView<TextView>(R.id.tv_status).setTextColor(context.resources.getColor(R.color.txt_666666));
                        }
                    } else {
                        // Order and shipment dates show as plain content text without tag styling.
                        holder.setVisible(R.id.tv_content, true)
                        holder.setText(R.id.tv_content, realDateStr)
                    }
                }
                else if (item.mapping == "shipmentStatus") {
                    holder.setVisible(R.id.tv_status, true)
                    // A null value becomes "" and falls into the blank case below.
                    val shipmentStatus = value?.toString() ?: ""
                    // Codes 1, 2, 4 and 5 read as pending, 3 and 7 as rejected, and 6 as approved.
                    // Any other code shows an empty label with no background.
                    if (shipmentStatus == "1" || shipmentStatus == "2" || shipmentStatus == "4" || shipmentStatus == "5") {
                        holder.setText(R.id.tv_status, "待审批")
                    } else if (shipmentStatus == "3" || shipmentStatus == "7") {
                        holder.setText(R.id.tv_status, "审批驳回")
                    } else if (shipmentStatus == "6") {
                        holder.setText(R.id.tv_status, "审批通过")
                    } else {
                        holder.setText(R.id.tv_status, "")
                        // Resource 0 removes the background; the text color stays the grey set by
                        // the reset above.
                        holder.setBackgroundResource(R.id.tv_status, 0)
                    }
                    // Only the seven known codes are styled: 6 gets the main-theme tag, 3 and 7
                    // the grey tag, and 1, 2, 4 and 5 reach the green else branch.
                    if (shipmentStatus == "1"
                        || shipmentStatus == "2"
                        || shipmentStatus == "3"
                        || shipmentStatus == "4"
                        || shipmentStatus == "5"
                        || shipmentStatus == "6"
                        || shipmentStatus == "7"
                    ) {
                        val tvStatus = holder.getView<TextView>(R.id.tv_status)
                        when (shipmentStatus) {
                            "6" -> {
                                tvStatus.setBackgroundResource(R.drawable.bg_order_status_radius_999)
                                tvStatus.setTextColor(tvStatus.context.getColor(R.color.main_theme))
                            }
                            "3" -> {
                                tvStatus.setBackgroundResource(R.drawable.bg_file_status_radius_999)
                                tvStatus.setTextColor(tvStatus.context.getColor(R.color.txt_666666))
                            }
                            "7" -> {
                                tvStatus.setBackgroundResource(R.drawable.bg_file_status_radius_999)
                                tvStatus.setTextColor(tvStatus.context.getColor(R.color.txt_666666))
                            }
                            else -> {
                                tvStatus.setBackgroundResource(R.drawable.bg_order_status_txt_radius_999)
                                tvStatus.setTextColor(tvStatus.context.getColor(R.color.main_theme_green))
                            }
                        }
                    }
                }
                else if (item.mapping == "mainQty"
                    || item.mapping == "shipmentQty"
                    || item.mapping == "estimatedQty"
                    || item.mapping == "returnQty"
                    || item.mapping == "sealQty"
                    || item.mapping == "fileQty"
                ) {
                    //数量字段以状态标签的样式显示
                    holder.setVisible(R.id.tv_status, true)
                    // Cleared first so a failure in setFontText leaves the tag empty instead of
                    // showing a recycled row's text.
                    holder.getView<TextView>(R.id.tv_status).text = null
                    try {
                        holder.getView<TextView>(R.id.tv_status).setFontText(
                            true,
                            AppUtils.formatDecimal(value?.toString()?.toBigDecimalOrNull() ?: BigDecimal(0), true)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val tvStatus = holder.getView<TextView>(R.id.tv_status)
                    tvStatus.setBackgroundResource(R.drawable.bg_file_status_radius_999)
                    tvStatus.setTextColor(tvStatus.context.getColor(R.color.txt_666666))
                        // Estimated, shipped and sealed quantities replace the grey with the
                        // contract_conform color.
                        if (item.mapping == "estimatedQty"
                            || item.mapping == "shipmentQty"
                            || item.mapping == "sealQty") {
                            tvStatus.setTextColor(tvStatus.context.getColor(R.color.contract_conform))
                        }
                } else if (item.mapping == "orderItemList") {
                    holder.setVisible(R.id.rv_product, true)
                    // A value that is not a MutableList, including null, binds an empty list.
                    val dataList = (value as? MutableList<OrderItemDTO.OrderItemListDTO>) ?: ArrayList<OrderItemDTO.OrderItemListDTO>()
                    val rvProduct = holder.getView<RecyclerView>(R.id.rv_product)
                    // A recycled holder that already has a ProductAdapter only gets new data, so
                    // the layout manager and spacing decoration are set once per RecyclerView
                    // instead of stacking on every bind.
                    if (rvProduct.adapter is ProductAdapter) {
                        val adapter = rvProduct.adapter as ProductAdapter
                        val filterDataList = ArrayList<OrderItemDTO.OrderItemListDTO>()
                        for (product in dataList) {
                            //只保留 itemTypeId 为 1 的项
                            if (product.itemTypeId != null && product.itemTypeId == 1) {
                                filterDataList.add(product)
                            }
                        }
                        adapter.setList(filterDataList)
                    } else {
                        rvProduct.layoutManager = LinearLayoutManager(context)
                        // Adds a 5dp gap above every product row except the first.
                        rvProduct.addItemDecoration(object: RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                itemPosition: Int,
                                parent: RecyclerView
                            ) {
                                super.getItemOffsets(outRect, itemPosition, parent)
                                if (itemPosition != 0) {
                                    outRect.top = DensityUtils.dp2px(context, 5f)
                                }
                            }
                        })
                        val adapter = ProductAdapter()
                        rvProduct.adapter = adapter
                        val filterDataList = ArrayList<OrderItemDTO.OrderItemListDTO>()
                        for (product in dataList) {
                            //只保留 itemTypeId 为 1 的项
                            if (product.itemTypeId != null && product.itemTypeId == 1) {
                                filterDataList.add(product)
                            }
                        }
                        adapter.setList(filterDataList)
                    }
                } else {
                    holder.setVisible(R.id.tv_content, true)
                    try {
                        //其他字段：数值格式化后显示，否则显示原文本
                        val bigDecimal = value?.toString()?.let {
                            it.toBigDecimalOrNull()
                        }
                        if (bigDecimal != null) {
                            // Only positive numbers go through formatAmountPrecision; for example
                            // "12.5" is formatted, while "0" and "-3" give null and show no text.
                            val showText = if (bigDecimal > BigDecimal(0)) {
                                NumberFormatter.formatAmountPrecision(bigDecimal.toString(), true)
                            } else {
                                null
                            }
                            holder.getView<TextView>(R.id.tv_content).setFontText(true, text = showText)
                        } else {
                            // Non-numeric values, such as names, are shown as their raw text.
                            holder.setText(R.id.tv_content, value?.toString() ?: "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // Any failure inside the branches is logged, and the row keeps whatever was bound
                // before it.
                e.printStackTrace()
            }
        }
    }
}
