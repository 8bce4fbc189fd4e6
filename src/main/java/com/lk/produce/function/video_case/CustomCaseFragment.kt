/*
 * Shows case records grouped under tabs in a ViewPager, in one of two modes chosen by the "type"
 * argument. First it builds tab groups. Type 0 uses a fixed list of names. Type 1 zips two
 * category requests together. It then asks the presenter for records using the shared
 * StockFilterInstance.filter with the current keyword applied. onSuccess sorts the returned
 * CaseRecords into each tab's entries, drops tabs that end up with no records, and rebinds the
 * pager adapter and the custom tab headers with count badges. Keyword search, pull-to-refresh and
 * a result from the filter screen all re-request through that same shared filter, which is reset
 * in initView and cleared in onDestroyView.
 */
package com.lk.produce.function.video_case

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpFragment
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.ProductStockParam
import com.lk.produce.function.quotation.entity.StockFilterInstance
import com.lk.produce.function.video_case.adapter.CasePageAdapter
import com.lk.produce.function.video_case.presenter.CasePresenter
import com.lk.produce.widget.KeyWordSearchView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lk.produce.core.ITabFragmentFlag
import casedata.CaseEntry
import casedata.CaseRecord
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.onClick
import app.net.RefreshType
import mvp.ApiResponse
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Presenter results come back through the onSuccess, onRefreshFinished, showLoading and
 * hideLoading overrides, and onSuccess is the only place the pager adapter and tabs are rebuilt.
 */
class CustomCaseFragment : BaseMvpFragment<CasePresenter>(), ITabFragmentFlag {

    /**
     * Assigned in initView. The filter launcher callback writes its selected state, so it marks
     * whether a non-reset filter is active.
     */
    private lateinit var filterView: View
    private val TAG = "CustomCaseFragment"

    // type: 0=零部件案例视频, 1=产品画册分类文件
    private var pageType: Int = 0

    // 原始数据：TabItem -> 条目列表
    private val tabGroups = ArrayList<Pair<TabItem<Int>, MutableList<CaseEntry>>>()

    /**
     * Index of the last selected tab. It survives rebuilds so setupTabs can reselect the same
     * position, clamped to the new tab count.
     */
    private var selectedTab: Int = 0
    /**
     * Null rather than an empty string when a blank search is submitted. It is copied into the
     * shared filter before every request.
     */
    var keyword: String? = null
    /**
     * Becomes true on the first "case-video-success" response. Before that, showLoading shows the
     * full-page loadingView and hideLoading leaves it visible. After that, hideLoading hides it
     * and showLoading no longer shows it.
     */
    private var loaded = false

    // 存筛选条件
    private val filterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without data is ignored even when the result code is RESULT_OK.
            result.data?.let {
                val reset = it.getBooleanExtra("reset", false)
                // A "reset" flag replaces the filter with a fresh ProductStockParam. Otherwise the
                // tempFilter staged in StockFilterInstance becomes the active filter.
                StockFilterInstance.filter = if (reset) ProductStockParam() else StockFilterInstance.tempFilter
                filterView.isSelected = reset.not()
                // autoRefresh fires the refresh listener set in initView, which runs onRefresh and
                // then refreshData, so the new filter is requested.
                requireView().findViewById<SmartRefreshLayout>(R.id.common_refresh).autoRefresh()
            }
        }
    }

    override fun initView(view: View) {
        // A missing argument falls back to mode 0.
        pageType = arguments?.getInt("type") ?: 0

        // Starts from an empty filter so conditions left in the shared instance are not applied to
        // this screen's first request.
        StockFilterInstance.filter = ProductStockParam()

        requireView().findViewById<KeyWordSearchView>(R.id.search_view).setListener(object :
            KeyWordSearchView.KeywordListener() {
            override fun onKeywordSubmitted(keyword: String) {
                // An empty submission clears the keyword, and the next request then carries a null
                // keyword.
                this@CustomCaseFragment.keyword = if (keyword.isEmpty()) null else keyword
                showLoading()
                // Reloads the tabs if none exist yet, otherwise requests a refresh with the new
                // keyword.
                refreshData()
            }
        })

        requireView().findViewById<CommonTitleView>(R.id.common_title)
            .setTitle(if (pageType == 0) "零部件案例视频" else "产品画册分类文件")
        loadingDialog = LoadingDialog(activity)

        requireView().findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.add_iv).visibility = View.GONE

        // Inflated with the container as parent but not attached, so the container's layout params
        // apply, then added explicitly on the next line.
        filterView = LayoutInflater.from(activity).inflate(
            R.layout.view_filter_condition, requireView().findViewById(R.id.filter_container), false
        )
        requireView().findViewById<LinearLayout>(R.id.filter_container).addView(filterView)

        filterView.onClick { onFilterClick(it) }

        loadTabData()
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refresh).setOnRefreshListener { onRefresh(it) }
    }

    override fun createPresenter() = CasePresenter()

    // ── 统一入口：初始化请求 Tab 数据 ────────────────────────────────────────────

    @SuppressLint("CheckResult")
    private fun loadTabData() {
        // Mode 1 builds its tabs from two category flows, for 1 and 2, run on the io scheduler and
        // concatenated in that order. Only the error callback calls hideLoading here.
        if (pageType == 1) {
            showLoading()
            val hotCategories = presenter.requestCategoryFlow(1)
            val coldCategories = presenter.requestCategoryFlow(2)
            Observable.zip(hotCategories, coldCategories) { hotTabs, coldTabs ->
                hotTabs + coldTabs
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { categories ->
                    buildTabGroups(categories)
                    // Uses a safe call, so if the shared filter is null the keyword is not stored
                    // and the request is made with null.
                    StockFilterInstance.filter?.keyword = keyword
                    presenter.requestInfo(RefreshType.FIRST, StockFilterInstance.filter)
                }
                .subscribe({ }, { hideLoading() })
        } else if (pageType == 0) {
            // Mode 0 builds its tabs synchronously from fixed names. Any other type value loads no
            // tabs and makes no request.
            Observable.create<List<TabItem<Int>>> { emitter ->
                emitTabItems(emitter)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading() }
                .doOnNext { tabItems ->
                    buildTabGroups(tabItems)
                    StockFilterInstance.filter?.keyword = keyword
                    presenter.requestInfo(RefreshType.FIRST, StockFilterInstance.filter)
                }
                .subscribe()
        }
    }

    /**
     * Emits one list of eight tabs, each with data 0, then completes. The data value is later
     * overwritten with a record count in onSuccess.
     */
    private fun emitTabItems(emitter: ObservableEmitter<List<TabItem<Int>>>) {
        val names = arrayOf(
            "动力总成", "汽车结构件", "汽配产品", "摩配", "3C产品", "箱包配件", "厨具", "制造设备"
        )
        val tabItems = ArrayList<TabItem<Int>>()
        names.forEach { name ->
            tabItems.add(TabItem(name).apply { data = 0 })
        }
        emitter.onNext(tabItems)
        emitter.onComplete()
    }

    private fun buildTabGroups(tabItems: List<TabItem<Int>>) {
        // Cleared first so a repeated load does not append duplicate groups.
        tabGroups.clear()
        when (pageType) {
            // Mode 0 tabs start with no entries. Entries are created per machine and tonnage as
            // records arrive.
            0   ->

                tabItems.forEach { item ->
                    val entries = ArrayList<CaseEntry>()
                    tabGroups.add(Pair(item, entries))
                }

            // Mode 1 tabs each get the same three fixed entries. Record fileType is matched
            // against these titles, so records with any other fileType are not shown.
            1   -> tabItems.forEach { item ->
                val entries = ArrayList<CaseEntry>()
                entries.add(CaseEntry("画册Catalog（压铸）", null, null))
                entries.add(CaseEntry("標準配置及技術參數（压铸）", null, null))
                entries.add(CaseEntry("力劲产品圖紙（压铸）", null, null))
                tabGroups.add(Pair(item, entries))
            }
        }
    }

    // ── 后台响应后填充案例记录到各 Tab 分组 ───────────────────────────────────────────

    override fun onRefreshFinished(success: Boolean) {
        // Forwards the presenter's result to the refresh header so it finishes as success or
        // failure.
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh(success)
    }

    override fun hideLoading() {
        super.hideLoading()
        // Any hideLoading call also stops a running pull-to-refresh animation.
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh()
        if (loaded) {
            requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
        }
    }

    override fun showLoading() {
        super.showLoading()
        if (!loaded) {
            requireView().findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        // Responses that are not an ApiResponse, or that carry a tag other than
        // "case-video-success", are ignored.
        val apiResponse = response as? ApiResponse<*> ?: return
        when (apiResponse.tag) {
            "case-video-success"          -> {
                loaded = true
                // If data is not a MutableList, the method returns without touching the tabs or
                // the pager.
                val list = apiResponse.data as? MutableList<CaseRecord> ?: return

                // 清空原有，准备拉取最新数据
                if (pageType == 0) {
                    // Mode 0 drops all entries because they are rebuilt from the records below.
                    // Mode 1 keeps its three fixed entries and only empties their record lists.
                    tabGroups.forEach { it.second.clear() }
                } else if (pageType == 1) {
                    tabGroups.forEach { pair ->
                        pair.second.forEach { it.records?.clear() }
                    }
                }
                tabGroups.forEachIndexed { i, pair ->
                    list.forEach { item ->
                        if (pageType == 0) {
                            // Mode 0 takes only records with type 2 whose industry equals the tab
                            // title. They are keyed by machineName plus tonnage. For example,
                            // machineName "A" with tonnage "800" gives "A-800吨", while a null or
                            // empty tonnage gives just "A".
                            if (item.type == 2 && pair.first.title == item.industry) {
                                val standard = item.machineName + (if (item.tonnage.isNullOrEmpty()) "" else "-${item.tonnage}吨")
                                val standardsEntry = ArrayList<CaseEntry>()
                                pair.second.forEach {
                                    if (it.title == standard) {
                                        standardsEntry.add(it)
                                    }
                                }

                                // The first entry with the same key collects the record. If there
                                // is none, a new CaseEntry is created with that key, the
                                // machineName and the tonnage (or "" when it is null).
                                val entryItem = standardsEntry.getOrNull(0)
                                if (entryItem != null) {
                                    entryItem.records.add(item)
                                } else {
                                    val caseEntry = CaseEntry(standard, item.machineName, item.tonnage ?: "")
                                    caseEntry.records.add(item)
                                    pair.second.add(caseEntry)
                                }
                            }
                        } else if (pageType == 1) {
                            // Mode 1 skips records with type 2. Every other record goes into each
                            // tab whose FilterDTO machineName contains the record's machineName,
                            // ignoring case, under the entry titled with its fileType.
                            if (item.type != null && item.type == 2) {

                            } else {
                                val filterDTO = pair.first.extra as? FilterDTO
                                if (filterDTO?.machineName?.contains(item.machineName, true) == true) {
                                    val standardsEntry = ArrayList<CaseEntry>()
                                    pair.second.forEach {
                                        if (it.title == item.fileType) {
                                            standardsEntry.add(it)
                                        }
                                    }
                                    val entryItem = standardsEntry.getOrNull(0)
                                    if (entryItem != null) {
                                        entryItem.records?.add(item)
                                    }

                                }
                            }
                        }
                    }
                }

                // 排序
                tabGroups.forEach { it.second.sort() }

                // Only tabs whose entries hold at least one record are kept. The tab's data
                // becomes that total, which setupTabs shows as the badge. For example, entries
                // holding 3 and 2 records give a badge of 5, and a tab with 0 records disappears.
                val tabItems = ArrayList<TabItem<Int>>()
                val entryList = ArrayList<List<CaseEntry>>()
                tabGroups.forEach { (tab, entries) ->
                    val total = entries.sumOf { it.records.size }
                    if (total > 0) {
                        tab.data = total
                        tabItems.add(tab)
                        entryList.add(entries)
                    }
                }

                // 初始化 ViewPagerAdapter
                val viewPager = requireView().findViewById<ViewPager>(R.id.case_vp)
                // The adapter is created once. Later responses update it in place and call
                // notifyDataSetChanged so the pager rebinds to the filtered tabs.
                if (viewPager.adapter !is CasePageAdapter) {
                    viewPager.adapter = CasePageAdapter(
                        activity, childFragmentManager, tabItems, pageType, entryList
                    )
                } else {
                    (viewPager.adapter as CasePageAdapter).apply {
                        setTabItems(tabItems)
                        setData(entryList)
                        setType(pageType)
                        notifyDataSetChanged()
                    }
                }

                // Runs after the adapter is set, because setupWithViewPager reads the pager's
                // adapter.
                setupTabs(tabItems)
            }
        }
    }

    // ── TabLayout ─────────────────────────────────────────────────────────────────

    private val tabListener: DoubleTapTabListener = object : DoubleTapTabListener() {
        // 选中Tab页
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Calls super first, then records the selection and updates the header's look.
            super.onTabSelected(tab)
            updateTabSelection(tab, true)
        }

        // 取消选中Tab页
        override fun onTabUnselected(tab: TabLayout.Tab) {
            super.onTabUnselected(tab)
            updateTabSelection(tab, false)
        }
    }

    /**
     * Only selection changes selectedTab. INVISIBLE keeps the indicator's space so tab widths do
     * not shift when the selection moves.
     */
    private fun updateTabSelection(tab: TabLayout.Tab, selected: Boolean) {
        if (selected) {
            selectedTab = tab.position
        }
        tab.customView?.isSelected = selected
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.apply {
            paint.isFakeBoldText = selected
        }
        tab.customView?.findViewById<View>(R.id.tab_indicator)
            ?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }



    private fun setupTabs(tabItems: List<TabItem<Int>>) {
        // setupWithViewPager fills tabs from the adapter. They are then removed and replaced with
        // custom header tabs, which stay in adapter order.
        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(requireView().findViewById(R.id.case_vp))
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(tabListener)

        // Clamps to the last tab when fewer tabs exist now. For example, selectedTab 4 with 3 tabs
        // selects position 2.
        val selectPosition = minOf(selectedTab, tabItems.size - 1)
        tabItems.forEachIndexed { i, item ->
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).newTab()
            val tabView = LayoutInflater.from(activity).inflate(
                R.layout.view_tab_header,
                requireView().findViewById<TabLayout>(R.id.tab_layout), false
            )
            tab.customView = tabView
            tabView.findViewById<TextView>(R.id.tab_title).text = item.title
            // Adding with selected = true fires tabListener, so the chosen tab gets its bold title
            // and indicator.
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(tab, selectPosition == i)
        }

        // 更新 badge
        val count = requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount - 1
        for (i in 0..count) {
            val tabItem = tabItems.getOrNull(i)
            val number = tabItem?.data ?: 0

            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
            val tabBadge = tab?.customView?.findViewById<TextView>(R.id.tab_right_top_tv)
            tabBadge?.run {
                // A zero count hides the badge.
                visibility = if (number > 0) View.VISIBLE else View.GONE

                // Counts of 10 or more get horizontal padding and the wide background, and lower
                // counts use the plain one. For example, 12 gets the padded wide background and 7
                // gets the plain background with no padding.
                if (number >= 10) {
                    val padding = resources.getDimensionPixelSize(R.dimen.dimen_5)
                    setPadding(padding, 0, padding, 0)
                    setBackgroundResource(R.drawable.bg_tab_badge_n)
                } else {
                    setPadding(0, 0, 0, 0)
                    setBackgroundResource(R.drawable.bg_tab_badge)
                }
                text = number.toString()
            }
        }
    }

    // ── 筛选 ──────────────────────────────────────────────────────────────────────

    private fun onFilterClick(view: View) {
        // Opens CaseFilterFragment in FragmentContainerActivity. Its result returns through
        // filterLauncher.
        FragmentContainerActivity.start(
            activity, CaseFilterFragment::class.java.name, null, filterLauncher
        )
    }

    // ── 刷新数据 ─────────────────────────────────────────────────────────────────────

    private fun refreshData() {
        // With no tab groups built, for example after a failed first load, the whole tab load runs
        // again, including its FIRST request. Otherwise only the records are re-requested as
        // REFRESH.
        if (tabGroups.size == 0) {
            loadTabData()
        } else {
            StockFilterInstance.filter?.keyword = keyword
            presenter.requestInfo(RefreshType.REFRESH, StockFilterInstance.filter)
        }
    }

    private fun onRefresh(layout: RefreshLayout) {
        refreshData()
    }

    // ── 通用 ──────────────────────────────────────────────────────────────────────

    override fun createView(inflater: LayoutInflater): View {
        // Inflated without a root. The base class handles attaching the returned view.
        return inflater.inflate(R.layout.activity_case, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared filter state when this view is destroyed, so it does not carry over to
        // the next use of StockFilterInstance.
        StockFilterInstance.clear()
    }

}
