/*
 * Binds each return record into a row with product name, return date, serial number and quantity.
 * Two yes/no cells show "是" only when includeContract or includeShipment equals exactly 1, and "否"
 * for any other value or null.
 */
package com.lk.produce.function.contract.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.ShipmentInfoDTO

class RejectInfoAdapter() :
    BaseQuickAdapter<ShipmentInfoDTO.ReturnListDTO, BaseViewHolder>(R.layout.item_trade_contract_reject_info) {

    override fun convert(
        holder: BaseViewHolder,
        item: ShipmentInfoDTO.ReturnListDTO
    ) {
        holder.setText(R.id.reject_info_tv_name, item.erpItems.nameZh)
        // Keeps only the text before the first space, so a date followed by a time shows just the
        // date.
        holder.setText(R.id.reject_info_return_date, item.returnDate?.split(" ")?.getOrNull(0))
        holder.setText(R.id.receive_amount_info_product_mode, item.serialNo)
        holder.setText(R.id.shipment_info_reject_qty, item.qty?.toString())
        holder.setText(R.id.shipment_info_is_in_contract, if (item.includeContract == 1) "是" else "否")
        holder.setText(R.id.shipment_info_is_in_shipment, if (item.includeShipment == 1) "是" else "否")
    }
}
