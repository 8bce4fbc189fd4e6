/*
 * Shows an order's received amounts as a row of tabs, one per entry, with the list below holding
 * only the selected tab's entry. initView reads orderNo from the arguments, wires pull-to-refresh,
 * rounds the list container and attaches the adapter. requestData shows loading and asks
 * OrderPresenter for the amounts. The result comes back through onSuccess or onError, where a tag
 * picks out this request. A success rebuilds the tabs and reselects one, and the shared tab
 * listener then restyles the tabs and fills the list.
 */
package com.lk.produce.function.contract

import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView
import com.example.mvpcore.BaseMvpFragment
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.ReceiveAmountAdapter
import com.lk.produce.function.contract.entity.ReceiveAmountDTO
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.StateRecyclerView
import com.lk.produce.widget.SwipeRefreshLayout
import mvp.ApiResponse

class ReceiveAmountInfoFragment : BaseMvpFragment<OrderPresenter>() {

    var orderNo: String? = null
    /**
     * Kept across reloads so setupTabs can reselect the same position after a refresh.
     */
    private var selectedTabIndex = 0
    lateinit var adapter: ReceiveAmountAdapter
    /**
     * On selection the list gets a one-element list holding the entry at the tab's position;
     * getOrNull yields an empty list if that position is gone.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            applyTabStyle(tab, true)
            selectedTabIndex = tab.position
            val selectedAmounts = arrayListOf<ReceiveAmountDTO>()
            receiveAmounts.getOrNull(selectedTabIndex)?.let { selectedAmounts.add(it) }
            requireView().findViewById<StateRecyclerView>(R.id.state_rv).setData(selectedAmounts)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            applyTabStyle(tab, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }
    /**
     * Cleared and refilled on each successful response; tab positions index straight into it.
     */
    private var receiveAmounts = mutableListOf<ReceiveAmountDTO>()

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_receive_amount_info, null)

    }
    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun initListeners() {
        super.initListeners()

        requestData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
        orderNo = arguments?.getString("orderNo")
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).apply {
            // Pull-to-refresh reruns the same request for the same orderNo.
            refreshCallBack = {
                requestData()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.state_rv_ll).apply {
            // Clips the container to a rounded rectangle whose corner radius is the radius6
            // dimension in pixels, converted to a float.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        this@ReceiveAmountInfoFragment.resources.getDimensionPixelSize(R.dimen.radius6) * 1f
                    )
                    view.clipToOutline = true
                }
            }
        }

        adapter = ReceiveAmountAdapter()
        requireView().findViewById<StateRecyclerView>(R.id.state_rv).setAdapterWithDecoration(adapter, null)
    }

    private fun setupTabs() {
        // Clears the previous tabs so a reload does not append duplicates.
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        for (i in receiveAmounts.indices) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).newTab()
            val custom = LayoutInflater.from(activity).inflate(
                R.layout.item_common_tab,
                requireView().findViewById<TabLayout>(R.id.tab_layout),
                false
            )
            custom.setBackgroundResource(R.drawable.bg_tag_tab)
            tab.customView = custom
            (custom as TextView).text = "${receiveAmounts[i].itemName}"

            // Passing false adds the tab without selecting it, so selection happens once, after
            // every tab exists.
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(tab, false)
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(tabSelectedListener)
        // Fall back to the first tab when the previous selection no longer exists
        val currentIndex = selectedTabIndex.takeIf {
            // For example, a saved index of 3 with only 2 tabs gives 1 >= 3, which is false, so
            // the index falls back to 0.
            requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount - 1 >= it
        } ?: 0
        selectedTabIndex = currentIndex
        // Selecting the tab runs onTabSelected, which styles it and loads its entry into the list.
        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(selectedTabIndex)?.select()
    }

    private fun requestData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showLoading()
        // The response is matched by tag in onSuccess or onError.
        presenter.loadReceiveAmounts(orderNo)
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)

        (data as? ApiResponse<*>)?.let {
            // The tag separates this response from any other the presenter delivers to this
            // fragment.
            if (it.tag == "receive-amount-success") {
                receiveAmounts.clear()
                // The payload is treated as a list of ReceiveAmountDTO.
                receiveAmounts.addAll(it.data as MutableList<ReceiveAmountDTO>)
                // An empty result shows the empty state instead of building tabs.
                if (receiveAmounts.isNullOrEmpty()) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showEmptyState()
                } else {
                    setupTabs()

                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showContentAndFinish()
                }
            }
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)

        (data as? ApiResponse<*>)?.let {
            // Only the fail tag for this request switches to the empty state; other errors reach
            // only the base handler.
            if (it.tag == "receive-amount-fail") {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showEmptyState()
            }
        }
    }

    private fun applyTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        val textView = tab.customView as? TextView
        textView?.setTextColor(Color.parseColor(if (selected) "#ef243e" else "#666666"))
        // mutate() gives this tab its own drawable state, so recoloring it does not recolor other
        // tabs that share the bg_tag_tab background.
        tab.customView?.background = (tab.customView?.background as? GradientDrawable)?.apply {
            mutate()
            setColor(Color.parseColor(if (selected) "#ffcfcf" else "#f0f0f0"))
        }
    }
}
