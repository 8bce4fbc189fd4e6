/*
 * Shows one approval order: a customer header plus one tab per shipment or production item, each
 * tab backed by a page from ApproveDetailPageAdapter. The order arrives as JSON in the launching
 * intent. initData zips two presenter requests and routes each response by tag into onSuccess or
 * onError, which store the results. doFinally then rebuilds the pager and tabs from those results.
 * currentTab keeps the selected tab across reloads, and dataChanged makes back navigation report
 * RESULT_OK.
 */
package com.lk.produce.function.orderApprove

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.orderApprove.adapter.ApproveDetailPageAdapter
import com.lk.produce.function.orderApprove.entity.ApproveCustomerInfo
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO
import com.lk.produce.function.orderApprove.fragment.ApproveShipmentFragment
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import app.common2.ActivityUtils
import app.common2.DoubleTapTabListener
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import mvp.ApiResponse
import kotlinx.android.synthetic.main.activity_approve_detail.*
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class ApproveDetailActivity : BaseMvpActivity<ApprovePresenter>() {

    companion object {
        /**
         * Does nothing when data is null, and a null selectIndex becomes 0. Only a launcher lets
         * the caller receive the RESULT_OK set in onBackPressed.
         */
        fun start(context: Context, data: String?, selectIndex: Int?, launcher: ActivityResultLauncher<Intent>?) {
            if (data == null) {
                return
            }
            val intent = Intent(context, ApproveDetailActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("selectIndex", selectIndex ?: 0)
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private var approveItem: ApproveListItemDTO? = null
    private var pageAdapter: ApproveDetailPageAdapter? = null
    private var customerInfo: ApproveCustomerInfo? = null
    /**
     * Holds the latest shipment response and is copied into tabShipments in doFinally.
     */
    private var shipments: MutableList<ShipmentDetailDTO>? = null
    private var dataChanged: Boolean = false
    /**
     * This instance is handed to the page adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val tabShipments = mutableListOf<ShipmentDetailDTO>()
    private var currentTab: Int = -1
    /**
     * Makes the intent's selectIndex apply only to the first tab build, so later reloads keep the
     * tab the user chose.
     */
    private var firstLoad: Boolean = true


    override fun getLayoutId(): Int {
        return R.layout.activity_approve_detail
    }

    override fun initViews() {
        approveItem = JsonUtils.fromJson(intent.getStringExtra("data"), ApproveListItemDTO::class.java)
        if (approveItem == null) {
            finish()
        }
        loadingDialog = LoadingDialog(this)
        common_title.setTitle(approveItem?.orderNo ?: "")
        swipe_refresh.setOnRefreshListener {
            initData()
        }
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        val approveInfo = presenter.selectProdShipOrderInfoFlow(approveItem?.orderId)
        val shipment = presenter.selectErpProdShipmenDetailFlow(approveItem?.id)
        // Both requests are combined; each result is dispatched on the main thread
        addDisposable(
            Observable.zip(approveInfo, shipment) { infoResponse: ApiResponse<*>, shipmentResponse: ApiResponse<*> ->
                ThreadUtils.runOnMainThread {
                    // The combiner runs only once both requests have emitted. Exact equality with
                    // the success tag decides between onSuccess and onError.
                    if (infoResponse.tag == "approve-customer-info-success") {
                        this.onSuccess(infoResponse)
                    } else {
                        this.onError(infoResponse)
                    }
                    if (shipmentResponse.tag == "shipment-detail-success") {
                        this.onSuccess(shipmentResponse)
                    } else {
                        this.onError(shipmentResponse)
                    }
                }
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // Shows the dialog only when the loading_rl layer is not already visible.
                    if (loading_rl.visibility != View.VISIBLE) {
                        showLoading()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally also runs after an error in either request. An activity that is
                    // already gone is left untouched.
                    if (!ActivityUtils.isActivityAlive(this)) {
                        return@doFinally
                    }
                    // Shipments get the order reference only once customer info has arrived, in
                    // this load or an earlier one.
                    if (customerInfo != null) {
                        shipments?.forEach {
                            it.localApproveListItem = approveItem
                        }
                    }
                    // A null shipments yields zero tabs.
                    tabShipments.clear()
                    tabShipments.addAll(shipments ?: mutableListOf())
                    // Detached while setupTabs rebuilds the tabs, so those changes do not reach
                    // tabListener; setupTabs reattaches it.
                    tab_layout.removeOnTabSelectedListener(tabListener)
                    // The adapter is created on the first load and updated in place afterwards.
                    // The offscreen limit equals the tab count, so with three shipments all three
                    // pages stay created.
                    if (approve_vp.adapter == null) {
                        pageAdapter = ApproveDetailPageAdapter(this, supportFragmentManager, tabShipments)
                        approve_vp.offscreenPageLimit = tabShipments.size
                        approve_vp.adapter = pageAdapter
                    } else {
                        pageAdapter?.updateShipmentDetails(tabShipments)
                        pageAdapter?.notifyDataSetChanged()
                        approve_vp.offscreenPageLimit = tabShipments.size
                    }
                    setupTabs()
                    hideLoading()
                    loading_rl.visibility = View.GONE
                    swipe_refresh.finishRefresh()
                }
                .subscribe()
        )
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    private fun setupTabs() {
        if (tabShipments.size > 0) {
            tab_content_ll.setBackgroundResource(R.color.white)
        }
        // setupWithViewPager creates default tabs, which are removed at once and replaced by
        // custom views. The new tabs are added unselected, so one selection happens at the end.
        tab_layout.setupWithViewPager(approve_vp)
        tab_layout.removeAllTabs()
        tabShipments.indices.forEach { i ->
            val tab = tab_layout.newTab()
            val tabItem = LayoutInflater.from(this).inflate(R.layout.approve_item_tab, tab_layout, false)
            tab.customView = tabItem
            val type = tabItem.findViewById<TextView>(R.id.approve_shipment_type_tv)
            type.text = if (tabShipments[i].shipment != null) "出机单" else "生产单"
            type.setBackgroundResource(if (tabShipments[i].shipment != null) R.drawable.approve_shipment_shape else R.drawable.approve_pord_shape)
            val number = tabItem.findViewById<TextView>(R.id.approve_shipment_number_tv)
            // An empty or null serial number falls back to a numbered label counting from one:
            // index 0 gives 1.
            number.text = if (TextUtils.isEmpty(tabShipments[i].pord.serialNo)) "机型-${i + 1}" else tabShipments[i].pord.serialNo
            val status = tabItem.findViewById<TextView>(R.id.approve_shipment_status_tv)
            applyStatus(status, tabShipments[i])
            tab_layout.addTab(tab, false)
        }
        tab_layout.addOnTabSelectedListener(tabListener)
        if (firstLoad) {
            firstLoad = false
            currentTab = intent.getIntExtra("selectIndex", 0)
        }
        // Clamps an out-of-range index. With 3 tabs, 5 becomes 0 while 2 stays 2. With no tabs
        // getTabAt(0) is null and nothing is selected.
        currentTab = if (tab_layout.tabCount - 1 >= currentTab) currentTab else 0
        tab_layout.getTabAt(currentTab)?.select()
    }

    /**
     * Public reload that also flags the change for onBackPressed.
     */
    fun refresh() {
        dataChanged = true
        initData()
    }

    override fun onBackPressed() {
        if (dataChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Results that are not an ApiResponse are ignored.
        val response = result as? ApiResponse<*> ?: return
        when (response.tag) {
            "approve-customer-info-success" -> {
                // A payload of another type leaves the header and customerInfo unchanged.
                val info = response.data as? ApproveCustomerInfo
                info ?: return
                customerInfo = info
                // doFinally later attaches approveItem, carrying these companies, to each
                // shipment.
                approveItem?.erpProductCompaniesList = info.productCompanies
                customer_name_tv.text = info.customerName
                custom_address_tv.text = info.customerAddress
                saler_name_tv.text = info.salesName
                saler_phone_tv.text = info.salesPhone
            }
            "shipment-detail-success" -> {
                // Only stored here; the tabs are rebuilt from it in doFinally.
                shipments = response.data as MutableList<ShipmentDetailDTO>
            }
        }
    }

    /**
     * Held as one instance so it can be removed and re-added by identity around each rebuild.
     */
    private val tabListener = object : DoubleTapTabListener() {
        override fun onTabDoubleTapped(tab: TabLayout.Tab) {
            super.onTabDoubleTapped(tab)
            // Reloads the approval process only when that page is an ApproveShipmentFragment; any
            // other fragment, or a missing adapter, is skipped.
            if (tab.position != -1) {
                (pageAdapter?.getFragment(tab.position) as? ApproveShipmentFragment)?.reloadApproveProcess()
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            super.onTabSelected(tab)
            // Lets the next rebuild reselect the same tab.
            currentTab = tab.position
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            super.onTabUnselected(tab)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun applyStatus(tv: TextView, item: ShipmentDetailDTO) {
        // The shipment's status is used only when a shipment exists and the production status is
        // 2. Otherwise the production status is used, with null treated as 0. Example: production
        // 2 with shipment 11 takes branch 11, and production 1 with a shipment takes branch 1.
        val isShipment = item.shipment != null && item.pord?.status == 2
        val status = if (isShipment) (item.shipment.status) else (item.pord?.status)
        // There is no else branch, so an unlisted code such as 7 leaves the view as inflated.
        when (status ?: 0) {
            0 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_4B83DF))
                tv.text = "新建"
            }

            1 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_E69E3C))
                tv.text = "审批中"
            }

            2 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_67C23A))
                tv.text = if (isShipment) "出机中" else "生产中"
            }

            3 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_DE5640))
                tv.text = "审批驳回"
            }

            4 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_666666))
                tv.text = "审批撤销"
            }

            5 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_666666))
                tv.text = "删除"
            }

            6 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_666666))
                tv.text = "审批中止"
            }

            10 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_666666))
                tv.text = "已取消"
            }

            11 -> {
                tv.setTextColor(tv.context.getColor(R.color.color_67C23A))
                tv.text = "出机完成"
            }
        }
    }

}
