/*
 * Shows a paged, expandable table of rows fetched through the presenter for the selected tab, year
 * and month range. Every change of tab, year or month, and each paging button, goes through
 * requestPage, which reads the filters from the tab state and the text views and asks the
 * presenter for data; the presenter answers through onSuccess or onError. onSuccess replaces
 * profitTables with the returned page, records the shown page and page count, rebuilds the table
 * layout with the returned column count and rebinds the adapter. Clicking a row of type 3 inserts
 * or removes its children in profitTables and hands the list back to the adapter. currentPage
 * tracks the requested page and shownPage the last one that loaded, so a failed request falls back
 * to the page on screen.
 */
package com.lk.produce.function.financial

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import mvp.ApiResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.bean.CommonPagination
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.financial.adapter.ProfitTableDetailAdapter
import com.lk.produce.function.financial.entity.ProfitLossParam
import com.lk.produce.function.financial.entity.ProfitTable
import com.lk.produce.function.financial.presenter.ProfitLossPresenter
import com.lk.produce.widget.table.TableItemDecoration
import com.lk.produce.widget.table.TableLayoutManager
import com.lk.produce.widget.table.TableRecyclerView
import app.common2.AppFacade
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.isEmpty
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.util.Calendar
import com.jaeger.library.StatusBarUtil
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog

/**
 * Acts as the view for ProfitLossPresenter and as the click handler for the filter and paging
 * controls registered in initViews.
 */
class ProfitLossDetailActivity : BaseMvpActivity<ProfitLossPresenter?>(), View.OnClickListener {

    private lateinit var profitAdapter: ProfitTableDetailAdapter
    private val tag = "ProfitLossActivity"

    private val yearList = mutableListOf<String>() // 年份列表
    private val monthList = mutableListOf<String>() // 月份列表

    /**
     * Moved by the paging buttons and by requestPage, and reset to shownPage when a request fails.
     */
    private var currentPage = 1 // 当前页码
    private var pageSize = 20// 页大小
    private var totalCount = 0
    /**
     * Taken from the last response; sets the layout manager's column count and the offset at which
     * expanded children are inserted.
     */
    private var columnCount = 0
    /**
     * Page count from the last response's pagination; while it is zero the next-page button does
     * nothing.
     */
    private var maxPage = 0

    /**
     * Flat list backing the adapter: replaced on each successful load and edited in place when
     * parent rows expand or collapse.
     */
    private val profitTables = mutableListOf<ProfitTable>()

    /**
     * Updated only in onSuccess; onError copies it back into currentPage.
     */
    private var shownPage = 1 // 当前显示的页码
    /**
     * Resolved on first use; setting the stub VISIBLE inflates it, and later visibility changes on
     * the stub pass to the inflated view.
     */
    private val noDataStub: ViewStub by lazy { findViewById<ViewStub>(R.id.no_data_lay) }

    override fun getLayoutId(): Int {
        return R.layout.activity_profit_loss_detail
    }

    private val tabItems = mutableListOf<TabItem<Int>>()

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog!!.setDismissible(false)
        // requestPage reads tabItems[selectedTabIndex] and the date texts, so both must be filled
        // before it first runs.
        initDateData()
        initTabs()
        profitAdapter = ProfitTableDetailAdapter()
        profitAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.data[position]
                if (item !is ProfitTable) return
                // Only rows of type 3 react to clicks; each click toggles between showing and
                // hiding their children.
                if (item.type == 3) {
                    // 点击父级
                    val children = item.children
                    if (children.isNullOrEmpty()) return
                    val expand = !item.isExpanded
                    item.isExpanded = expand
                    if (expand) {
                        // Children go columnCount places after the clicked item; with columnCount
                        // 5 and a click at position 10 they are inserted from index 15 on.
                        profitTables.addAll(position + columnCount, children)
                    } else {
                        // Collapsing walks the whole list once per child and removes every element
                        // equal to that child, wherever it sits.
                        children.forEach {
                            val iterator = profitTables.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next == it) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                    // The edited list is handed back to the adapter so the table redraws with the
                    // changed rows.
                    profitAdapter.setList(profitTables)
                }
            }
        })

        findViewById<TableRecyclerView>(R.id.table_rv).addItemDecoration(TableItemDecoration(this, R.drawable.comm_divider_v_line))
        //移除Item动画
        findViewById<TableRecyclerView>(R.id.table_rv).setItemAnimator(null)


        // All six views share onClick; current_index_tv falls into its empty else branch.
        findViewById<LinearLayout>(R.id.year_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.start_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.end_ll).setSafeClickListener(this)
        findViewById<Button>(R.id.pre_page_btn).setSafeClickListener(this)
        findViewById<Button>(R.id.next_page_btn).setSafeClickListener(this)
        findViewById<TextView>(R.id.current_index_tv).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        requestPage(1)
    }

    @SuppressLint("SetTextI18n")
    private fun initDateData() {
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR) // 获取当前年份

        // One entry per year from 1980 through the current year, each with the suffix that
        // requestPage strips again.
        for (year in 1980..currentYear) {
            yearList.add("$year" + "年")
        }
        findViewById<TextView>(R.id.year_tv).text = (currentYear.toString() + "年")

        for (month in 1..12) {
            monthList.add("${DatePickerHelper.pad(month)}月")
        }
        // Defaults to the year so far: start at 01月, end at the current month; Calendar.MONTH is
        // zero-based, hence the plus one.
        findViewById<TextView>(R.id.start_tv).text = "01月"

        findViewById<TextView>(R.id.end_tv).text = "${DatePickerHelper.pad(calendar.get(Calendar.MONTH) + 1)}月"
    }

    private fun createLayoutManager(): TableLayoutManager {
        // Column 0 and the header row stay fixed while scrolling, and every cell uses the same
        // dimension for width and height. columnCount is read at call time, so this must run after
        // a response sets it.
        return TableLayoutManager.Build(this).setColumnCount(columnCount).setFixedColumnCount(1).setFixedHeader(true)
            .setColumnWidth(resources.getDimensionPixelSize(R.dimen.width_expend_comm_80))
            .setRowHeight(resources.getDimensionPixelSize(R.dimen.width_expend_comm_80)).build()
    }

    override fun createPresenter(): ProfitLossPresenter {
        return ProfitLossPresenter()
    }

    private var selectedTabIndex = 0

    private fun initTabs() {
        // Each tab carries the value that requestPage sends as the first ProfitLossParam argument.
        tabItems.add(TabItem<Int>(2, "管理费用"))
        tabItems.add(TabItem<Int>(3, "财务费用"))
        tabItems.add(TabItem<Int>(4, "销售费用"))

        for (i in tabItems.indices) {
            // Positions that already hold a tab are skipped.
            if (findViewById<TabLayout>(R.id.tab_layout).getTabAt(i) != null) continue
            val tab: TabLayout.Tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
            val view: View =
                LayoutInflater.from(this).inflate(R.layout.comm_custom_tab,
                    findViewById<TabLayout>(R.id.tab_layout), false)
            tab.setCustomView(view)

            val title = view.findViewById<TextView>(R.id.title_tv)
            title.text = tabItems[i].title

            // Adding before styling gives the tab its position, which updateTabStyle copies into
            // selectedTabIndex for the first tab.
            findViewById<TabLayout>(R.id.tab_layout).addTab(tab)

            // 设置默认选项为第一个
            updateTabStyle(tab, i == 0)
        }

        // Registered after the tabs exist, so adding them triggers no request; the first page
        // comes from initData.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                // Styling runs first because it updates selectedTabIndex, which requestPage then
                // reads.
                updateTabStyle(tab, true)
                findViewById<LinearLayout>(R.id.page_indicator_ll).visibility = View.GONE
                // Clearing the totals keeps the next-page button inert until the new tab's
                // pagination arrives.
                totalCount = 0
                maxPage = 0
                requestPage(1)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabStyle(tab, false)
            }
        })
    }

    private fun requestPage(page: Int) {
        // currentPage is set before the request so onError can restore the shown page if the call fails.
        currentPage = page
        // Each text loses its last character, the unit suffix, so 03月 is sent as 03.
        val param = ProfitLossParam(
            tabItems[selectedTabIndex].data,
            page,
            pageSize,
            findViewById<TextView>(R.id.year_tv).text.toString().dropLast(1),
            findViewById<TextView>(R.id.start_tv).text.toString().dropLast(1),
            findViewById<TextView>(R.id.end_tv).text.toString().dropLast(1)
        )
        presenter?.requestInfo(param, false)
    }

    private fun updateTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        // Tabs without a custom view are left unstyled.
        val customView = tab.customView ?: return
        val titleView = customView.findViewById<TextView>(R.id.title_tv)
        val indicatorView = customView.findViewById<View>(R.id.indicator_view)

        // 设置字体颜色
        titleView.setTextColor(getColor(if (selected) R.color.blue_5484ED else R.color.black_444444))

        // 设置指示器颜色和显示状态
        indicatorView.setBackgroundColor(getColor(R.color.blue_5484ED))
        indicatorView.visibility = if (selected) View.VISIBLE else View.GONE

        // Only selection updates the index; unselecting leaves it for the next onTabSelected to
        // overwrite.
        if (selected) {
            selectedTabIndex = tab.position
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The three pickers share one dialog; the clicked view decides which list is offered
            // and which text view receives the choice.
            R.id.year_ll, R.id.start_ll, R.id.end_ll -> {
                val selectList = mutableListOf<String>()
                val tv = when {
                    v.id == R.id.year_ll -> {
                        selectList.addAll(yearList)
                        findViewById<TextView>(R.id.year_tv)
                    }

                    v.id == R.id.start_ll -> {
                        selectList.addAll(monthList)
                        findViewById<TextView>(R.id.start_tv)
                    }

                    else -> {
                        selectList.addAll(monthList)
                        findViewById<TextView>(R.id.end_tv)
                    }
                }
                OptionPickerDialog(
                    this, tv.text.toString(), selectList
                ) { position: Int?, item: Any? ->
                    if (tv == findViewById<TextView>(R.id.start_tv)
                    ) {
                        // A start month later than the shown end month is refused with a message
                        // and the text stays unchanged, so picking 05月 while the end reads 03月 is
                        // rejected; months that do not parse return silently.
                        val month = item.toString().dropLast(1).toIntOrNull() ?: return@OptionPickerDialog
                        val endMonth =
                            findViewById<TextView>(R.id.end_tv).text.toString().dropLast(1).toIntOrNull()
                                ?: return@OptionPickerDialog
                        if (month > endMonth) {
                            AppFacade.showCenteredMessage(this, "开始时间不能大于结束时间")
                            return@OptionPickerDialog
                        }
                    } else if (tv == findViewById<TextView>(R.id.end_tv)
                    ) {
                        // Mirror check: an end month before the start month is refused in the same
                        // way.
                        val month = item.toString().dropLast(1).toIntOrNull() ?: return@OptionPickerDialog
                        val startMonth =
                            findViewById<TextView>(R.id.start_tv).text.toString().dropLast(1).toIntOrNull()
                                ?: return@OptionPickerDialog
                        if (month < startMonth) {
                            AppFacade.showCenteredMessage(this, "结束时间不能小于开始时间")
                            return@OptionPickerDialog
                        }
                    }

                    // The year has no range check; any accepted choice replaces the text and
                    // reloads from page 1 with the new filters.
                    tv.text = item.toString()

                    requestPage(1)
                }.show()
            }

            R.id.pre_page_btn -> {
                // Stops at page 1; the decremented value is passed to requestPage, which stores it
                // again.
                if (currentPage > 1) {
                    currentPage--
                    requestPage(currentPage)
                }
            }

            R.id.next_page_btn -> {
                // With maxPage 3 and page 3 shown, no request is made.
                if (currentPage < maxPage) {
                    ++currentPage
                    requestPage(currentPage)
                }
            }

            else -> {}
        }
    }

    override fun onError(result: Any?) {
        super.onError(result)
        // This restores the page counter to the page that is shown.
        currentPage = shownPage
        // The no-data view appears only when the adapter holds nothing, so a failed page change
        // keeps the previous rows on screen.
        if (profitAdapter.isEmpty()) {
            noDataStub.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(result: Any?) {
        super.onSuccess(result)

        when (result) {
            is ApiResponse<*> -> {
                totalCount = result.total
                columnCount = result.columnCount
                // The page's rows replace the whole list, so parents expanded on the previous page
                // are gone.
                val pageList = result.data as MutableList<ProfitTable>
                profitTables.clear()
                profitTables.addAll(pageList)
                // The request succeeded, so the requested page becomes the page that onError falls
                // back to.
                shownPage = currentPage

                (result.extras?.getOrNull(0) as? CommonPagination<*>)?.let {
                    findViewById<LinearLayout>(R.id.page_indicator_ll).visibility =
                        if (it.pages > 1) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.current_index_tv).text =
                        "${it.pageNum}/${it.pages}"
                    maxPage = it.pages
                }

                // Emptiness is judged by parent rows alone; a page holding only other row types
                // still shows the no-data view.
                val parentRows = profitTables.filter { it.type == 3 }
                val isEmpty = parentRows.isEmpty()
                noDataStub.visibility =
                    if (isEmpty) View.VISIBLE else View.GONE

                // A new layout manager is built on every load because columnCount may differ
                // between responses.
                findViewById<TableRecyclerView>(R.id.table_rv).layoutManager =
                    createLayoutManager()
                findViewById<TableRecyclerView>(R.id.table_rv).adapter = profitAdapter
                profitAdapter.setList(profitTables)

            }

            else -> {}
        }
    }
}
