/*
 * Loads the receive-amount records of one order through OrderPresenter and shows each record as a
 * tab, with the list under the tabs holding only the selected tab's record. initListeners starts
 * the load, and onSuccess or onError reacts to the presenter's tagged ApiResponse by filling
 * receiveAmountList and calling populateTabs, or by showing the empty state. Tab selection is the
 * only path that puts data into the list, and selectedTabIndex carries the chosen tab across
 * reloads and pull-to-refresh.
 */
package com.lk.produce.function.contract.fragment

import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.example.mvpcore.BaseMvpFragment
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.ReceiveAmountAdapter
import com.lk.produce.function.contract.entity.ReceiveAmountDTO
import com.lk.produce.function.contract.presenter.OrderPresenter
import kotlinx.android.synthetic.main.receive_amount_info.*
import mvp.ApiResponse

class ReceiveAmountInfoFragment : BaseMvpFragment<OrderPresenter>() {
    private var orderNo: String? = null
    private var receiveAmountList = mutableListOf<ReceiveAmountDTO>()
    /**
     * Kept across reloads so a refresh reopens the same tab; populateTabs resets it to 0 when it
     * falls outside the new tab count.
     */
    private var selectedTabIndex = 0
    private lateinit var adapter: ReceiveAmountAdapter
    override fun initListeners() {
        super.initListeners()
        loadData()
    }

    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    private val tabSelectedListener = object : OnTabSelectedListener {
        override fun onTabSelected(tab: Tab) {
            updateTabStyle(tab, true)
            selectedTabIndex = tab.position
            val newData = mutableListOf<ReceiveAmountDTO>()
            // getOrNull guards against an index past the list, in which case the list is cleared
            // instead of throwing.
            receiveAmountList.getOrNull(selectedTabIndex)?.apply {
                newData.add(this)
            }
            state_rv.setData(newData)
        }

        override fun onTabUnselected(tab: Tab) {
            updateTabStyle(tab, false)
        }

        override fun onTabReselected(tab: Tab) {
        }
    }

    fun populateTabs() {
        val tabLayout = tab_layout
        tabLayout.removeAllTabs()
        repeat(receiveAmountList.size) {
            val tab = tabLayout.newTab()
            val tabView = LayoutInflater.from(activity)
                .inflate(R.layout.receive_amount_tab_layout, tabLayout, false)
            tabView.setBackgroundResource(R.drawable.bg_round_f0f0f0_r19)
            tab.customView = tabView
            (tabView as TextView).text = receiveAmountList[it].itemName.toString()
            tabLayout.addTab(tab,false)
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        // Example: with 3 tabs the last index is 2, so a saved index of 4 becomes 0 while a saved
        // index of 2 is kept.
        selectedTabIndex = if ((tabLayout.tabCount - 1) >= selectedTabIndex) selectedTabIndex else 0
        // Selecting here runs onTabSelected, which styles the tab and fills the list with that
        // record.
        tabLayout.getTabAt(selectedTabIndex)?.select()
    }

    private fun loadData() {
        refresh_lay.showLoading()
        presenter.loadReceiveAmounts(orderNo)
    }

    private fun updateTabStyle(tab: Tab, isSelected: Boolean) {
        (tab.customView as? TextView)?.setTextColor(Color.parseColor(if (isSelected) "#ef243e" else "#666666"))
        // mutate() gives this tab its own drawable state, so recoloring one tab does not recolor
        // every view built from the same background resource.
        tab.customView?.background = (tab.customView?.background as? GradientDrawable)?.apply {
            mutate()
            this.setColor(Color.parseColor(if (isSelected) "#ffcfcf" else "#f0f0f0"))
        }
    }

    override fun onError(data: Any?) {
        super.onError(data)
        // Only ApiResponse payloads carry a tag; anything else is left to the base class alone.
        if (data !is ApiResponse<*>)
            return
        when (data.tag) {
            "receive-amount-fail" -> {
                refresh_lay.showEmptyState()
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data !is ApiResponse<*>)
            return
        when (data.tag) {
            "receive-amount-success" -> {
                receiveAmountList.clear()
                // Replaces, not appends, so repeated loads never duplicate tabs; an empty result
                // shows the empty state and builds no tabs.
                receiveAmountList.addAll(data.result as MutableList<ReceiveAmountDTO>)
                if (receiveAmountList.size == 0) {
                    refresh_lay.showEmptyState()
                } else {
                    populateTabs()
                    refresh_lay.showContentAndFinish()
                }
            }
        }
    }

    override fun initView(view: View) {
        orderNo = arguments?.getString("orderNo")
        // Retry or pull-to-refresh reruns the same request with the stored orderNo.
        refresh_lay.refreshCallBack = {
            loadData()
        }
        // Clips the list container to a rounded rectangle whose corner radius is the cm_margin_15
        // dimension.
        state_rv_ll.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    1.0f * this@ReceiveAmountInfoFragment.resources.getDimensionPixelSize(R.dimen.cm_margin_15)
                )
                view.clipToOutline = true
            }
        }
        adapter = ReceiveAmountAdapter()
        state_rv.setAdapterWithDecoration(adapter, null)
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.receive_amount_info, null)
    }

}
