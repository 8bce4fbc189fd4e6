/*
 * Shows each receivable-amount record as a card of InfoItemView rows, with null money fields
 * replaced by zero before formatting with NumberFormatter. Each card holds a nested RecyclerView
 * driven by the inner RecoveryDateAdapter. That nested adapter is attached once per recycled view
 * and afterwards only refilled. convert builds a new list for it on every bind: a leading row from
 * the first dateType 2 entry, then, when dateType 1 entries exist, a year row and one row per such
 * entry. These built rows carry only localTitle and localValue.
 */
package com.lk.produce.function.contract.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.contract.entity.ReceiveAmountDTO
import com.lk.produce.widget.InfoItemView
import app.common2.NumberFormatter
import java.math.BigDecimal

class ReceiveAmountAdapter() :
    BaseQuickAdapter<ReceiveAmountDTO, BaseViewHolder>(R.layout.item_trade_contract_receive_amount) {

    /**
     * Renders rows already prepared by the outer convert; it reads nothing but localTitle and
     * localValue, so any row built for it must fill both.
     */
    inner class RecoveryDateAdapter() :
        BaseQuickAdapter<ReceiveAmountDTO.RecoveryDateListDTO, BaseViewHolder>(R.layout.item_trade_contract_receive_amount_recovery_date) {

        override fun convert(
            holder: BaseViewHolder,
            item: ReceiveAmountDTO.RecoveryDateListDTO
        ) {
            val layoutInfo = holder.getView<InfoItemView>(R.id.receive_amount_info_view_item)

            layoutInfo.setTitle(item.localTitle)
            layoutInfo.setValue(item.localValue, true)
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: ReceiveAmountDTO
    ) {
        holder.getView<InfoItemView>(R.id.receive_amount_info_name).setValue(item.serialNo)
        holder.getView<InfoItemView>(R.id.receive_amount_info_shipment_date)
            .setValue(item.deliveryDate)
        holder.getView<InfoItemView>(R.id.receive_amount_info_shipment_qty)
            .setValue(item.qty.toString())
        // A null amount becomes BigDecimal zero before formatting, so the row shows a formatted
        // zero instead of nothing; the money rows below follow the same rule.
        holder.getView<InfoItemView>(R.id.receive_amount_info_contract_total)
            .setValue(NumberFormatter.formatAmount((item.contractAmount ?: BigDecimal(0)).toString()), true)

        holder.getView<InfoItemView>(R.id.receive_amount_info_sum_amount_recovered)
            .setValue(NumberFormatter.formatAmount((item.recoveryAmount ?: BigDecimal(0)).toString()), true)
        holder.getView<InfoItemView>(R.id.receive_amount_info_sum_amount_not_outstanding)
            .setValue(NumberFormatter.formatAmount((item.outstandingAmount ?: BigDecimal(0)).toString()), true)
        holder.getView<InfoItemView>(R.id.receive_amount_info_payment_method)
            .setValue(item.paymentMethod)
        holder.getView<InfoItemView>(R.id.receive_amount_info_deposit)
            .setValue(NumberFormatter.formatAmount((item.deposit ?: BigDecimal(0)).toString()), true)
        holder.getView<InfoItemView>(R.id.receive_amount_info_delivery_payment)
            .setValue(NumberFormatter.formatAmount((item.deliveryPayment ?: BigDecimal(0)).toString()), true)
        val rv = holder.getView<RecyclerView>(R.id.receive_amount_rv_sum_amount_recovered)

        // The adapter survives view recycling, so a layout manager and adapter are attached only
        // when this view has no RecoveryDateAdapter yet; later binds just replace its list.
        if (rv.adapter !is RecoveryDateAdapter) {
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = RecoveryDateAdapter()
        }

        val list = mutableListOf<ReceiveAmountDTO.RecoveryDateListDTO>()
        // Only the first dateType 2 entry is used; with none, or a null list, the leading row
        // still appears with a formatted zero.
        val dateTypeTwoDto = item.recoveryDateList?.filter { it.dateType == 2 }?.getOrNull(0)
        val firstDto = ReceiveAmountDTO.RecoveryDateListDTO()

        firstDto.localValue = NumberFormatter.formatAmount((dateTypeTwoDto?.amount ?: BigDecimal(0)).toString())
        firstDto.localTitle = "以前年度收款"
        list.add(firstDto)
        val dateTypeOnesDto = item.recoveryDateList?.filter { it.dateType == 1 }

        if (dateTypeOnesDto?.size ?: 0 > 0) {
            val yearDto = ReceiveAmountDTO.RecoveryDateListDTO()
            // The year row shows the text before the first "-" of the first dateType 1 entry's
            // recoveryDate, so a year-month-day value yields its year part.
            yearDto.localValue = dateTypeOnesDto?.getOrNull(0)?.recoveryDate?.split("-")?.getOrNull(0)
            yearDto.localTitle = "当前年份"

            list.add(yearDto)

            dateTypeOnesDto?.forEach {
                val monthDto = ReceiveAmountDTO.RecoveryDateListDTO()
                monthDto.localValue = NumberFormatter.formatAmount((it.amount ?: BigDecimal(0)).toString())
                // The month segment is parsed as an Int to drop a leading zero, so "05" gives "5"
                // followed by the month character; a missing or non-numeric segment interpolates
                // as "null".
                monthDto.localTitle =
                    "${it.recoveryDate?.split("-")?.getOrNull(1)?.toIntOrNull()}月"

                list.add(monthDto)
            }
        }

        // The type check above guarantees a RecoveryDateAdapter is attached at this point.
        val adapter = rv.adapter as RecoveryDateAdapter

        adapter.setList(list)
    }
}
