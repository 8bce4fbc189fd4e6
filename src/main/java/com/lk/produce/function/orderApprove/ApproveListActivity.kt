/*
 * Shows a paged list of approval records, with a filter screen and links to detail screens.
 * loadPage builds each request from filterParam. For page 1 it merges the list request with
 * requests for filter options: ordinary approval nodes, special-price nodes, sale companies,
 * product companies and approval statuses. Each option request is skipped once its cache is
 * non-empty. onSuccess sorts every response by its action string into those caches. The caches are
 * passed as JSON to the filter screen, whose result replaces filterParam and reloads page 1.
 */
package com.lk.produce.function.orderApprove

import com.example.commonsdk.widget.rightTextTv
import com.example.commonsdk.widget.rightIconIv
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.core.BasicPresenter
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.contract.entity.ShipmentFilterStatus
import com.lk.produce.function.contract.entity.StatusDTO
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.orderApprove.adapter.ApproveListAdapter
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.lk.produce.function.orderApprove.entity.ApproveListParam
import com.lk.produce.function.orderApprove.entity.ApproveNodeParam
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import io.reactivex.Observable
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ApproveListActivity : BasicListActivity<ApprovePresenter, ApproveListItemDTO, ApproveListAdapter>() {

    private lateinit var filterView: View
    /**
     * Holds the current filter and is replaced whole by each filter result; loadPage writes paging
     * and keyword into it before every request.
     */
    private var filterParam = ApproveListParam()

    // 非特价单审批流程点
    private val approveNodes = mutableListOf<ShipmentFilterStatus>()

    // 特价单审批流程点
    private val specialNodes = mutableListOf<ShipmentFilterStatus>()

    // 销售归属公司列表
    private val saleCompanies = mutableListOf<OrderFilterDTO>()

    // 产品归属公司列表
    private val productCompanies = mutableListOf<OrderFilterDTO>()

    // 审批状态列表
    private val approveStatusMap = mutableMapOf<String, List<StatusDTO>>()

    /**
     * Bound to this activity in initViews, before any request it makes is started.
     */
    private val orderFilterPresenter = OrderFilterPresenter()
    private val basicPresenter = BasicPresenter()

    /**
     * Both launchers are field initializers because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onFilterResult(it)
    }

    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onDetailResult(it)
    }

    override fun initViews() {
        super.initViews()
        loadingDialog = LoadingDialog(this)
        findViewById<CommonTitleView>(R.id.common_title).also { vTitle ->
            vTitle.setTitle("生产出机审批")
            with(vTitle.rightTextTv) {
                text = "待审批"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(resources.getColor(R.color.color_second))
                setSafeClickListener {
                    onPendingClick(it)
                }
            }
        }

        //绑定view
        orderFilterPresenter.bindView(this)

        val linearLayout: LinearLayout = findViewById(R.id.filter_container)


        //筛选
        linearLayout.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // the container.
        filterView = LayoutInflater.from(this).inflate(R.layout.view_sales_month_monthly_filter, linearLayout, false)
        linearLayout.addView(filterView)
        filterView.setSafeClickListener {
            onFilterClick(it)
        }
        // The filter button stays unselected until a filter result arrives without the "reset"
        // flag.
        filterView.isSelected = false
        val defaultMargin = resources.getDimensionPixelOffset(R.dimen.dp_16)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setPadding(defaultMargin, 0, defaultMargin, 0)
    }

    override fun createPresenter(): ApprovePresenter = ApprovePresenter()

    override fun initData() {
        super.initData()
        basicPresenter.requestUserPermission()
    }

    /**
     * Dismisses the dialog shown in doOnSubscribe; doFinally calls it after completion, error or
     * disposal.
     */
    private fun onRequestFinished(activity: ApproveListActivity) {
        activity.loadingDialog.dismissDialog()
    }

    override fun loadPage(pageNum: Int) {
        super.loadPage(pageNum)
        if (pageNum == 1) {
            showLoading()
        }
        filterParam.pageNum = pageNum
        filterParam.keyword = searchKeyword
        filterParam.pageSize = pageSize
        // With a local category chosen and no explicit statuses, a deep copy made by a JSON round
        // trip gets that category's statuses. filterParam keeps approveStatus empty, so the filter
        // screen still sees it as unset. For example, a category mapped to statuses with values 1
        // and 3 sends ["1", "3"]. A category with no map entry sends an empty list.
        val requestParam = if (filterParam.localApproveCategory != null && filterParam.approveStatus.isNullOrEmpty()) {
            // 本地分类表名特调参
            val subParam = JsonUtils.fromJson(JsonUtils.toJson(filterParam), ApproveListParam::class.java)
            subParam.approveStatus = mutableListOf<String>().also { list ->
                val statuses = (approveStatusMap[filterParam.localApproveCategory] ?: listOf())
                statuses.forEach {
                    list.add(it.value.toString())
                }
            }
            subParam
        } else {
            filterParam
        }
        // Later pages go straight to requestInfo, with no loading dialog and no filter-option
        // requests.
        if (pageNum != 1) {
            presenter.requestInfo(requestParam, null)
        } else {
            // 默认参数
            val approveNodeParam = ApproveNodeParam().apply {
                // Types 1 and 2 select ordinary nodes and type 9 selects special-price nodes;
                // onSuccess files a node response under specialNodes only when its arg1 is 9.
                typeList = mutableListOf(1, 2)
            }
            val specialNodeParam = ApproveNodeParam().apply {
                typeList = mutableListOf(9)
            }
            val listFlow = presenter.requestInfoFlow(requestParam)
            // Observable.empty completes at once, so a filled cache adds nothing to the merge but
            // still lets it complete.
            val approveNodesFlow =
                if (approveNodes.isEmpty()) {
                    orderFilterPresenter.selectApprovalNodeNamesFlow(approveNodeParam)
                } else Observable.empty()
            val specialNodesFlow =
                if (specialNodes.isEmpty()) {
                    orderFilterPresenter.selectApprovalNodeNamesFlow(specialNodeParam)
                } else Observable.empty()
            val saleCompanyFlow =
                if (saleCompanies.isEmpty()) {
                    orderFilterPresenter.selectUserSalesCompanysFlow()
                } else Observable.empty()
            val productCompanyFlow =
                if (productCompanies.isEmpty()) {
                    orderFilterPresenter.selectErpProductCompaniesFlow()
                } else Observable.empty()
            val approveStatusFlow =
                if (approveStatusMap.isEmpty()) {
                    orderFilterPresenter.approveStatusFlow()
                } else Observable.empty()
            // mergeArray subscribes to all sources together, so responses reach onSuccess in any
            // order. An error from any one source ends the whole merge and is only printed.
            addDisposable(
                Observable.mergeArray(
                    listFlow, approveNodesFlow, specialNodesFlow, saleCompanyFlow, productCompanyFlow, approveStatusFlow
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                    loadingDialog.showDialog()
                }.doOnNext {
                    onSuccess(it)
                }.doFinally {
                    onRequestFinished(this)
                }.subscribe({}, { it.printStackTrace() })
            )
        }
    }

    override fun createAdapter(): ApproveListAdapter {
        return ApproveListAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                onItemClick(adapter, view, position)
            }
            setOnItemChildClickListener { adapter, view, position ->
                onProductItemClick(adapter, view, position)
            }
        }
    }

    /**
     * A tap on an order opens its detail at index 0. A tap on a nested product opens the parent
     * order's detail at that product's position.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is ApproveListAdapter) {
            val item = adapter.getItemOrNull(position) ?: return
            ApproveDetailActivity.start(this, JsonUtils.toJson(item), 0, detailLauncher)
        } else if (adapter is ApproveListAdapter.ProductItemAdapter) {
            ApproveDetailActivity.start(this, JsonUtils.toJson(adapter.parentItem), position, detailLauncher)
        }
    }

    /**
     * A child view tap on a product row opens the special-price detail for that product, using the
     * parent order's number and sales company.
     */
    private fun onProductItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is ApproveListAdapter.ProductItemAdapter) {
            val item = adapter.getItemOrNull(position) ?: return
            SpecialApproveDetailActivity.start(this, item.prodId, adapter.parentItem.orderNo, adapter.parentItem.salesCompanyId, detailLauncher)
        }
    }

    /**
     * The caches are sent as they stand, so they are empty if the page-1 option requests have not
     * yet delivered.
     */
    private fun onFilterClick(view: View) {
        // 筛选
        val approveNodesJson = JsonUtils.toJson(approveNodes)
        val specialNodesJson = JsonUtils.toJson(specialNodes)
        val approveStatusJson = JsonUtils.toJson(approveStatusMap)
        val saleCompaniesJson = JsonUtils.toJson(saleCompanies)
        val productCompaniesJson = JsonUtils.toJson(productCompanies)
        ApproveFilterActivity.start(
            this, filterLauncher, filterParam, approveNodesJson, specialNodesJson, approveStatusJson, saleCompaniesJson, productCompaniesJson
        )
    }

    private fun onPendingClick(view: View) {
        // 查看待审批
        PendingApproveActivity.start(this, detailLauncher)
    }

    /**
     * Ignored unless RESULT_OK. A missing "data" extra, or one that is not an ApproveListParam,
     * gives a fresh default filter.
     */
    private fun onFilterResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data?.getSerializableExtra("data")
            filterParam = data as? ApproveListParam ?: ApproveListParam()
            // salesIds is derived from sales before any request starts, so every request carries
            // it. For example, sales with ids 3 and 7 give [3, 7]. Null or empty sales give null,
            // not an empty list.
            if (!filterParam.sales.isNullOrEmpty()) {
                filterParam.salesIds = mutableListOf<Int>().also { list ->
                    filterParam.sales.forEach {
                        list.add(it.id)
                    }
                }
            } else {
                filterParam.salesIds = null
            }
            //页码从1开始加载
            loadPage(1).also {
                //刷新界面
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
                // 重置筛选时取消筛选按钮的选中状态
                val isReset = result.data?.getBooleanExtra("reset", false)
                // Only an explicit true "reset" extra clears the button; a missing extra counts as
                // an applied filter.
                if (isReset == true) {
                    filterView.isSelected = false
                } else {
                    filterView.isSelected = true
                }
            }

        }
    }

    /**
     * Any detail or pending screen that finishes with RESULT_OK refreshes the list.
     */
    private fun onDetailResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
        }
    }

    /**
     * Each branch clears its cache before filling it, so a repeated response replaces the old
     * options instead of appending to them.
     */
    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        if (o is ApiResponse<*>) {
            @Suppress("unchecked_cast")
            when (o.action) {
                "approve-node-success" -> {
                    if (o.arg1 == 9) {
                        specialNodes.clear()
                        (o.data as List<String>).forEach {
                            // Node responses carry bare names; each is wrapped with 0 as its first
                            // field.
                            specialNodes.add(ShipmentFilterStatus(0, it))
                        }
                    } else {
                        approveNodes.clear()
                        (o.data as List<String>).forEach {
                            approveNodes.add(ShipmentFilterStatus(0, it))
                        }
                    }
                }

                "approve-status-success" -> {
                    approveStatusMap.clear()
                    // The keys of this map are the local categories that loadPage looks up to
                    // expand approveStatus.
                    approveStatusMap.putAll(o.data as LinkedHashMap<String, List<StatusDTO>>)
                }

                "sale_company_success" -> {
                    saleCompanies.clear()
                    saleCompanies.addAll(o.data as MutableList<OrderFilterDTO>)
                }

                "product-company-success" -> {
                    productCompanies.clear()
                    productCompanies.addAll(o.data as MutableList<OrderFilterDTO>)
                }
            }
        }
    }
}
