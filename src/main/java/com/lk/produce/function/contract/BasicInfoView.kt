/*
 * Shows an order's basic details as rows of InfoItemView inflated into this LinearLayout. Every
 * constructor inflates the same layout. After that, setValue looks up each row through an
 * id-to-view cache and writes one formatted field of the OrderItemDTO into it. The status value
 * also gets a background and color by status, two end-customer rows appear only for certain order
 * types, and date fields keep only the text before the first space. Calling setValue again with
 * another DTO overwrites the rows in place.
 */
package com.lk.produce.function.contract

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.lk.produce.R
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.widget.InfoItemView
import java.math.BigDecimal
import app.common2.NumberFormatter

class BasicInfoView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * Keeps rows already found by id so repeated setValue calls skip findViewById. Kotlin runs
     * this initializer before any constructor body, so the cache exists before initView runs.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only non-null lookups are cached, so an id absent from the layout is searched again on every
     * call.
     */
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    fun initView(context: Context) {
        // Attaches the inflated content directly to this view, so the row ids below can be found
        // with findViewById on this.
        LayoutInflater.from(context).inflate(2131427566, this, true)
    }

    fun setValue(dto: OrderItemDTO?){
        // A null DTO leaves every row unchanged.
        if (dto == null) return
        //状态
        val statusView = findCachedView(R.id.status_view) as InfoItemView
        statusView.setValue(dto.statusName)
        // Padding and a 13dp text size are applied to the status value on every call, before any
        // status-specific styling.
        statusView.valueView.setPadding(10, 10, 10, 10)
        statusView.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        val valueText = statusView.valueView

        // Only these four status names get a background and text color. Any other status leaves
        // whatever styling the view already had from an earlier call.
        if (dto.statusName == "已确认") {
            //已确认
            valueText.setBackgroundResource(2131165821)
            valueText.setTextColor(valueText.getContext().getColor(2131034186))
        } else if (dto.statusName == "修改中") {
            //修改中
            valueText.setBackgroundResource(2131165825)
            valueText.setTextColor(valueText.getContext().getColor(2131034233))
        } else if (dto.statusName == "已完成") {
            //已完成
            valueText.setBackgroundResource(2131165818)
            valueText.setTextColor(valueText.getContext().getColor(2131034193))
        } else if (dto.statusName == "无效") {
            //无效
            valueText.setBackgroundResource(2131165824)
            valueText.setTextColor(valueText.getContext().getColor(2131034189))
        }
        //订单类型
        if(dto.orderTypeId !=null && (dto.orderTypeId == 7 || dto.orderTypeId == 8)){
            (findCachedView(R.id.final_customer_view) as InfoItemView).apply {
                // Order types 7 and 8 reveal the end-customer name and end-user contract number
                // rows. Any other type, including a null id, hides both rows with GONE.
                setValue(dto.endCustomers?.nameZh)
                visibility = VISIBLE
            }
            (findCachedView(R.id.final_contract_no_view) as InfoItemView).apply {
                visibility = VISIBLE
                setValue(dto.endUserContractNo)
            }
        }
        else{
            (findCachedView(R.id.final_customer_view) as InfoItemView).visibility = GONE
            (findCachedView(R.id.final_contract_no_view) as InfoItemView).visibility = GONE
        }

        (findCachedView(R.id.order_no_view) as InfoItemView).setValue(dto.orderNo)
        (findCachedView(R.id.order_type_view) as InfoItemView).setValue(dto.orderTypeName)
        (findCachedView(R.id.sale_company_view) as InfoItemView).setValue(dto.salesCompanyName)
        (findCachedView(R.id.sign_company_view) as InfoItemView).setValue(dto.contractSigningCompanyName)
        (findCachedView(R.id.share_sale_company_view) as InfoItemView).setValue(dto.sharedSalesCompanyName)
        (findCachedView(R.id.customer_view) as InfoItemView).setValue(dto.customers?.nameZh)
        (findCachedView(R.id.total_company_view) as InfoItemView).setValue(dto.headquarter)
        (findCachedView(R.id.machine_view) as InfoItemView).setValue("${dto.erpCountries?.code} - ${dto.erpCountries?.nameZh}")
        (findCachedView(R.id.money_unit_view) as InfoItemView).setValue("${dto.currencies?.code} - ${dto.currencies?.nameZh}")
        // The product-company row is filled only when the list exists. Entries are joined as code
        // - name, one per line, so two companies give "C1 - A\nC2 - B". A null list leaves the
        // row's earlier text.
        if (dto.productCompaniesList != null) {
            var proStr = ""
            dto.productCompaniesList?.forEachIndexed { index, company ->
                proStr = proStr + (if(index > 0) "\n" else "") + "${company?.code} - ${company?.nameZh}"
            }
            (findCachedView(R.id.product_company_view) as InfoItemView).setValue(proStr)
        }
        (findCachedView(R.id.product_date_view) as InfoItemView).setValue(dto.productionArrangedDate)
        (findCachedView(R.id.sign_data_view) as InfoItemView).setValue(dto.orderDate?.split(" ")?.getOrNull(0))
        (findCachedView(R.id.plan_out_date_view) as InfoItemView).setValue(dto.estimatedShipmentDate?.split(" ")?.getOrNull(0))
        (findCachedView(R.id.shipping_terms_view) as InfoItemView).setValue("${dto.erpShipmentTerms?.code} - ${dto.erpShipmentTerms?.nameZh}")
        (findCachedView(R.id.receipt_deposit_date_view) as InfoItemView).setValue(dto.depositDate?.split(" ")?.getOrNull(0))
        // A missing deposit is shown as a formatted zero instead of being skipped. The HK flag
        // below shows 是 only when it equals 1, so null or any other value shows 否.
        val money = dto.depositAmount ?: BigDecimal(0)
        (findCachedView(R.id.receipt_deposit_view) as InfoItemView).setValue(NumberFormatter.formatAmount(money.toString()))
        (findCachedView(R.id.hk_receipt_money_view) as InfoItemView).setValue(if(dto.hkReceivePaymentOnly == 1) "是" else "否")
        (findCachedView(R.id.quotation_code_view) as InfoItemView).setValue(dto.quotationNo)
        (findCachedView(R.id.wharf_view) as InfoItemView).setValue(dto.pier)
        (findCachedView(R.id.sale_person_view) as InfoItemView).setValue(dto.salespersonName)
        (findCachedView(R.id.payment_provision_view) as InfoItemView).setValue(dto.paymentTerms)
        (findCachedView(R.id.contract_remark_view) as InfoItemView).setValue(dto.remark)
        (findCachedView(R.id.follow_remark_view) as InfoItemView).setValue(dto.followUpRemark)

    }
}
