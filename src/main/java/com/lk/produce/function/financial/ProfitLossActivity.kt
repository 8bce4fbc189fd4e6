/*
 * Shows a profit-and-loss report as a scrollable table filtered by a year and a start and end
 * month, with a full-screen landscape mode and a link to a detail screen. initViews sets up the
 * pickers, the table adapter and the click listeners, and initData then requests page 1 through
 * the presenter. The presenter answers through onSuccess or onError, and onSuccess replaces
 * tableItems, rebuilds the layout manager from the returned column count and fills the adapter.
 * Row taps expand or collapse child rows by rebuilding the adapter list from tableItems, which
 * holds only top-level items. Picking a date re-validates the month range and reloads page 1.
 */
package com.lk.produce.function.financial

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.FakeStatusBar
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.financial.adapter.ProfitTableAdapter
import com.lk.produce.function.financial.entity.ProfitLossParam
import com.lk.produce.function.financial.entity.ProfitTable
import com.lk.produce.function.financial.presenter.ProfitLossPresenter
import com.lk.produce.widget.table.TableItemDecoration
import com.lk.produce.widget.table.TableLayoutManager
import com.lk.produce.widget.table.TableRecyclerView
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import com.chad.library.adapter.base.listener.OnItemClickListener

import java.util.Calendar

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener

/**
 * 损益报表
 */
class ProfitLossActivity : BaseMvpActivity<ProfitLossPresenter>(), View.OnClickListener {

    private val tag = "ProfitLossActivity"

    /**
     * Picker options, filled once in initDateOptions; each entry ends in a one-character suffix
     * that loadProfitData and onTimeSelected strip with dropLast(1).
     */
    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    private var pageNum = 1
    private var pageSize = 100
    /**
     * Set from the first pagination entry in the response's extras, or 0 when there is none.
     */
    private var totalPages = 0
    /**
     * Column count from the last response; it sizes the layout manager and is also the offset at
     * which child rows are inserted.
     */
    private var totalCount = 0
    private lateinit var profitAdapter: ProfitTableAdapter

    /**
     * Top-level items from the last response only; expanded children are never stored here, so
     * each rebuild starts from the collapsed list.
     */
    private val tableItems = ArrayList<ProfitTable>()

    // Held so the stub can still drive the inflated view's visibility after it leaves the layout.
    private val noDataStub: ViewStub by lazy { findViewById<ViewStub>(R.id.no_data_lay) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profit_loss
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)
        initDateOptions()

        profitAdapter = ProfitTableAdapter()
        profitAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // A tapped type 3 item with children toggles only itself, while a type 1 item acts
                // as expand-all or collapse-all; other taps do nothing.
                val item = adapter.data[position] as? ProfitTable ?: return
                if (item.type == 3 && item.children?.isNotEmpty() == true) {
                    item.isExpanded = !item.isExpanded
                    val newList = ArrayList<ProfitTable>()
                    newList.addAll(tableItems)

                    // Children of every expanded type 3 item are re-inserted, not only the tapped
                    // one, because the list is rebuilt from scratch; for example, an item at index
                    // 8 with totalCount 4 has its children inserted at 12, and indexOf runs on
                    // newList so earlier insertions shift later positions.
                    tableItems.forEachIndexed { index, listItem ->
                        if (listItem.type == 3) {
                            if (listItem.isExpanded) {
                                listItem.children?.takeIf { it.isNotEmpty() }?.let {
                                    newList.addAll(newList.indexOf(listItem) + totalCount, it)
                                }
                            }
                        }
                    }
                    profitAdapter.setList(newList)
                } else if (item.type == 1) {
                    item.isExpanded = !item.isExpanded
                    val newList = ArrayList<ProfitTable>()
                    newList.addAll(tableItems)

                    tableItems.forEachIndexed { index, listItem ->
                        if (listItem.type == 3) {
                            // Every type 3 item that has children copies the type 1 item's new
                            // state, so one tap opens or closes them all together.
                            listItem.children?.takeIf { it.isNotEmpty() }?.let {
                                listItem.isExpanded = item.isExpanded
                                if (listItem.isExpanded) {
                                    newList.addAll(newList.indexOf(listItem) + totalCount, it)
                                }
                            }
                        }
                    }
                    profitAdapter.setList(newList)
                }
            }

        })
        findViewById<TableRecyclerView>(R.id.table_rv).addItemDecoration(
            TableItemDecoration(
                this,
                R.drawable.table_divider_line_bg
            )
        )
        findViewById<TableRecyclerView>(R.id.table_rv).setItemAnimator(null)

        findViewById<LinearLayout>(R.id.year_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.start_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.end_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.fullscreen_ll).setSafeClickListener(this)
        findViewById<ImageView>(R.id.full_back_iv).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.detail_ll).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        loadProfitData(1)
    }

    @SuppressLint("SetTextI18n")
    private fun initDateOptions() {
        val calendar = Calendar.getInstance()
        val curYear = calendar.get(Calendar.YEAR)
        // Years run from 1980 up to and including the current year.
        for (year in 1980..curYear) {
            years.add(year.toString() + "年")
        }
        findViewById<TextView>(R.id.year_tv).text = "${curYear}年"

        for (index in 1..12) {
            months.add(DatePickerHelper.pad(index) + "月")
        }
        findViewById<TextView>(R.id.start_tv).text = "01月"
        // Calendar.MONTH counts from zero, so one is added; the default range runs from the first
        // month to the current one.
        findViewById<TextView>(R.id.end_tv).text =
            DatePickerHelper.pad(calendar.get(Calendar.MONTH) + 1) + "月"
    }

    /**
     * Rebuilt on every successful response because the column count comes from the data; the first
     * column and the header stay fixed while the rest scroll.
     */
    private fun createLayoutManager(): TableLayoutManager {
        return TableLayoutManager.Builder(this)
            .columnCount(totalCount)
            .fixedColumns(1)
            .fixHeader(true)
            .cellWidth(resources.getDimensionPixelSize(R.dimen.table_default_width))
            .cellHeight(resources.getDimensionPixelSize(R.dimen.table_default_width))
            .build()
    }

    override fun createPresenter(): ProfitLossPresenter {
        return ProfitLossPresenter()
    }

    private fun loadProfitData(pageNum: Int) {
        this.pageNum = pageNum
        // Each filter text drops its last character to remove the suffix, so "05月" is sent as
        // "05".
        val param = ProfitLossParam(
            1, pageNum, pageSize,
            findViewById<TextView>(R.id.year_tv).text.toString().dropLast(1),
            findViewById<TextView>(R.id.start_tv).text.toString().dropLast(1),
            findViewById<TextView>(R.id.end_tv).text.toString().dropLast(1),
        )
        getPresenter().requestInfo(param)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // All three selectors share one picker, and the tapped row decides which TextView is
            // shown and updated and which option list is offered.
            R.id.year_ll, R.id.start_ll, R.id.end_ll -> {
                val timeList = ArrayList<String>()
                var time: TextView
                if (v.id == R.id.year_ll) {
                    time = findViewById<TextView>(R.id.year_tv)
                    timeList.addAll(years)
                } else if (v.id == R.id.start_ll) {
                    time = findViewById<TextView>(R.id.start_tv)
                    timeList.addAll(months)
                } else {
                    time = findViewById<TextView>(R.id.end_tv)
                    timeList.addAll(months)
                }
                OptionPickerDialog(this, time.text.toString(), timeList) { position, item ->
                    onTimeSelected(time, this, position, item)
                }.show()
            }

            R.id.fullscreen_ll -> {
                // The view's selected state serves as the full-screen flag, and each branch
                // restores exactly what the other hides.
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    CommonUtil.hideSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.GONE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tip_ll).visibility = View.GONE
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    CommonUtil.showSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tip_ll).visibility = View.VISIBLE
                }
            }

            R.id.full_back_iv -> {
                // Reuses the toggle path above; this button is only visible in full-screen mode,
                // so the click leaves it.
                findViewById<LinearLayout>(R.id.fullscreen_ll).performClick()
            }

            R.id.detail_ll -> {
                startActivity(Intent(this, ProfitLossDetailActivity::class.java))
            }
        }
    }

    private fun onTimeSelected(time: TextView, activity: ProfitLossActivity, position: Int, item: Any) {
        if (time == activity.findViewById<TextView>(R.id.start_tv)) {
            // A start month later than the current end month, such as 05 against 03, is refused
            // with a message and leaves the text and data unchanged; an unparsable value returns
            // silently.
            val startMonth = item.toString().dropLast(1).toIntOrNull() ?: return
            val endMonth = activity.findViewById<TextView>(R.id.end_tv).text.toString().dropLast(1).toIntOrNull() ?: return
            if (startMonth > endMonth) {
                AppFacade.showCenteredMessage(activity, "开始时间不能大于结束时间")
                return
            }
        } else if (time == activity.findViewById<TextView>(R.id.end_tv)) {
            val endMonth = item.toString().dropLast(1).toIntOrNull() ?: return
            val startMonth = activity.findViewById<TextView>(R.id.start_tv).text.toString().dropLast(1).toIntOrNull() ?: return
            if (endMonth < startMonth) {
                AppFacade.showCenteredMessage(activity, "结束时间不能小于开始时间")
                return
            }
        }
        // Year changes skip validation and reach here directly; any accepted choice reloads from
        // page 1.
        time.text = item.toString()
        activity.loadProfitData(1)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Logs the new configuration and adds no handling beyond the superclass.
        Log.i(tag, "onConfigurationChanged -> $newConfig")
    }

    override fun onError(data: Any?) {
        super.onError(data)
        // The empty view is shown only when nothing is loaded yet, so a failed reload leaves the
        // previous table visible.
        if (profitAdapter.isAdapterEmpty()) {
            noDataStub.visibility = View.VISIBLE
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            totalPages = (data.extras?.getOrNull(0) as? com.lk.produce.bean.CommonPagination<*>)?.pages ?: 0
            totalCount = data.columnCount

            tableItems.clear()
            // The unchecked cast assumes the response data is a list of ProfitTable; a different
            // payload would throw here.
            tableItems.addAll(data.data as MutableList<ProfitTable>)

            // Only type 3 items count as data, so a response holding just header or total rows
            // still shows the empty view.
            val hasData = tableItems.any { it.type == 3 }
            noDataStub.visibility = if (hasData) View.GONE else View.VISIBLE

            // The layout manager is replaced before the adapter is attached so the new column
            // count applies to the new list.
            findViewById<TableRecyclerView>(R.id.table_rv).setLayoutManager(createLayoutManager())
            findViewById<TableRecyclerView>(R.id.table_rv).adapter = profitAdapter
            profitAdapter.setList(tableItems)
        }
    }
}
