/*
 * Shows a paged list of contract orders with a horizontal summary row above it, a total count
 * below it, and title-bar and toolbar buttons for export, sort and filter. Before each page load,
 * a currency must be selected in the shared FilterCacheData; if none is, the currency list is
 * fetched first. Every filter selected in FilterCacheData is then turned into a FilterParam and
 * sent through OrderPresenter. The filter and sort screens run through activity-result launchers:
 * an OK from the filter screen refreshes the list, and an OK from the sort screen reloads the
 * summary columns from Prefs. FilterCacheData is cleared when this activity is destroyed.
 */
package com.lk.produce.function.contract

import com.example.commonsdk.widget.rightTextTv
import com.example.commonsdk.widget.rightIconIv
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.adapter.OrderListAdapter
import com.lk.produce.function.contract.entity.ContractResp
import com.lk.produce.function.contract.entity.FilterCacheData
import com.lk.produce.function.contract.entity.FilterParam
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.UserTableTitleItem
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import app.prefs.Prefs

class OrderListActivity : BasicListActivity<OrderPresenter, OrderItemDTO, OrderListAdapter>() {

    /**
     * Inflated summary block holding topInfoHeaderRv. It is added to additional_ll, which stays
     * hidden until the first list-success response arrives.
     */
    private lateinit var topInfoView: View
    private lateinit var topInfoHeaderRv: RecyclerView
    private lateinit var filterView: View
    private lateinit var bottomView: View
    /**
     * Adapter for the horizontal summary row. It gets sortColumns as its items and, on each
     * successful list load, the ContractResp taken from the response extras.
     */
    private lateinit var sortAdapter: OrderListAdapter.OrderHeadRvAdapter
    /**
     * Raised by buildFilterParam whenever any filter is active. requestPage resets it to false
     * before building and then copies it to filterView.isSelected, so the filter button is
     * selected only while at least one filter applies.
     */
    private var filterChanged = false
    /**
     * Visible summary columns produced by loadSortColumns. It is lateinit, so loadSortColumns must
     * run before anything reads it; initViews does this before its first use.
     */
    private lateinit var sortColumns : MutableList<UserTableTitleItem>
    /**
     * Used only to fetch the currency list when no currency is selected yet.
     */
    private val filterPresenter = OrderFilterPresenter()
    /**
     * Columns tied to the currently active filters. buildFilterParam rebuilds it on every call,
     * and onSuccess passes it to the list adapter.
     */
    private val selectedTitles = mutableListOf<UserTableTitleItem>()
    private lateinit var totalNumTv: TextView

    /**
     * Launchers are created as property initializers so they are registered before the activity
     * starts, as the Activity Result API requires. The filter screen keeps its choices in
     * FilterCacheData, so only the result code is read here, and an OK triggers a refresh that
     * rebuilds the request.
     */
    private val filterLauncher  = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
        }
    }

    /**
     * An OK from the sort screen changes only which summary columns are shown. The columns are
     * reloaded and pushed to both adapters without requesting the list again.
     */
    private val sortLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // loadSortColumns replaces sortColumns with a new list, so both adapters must be
            // handed the new reference afterwards; otherwise they would keep showing the old
            // columns.
            loadSortColumns()
            adapter.updateDisplayTitles(sortColumns)
            sortAdapter.setList(sortColumns)
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun initViews() {
        // Base setup runs first. loadSortColumns must then run before updateDisplayTitles, because
        // sortColumns is lateinit and is read on the next line.
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle("合同")
        loadSortColumns()
        adapter.updateDisplayTitles(sortColumns)

        // Used as the horizontal padding of the export text and, halved, as its vertical padding.
        // For example, 16 px gives padding of 16, 8, 16, 8.
        val pad8 = resources.getDimensionPixelSize(2131101195)
        // The same dialog is shown in loadPage and dismissed in onCurrencyLoaded.
        loadingDialog = LoadingDialog(this)
        findViewById<CommonTitleView>(R.id.common_title).apply {
            // The title bar's right icon is hidden, and its right text view is reused as the
            // export button.
            rightIconIv.visibility = View.GONE
            rightTextTv.apply {
                // Assigning layoutParams back, instead of only mutating them, makes the view apply
                // the new WRAP_CONTENT height, so the padding below decides the button's height.
                layoutParams = layoutParams.also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                setPadding(pad8, pad8 / 2, pad8, pad8 / 2)
                text = "导出"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                setBackgroundResource(2131165824)
                // Export sends the current filters with page number 1.
                setSafeClickListener { onExportClick(it) }
            }
        }

        val pad20 = resources.getDimensionPixelOffset(2131099797)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setPadding(pad20, 0, pad20, 0)

        // The filter container holds the sort and filter buttons added below, and the add icon is
        // hidden on this screen.
        findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE

        // Inflating against filter_container with attachToRoot false gives the view
        // LinearLayout.LayoutParams from that parent without attaching it. This is what lets the
        // cast two lines below succeed once the view is added by hand.
        LayoutInflater.from(this).inflate(2131427808, findViewById(R.id.filter_container), false).let {
            findViewById<LinearLayout>(R.id.filter_container).addView(it)
            // The margin of 20 is in raw pixels, not dp, so the gap between the sort and filter
            // buttons varies with screen density.
            it.layoutParams = (it.layoutParams as LinearLayout.LayoutParams).also { params -> params.rightMargin = 20 }
            it.setSafeClickListener { onSortClick(it) }
        }

        // Added after the sort button, so it appears after it in the container's order.
        filterView = LayoutInflater.from(this).inflate(2131427807, findViewById(R.id.filter_container), false)
            .also { findViewById<LinearLayout>(R.id.filter_container).addView(it) }
        filterView.setSafeClickListener { onFilterClick(it) }
        // The filter button starts unselected; requestPage sets its real state once the first
        // request is built.
        filterView.isSelected = false

        findViewById<LinearLayout>(R.id.additional_ll).visibility = View.GONE
        val itemDecorationStart = resources.getDimensionPixelOffset(2131099800)

        topInfoView = LayoutInflater.from(this).inflate(2131427811, findViewById(R.id.additional_ll), false)
        topInfoHeaderRv = topInfoView.findViewById(R.id.order_header_rv)
        topInfoHeaderRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Every item, the first one included, gets itemDecorationStart pixels of space on its
        // left.
        topInfoHeaderRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, position, parent)
                outRect.left = itemDecorationStart
            }
        })
        // Starts with an empty ContractResp so the adapter can exist before any data arrives;
        // onSuccess replaces it with the one from the list response.
        sortAdapter = OrderListAdapter.OrderHeadRvAdapter(ContractResp(), 2131427809)
        topInfoHeaderRv.adapter = sortAdapter
        findViewById<LinearLayout>(R.id.additional_ll).addView(topInfoView)

        // Footer whose totalNumTv shows the total count from each list-success response.
        bottomView = LayoutInflater.from(this).inflate(2131427806, findViewById(R.id.bottom_ll), false)
        totalNumTv = bottomView.findViewById(R.id.total_list_num_tv)
        findViewById<LinearLayout>(R.id.bottom_ll).addView(bottomView)
    }

    private fun onFilterClick(v: View) {
        OrderFilterActivity.start(this, filterLauncher)
    }

    private fun onSortClick(v: View) {
        SortSelectActivity.start(this, sortLauncher)
    }

    /**
     * buildFilterParam also rebuilds selectedTitles and may raise filterChanged, so exporting
     * changes that shared state too. It does not update filterView.
     */
    private fun onExportClick(v: View) {
        presenter.exportSalesOrders(buildFilterParam(1))
    }

    /**
     * Runs for every page. For example, on the first load with no currency chosen, the dialog is
     * shown and currencies are fetched, and the page is requested from the callback. Later pages
     * go straight to requestPage as long as a currency stays selected.
     */
    override fun loadPage(page: Int) {
        super.loadPage(page)
        if (FilterCacheData.selectCurrencyDTO == null) {
            loadingDialog.show()
            filterPresenter.selectErpCurrencies { response -> onCurrencyLoaded(page, response) }
        } else {
            requestPage(page)
        }
    }

    /**
     * The loading dialog is dismissed here for status "currency_fail" and whenever no page is
     * requested. If data is not a list, this returns without requesting a page. The cast checks
     * only that data is a MutableList; the element type is erased and not checked.
     */
    private fun onCurrencyLoaded(page: Int, response: ApiResponse<*>) {
        if (response.status == "currency_fail") loadingDialog.dismiss()
        val moneys = response.data as? MutableList<OrderFilterDTO> ?: run { loadingDialog.dismiss(); return }
        // defaultMoneyUnit takes no arguments and works on the shared cache, so the currency list
        // must be stored before it is called.
        FilterCacheData.moneyUnits = moneys
        FilterCacheData.defaultMoneyUnit()
        // If still no currency is chosen, the list is shown empty instead of requesting a page
        // without a currency.
        if (FilterCacheData.selectCurrencyDTO != null) {
            requestPage(page)
        } else {
            loadingDialog.dismiss()
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(mutableListOf<OrderItemDTO>())
        }
    }

    /**
     * The order matters: reset the flag, build (which raises it for any active filter), then show
     * it. For example, with only one area selected, filterChanged ends true and the filter button
     * shows as selected.
     */
    private fun requestPage(page: Int) {
        filterChanged = false
        val filterParam = buildFilterParam(page)
        filterView.isSelected = filterChanged
        // onSuccess handles the response whose status is list-success.
        presenter.loadSalesStatistic(filterParam)
    }

    /**
     * Turns every selection in FilterCacheData into fields of a new FilterParam. As side effects,
     * it rebuilds selectedTitles and raises filterChanged; it never lowers filterChanged itself.
     */
    private fun buildFilterParam(pageNum: Int): FilterParam {
        // Cleared so that columns from filters active in an earlier call do not carry over.
        selectedTitles.clear()
        // Catalogue of every list column, parsed again on each call. Only entries whose prop
        // matches an active filter are copied into selectedTitles.
        val itemTypes = JsonUtils.fromJsonList<UserTableTitleItem>("""[
    {
        "prop": "statusNameZh",
        "label": "状态",
        "minWidth": "80",
        "align": "center",
        "visible": true,
        "slot": "statusNameZh",
        "mapping": "statusNameZh",
        "sortable": "custom"
    },
    {
        "prop": "orderNo",
        "label": "合同编号",
        "minWidth": "115",
        "align": "center",
        "visible": true,
        "slot": "orderNo",
        "mapping": "orderNo",
        "sortable": "custom"
    },
    {
        "prop": "customerNo",
        "label": "客户编号",
        "minWidth": "115",
        "align": "center",
        "visible": true,
        "sortable": "custom",
        "mapping": "customerNo",
        "slot": "customerNo"
    },
    {
        "prop": "customerName",
        "label": "客户名称",
        "minWidth": "235",
        "align": "left",
        "visible": true,
        "sortable": "custom",
        "mapping": "customerName",
        "slot": "customerName"
    },
    {
        "prop": "orderItem",
        "label": "产品",
        "minWidth": "210",
        "align": "left",
        "visible": true,
        "mapping": "orderItemList",
        "slot": "orderItem"
    },
    {
        "prop": "amountName",
        "label": "签约金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount",
        "visible": true
    },
    {
        "prop": "shipmentAmountName",
        "label": "出机金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount",
        "visible": true
    },
    {
        "prop": "sealAmountName",
        "label": "客户盖章后签收金额",
        "minWidth": "155",
        "align": "right",
        "mapping": "sealAmount",
        "visible": true
    },
    {
        "prop": "amountOName",
        "label": "签约金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount_o",
        "visible": true
    },
    {
        "prop": "shipmentAmountOName",
        "label": "出机金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount_o",
        "visible": true
    },
    {
        "prop": "sealAmountOName",
        "label": "客户盖章后签收金额(税后)",
        "minWidth": "175",
        "align": "right",
        "mapping": "sealAmount_o",
        "visible": true
    },
    {
        "prop": "mainQty",
        "label": "主机数",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "mainQty",
        "slot": "mainQty"
    },
    {
        "prop": "shipmentQty",
        "label": "已出机数",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "shipmentQty",
        "slot": "shipmentQty"
    },
    {
        "prop": "estimatedQty",
        "label": "未出机数",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "estimatedQty",
        "slot": "estimatedQty"
    },
    {
        "prop": "returnQty",
        "label": "退货数",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "returnQty",
        "slot": "returnQty"
    },
    {
        "prop": "sealQty",
        "label": "盖章验收数",
        "minWidth": "100",
        "align": "center",
        "visible": true,
        "mapping": "sealQty",
        "slot": "sealQty"
    },
    {
        "prop": "shipmentStatus",
        "label": "出机审批",
        "minWidth": "85",
        "align": "center",
        "visible": true,
        "mapping": "shipmentStatus",
        "slot": "shipmentStatus"
    },
    {
        "prop": "orderDate",
        "label": "签约日期",
        "minWidth": "105",
        "align": "center",
        "visible": true,
        "slot": "orderDate",
        "mapping": "orderDate",
        "sortable": "custom"
    },
    {
        "prop": "estimatedShipmentDate",
        "label": "预计出机日期",
        "minWidth": "125",
        "align": "center",
        "visible": true,
        "mapping": "estimatedShipmentDate",
        "slot": "estimatedShipmentDate",
        "sortable": "custom"
    },
    {
        "prop": "shipmentDate",
        "label": "实际出机日期",
        "minWidth": "125",
        "align": "center",
        "visible": true,
        "mapping": "shipmentDate",
        "slot": "shipmentDate",
        "sortable": "custom"
    },
    {
        "prop": "fileQty",
        "label": "文件",
        "minWidth": "60",
        "align": "center",
        "visible": true,
        "mapping": "fileQty",
        "slot": "fileQty"
    },
    {
        "prop": "salesCompanyName",
        "label": "销售公司",
        "minWidth": "200",
        "align": "center",
        "visible": true,
        "mapping": "salesCompanyName",
        "slot": "salesCompanyName",
        "sortable": "custom"
    },
    {
        "prop": "depositAmount",
        "label": "定金金额",
        "minWidth": "90",
        "align": "center",
        "mapping": "depositAmount",
        "visible": true
    },
    {
        "prop": "depositDate",
        "label": "定金日期",
        "minWidth": "100",
        "align": "center",
        "visible": true,
        "mapping": "depositDate",
        "slot": "depositDate"
    },
    {
        "prop": "endCustomerNo",
        "label": "最终客户编号",
        "minWidth": "120",
        "align": "center",
        "mapping": "endCustomerNo",
        "visible": true
    },
    {
        "prop": "endCustomerName",
        "label": "最终客户名称",
        "minWidth": "180",
        "align": "center",
        "mapping": "endCustomerNameZh",
        "visible": true
    },
    {
        "prop": "endUserContractNo",
        "label": "最终客户合同编号",
        "minWidth": "140",
        "align": "center",
        "mapping": "endUserContractNo",
        "visible": true
    },
    {
        "prop": "businessName",
        "label": "事业部",
        "minWidth": "115",
        "align": "center",
        "mapping": "businessName",
        "visible": true
    },
    {
        "prop": "area",
        "label": "区域",
        "minWidth": "115",
        "align": "center",
        "visible": true,
        "mapping": "area",
        "sortable": "custom"
    },
    {
        "prop": "followUpRemark",
        "label": "跟进事项备注",
        "minWidth": "250",
        "align": "left",
        "mapping": "followUpRemark",
        "visible": true
    },
    {
        "prop": "receiptDate",
        "label": "签收日期",
        "minWidth": "115",
        "align": "center",
        "slot": "receiptDate",
        "mapping": "receiptDate",
        "visible": true
    },
    {
        "prop": "installStartDate",
        "label": "安装开始日期",
        "minWidth": "115",
        "align": "center",
        "slot": "installStartDate",
        "mapping": "installStartDate",
        "visible": true
    },
    {
        "prop": "installEndDate",
        "label": "安装结束日期",
        "minWidth": "115",
        "align": "center",
        "slot": "installEndDate",
        "mapping": "installEndDate",
        "visible": true
    },
    {
        "prop": "debugStartDate",
        "label": "调试开始日期",
        "minWidth": "115",
        "align": "center",
        "slot": "debugStartDate",
        "mapping": "debugStartDate",
        "visible": true
    },
    {
        "prop": "debugEndDate",
        "label": "调试结束日期",
        "minWidth": "115",
        "align": "center",
        "slot": "debugEndDate",
        "mapping": "debugEndDate",
        "visible": true
    },
    {
        "prop": "customerSealAndAcceptanceDate",
        "label": "客户盖章验收日期",
        "minWidth": "155",
        "align": "center",
        "slot": "customerSealAndAcceptanceDate",
        "mapping": "customerSealAndAcceptanceDate",
        "sortable": "custom",
        "visible": true
    },
    {
        "prop": "creator",
        "label": "创建人",
        "minWidth": "145",
        "mapping": "creator",
        "align": "center",
        "visible": true
    },
    {
        "prop": "createdAt",
        "label": "创建时间",
        "minWidth": "155",
        "align": "center",
        "mapping": "createdAt",
        "visible": true,
        "sortable": "custom"
    },
    {
        "prop": "modifier",
        "label": "修改人",
        "minWidth": "145",
        "mapping": "modifier",
        "align": "center",
        "visible": true
    },
    {
        "prop": "updatedAt",
        "label": "修改时间",
        "minWidth": "155",
        "align": "center",
        "visible": true,
        "mapping": "updatedAt",
        "sortable": "custom"
    }
]""", UserTableTitleItem::class.java)
        val filterParam = FilterParam()
        filterParam.keyword = searchKeyword
        filterParam.pageNum = pageNum
        // The page size is fixed at 15 for both list requests and export.
        filterParam.pageSize = 15
        // For each multi-select filter, only entries with isSelect contribute. When none are
        // selected, this method leaves the matching FilterParam field unset and does not raise
        // filterChanged.
        val checkedStatus = FilterCacheData.statusTypes.filter { it.isSelect }
        if (checkedStatus.isNotEmpty()) {
            filterParam.status = mutableListOf()
            // The list was assigned on the line above, so the non-null assertion holds here and in
            // the similar blocks below.
            checkedStatus.forEach { filterParam.status!!.add(it.id) }
            filterChanged = true
        }
        val checkedShipStatus = FilterCacheData.shipmentStatus.filter { it.isSelect }
        if (checkedShipStatus.isNotEmpty()) {
            filterParam.shipmentStatus = mutableListOf()
            // Shipment status sends each entry's type, whereas the other multi-select filters send
            // id.
            checkedShipStatus.forEach { filterParam.shipmentStatus!!.add(it.type) }
            filterChanged = true
            itemTypes.filter { "shipmentStatus" == it.prop }.forEach {
                // The indexOf check keeps a column from appearing twice. This matters when two
                // filters map to the same column: with both a sign start and a sign end set, the
                // first adds orderDate and the second finds it and skips it, because both look in
                // the same itemTypes instance. selectedTitles follows block order, not catalogue
                // order; for example, shipment status plus area gives [shipmentStatus, area].
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        // Order types and countries change the request but add no column to selectedTitles.
        val checkedOrderTypes = FilterCacheData.orderTypes.filter { it.isSelect }
        if (checkedOrderTypes.isNotEmpty()) {
            filterParam.orderTypeIds = mutableListOf()
            checkedOrderTypes.forEach { filterParam.orderTypeIds!!.add(it.id) }
            filterChanged = true
        }
        val checkedDepartments = FilterCacheData.departments.filter { it.isSelect }
        if (checkedDepartments.isNotEmpty()) {
            filterParam.businessIds = mutableListOf()
            checkedDepartments.forEach { filterParam.businessIds!!.add(it.id) }
            filterChanged = true
            itemTypes.filter { "businessName" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        val checkedAreas = FilterCacheData.areas.filter { it.isSelect }
        if (checkedAreas.isNotEmpty()) {
            filterParam.areaIds = mutableListOf()
            checkedAreas.forEach { filterParam.areaIds!!.add(it.id) }
            filterChanged = true
            itemTypes.filter { "area" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        val checkedSaleCompanies = FilterCacheData.saleCompanyDTOs.filter { it.isSelect }
        if (checkedSaleCompanies.isNotEmpty()) {
            filterParam.erpSalesCompaniesIds = mutableListOf()
            checkedSaleCompanies.forEach { filterParam.erpSalesCompaniesIds!!.add(it.id) }
            filterChanged = true
            itemTypes.filter { "salesCompanyName" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        val checkedCountries = FilterCacheData.countries.filter { it.isSelect }
        if (checkedCountries.isNotEmpty()) {
            filterParam.countryIds = mutableListOf()
            checkedCountries.forEach { filterParam.countryIds!!.add(it.id) }
            filterChanged = true
        }
        // Each end of a date range is checked on its own, so a start alone or an end alone is
        // enough to filter and to add the matching column.
        if (!TextUtils.isEmpty(FilterCacheData.selectSignStartTm)) {
            filterParam.effectiveStartTm = FilterCacheData.selectSignStartTm
            filterChanged = true
            itemTypes.filter { "orderDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectSignEndTm)) {
            filterParam.effectiveEndTm = FilterCacheData.selectSignEndTm
            filterChanged = true
            itemTypes.filter { "orderDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        // Either end of the shipment range adds two columns, estimatedShipmentDate and
        // shipmentDate.
        if (!TextUtils.isEmpty(FilterCacheData.selectShipmentStartTm)) {
            filterParam.shipmentStartTm = FilterCacheData.selectShipmentStartTm
            filterChanged = true
            itemTypes.filter { "estimatedShipmentDate" == it.prop || "shipmentDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectShipmentEndTm)) {
            filterParam.shipmentEndTm = FilterCacheData.selectShipmentEndTm
            filterChanged = true
            itemTypes.filter { "estimatedShipmentDate" == it.prop || "shipmentDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectCreateStartTm)) {
            filterParam.createStartTm = FilterCacheData.selectCreateStartTm
            filterChanged = true
            itemTypes.filter { "createdAt" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectCreateEndTm)) {
            filterParam.createEndTm = FilterCacheData.selectCreateEndTm
            filterChanged = true
            itemTypes.filter { "createdAt" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectModifyStartTm)) {
            filterParam.updateStartTm = FilterCacheData.selectModifyStartTm
            filterChanged = true
            itemTypes.filter { "updatedAt" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectModifyEndTm)) {
            filterParam.updateEndTm = FilterCacheData.selectModifyEndTm
            filterChanged = true
            itemTypes.filter { "updatedAt" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectSignatureStartTm)) {
            filterParam.customerSealStartDate = FilterCacheData.selectSignatureStartTm
            filterChanged = true
            itemTypes.filter { "customerSealAndAcceptanceDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectSignatureEndTm)) {
            filterParam.customerSealEndDate = FilterCacheData.selectSignatureEndTm
            filterChanged = true
            itemTypes.filter { "customerSealAndAcceptanceDate" == it.prop }.forEach {
                if (selectedTitles.indexOf(it) == -1) {
                    selectedTitles.add(it)
                }
            }
        }
        // These four flags have three states. An empty selection leaves the field unset, the
        // literal 有 sends 1, and any other non-empty value sends 0.
        if (!TextUtils.isEmpty(FilterCacheData.selectMainType))  {
            filterParam.machineType = if (FilterCacheData.selectMainType == "有") 1 else 0
            filterChanged = true
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectSendType))  {
            filterParam.shipmentType = if (FilterCacheData.selectSendType == "有") 1 else 0
            filterChanged = true
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectUnSendType))  {
            filterParam.unShipmentType = if (FilterCacheData.selectUnSendType == "有") 1 else 0
            filterChanged = true
        }
        if (!TextUtils.isEmpty(FilterCacheData.selectRefuseType))  {
            filterParam.returnType = if (FilterCacheData.selectRefuseType == "有") 1 else 0
            filterChanged = true
        }
        // Unlike the flags above, a non-empty value other than 有 sends null here, so only the
        // positive case reaches the request. filterChanged is still raised, so the filter button
        // shows as selected.
        if (!TextUtils.isEmpty(FilterCacheData.recoverAmount))  {
            filterParam.hasRecoveryAmount = if (FilterCacheData.recoverAmount == "有") 1 else null
            filterChanged = true
        }
        if (!TextUtils.isEmpty(FilterCacheData.debtAmount))  {
            filterParam.hasOutstandingAmount = if (FilterCacheData.debtAmount == "有") 1 else null
            filterChanged = true
        }
        // The currency is always copied, even when null, and it does not count as a changed
        // filter.
        filterParam.erpCurrenciesId = FilterCacheData.selectCurrencyDTO?.id
        return filterParam
    }

    override fun onSuccess(data: Any?) {
        // Handle list fetch success
        if (data is ApiResponse<*>) {
            // Other statuses, and data that is not an ApiResponse, skip this block and go only to
            // the base handling.
            if ("list-success" == data.status) {
                // The summary row is revealed only once a list has loaded successfully.
                findViewById<LinearLayout>(R.id.additional_ll).visibility = View.VISIBLE
                // If the first extra is missing or is not a ContractResp, the method returns here,
                // and the base onSuccess is skipped for this response as well.
                val contractResp = data.extras?.getOrNull(0) as? ContractResp<*> ?: return
                sortAdapter.setResp(contractResp as ContractResp<Any>)
                // The list is set after setResp so the summary cells bind against the new
                // response.
                sortAdapter.setList(sortColumns)
                // These are the titles from the most recent buildFilterParam call, which may be an
                // export call rather than the request that produced this response.
                adapter.setTitleItems(selectedTitles)
                totalNumTv.text = "${data.total}"
            }
        }
        super.onSuccess(data)
    }

    override fun onDestroy() {
        // Cleared before the base teardown, so filter selections do not outlive this screen.
        FilterCacheData.clear()
        super.onDestroy()
    }

    override fun createPresenter() = OrderPresenter()

    /**
     * A tap on a row opens OrderDetailActivity, and a tap on the order-number child view opens
     * ContractDetailActivity. Both pass the item serialized to JSON.
     */
    override fun createAdapter() = OrderListAdapter().apply {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val itemDTO = adapter.getItemOrNull(position) as? OrderItemDTO
                // Rows whose item is missing or has a null id ignore the tap.
                var id = itemDTO?.id ?: return
                val json = JsonUtils.toJson(itemDTO)
                OrderDetailActivity.start(this@OrderListActivity, json)
            }
        })
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val itemDTO = adapter.getItemOrNull(position) as? OrderItemDTO ?: return
                // Click events from any other child view are ignored here.
                if (view.id == R.id.tv_order_no) {
                    val json = JsonUtils.toJson(itemDTO)
                    ContractDetailActivity.start(this@OrderListActivity, json)
                }
            }
        })
    }

    /**
     * Reads the saved summary-column JSON from Prefs under contract_order_sort, or the inline
     * default when nothing is saved, and keeps only entries with visible set. With the default, 4
     * of the 13 entries are visible: shipmentAmountName, shipmentQty, sealAmountName and sealQty.
     * A null parse result yields an empty list.
     */
    private fun loadSortColumns() {
        sortColumns = try {
            JsonUtils.fromJsonList<UserTableTitleItem>(Prefs.getString("contract_order_sort", """[
    {
        "prop": "shipmentAmountName",
        "label": "出机金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount",
        "visible": true,
        "isMoney": true
    },
    {
        "prop": "shipmentQty",
        "label": "出机数量",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "shipmentQty",
        "slot": "shipmentQty",
        "isMoney": false
    },
    {
        "prop": "sealAmountName",
        "label": "验收金额",
        "minWidth": "155",
        "align": "right",
        "mapping": "sealAmount",
        "visible": true,
        "isMoney": true
    },
    {
        "prop": "sealQty",
        "label": "验收数量",
        "minWidth": "100",
        "align": "center",
        "visible": true,
        "mapping": "sealQty",
        "slot": "sealQty",
        "isMoney": false
    },
    {
        "prop": "amountName",
        "label": "签约金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "amountOName",
        "label": "签约金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "shipmentAmountOName",
        "label": "出机金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "sealAmountOName",
        "label": "验收金额(税后)",
        "minWidth": "175",
        "align": "right",
        "mapping": "sealAmount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "mainQty",
        "label": "主机数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "mainQty",
        "slot": "mainQty",
        "isMoney": false
    },
    {
        "prop": "estimatedQty",
        "label": "未出机数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "estimatedQty",
        "slot": "estimatedQty",
        "isMoney": false
    },
    {
        "prop": "returnQty",
        "label": "退货数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "returnQty",
        "slot": "returnQty",
        "isMoney": false
    },
    {
        "prop": "recoveryAmountRmb",
        "label": "已回收金额",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "recoveryAmountRmb",
        "slot": "recoveryAmountRmb",
        "isMoney": true
    },
    {
        "prop": "outstandingAmountRmb",
        "label": "欠款金额",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "outstandingAmountRmb",
        "slot": "outstandingAmountRmb",
        "isMoney": true
    }
]"""), UserTableTitleItem::class.java)
                ?.filter { it.visible } ?.toMutableList() ?: mutableListOf()
        } catch (ex: Exception) {
            // If reading or parsing the saved value throws, the same inline default is parsed
            // instead. This gives the same 4 visible columns as a fresh install.
            ex.printStackTrace()
            JsonUtils.fromJsonList<UserTableTitleItem>("""[
    {
        "prop": "shipmentAmountName",
        "label": "出机金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount",
        "visible": true,
        "isMoney": true
    },
    {
        "prop": "shipmentQty",
        "label": "出机数量",
        "minWidth": "70",
        "align": "center",
        "visible": true,
        "mapping": "shipmentQty",
        "slot": "shipmentQty",
        "isMoney": false
    },
    {
        "prop": "sealAmountName",
        "label": "验收金额",
        "minWidth": "155",
        "align": "right",
        "mapping": "sealAmount",
        "visible": true,
        "isMoney": true
    },
    {
        "prop": "sealQty",
        "label": "验收数量",
        "minWidth": "100",
        "align": "center",
        "visible": true,
        "mapping": "sealQty",
        "slot": "sealQty",
        "isMoney": false
    },
    {
        "prop": "amountName",
        "label": "签约金额",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "amountOName",
        "label": "签约金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "amount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "shipmentAmountOName",
        "label": "出机金额(税后)",
        "minWidth": "135",
        "align": "right",
        "mapping": "shipmentAmount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "sealAmountOName",
        "label": "验收金额(税后)",
        "minWidth": "175",
        "align": "right",
        "mapping": "sealAmount_o",
        "visible": false,
        "isMoney": true
    },
    {
        "prop": "mainQty",
        "label": "主机数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "mainQty",
        "slot": "mainQty",
        "isMoney": false
    },
    {
        "prop": "estimatedQty",
        "label": "未出机数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "estimatedQty",
        "slot": "estimatedQty",
        "isMoney": false
    },
    {
        "prop": "returnQty",
        "label": "退货数",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "returnQty",
        "slot": "returnQty",
        "isMoney": false
    },
    {
        "prop": "recoveryAmountRmb",
        "label": "已回收金额",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "recoveryAmountRmb",
        "slot": "recoveryAmountRmb",
        "isMoney": true
    },
    {
        "prop": "outstandingAmountRmb",
        "label": "欠款金额",
        "minWidth": "70",
        "align": "center",
        "visible": false,
        "mapping": "outstandingAmountRmb",
        "slot": "outstandingAmountRmb",
        "isMoney": true
    }
]""", UserTableTitleItem::class.java)
                ?.filter { it.visible } ?.toMutableList() ?: mutableListOf()
        }
    }
}
