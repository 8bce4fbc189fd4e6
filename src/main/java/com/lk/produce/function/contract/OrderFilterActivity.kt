/*
 * A full-screen filter form for order lists that edits and then writes back the shared
 * FilterCacheData state. On open it copies each cached option list through a JSON round-trip,
 * binds the copies to multi-select views, and restores yes/no choices and time ranges from the
 * cache. Option lists that are still empty are loaded on first tap through one of two presenters;
 * onSuccess matches each answer by tag, keeps the list, stores a copy in the cache and opens the
 * picker. The confirm button writes the working lists and view values into the cache, while the
 * clear button resets the cache. Both buttons set RESULT_OK and finish so the launching screen can
 * reload.
 */
package com.lk.produce.function.contract

import com.lk.produce.widget.getStartTime
import com.lk.produce.widget.getEndTime
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog

import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.bean.orders.AreaFilterDTO
import com.lk.produce.function.bean.orders.ErpSaleDepartmentDTO
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.FilterCacheData
import com.lk.produce.function.contract.entity.ShipmentFilterStatus
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.sale.presenter.SaleChartPresenter
import com.lk.produce.widget.FilterMulPickView
import com.lk.produce.widget.FilterTimePickView

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

class OrderFilterActivity : BaseMvpActivity<OrderFilterPresenter>(), View.OnClickListener {

    companion object {
        /**
         * Launches through the caller's ActivityResultLauncher, so the caller's callback runs when
         * this screen finishes. RESULT_OK is only set by the clear and confirm buttons, so leaving
         * with back returns the default canceled result.
         */
        fun start(context: Context, resultLauncher: ActivityResultLauncher<Intent>) {
            val intent = Intent(context, OrderFilterActivity::class.java)
            resultLauncher.launch(intent)
        }
    }

    /**
     * A second presenter bound to this activity in initViews, used for statuses, order types and
     * departments. The base presenter serves areas, companies, countries and currencies, and
     * answers from either one are told apart in onSuccess by their tag.
     */
    private val saleChartPresenter = SaleChartPresenter()
    /**
     * These lists are working copies owned by this screen. The pickers change their selection
     * state, and only the confirm button hands them to FilterCacheData.
     */
    private var statusTypes: MutableList<OrderFilterDTO> = mutableListOf() //状态
    private var shipmentStatuses: MutableList<ShipmentFilterStatus> = mutableListOf() //出货单状态
    private var orderTypes: MutableList<OrderFilterDTO> = mutableListOf() //订单类型
    private var moneyUnits: MutableList<OrderFilterDTO> = mutableListOf() //币种
    private var departments: MutableList<ErpSaleDepartmentDTO> = mutableListOf() //销售部门
    private var areas: MutableList<AreaFilterDTO> = mutableListOf() //区域
    private var saleCompanies: MutableList<OrderFilterDTO> = mutableListOf()//公司
    private var countries: MutableList<OrderFilterDTO> = mutableListOf() //国家
    /**
     * Must point at an element of moneyUnits rather than the cached object, so that it matches an
     * entry the currency picker offers. It is written to the cache only on confirm.
     */
    private var selectedCurrency: OrderFilterDTO? = null //币种


    /**
     * Builds the whole form from the cache and wires the two bottom buttons. It binds
     * saleChartPresenter first so that requests started from onClick have a view to report to.
     */
    override fun initViews() {
        saleChartPresenter.bindView(this)
        loadingDialog = LoadingDialog(this)
        // Inside this run block, this is FilterCacheData. Fields that share a name with the cache
        // need the this@OrderFilterActivity qualifier, while shipmentStatuses, saleCompanies and
        // selectedCurrency resolve to the activity because the cache has no fields with those
        // names.
        FilterCacheData.run {
            // Work on copies so the cache is only changed when the filter is confirmed
            this@OrderFilterActivity.statusTypes = JsonUtils.fromJsonList(JsonUtils.toJson(this.statusTypes), OrderFilterDTO::class.java)
            shipmentStatuses = JsonUtils.fromJsonList(JsonUtils.toJson(shipmentStatus), ShipmentFilterStatus::class.java)
            this@OrderFilterActivity.orderTypes = JsonUtils.fromJsonList(JsonUtils.toJson(this.orderTypes), OrderFilterDTO::class.java)
            this@OrderFilterActivity.moneyUnits = JsonUtils.fromJsonList(JsonUtils.toJson(this.moneyUnits), OrderFilterDTO::class.java)
            // Looks up the cached currency by id in the fresh copies. For example, if the cache
            // holds id 3, selectedCurrency becomes the copied element with id 3. If several
            // elements match, the last one wins, and if none match it stays null while the label
            // still shows the cached nameZh.
            if (selectCurrencyDTO != null) {
                for (moneyUnit in this@OrderFilterActivity.moneyUnits) {
                    if (moneyUnit.id == selectCurrencyDTO!!.id){
                        selectedCurrency  = moneyUnit
                    }
                }
            }
            this@OrderFilterActivity.departments = JsonUtils.fromJsonList(JsonUtils.toJson(this.departments), ErpSaleDepartmentDTO::class.java)
            this@OrderFilterActivity.areas = JsonUtils.fromJsonList(JsonUtils.toJson(this.areas), AreaFilterDTO::class.java)
            saleCompanies = JsonUtils.fromJsonList(JsonUtils.toJson(this.saleCompanyDTOs), OrderFilterDTO::class.java)
            this@OrderFilterActivity.countries = JsonUtils.fromJsonList(JsonUtils.toJson(this.countries), OrderFilterDTO::class.java)

            // Each multi-select view gets its list plus this activity as click callback. A tap
            // then goes through onClick, which either shows the list or loads it first.
            findViewById<FilterMulPickView>(R.id.status_type_ll).setData(this@OrderFilterActivity.statusTypes)
            findViewById<FilterMulPickView>(R.id.status_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.shipment_status_ll).setData(shipmentStatuses)
            findViewById<FilterMulPickView>(R.id.shipment_status_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.order_type_ll).setData(this@OrderFilterActivity.orderTypes)
            findViewById<FilterMulPickView>(R.id.order_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.department_type_ll).setData(this@OrderFilterActivity.departments)
            findViewById<FilterMulPickView>(R.id.department_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.area_type_ll).setData(this@OrderFilterActivity.areas)
            findViewById<FilterMulPickView>(R.id.area_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.company_type_ll).setData(saleCompanies)
            findViewById<FilterMulPickView>(R.id.company_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            findViewById<FilterMulPickView>(R.id.country_type_ll).setData(this@OrderFilterActivity.countries)
            findViewById<FilterMulPickView>(R.id.country_type_ll).setOnClickCallBack(this@OrderFilterActivity)

            // The yes/no text views are filled from the cached strings, and the confirm button
            // reads them back from the view text. The text views are the only place these choices
            // live while the screen is open.
            findViewById<TextView>(R.id.money_type_tv).text = selectCurrencyDTO?.nameZh
            findViewById<LinearLayout>(R.id.money_unit_ll).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.main_type_tv).text = selectMainType
            findViewById<TextView>(R.id.main_type_tv).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.sended_number_tv).text = selectSendType
            findViewById<TextView>(R.id.sended_number_tv).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.unsend_type_tv).text = selectUnSendType
            findViewById<TextView>(R.id.unsend_type_tv).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.refuse_type_tv).text = selectRefuseType
            findViewById<TextView>(R.id.refuse_type_tv).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.recoverd_amount_tv).text = recoverAmount
            findViewById<TextView>(R.id.recoverd_amount_tv).setSafeClickListener(this@OrderFilterActivity)
            findViewById<TextView>(R.id.debt_amount_tv).text = debtAmount
            findViewById<TextView>(R.id.debt_amount_tv).setSafeClickListener(this@OrderFilterActivity)

            // Restores each time range from its cached start and end values. Confirm reads the
            // same views back through the getStartTime and getEndTime extensions.
            findViewById<FilterTimePickView>(R.id.sign_time_view).setRange(selectSignStartTm, selectSignEndTm)
            findViewById<FilterTimePickView>(R.id.out_time_view).setRange(selectShipmentStartTm, selectShipmentEndTm)
            findViewById<FilterTimePickView>(R.id.create_time_view).setRange(selectCreateStartTm, selectCreateEndTm)
            findViewById<FilterTimePickView>(R.id.modify_time_view).setRange(selectModifyStartTm, selectModifyEndTm)

            findViewById<FilterTimePickView>(R.id.check_time_view).setRange(selectSignatureStartTm, selectSignatureEndTm)
        }
        // Clears every filter by resetting the cache and restoring its default currency, then
        // reports RESULT_OK even though nothing was edited. The working copies are dropped with
        // the activity.
        findViewById<Button>(R.id.clear_filter_bt).setSafeClickListener {
            FilterCacheData.run {
                reset()
                defaultMoneyUnit()
            }
            setResult(RESULT_OK)
            finish()
        }
        // Setting the result before the cache writes is harmless, because the caller only sees it
        // after finish.
        findViewById<Button>(R.id.query_filter_bt).setSafeClickListener {
            setResult(RESULT_OK)
            FilterCacheData.run {
                // The working lists are assigned directly rather than copied, so the cache now
                // holds these same instances. The next opening copies them again in initViews.
                this.statusTypes = this@OrderFilterActivity.statusTypes
                this.shipmentStatus = this@OrderFilterActivity.shipmentStatuses
                this.orderTypes = this@OrderFilterActivity.orderTypes
                this@run.departments = this@OrderFilterActivity.departments
                this@run.areas = this@OrderFilterActivity.areas
                this@run.saleCompanyDTOs = this@OrderFilterActivity.saleCompanies
                this@run.countries = this@OrderFilterActivity.countries
                this@run.selectCurrencyDTO = selectedCurrency

                // An empty label is stored as null, so the cache keeps no value rather than an
                // empty string for an unset choice. The three fields below follow the same rule.
                this@run.selectMainType = if (TextUtils.isEmpty(findViewById<TextView>(R.id.main_type_tv).text.toString())) {
                    null
                } else {
                    findViewById<TextView>(R.id.main_type_tv).text.toString()
                }
                this@run.selectSendType = if (TextUtils.isEmpty(findViewById<TextView>(R.id.sended_number_tv).text.toString())) {
                    null
                } else {
                    findViewById<TextView>(R.id.sended_number_tv).text.toString()
                }
                this@run.selectUnSendType = if (TextUtils.isEmpty(findViewById<TextView>(R.id.unsend_type_tv).text.toString())) {
                    null
                } else {
                    findViewById<TextView>(R.id.unsend_type_tv).text.toString()
                }
                this@run.selectRefuseType = if (TextUtils.isEmpty(findViewById<TextView>(R.id.refuse_type_tv).text.toString())){
                    null
                } else findViewById<TextView>(R.id.refuse_type_tv).text.toString()
                this@run.selectSignStartTm = findViewById<FilterTimePickView>(R.id.sign_time_view).getStartTime()
                this@run.selectSignEndTm = findViewById<FilterTimePickView>(R.id.sign_time_view).getEndTime()
                this@run.selectShipmentStartTm = findViewById<FilterTimePickView>(R.id.out_time_view).getStartTime()
                this@run.selectShipmentEndTm = findViewById<FilterTimePickView>(R.id.out_time_view).getEndTime()
                this@run.selectCreateStartTm = findViewById<FilterTimePickView>(R.id.create_time_view).getStartTime()
                this@run.selectCreateEndTm = findViewById<FilterTimePickView>(R.id.create_time_view).getEndTime()
                this@run.selectModifyStartTm = findViewById<FilterTimePickView>(R.id.modify_time_view).getStartTime()
                this@run.selectModifyEndTm = findViewById<FilterTimePickView>(R.id.modify_time_view).getEndTime()
                this@run.selectSignatureStartTm = findViewById<FilterTimePickView>(R.id.check_time_view).getStartTime()
                this@run.selectSignatureEndTm = findViewById<FilterTimePickView>(R.id.check_time_view).getEndTime()
                // Both amount fields are stored as the raw label text, without the empty-to-null
                // step used for the four fields above.
                this@run.recoverAmount = findViewById<TextView>(R.id.recoverd_amount_tv).text.toString()
                this@run.debtAmount = findViewById<TextView>(R.id.debt_amount_tv).text.toString()
            }

            finish()
        }
        // Makes the status bar transparent with zero alpha and switches it to dark icons for a
        // light background.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_filter
    }

    override fun createPresenter(): OrderFilterPresenter {
        return OrderFilterPresenter()
    }

    /**
     * Each list view follows the same lazy pattern. If its list is empty, onClick shows the
     * loading dialog, starts a request and returns, and onSuccess opens the picker when data
     * arrives. Otherwise it opens the picker with the list it already has.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.status_type_ll -> {
                // Returning here stops the picker from opening on an empty list. The picker opens
                // from the status_success branch instead.
                if (statusTypes.size == 0) {
                    loadingDialog.showLoading()
                    saleChartPresenter.requestStatus()
                    return
                }
                findViewById<FilterMulPickView>(R.id.status_type_ll).setDataAndShow(statusTypes)
            }

            R.id.shipment_status_ll -> {
                // Shipment statuses need no request, because they are three fixed entries with ids
                // 0, 1 and 2 built locally. Calling clear on a list already checked empty changes
                // nothing.
                if (shipmentStatuses.size == 0) {
                    shipmentStatuses.clear()
                    shipmentStatuses.add(ShipmentFilterStatus(0, "待审批"))
                    shipmentStatuses.add(ShipmentFilterStatus(1, "审批通过"))
                    shipmentStatuses.add(ShipmentFilterStatus(2, "驳回"))
                    // The cache gets its own JSON copy straight away, so later selection changes
                    // in shipmentStatuses do not reach it before confirm.
                    FilterCacheData.shipmentStatus = JsonUtils.fromJsonList(JsonUtils.toJson(shipmentStatuses), ShipmentFilterStatus::class.java)
                }
                findViewById<FilterMulPickView>(R.id.shipment_status_ll).setDataAndShow(shipmentStatuses)
            }
            R.id.order_type_ll -> {
                if (orderTypes.size == 0) {
                    loadingDialog.showLoading()
                    saleChartPresenter.selectOrderStatus()
                    return
                }
                findViewById<FilterMulPickView>(R.id.order_type_ll).setDataAndShow(orderTypes)
            }
            R.id.area_type_ll -> {
                if (areas.size == 0) {
                    loadingDialog.showLoading()
                    presenter.selectErpSalesBigAreasByPage()
                    return
                }
                findViewById<FilterMulPickView>(R.id.area_type_ll).setDataAndShow(areas)
            }
            R.id.company_type_ll -> {
                if (saleCompanies.size == 0) {
                    loadingDialog.showLoading()
                    presenter.selectUserSalesCompanys()
                    return
                }
                findViewById<FilterMulPickView>(R.id.company_type_ll).setDataAndShow(saleCompanies)
            }
            R.id.country_type_ll -> {
                if (countries.size == 0) {
                    loadingDialog.showLoading()
                    presenter.selectErpCountriesByPage()
                    return
                }
                findViewById<FilterMulPickView>(R.id.country_type_ll).setDataAndShow(countries)
            }
            R.id.department_type_ll -> {
                if (departments.size == 0) {
                    loadingDialog.showLoading()
                    saleChartPresenter.selectErpSalesDepartments()
                    return
                }
                findViewById<FilterMulPickView>(R.id.department_type_ll).setDataAndShow(departments)
            }
            // The currency uses a single-choice OptionPickerDialog instead of a multi-select view.
            // When the list is empty the request is sent, and the currency_success branch opens
            // the same dialog afterwards.
            R.id.money_unit_ll -> {
                if (moneyUnits.size == 0) {
                    loadingDialog.showLoading()
                    presenter.selectErpCurrencies()
                } else {
                    OptionPickerDialog(this, findViewById<TextView>(R.id.money_type_tv).text.toString(), moneyUnits) { _, item ->
                        val currency = item as? OrderFilterDTO
                        if (currency != null) {
                            findViewById<TextView>(R.id.money_type_tv).text = currency.provideText()
                            selectedCurrency = currency
                        }
                    }.show()
                }
            }
            // These six labels share one two-option picker, fed the current label text. The chosen
            // item's toString becomes the new label, which confirm later saves to the cache.
            R.id.main_type_tv, R.id.sended_number_tv, R.id.unsend_type_tv, R.id.refuse_type_tv, R.id.recoverd_amount_tv, R.id.debt_amount_tv -> {
                OptionPickerDialog(
                    this,
                    (v as TextView).text.toString(),
                    listOf("有", "无"),
                    { _, item ->
                        v.text = item.toString()
                    },
                ).show()
            }
        }
    }

    /**
     * Any ApiResponse hides the loading dialog before the tag is checked. A payload that fails its
     * cast therefore returns silently with the dialog already closed.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            loadingDialog.hideLoading()
            when (data.tag) {
                "status_success" -> {
                    // Because of generic type erasure, as? only checks at runtime that the payload
                    // is a MutableList, not the element type. Each branch keeps the list as its
                    // working copy, stores a separate JSON copy in the cache, then opens the
                    // picker the tap asked for.
                    val list = data.payload as? MutableList<OrderFilterDTO> ?: return
                    statusTypes = list
                    FilterCacheData.statusTypes = JsonUtils.fromJsonList(JsonUtils.toJson(list), OrderFilterDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.status_type_ll).setDataAndShow(list)
                }
                "order_success" -> {
                    val list = data.payload as? MutableList<OrderFilterDTO> ?: return
                    orderTypes = list
                    FilterCacheData.orderTypes = JsonUtils.fromJsonList(JsonUtils.toJson(list), OrderFilterDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.order_type_ll).setDataAndShow(list)
                }
                "currency_success" -> {
                    val list = data.payload as? MutableList<OrderFilterDTO> ?: return
                    moneyUnits = list
                    FilterCacheData.moneyUnits = JsonUtils.fromJsonList(JsonUtils.toJson(list), OrderFilterDTO::class.java)
                    // Mirrors the currency dialog in onClick, so the first tap that loaded the
                    // currencies still ends with the picker open.
                    OptionPickerDialog(this, findViewById<TextView>(R.id.money_type_tv).text.toString(), list) { _, item ->
                        val currency = item as? OrderFilterDTO
                        if (currency != null) {
                            findViewById<TextView>(R.id.money_type_tv).text = currency.provideText()
                            selectedCurrency = currency
                        }
                    }.show()
                }
                "department_success" -> {
                    val list = data.payload as? MutableList<ErpSaleDepartmentDTO> ?: return
                    departments = list
                    FilterCacheData.departments = JsonUtils.fromJsonList(JsonUtils.toJson(list), ErpSaleDepartmentDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.department_type_ll).setDataAndShow(list)
                }
                "area_success" -> {
                    val list = data.payload as? MutableList<AreaFilterDTO> ?: return
                    areas = list
                    FilterCacheData.areas = JsonUtils.fromJsonList(JsonUtils.toJson(list), AreaFilterDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.area_type_ll).setDataAndShow(list)
                }
                "sale_company_success" -> {
                    val list = data.payload as? MutableList<OrderFilterDTO> ?: return
                    saleCompanies = list
                    FilterCacheData.saleCompanyDTOs = JsonUtils.fromJsonList(JsonUtils.toJson(list), OrderFilterDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.company_type_ll).setDataAndShow(list)
                }
                "country_success" -> {
                    val list = data.payload as? MutableList<OrderFilterDTO> ?: return
                    countries = list
                    FilterCacheData.countries = JsonUtils.fromJsonList(JsonUtils.toJson(list), OrderFilterDTO::class.java)
                    findViewById<FilterMulPickView>(R.id.country_type_ll).setDataAndShow(list)
                }
            }
        }
    }

    /**
     * On a failure tag handled here, only the loading dialog is closed. The working list stays
     * empty, so the next tap sends the request again.
     */
    override fun onError(data: Any?) {
        super.onError(data)
        if (data is ApiResponse<*>) {
            when (data.tag) {
                "status_fail" -> {
                    loadingDialog.hideLoading()
                }
                "order_fail" -> {
                    loadingDialog.hideLoading()
                }
                "currency_fail" -> {
                    loadingDialog.hideLoading()
                }
                "department_fail" -> {
                    loadingDialog.hideLoading()
                }
                "country_fail" -> {
                    loadingDialog.hideLoading()
                }
            }
        }
    }
}
