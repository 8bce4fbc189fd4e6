/*
 * Shows a cash report in three tabs (by amount, by department and by category), each backed by a
 * ResultCallback page that is created on first selection and then cached. Every load sends the
 * date range held as text in start_tv and end_tv, plus rangeType, which chooses day or month
 * granularity; fetchData passes all three to the visible page. Changing the range or the
 * granularity marks every cached page for refresh but reloads only the visible one. Presenter
 * results arriving through onSuccess and onError also go only to the visible page. initViews must
 * run initTabs before showPage so that tabIndex is set, and setDefaultDates must run before any
 * click can reach the date picker.
 */
package com.lk.produce.function.financial

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cash.CashAmountView
import cash.chart.CashCategoryView
import cash.chart.CashDepartmentView
import cash.chart.ResultCallback
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.TabItem
import com.lk.produce.function.financial.entity.CashParam
import com.lk.produce.function.financial.presenter.CashPresenter
import app.datepicker.DateRangeDialog
import com.jaeger.library.StatusBarUtil
import app.picker.DatePickerHelper
import app.common2.AppFacade
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog
import app.common2.ViewBindings
import java.util.Calendar

class CashActivity : BaseMvpActivity<CashPresenter>(), View.OnClickListener {
    private lateinit var dataRangeHelper: DateRangeDialog

    private var rangeType = 0  // 0=日期, 1=月份
    /**
     * Position of the selected tab; setTabStyle writes it and showPage uses it to index pages, so
     * it must be updated before showPage runs.
     */
    var tabIndex = 0
    val tabItems = mutableListOf<TabItem<Int>>()

    // 缓存已创建的页面实例
    private var pages: Array<ResultCallback?> = arrayOfNulls(3)
    /**
     * Page currently attached to cash_container; it stays null until the first showPage, and
     * fetchData does nothing while it is null.
     */
    private var currentPage: ResultCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.cash_activity
    }

    override fun createPresenter(): CashPresenter {
        return CashPresenter()
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)

        initTabs()
        setDefaultDates()
        // Attaches the amount page here; its first load comes from the fetchData in initData, not
        // from the tab listener.
        showPage()

        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.day_type_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.month_type_tv), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.time_pick_ll), this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        fetchData()
    }

    // ---- 日期范围校验 ----

    fun dateVerify(
        startYear: Int, startMonth: Int, startDay: Int,
        endYear: Int, endMonth: Int, endDay: Int
    ): Boolean {
        // In month mode only the years must match, so months 1 to 6 of one year pass. In day mode
        // both year and month must match, so a range from the 28th of month 3 to the 2nd of month
        // 4 shows a message and returns false.
        return if (rangeType == 1) {
            if (startYear != endYear) {
                AppFacade.showCenteredMessage(this, "只能选择同年内的月份范围")
                return false
            }
            true
        } else {
            if (startYear != endYear || startMonth != endMonth) {
                AppFacade.showCenteredMessage(this, "只能选择同年同月内的日期范围")
                return false
            }
            true
        }
    }

    // ---- 构建参数 ----

    fun buildParam(): CashParam {
        // Packs the currently displayed start and end text into a CashParam, in the same formats
        // that setDefaultDates and the picker callback write.
        val startTv = findViewById<TextView>(R.id.start_tv)
        val endTv = findViewById<TextView>(R.id.end_tv)
        return CashParam(
            startTv.text.toString(),
            endTv.text.toString()
        )
    }

    fun getRangeType(): Int = rangeType

    // ---- Tabs ----

    private fun initTabs() {
        // 添加3个固定Tab
        tabItems.add(TabItem(0, "按金额"))
        tabItems.add(TabItem(1, "按部门"))
        tabItems.add(TabItem(2, "按门类"))

        // Only positions the TabLayout does not already have get a new tab with the inflated
        // custom view; the first tab is styled as selected, which also sets tabIndex to 0.
        for (i in tabItems.indices) {
            val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
            if (tabLayout.getTabAt(i) == null) {
                val tab = tabLayout.newTab()
                val view = LayoutInflater.from(this)
                    .inflate(R.layout.layout_purchase_tab_item, tabLayout, false)
                tab.customView = view
                view.findViewById<TextView>(R.id.tab_type_name).text = tabItems[i].title
                tabLayout.addTab(tab)
                setTabStyle(tab, i == 0)
            }
        }

        // The listener is attached after the tabs are added, so building them triggers no showPage
        // or fetchData. setTabStyle runs before showPage because it is what moves tabIndex to the
        // new position.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                setTabStyle(tab, true)
                showPage()
                fetchData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                setTabStyle(tab, false)
            }
        })
    }

    fun fetchData() {
        currentPage?.loadData(
            rangeType,
            findViewById<TextView>(R.id.start_tv).text.toString(),
            findViewById<TextView>(R.id.end_tv).text.toString()
        )
    }

    private fun setTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        // Tabs without a custom view are left unstyled and do not update tabIndex.
        val customView = tab.customView ?: return
        val tv = customView.findViewById<TextView>(R.id.tab_type_name)
        val indicator = customView.findViewById<View>(R.id.tab_indicator)
        tv.setTextColor(getColor(if (selected) R.color.primaryColor else R.color.contentTextColor))
        indicator.setBackgroundColor(getColor(R.color.primaryColor))
        indicator.visibility = if (selected) View.VISIBLE else View.GONE
        if (selected) tabIndex = tab.position
    }

    // ---- 日期 ----

    @SuppressLint("SetTextI18n")
    private fun setDefaultDates() {
        // Month mode defaults to January through the current month of this year; day mode defaults
        // to the first of this month through today. For example, in day mode on the 7th of month 3
        // the start becomes year, helper.pad(3) and 01, and the end becomes year, helper.pad(3)
        // and helper.pad(7).
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val helper = DatePickerHelper

        if (rangeType == 1) {
            findViewById<TextView>(R.id.start_tv).text = "$year-01"
            findViewById<TextView>(R.id.end_tv).text = "$year-${helper.pad(month)}"
        } else {
            findViewById<TextView>(R.id.start_tv).text = "$year-${helper.pad(month)}-01"
            findViewById<TextView>(R.id.end_tv).text =
                "$year-${helper.pad(month)}-${helper.pad(cal.get(Calendar.DAY_OF_MONTH))}"
        }

        // minTime matches the default start (January of this year in month mode, the first of this
        // month in day mode) and is handed to the dialog together with the current time and
        // dateVerify as its check.
        val minTime = if (rangeType == 1) {
            Calendar.getInstance().apply { set(Calendar.MONTH, 0) }.time
        } else {
            Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
            }.time
        }

        // The dialog is rebuilt on every call, so after a granularity switch it carries the new
        // mode, minTime and output format. Its result callback rewrites both texts, marks all
        // pages stale and reloads the visible one.
        dataRangeHelper = DateRangeDialog(
            this,
            if (rangeType == 1) 1 else 0,
            minTime,
            cal.time,
            ::dateVerify
        ) { startYear, startMonth, startDay, endYear, endMonth, endDay ->
            if (rangeType == 1) {
                findViewById<TextView>(R.id.start_tv).text = "$startYear-${helper.pad(startMonth)}"
                findViewById<TextView>(R.id.end_tv).text = "$endYear-${helper.pad(endMonth)}"
            } else {
                findViewById<TextView>(R.id.start_tv).text =
                    "$startYear-${helper.pad(startMonth)}-${helper.pad(startDay)}"
                findViewById<TextView>(R.id.end_tv).text =
                    "$endYear-${helper.pad(endMonth)}-${helper.pad(endDay)}"
            }
            notifyPagesChanged()
            fetchData()
        }
    }

    // ---- 页面 ----

    fun showPage() {
        // 懒创建并缓存页面实例
        if (pages[tabIndex] == null) {
            // Tab 0 maps to the amount view, tab 1 to the department view, and any other index to
            // the category view; each receives this activity and the presenter cast to
            // CashPresenter.
            pages[tabIndex] = when (tabIndex) {
                0 -> CashAmountView(this, presenter as CashPresenter)
                1 -> CashDepartmentView(this, presenter as CashPresenter)
                else -> CashCategoryView(this, presenter as CashPresenter)
            }
        }
        currentPage = pages[tabIndex]
        val container = findViewById<FrameLayout>(R.id.cash_container)
        // The container holds one page at a time, so the previous page's view is detached before
        // the cached or newly created one is added; onShown then runs on the page just attached.
        container.removeAllViews()
        container.addView(currentPage!!.getContentView())
        currentPage?.onShown()
    }

    /** 通知所有已创建的页面：日期范围已更改 */
    private fun notifyPagesChanged() {
        // Null slots are pages not created yet and are skipped.
        for (page in pages) {
            page?.setNeedRefresh(true)
        }
    }

    // ---- 点击 ----

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onClick(v: View) {
        // Both granularity buttons follow the same order: set rangeType, slide switch_indicator,
        // rebuild the default dates and the dialog, mark pages stale, then fetch for the visible
        // page. The day button slides the indicator back to 0, and the month button moves it right
        // by the indicator's own width.
        when (v.id) {
            R.id.day_type_tv -> {
                rangeType = 0
                ObjectAnimator.ofFloat(findViewById<View>(R.id.switch_indicator), "translationX", 0f)
                    .setDuration(250).start()
                setDefaultDates()
                notifyPagesChanged()
                fetchData()
            }

            R.id.month_type_tv -> {
                rangeType = 1
                val indicator = findViewById<View>(R.id.switch_indicator)
                ObjectAnimator.ofFloat(indicator, "translationX", indicator.width.toFloat())
                    .setDuration(250).start()
                setDefaultDates()
                notifyPagesChanged()
                fetchData()
            }

            // Opens the dialog built by the most recent setDefaultDates call, so its mode follows
            // the current rangeType.
            R.id.time_pick_ll -> dataRangeHelper.show()
        }
    }

    /**
     * Presenter results are forwarded only to the visible page; cached pages that are hidden
     * receive nothing here.
     */
    @SuppressLint("SetTextI18n")
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        currentPage?.onSuccess(data)
    }

    override fun onError(data: Any?) {
        super.onError(data)
        currentPage?.onError(data)
    }
}
