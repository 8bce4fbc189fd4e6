/*
 * Binds each ReportDTO to an item_edit_report row by copying its fields into that row's text
 * views. Implementing LoadMoreModule gives the adapter a load-more module.
 */
package com.lk.produce.function.visit.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.reportWork.entity.ReportDTO
import com.chad.library.adapter.base.module.LoadMoreModule

class ReportAdapter : BaseQuickAdapter<ReportDTO, BaseViewHolder>(R.layout.item_edit_report),
    LoadMoreModule {
    /**
     * Welding quantity is turned into text with a safe call, so a null quantity is passed on as
     * null instead of failing.
     */
    override fun convert(holder: BaseViewHolder, item: ReportDTO) {
        //订单号/合同号
        holder.setText(R.id.edit_report_order_code_tv,item.orderCode)
        //图纸单号
        holder.setText(R.id.edit_report_blueprint_code_tv,item.blueprintCode)
        //零件号
        holder.setText(R.id.edit_report_blueprint_name_tv,item.blueprintName)
        //工艺
        holder.setText(R.id.edit_report_craft_tv,item.craft)
        //产品名称
        holder.setText(R.id.edit_report_name_tv,item.name)
        //焊接数量
        holder.setText(R.id.edit_report_welding_qty_tv,item.weldingQty?.toString())
        //收工日期
        holder.setText(R.id.edit_report_create_tm_tv,item.createTm)
        //机台
        holder.setText(R.id.edit_report_machine_tv,item.machine)
        //工作内容
        holder.setText(R.id.edit_report_work_content_tv,item.workContent)

    }
}
