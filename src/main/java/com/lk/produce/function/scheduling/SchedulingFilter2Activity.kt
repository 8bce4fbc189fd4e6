/*
 * Hosts a filter form inside a ViewPager2 whose pages come from FilterFragmentAdapter2, with one
 * tab built from the tabs array. Custom tab views track which page is current in selectedTabIndex.
 * The query and clear buttons look up that page's fragment through the adapter. Every exit returns
 * RESULT_OK with a "flag" extra ("query-filter", "reset" or "add-filter") that tells the caller
 * which case happened. "add-filter" comes from the presenter's "add-filter-success" response.
 */
package com.lk.produce.function.scheduling

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lk.produce.R
import com.lk.produce.function.scheduling.adapter.FilterFragmentAdapter2
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.presenter.SchedulingAddFilterPresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class SchedulingFilter2Activity : BaseMvpActivity<SchedulingAddFilterPresenter>(), View.OnClickListener {

    /**
     * The adapter pages and the custom tabs are both built from this array, so its size sets the
     * page count.
     */
    private lateinit var tabs: Array<String>
    /**
     * Updated by updateTabStyle when a tab is selected. onClick reads it to find the active
     * fragment.
     */
    private var selectedTabIndex = 0
    private lateinit var fragmentAdapter: FilterFragmentAdapter2


    override fun getLayoutId(): Int {
        return 2131427469
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<ImageView>(R.id.common_iv_back).setSafeClickListener { onBackPressed() }
        tabs = arrayOf(getString(R.string.filter))
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = 1
        fragmentAdapter = FilterFragmentAdapter2(tabs,this,intent)
        findViewById<ViewPager2>(R.id.view_pager).adapter = fragmentAdapter
        // The mediator's configuration is empty. setupTabs then removes the tabs the mediator
        // created and adds custom-view tabs in their place.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout), findViewById<ViewPager2>(R.id.view_pager)) { tab, position ->
        }.attach()
        setupTabs()
        findViewById<Button>(R.id.clear_filter_bt).setOnClickListener(this)
        findViewById<Button>(R.id.query_filter_bt).setOnClickListener(this)
        SoftKeyboardAdjuster.attach(findViewById<View>(android.R.id.content))
        StatusBarUtil.setTranslucentForImageView(this,0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun createPresenter(): SchedulingAddFilterPresenter {
        return  SchedulingAddFilterPresenter()
    }

    private fun setupTabs() {
        // After this call getTabAt returns null for every index, so the check below is always true
        // and each title gets exactly one tab.
        findViewById<TabLayout>(R.id.tab_layout).removeAllTabs() // 先清除所有已存在的Tab
        for (i in tabs.indices) {
            if (findViewById<TabLayout>(R.id.tab_layout).getTabAt(i) == null) { // 检查是否已存在该位置的Tab
                val tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
                val customView = LayoutInflater.from(this).inflate(2131427926,findViewById<TabLayout>(R.id.tab_layout), false)
                tab.customView = customView
                val tabTextView = customView.findViewById<TextView>(R.id.tab_title)
                tabTextView.text = tabs[i]
                findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
                // Index 0 is styled as selected here because the listener below is registered only
                // after the tabs are added.
                updateTabStyle(tab, i == 0) // 更新Tab样式，假设第一个Tab是选中的
            }
        }

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTabStyle(tab, true) // 当标签被选中时调用
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabStyle(tab, false) // 当标签被取消选中时调用
            }


        })
    }

    private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        val customView = tab.customView ?: return
        val tabTextView = customView.findViewById<TextView>(R.id.tab_title)
        // The same colour resource is applied in both states. The selected flag only changes
        // selectedTabIndex.
        tabTextView.setTextColor(resources.getColor(2131034189))
        if (isSelected) {
            selectedTabIndex = tab.position // 更新选中标签的索引
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.query_filter_bt -> {
                // If there is no fragment, or buildFilterParam returns null, nothing is returned
                // and the screen stays open.
                val activeFragment = fragmentAdapter.getFragment(selectedTabIndex)
                val preciseParam = activeFragment?.buildFilterParam()


                if(preciseParam == null){
                    return
                }else{
                    val intent = Intent().apply {
                        putExtra("flag", "query-filter")
                        putExtra("data", preciseParam)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            R.id.clear_filter_bt -> {
                val activeFragment = fragmentAdapter.getFragment(selectedTabIndex)
                activeFragment?.resetFilter()
                // This reuses the intent that launched the activity, so the caller gets back the
                // original extras plus flag "reset".
                intent.putExtra("flag","reset")
                setResult(RESULT_OK,intent)
                finish()
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "add-filter-success") {
                val intent = Intent()
                // This is an unchecked cast. A payload of another type throws here.
                val resp = data.payload as ScheduleFilterResp
                intent.putExtra("flag", "add-filter")
                intent.putExtra("data", resp)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
