/*
 * Hosts quotation management as a two-tab pager, a home tab and an order tab, with custom tab
 * views. The type extra given to start is read in createPresenter and handed to both
 * QuotationPresenter and QuotationAdapter. initViews builds the tab list and adapter, then
 * setupTabs binds the TabLayout to the pager and swaps the auto-created tabs for custom views
 * whose selected state follows the selection. The order tab at index 1 reloads its
 * OrderListNewFragment when the user selects it, and also when a SwitchOrderEvent arrives over
 * EventBus.
 */
package com.lk.produce.function.quotation

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import app.common2.DoubleTapTabListener
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.quotation.adapter.QuotationAdapter
import com.lk.produce.function.quotation.entity.SwitchOrderEvent
import com.lk.produce.function.quotation.fragment.OrderListNewFragment
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import kotlinx.android.synthetic.main.quotation_activity_main.*
import com.jaeger.library.StatusBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 报价管理
 *
 */
class QuotationActivity : BaseMvpActivity<QuotationPresenter>() {
    /**
     * The tab listener and showOrderTab both use this, so they must only run after initViews has
     * assigned it.
     */
    lateinit var adapter: QuotationAdapter
    val tabs = mutableListOf<TabItem<Any>>()
    /**
     * Holds 1 until createPresenter reads the intent extra.
     */
    var type = 1

    companion object {
        fun start(
            context: Context,
            type: Int
        ) {
            context.startActivity(
                Intent(context, QuotationActivity::class.java)
                    .putExtra("type", type)
            )
        }
    }


    override fun createPresenter(): QuotationPresenter {
        // Storing the extra in the field lets initViews pass the same value to QuotationAdapter. A
        // missing extra gives 1.
        type = intent.getIntExtra("type", 1)
        return QuotationPresenter(type)
    }

    override fun getLayoutId() = R.layout.quotation_activity_main

    override fun initViews() {
        tabs.add(TabItem("首页", R.drawable.bg_quotation_tab_index))
        tabs.add(TabItem("订单", R.drawable.bg_quotation_tab_myquote))
        adapter = QuotationAdapter(this, supportFragmentManager, tabs, type)
        quotation_vp.adapter = adapter
        setupTabs()

        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this)
    }

    override fun isEventBusEnabled() = true

    private fun setupTabs() {
        tab_layout.setupWithViewPager(quotation_vp)
        // setupWithViewPager creates plain tabs from the adapter. Removing them lets the loop
        // below add custom-view tabs in the same order.
        tab_layout.removeAllTabs()
        repeat(tabs.size) {

            // After removeAllTabs every index is empty, so each position gets a new custom tab.
            if (tab_layout.getTabAt(it) == null) {

                val newTab = tab_layout.newTab()

                val customView =
                    LayoutInflater.from(this).inflate(
                        R.layout.quotation_tab_layout_custom_tab,
                        tab_layout,
                        false
                    )


                newTab.customView = customView
                customView.findViewById<TextView>(R.id.tab_tv).text = tabs[it].title
                customView.findViewById<ImageView>(R.id.tab_iv)
                    .setImageResource(tabs[it].icon)

                tab_layout.addTab(newTab)
                // Only index 0 starts out marked selected, matching the pager's initial page.
                setTabSelectedState(newTab, it == 0)
            }
        }

        // The super calls are kept so DoubleTapTabListener's own handling still runs.
        tab_layout.addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                setTabSelectedState(tab, true)
                // The as? cast makes this do nothing when the fragment at index 1 is missing or is
                // not an OrderListNewFragment.
                if (tab.position == 1) {
                    (adapter.getFragment(1) as? OrderListNewFragment)?.reloadPage()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                setTabSelectedState(tab, false)
            }
        })
    }


    private fun setTabSelectedState(tab: TabLayout.Tab, isSelected: Boolean) {

        // Tabs without a custom view are ignored. The selected flag on the custom view is what the
        // views inside it can react to.
        tab.customView?.isSelected = isSelected
    }

    fun showOrderTab(refresh: Boolean) {
        // Passing false jumps straight to the order tab without the scroll animation.
        quotation_vp.setCurrentItem(
            1,
            false
        )
        if (refresh) {
            (adapter.getFragment(1) as? OrderListNewFragment)?.reloadPage()
        }
    }

    /**
     * isEventBusEnabled returns true so this subscriber can receive events, and MAIN delivery lets
     * it touch the pager and fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchOrder(event: SwitchOrderEvent) {
        showOrderTab(true)
    }

}
