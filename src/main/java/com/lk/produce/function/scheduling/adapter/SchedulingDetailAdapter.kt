/*
 * Shows one card per ErpDataDTO: a nested list of its flatItems with quantity and price totals,
 * plus a collapsible panel of contract fields that is built on demand. Every bind resets the panel
 * to collapsed with no adapter, so a recycled holder never shows the previous item's details. The
 * bind also sets a new expand listener that captures the current item. The first expand after a
 * bind builds the label/value list and an ErpDataAdapter; later toggles only show or hide the
 * panel.
 */
package com.lk.produce.function.scheduling.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.go.adapter.ErpDataAdapter
import com.lk.produce.function.go.entity.ErpData
import com.lk.produce.function.scheduling.entity.SchedulingDetailResp.ErpDataDTO
import java.math.BigDecimal

class SchedulingDetailAdapter: BaseQuickAdapter<ErpDataDTO, BaseViewHolder>(R.layout.item_scheduling_detail) {
    override fun convert(holder: BaseViewHolder, item: ErpDataDTO) {
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_details_content)
        // A new layout manager and DeviceAdapter are created on every bind, so the nested list
        // shows exactly this item's flatItems.
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = DeviceAdapter()
        recyclerView.adapter = adapter
        adapter.setList(item.flatItems)

        holder.getView<TextView>(R.id.tv_qty_sum).text = item.flatItems.sumOf { it.qty }.toString()
        // Prices are summed as BigDecimal starting from zero, so 1.10 + 2.25 gives 3.35 with no
        // floating-point rounding. An empty list shows 0.
        holder.getView<TextView>(R.id.tv_unit_price_sum).text = item.flatItems.fold(BigDecimal(0)) { acc, row -> acc.add(row.unit_price) }.toString()
        holder.getView<TextView>(R.id.tv_final_price_sum).text = item.flatItems.fold(BigDecimal(0)) { acc, row -> acc.add(row.final_price) }.toString()
        holder.getView<View>(R.id.iv_expand).isSelected = false
        holder.getView<RecyclerView>(R.id.rv_erp_data).visibility = View.GONE
        // A null adapter marks the panel as not yet built, which the expand listener checks.
        holder.getView<RecyclerView>(R.id.rv_erp_data).adapter = null

        holder.getView<View>(R.id.iv_expand).setSafeClickListener {
            // The expand icon's selected state is the panel's open/closed flag.
            it.isSelected = !it.isSelected
            val erpRecyclerView = holder.getView<RecyclerView>(R.id.rv_erp_data)
            if(it.isSelected) {
                erpRecyclerView.visibility = View.VISIBLE
                // Build the detail list only once, on first expansion
                if(erpRecyclerView.adapter == null) {
                    erpRecyclerView.layoutManager = LinearLayoutManager(context)
                    // The divider is added only when none exists yet, so it is added once
                    // rather than on every expand.
                    if(erpRecyclerView.itemDecorationCount == 0) {
                        erpRecyclerView.addItemDecoration(LinearItemDecoration(0, context.resources.getDimensionPixelSize(R.dimen.dp_10), 0, 0, false))
                    }
                    val list = mutableListOf<ErpData>()
                    list.add(ErpData("编号：", item.order_no))
                    list.add(ErpData("合同类型：", item.order_types))
                    list.add(ErpData("客户：", item.customer))
                    list.add(ErpData("国家：", item.country))
                    list.add(ErpData("货币：", item.currency_code))
                    list.add(ErpData("生效日期：", item.order_date))
                    list.add(ErpData("生产日期：", item.production_arranged_date))
                    list.add(ErpData("预计出机日期：", item.estimated_shipment_date))
                    list.add(ErpData("已收定金日期：", item.deposit_date))
                    list.add(ErpData("报价单编号：", item.quotation_no))
                    // deposit_amount goes through toString, while the other fields are passed as
                    // they are.
                    list.add(ErpData("已收定金金额：", item.deposit_amount.toString()))
                    list.add(ErpData("收款方式：", item.payment_terms))
                    list.add(ErpData("装运条款：", item.shipment_terms))

                    // One company per line, without a trailing line break after the last one
                    val strings = mutableListOf<String>()
                    // For example, ["A", "B\n", "C\n"] yields "A\n", "B\n" and "C", joined as
                    // "A\nB\nC". A null or empty list gives no text.
                    item.product_companys?.forEachIndexed { index, company ->
                        if(index != item.product_companys.size - 1 && !company.endsWith("\n")) {
                            strings.add(company + "\n")
                        }else if(index == item.product_companys.size - 1) {
                            if(company.endsWith("\n")) {
                                strings.add(company.dropLast(1))
                            }else {
                                strings.add(company)
                            }

                        }else {
                            strings.add(company)
                        }
                    }
                    list.add(ErpData("生产公司：", strings.joinToString(separator = "")))
                    list.add(ErpData("销售公司：", item.sales_company))
                    list.add(ErpData("销售人员：", item.sales))
                    list.add(ErpData("合同备注：", item.remark))
                    list.add(ErpData("跟进事项备注：", item.follow_up_remark))
                    var status = item.order_status_name_zh
                    // Only one trailing line break is removed from the status; a null status is
                    // passed on as null.
                    if(status != null && status.endsWith("\n")) {
                        status = item.order_status_name_zh.dropLast(1)
                    }
                    list.add(ErpData("状态：", status))
                    list.add(ErpData("创建人：", item.created_user))
                    list.add(ErpData("创建时间：", item.created_at))
                    list.add(ErpData("修改人：", item.edited_user))
                    list.add(ErpData("修改时间：", item.updated_at))
                    // Setting the adapter here makes later expands skip the build, until the next
                    // bind resets it to null.
                    erpRecyclerView.adapter = ErpDataAdapter(R.layout.item_erp_data, list)
                }
            }else {
                // Collapsing only hides the panel and keeps its adapter for the next expand.
                erpRecyclerView.visibility = View.GONE
            }

        }
    }
}
