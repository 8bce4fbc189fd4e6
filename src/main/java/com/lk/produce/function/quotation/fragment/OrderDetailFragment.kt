/*
 * Shows the orders or sub-orders of a quotation as a ViewPager of detail pages, with one
 * custom-styled tab per order. A lazy load, a pull-to-refresh, a tab double tap or a
 * RefreshOrderEvent leads to a page 1 request through QuotationPresenter. Results arrive in
 * onSuccess or onError, keyed by tag. onSuccess picks the list to show and compares it with the
 * current orders. It then creates the pager adapter, reloads it, or re-arguments its existing
 * pages, and rebuilds the tabs. selectedTabIndex is shared by the tab listener and setupTabs, so a
 * selection survives reloads.
 */
package com.lk.produce.function.quotation.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.common2.ListUtils
import app.common2.DoubleTapTabListener
import com.example.mvpcore.BaseMvpFragment
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.function.quotation.adapter.SubDetailPageAdapter
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.RefreshOrderEvent
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.SwipeRefreshLayout
import mvp.ApiResponse
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailFragment : BaseMvpFragment<QuotationPresenter>() {


    var orderId: Int? = null
    var customerId: Int? = null

    var pagerAdapter: SubDetailPageAdapter? = null

    /**
     * Written by onTabSelected and read by setupTabs, so a reload reselects the same tab.
     */
    private var selectedTabIndex = 0  // 核心变量：记录真实选中的标签索引
    private val tabListener = object : DoubleTapTabListener() {
        // A double tap goes through the refresh view's auto refresh instead of calling loadOrders
        // directly.
        override fun onTabDoubleTapped(tab: TabLayout.Tab) {
            super.onTabDoubleTapped(tab)
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).refreshView.autoRefresh()

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            super.onTabSelected(tab)
            // 1. 更新逻辑层的选中状态（核心）
            selectedTabIndex = tab.position
            // 2. 更新样式为选中态
            applyTabStyle(tab, true)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            super.onTabUnselected(tab)
            // 更新样式为未选中态
            applyTabStyle(tab, false)
        }
    }






    var type = 1

    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter(type)
    }

    override fun createView(inflater: LayoutInflater): View {
        type = arguments?.getInt("type", 1) ?: 1
        orderId = arguments?.getInt("id", -1)
        customerId = arguments?.getInt("customerId", -1)
        return inflater.inflate(R.layout.order_detail_container, null)
    }

    override fun initView(view: View) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).refreshCallBack = {
            loadOrders(1)
        }

    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadOrders(1)
    }

    private fun loadOrders(pageNum: Int) {
        if (pageNum == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showLoading()
        }
        requireView().findViewById<LinearLayout>(R.id.order_detail_ll)?.requestFocus()
        val params = CommonPageParam()
        params.pageNum = pageNum
        params.pageSize = 30
        params.id = orderId
        params.type = type
        presenter!!.loadOrderPage(params)
    }


    /**
     * True until setupTabs first runs; only on that first run is the starting tab taken from the
     * "selectIndex" argument.
     */
    private var firstLoad = true

    private val orders: MutableList<DraftsDTO> = mutableListOf()

    /**
     * 数量或任一订单号与当前列表不同时返回 true
     */
    fun isOrdersChanged(drafts: List<DraftsDTO>): Boolean {
        if (drafts.size != orders.size) {
            return true
        }
        // Compares order numbers position by position: current A, B against new A, C differs at
        // index 1 and returns true. The same numbers in a different order also count as changed.
        orders.forEachIndexed { index, draftsDTO ->
            if (drafts[index].orderNo != draftsDTO.orderNo) {
                return true
            }
        }
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(data: Any?) {

        super.onSuccess(data)

        if (data !is ApiResponse<*>) {
            return
        }
        if (data.tag == "list-success") {

            // Stops before touching any views when the host activity is gone.
            if (!isActivityAlive) {
                return
            }
            var drafts = data.result as MutableList<DraftsDTO>

            // Sub-orders get their parent's customer name before the list may be swapped for them.
            drafts.getOrNull(0)?.subOrders?.forEach {
                it.customerName = drafts.getOrNull(0)?.customerName
            }

            // When the first order has sub-orders, they replace the whole list as the pages to
            // show; otherwise the orders themselves are shown.
            drafts = if (ListUtils.isEmpty(drafts.getOrNull(0)?.subOrders)) drafts else drafts.getOrNull(0)?.subOrders!!

            if (drafts.isEmpty()) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showEmptyState()
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showContentAndFinish()
            }

            // Must run before orders is overwritten, because it compares against the previous
            // list.
            val changed = isOrdersChanged(drafts)
            orders.clear()
            orders.addAll(drafts)


            // Detached during the rebuild so that tab changes don't reach onTabSelected and
            // overwrite selectedTabIndex; setupTabs attaches it again.
            requireView().findViewById<TabLayout>(R.id.tab_layout).removeOnTabSelectedListener(tabListener)

            if (orderId != null){
                // Writes back the current orderId, which refreshEvent may have changed, so the
                // adapter and pages receive it; with no arguments, nothing is written.
                arguments?.putInt("id", orderId!!)
            }
            val viewPager = requireView().findViewById<ViewPager>(R.id.sub_detail_vp)
            // The first response creates the adapter. Later responses either reload it when order
            // numbers changed or, when unchanged, give each existing SubOrderDetailFragment its
            // order and the arguments by position. Setting offscreenPageLimit to the order count
            // keeps every page alive.
            if (viewPager.adapter == null) {
                pagerAdapter = SubDetailPageAdapter(activity,childFragmentManager, orders, arguments)  //Fragment内嵌套使用childFragmentManager
                viewPager.offscreenPageLimit = orders.size
                viewPager.adapter = pagerAdapter
            } else if (changed) {
                pagerAdapter?.updateData(orders,arguments)
                pagerAdapter?.notifyDataSetChanged()
                viewPager.offscreenPageLimit = orders.size
            } else {
                var index = 0
                pagerAdapter?.getFragments()?.forEach {
                    (it as? SubOrderDetailFragment)?.applyArguments(orders.getOrNull(index++),arguments)
                }
            }
            setupTabs()
        }
    }




    private fun setupTabs() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        // setupWithViewPager builds tabs from the adapter; they are then removed and replaced with
        // custom views titled by order number.
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.sub_detail_vp))
        tabLayout.removeAllTabs()  // Clear existing tabs
        // 添加新的 Tab
        orders.forEachIndexed { index, _ ->
            val tab = tabLayout.newTab()
            val tabView = LayoutInflater.from(activity).inflate(R.layout.tab_item, tabLayout, false)
            tabView.setBackgroundResource(R.drawable.xml_normal)  // 所有 Tab 都默认为未选中状态
            tab.customView = tabView
            val title = "报价单" + orders[index].orderNo
            (tabView as TextView).text = title

            // Each tab is added unselected with the normal background. The select() at the end
            // fires tabListener, which applies the selected style.
            tabLayout.addTab(tab, false)  // 添加 Tab 时不选中任何一个
        }
        // 设置 TabSelectedListener
        tabLayout.addOnTabSelectedListener(tabListener)  // 使用我们自定义的 listener
        // 如果是第一次加载 Tab，确保设置选中的 Tab
        if (firstLoad) {
            firstLoad = false
            selectedTabIndex = arguments?.getInt("selectIndex", 0) ?: 0
        }

        // 索引超出 Tab 数量时回到第一个 Tab
        selectedTabIndex = if (tabLayout.tabCount - 1 >= selectedTabIndex) {
            selectedTabIndex
        } else {
            0
        }
        tabLayout.getTabAt(selectedTabIndex)?.select()

    }

    @SuppressLint("ResourceAsColor")
    private fun applyTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        // 设置 Tab 文字样式
        val tabView = tab.customView as? TextView
        tabView?.setTextColor(Color.parseColor(if (isSelected) "#ef243e" else "#666666"))

        // 设置背景色（根据项目资源调整）
        val backgroundDrawable = tab.customView?.background
        // mutate() gives this tab its own drawable, so recoloring it leaves other tabs that share
        // the xml_normal resource unchanged. A background that is not a GradientDrawable is
        // replaced with null.
        tab.customView?.background = (backgroundDrawable as? GradientDrawable)?.apply {
            mutate()
            setColor(Color.parseColor(if (isSelected) "#ffcfcf" else "#f0f0f0"))
        }
    }


    override fun onError(data: Any?) {
        super.onError(data)
        if (data !is ApiResponse<*>) {
            return
        }
        // A failed list request switches the layout to its empty state.
        if (data.tag == "list-fail") {
            val smartRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay)
            smartRefreshLayout?.showEmptyState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshOrderEvent) {
        // An event with a type reloads the current order at once. An event without a type switches
        // orderId to the event's id and starts the refresh view's auto refresh.
        if (event.type != null) {
            loadOrders(1)
        } else {
            orderId = event.id
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).refreshView.autoRefresh()
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }
}
