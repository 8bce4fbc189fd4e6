/*
 * Lets the user pick a financial measure, a y-axis measure, an x-axis granularity, a currency, a
 * month or year range and project groupings, then requests matching figures and draws them as a
 * stacked column chart. initViews fills the filter lists through initFilterData and binds each
 * list to a single-choice grid. initData sends the first request with the default selections.
 * requestData reads the selected type codes and the text of the date labels, builds a
 * FinancialDataParam, keeps it in dataParam and hands it to the presenter. onSuccess passes tagged
 * results to renderChart, and land_tv switches between a portrait layout with filters and a
 * landscape layout that shows only the chart.
 */
package com.lk.produce.function.financial

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.picker.OptionPickerDialog
import app.common2.AppFacade
import app.common2.DensityUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.FakeStatusBar
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartFontWeightType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartLineDashStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartStackingType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AADataLabels
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle
import com.lihang.ShadowLayout
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.financial.adapter.FinancialDataAdapter
import com.lk.produce.function.financial.adapter.FinancialTermAdapter
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.function.financial.entity.FinancialFilter
import com.lk.produce.function.financial.entity.FinancialProjectEntity
import com.lk.produce.function.financial.entity.FinancialProjectItem
import com.lk.produce.function.financial.presenter.FinancialDataPresenter
import com.lk.produce.widget.AAChartViewWrapper
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import financial.filter.CommonFilterPopup
import java.util.ArrayList
import java.util.Calendar
import mvp.ApiResponse
import mvp.MvpView
import com.jaeger.library.StatusBarUtil

/**
 * The activity is the presenter's view and the click listener for the date labels and buttons. The
 * chosen date range exists only as label text with a trailing unit character, which requestData
 * and the month picker strip before parsing.
 */
class FinancialDataActivity : BaseMvpActivity<FinancialDataPresenter>(), View.OnClickListener, MvpView {
    override fun getLayoutId(): Int {
        return R.layout.activity_financial_data
    }

    /**
     * The last parameter object sent to the presenter. It is null until the first requestData call
     * and is passed unchanged to the detail screen.
     */
    private var dataParam: FinancialDataParam? = null
    private lateinit var termsAdapter: FinancialTermAdapter
    /**
     * Each filter list backs one grid. initFilterData preselects one entry per list, and the grid
     * click handler keeps at most one selected, which getSelectedType relies on.
     */
    private val financialTypeFilters: MutableList<FinancialFilter> = ArrayList()
    private val xTypeFilters: MutableList<FinancialFilter> = ArrayList()
    private val yTypeFilters: MutableList<FinancialFilter> = ArrayList()
    private val currencyFilters: MutableList<FinancialFilter> = ArrayList()

    /**
     * These are the options offered by the project filter popup, and initFilterData also creates
     * one project row per name.
     */
    private val projectNames = arrayOf("DCM", "PIMM", "CNC", "Steel casting", "Acme", "Group")
    /**
     * The rows of the project list, kept aligned with termsAdapter by index. Every insert and
     * remove is applied to both, so adapter positions index straight into this list.
     */
    private val projectItems: MutableList<FinancialProjectItem> = ArrayList()
    /**
     * The picker choices are filled in initFilterData: one entry per year from 1964 to the current
     * year, such as 1964年, and 1月 through 12月 for months.
     */
    private val yearList: MutableList<String> = ArrayList()
    private val monthList: MutableList<String> = ArrayList()

    override fun initViews() {
        // This must run before the grids and the project list are bound, because the filter lists
        // and projectItems stay empty until it adds their entries.
        initFilterData()
        val rvArr = listOf<RecyclerView>(
            findViewById(R.id.financial_type_rv),
            findViewById(R.id.financial_y_rv),
            findViewById(R.id.financial_x_rv),
            findViewById(R.id.financial_currency_rv)
        )
        // The order must match rvArr, because index i pairs each grid with its list. The y filters
        // therefore go to financial_y_rv and the x filters to financial_x_rv.
        val filtersArr =
            arrayListOf(financialTypeFilters, yTypeFilters, xTypeFilters, currencyFilters)

        for ((i, element) in rvArr.withIndex()) {
            val rv = element

            // Each grid has four columns with 10 dp spacing. The item animator is removed so
            // selection changes redraw at once.
            rv.layoutManager = GridLayoutManager(this, 4)
            rv.itemAnimator = null
            val space = DensityUtils.dp2px(this, 10F)
            rv.addItemDecoration(GridSpacingItemDecoration(4, space, space, true))

            // filter item layout
            val adapter = FinancialDataAdapter(2131427642)
            adapter.setOnItemClickListener(object : OnItemClickListener {
                @SuppressLint("SetTextI18n")
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val filter = adapter.getItemOrNull(position) as? FinancialFilter ?: return
                    // The handler clears every selected entry and then selects the clicked one, so
                    // each grid acts as a single choice. Only the rows whose state changed are
                    // notified.
                    adapter.data.forEachIndexed { index, item ->
                        val entry = item as FinancialFilter
                        if (entry.isSelect) {
                            entry.isSelect = false
                            adapter.notifyItemChanged(index)
                        }
                    }
                    filter.isSelect = true
                    adapter.notifyItemChanged(position)

                    // Only the x-axis grid resets the date labels. Choosing 月份 gives a one-year
                    // range from 1月 to the current month; for example, when the current month is
                    // May, the labels read 1月 and 5月 and the end-year label is hidden. Choosing 年份
                    // shows last year to this year with 1月 to 12月.
                    if (adapter.recyclerView == findViewById<RecyclerView>(R.id.financial_x_rv)) {
                        val calendar = Calendar.getInstance()
                        val currentYear = calendar.get(Calendar.YEAR)
                        if (filter.title == "月份") {
                            findViewById<View>(R.id.year_divide).visibility = View.GONE
                            findViewById<TextView>(R.id.end_year_tv).visibility = View.GONE
                            val currentMonth =
                                calendar.get(Calendar.MONTH) + 1
                            findViewById<TextView>(R.id.start_year_tv).text = "${currentYear}年"
                            findViewById<TextView>(R.id.end_year_tv).text = "${currentYear}年"
                            findViewById<TextView>(R.id.start_month_tv).text = "1月"
                            findViewById<TextView>(R.id.end_month_tv).text = "${currentMonth}月"
                        } else {
                            findViewById<View>(R.id.year_divide).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.end_year_tv).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.start_year_tv).text =
                                "${currentYear - 1}年"
                            findViewById<TextView>(R.id.end_year_tv).text = "${currentYear}年"
                            findViewById<TextView>(R.id.start_month_tv).text = "1月"
                            findViewById<TextView>(R.id.end_month_tv).text = "12月"
                        }
                    }
                }
            })
            rv.adapter = adapter
            adapter.setList(filtersArr[i])
        }

        // All of these views are routed to onClick, which dispatches on the view id.
        findViewById<TextView>(R.id.start_year_tv).setSafeClickListener(this)
        findViewById<TextView>(R.id.end_year_tv).setSafeClickListener(this)
        findViewById<TextView>(R.id.start_month_tv).setSafeClickListener(this)
        findViewById<TextView>(R.id.end_month_tv).setSafeClickListener(this)

        findViewById<TextView>(R.id.financial_make_tv).setSafeClickListener(this)
        findViewById<TextView>(R.id.land_tv).setSafeClickListener(this)
        findViewById<ImageView>(R.id.full_back_iv).setSafeClickListener(this)
        findViewById<TextView>(R.id.financial_detail_tv).setSafeClickListener(this)

        findViewById<RecyclerView>(R.id.financial_project_rv).itemAnimator = null
        findViewById<RecyclerView>(R.id.financial_project_rv).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.financial_project_rv).addItemDecoration(
            LinearItemDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.l_dp_10),
                0,
                0,
                true
            )
        )
        // Child clicks in a row either add a row, delete the row, or open the project filter popup
        // for that row.
        termsAdapter = FinancialTermAdapter()
        termsAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                val item = adapter.getItemOrNull(position) as? FinancialProjectItem ?: return
                when (view.id) {
                    R.id.profitTypeAddTime -> {
                        val newItem = FinancialProjectItem()
                        // New rows go just before the last item, so the trailing row from
                        // initFilterData stays at the end. For example, with 7 items the new row
                        // lands at index 6.
                        val insertPosition = projectItems.size - 1
                        projectItems.add(insertPosition, newItem)
                        termsAdapter.addData(insertPosition, newItem)
                        // Scrolling waits for the next layout pass so the new row has its height.
                        // The listener then removes itself, so it runs only once per insert.
                        findViewById<RecyclerView>(R.id.financial_project_rv).viewTreeObserver.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    findViewById<NestedScrollView>(R.id.nest_scroll_view).fullScroll(
                                        View.FOCUS_DOWN
                                    )
                                    findViewById<RecyclerView>(R.id.financial_project_rv).viewTreeObserver.removeOnGlobalLayoutListener(
                                        this
                                    )
                                }

                            })
                    }

                    R.id.profitTypeInvestment -> {
                        // The row is removed from the backing list and the adapter at the same
                        // index, which keeps the two aligned.
                        projectItems.removeAt(position)
                        termsAdapter.removeAt(position)
                    }

                    R.id.profitTypeRun -> {
                        // The popup opens with the row's current choices and all project names.
                        // Its result replaces the row's data, and getOrNull skips the update if
                        // that position no longer exists when the popup returns.
                        CommonFilterPopup(
                            this@FinancialDataActivity,
                            findViewById(R.id.common_title),
                            item.data,
                            projectNames
                        ) { result: List<CommonFilter> ->
                            projectItems.getOrNull(position)
                                ?.let { projectItem ->
                                    projectItem.data = (result)
                                    termsAdapter.setData(position, projectItem)
                                }
                        }.show()
                    }
                }
            }

        })
        findViewById<RecyclerView>(R.id.financial_project_rv).adapter = termsAdapter
        termsAdapter.setList(projectItems)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // The first request uses the default selections set in initFilterData.
        requestData()
    }

    @SuppressLint("SetTextI18n")
    fun initFilterData() {
        // The loading dialog is created here and cannot be dismissed by the user.
        loadingDialog = LoadingDialog(this).apply { cancelable(false) }
        // The second argument is the type code sent to the server, and true marks the default
        // selection in each list.
        financialTypeFilters.add(FinancialFilter("营业额", 1, true))
        financialTypeFilters.add(FinancialFilter("总收益", 2))
        financialTypeFilters.add(FinancialFilter("净利润", 3))
        financialTypeFilters.add(FinancialFilter("人力费", 4))
        financialTypeFilters.add(FinancialFilter("运输费", 5))

        xTypeFilters.add(FinancialFilter("月份", 1, true))
        xTypeFilters.add(FinancialFilter("年份", 2))
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // Both year labels start on the last entry, which is the current year.
        for (year in 1964..currentYear) {
            yearList.add("${year}年")
        }
        findViewById<TextView>(R.id.start_year_tv).text = yearList.last()
        findViewById<TextView>(R.id.end_year_tv).text = yearList.last()
        val currentMonth =
            calendar.get(Calendar.MONTH) + 1
        for (month in 1..12) {
            monthList.add("${month}月")
        }

        findViewById<TextView>(R.id.start_month_tv).text = monthList.first()
        // The default month range runs from January to the current month, which matches the
        // preselected 月份 x filter.
        findViewById<TextView>(R.id.end_month_tv).text = "${currentMonth}月"
        yTypeFilters.add(FinancialFilter("金额", 1, true))
        yTypeFilters.add(FinancialFilter("台数", 2))
        yTypeFilters.add(FinancialFilter("同比", 3))

        currencyFilters.add(FinancialFilter("港币", 1, true))
        currencyFilters.add(FinancialFilter("人民币", 2))

        projectItems.clear()
        // One row per project name, then the trailing FinancialProjectItem(1) that profitTypeAddTime inserts
        // before.
        projectNames.forEach {
            projectItems.add(FinancialProjectItem(it, true))
        }
        projectItems.add(FinancialProjectItem(1))
    }

    /**
     * The method returns the type code of the first selected filter, or -1 when nothing is
     * selected.
     */
    fun getSelectedType(filters: List<FinancialFilter>): Int {
        filters.forEach {
            if (it.isSelect) {
                return it.type
            }
        }
        return -1
    }

    override fun createPresenter(): FinancialDataPresenter {
        return FinancialDataPresenter()
    }

    /**
     * The request is built from the selected type codes and the label text. dropLast(1) removes
     * the unit character, so 12月 becomes 12.
     */
    fun requestData() {
        val param = FinancialDataParam()
        param.currency = getSelectedType(currencyFilters)
        param.financialType = getSelectedType(financialTypeFilters)
        param.xType = getSelectedType(xTypeFilters)
        param.xYears.add(findViewById<TextView>(R.id.start_year_tv).text.toString().dropLast(1))
        param.xYears.add(findViewById<TextView>(R.id.end_year_tv).text.toString().dropLast(1))
        val startMonth = findViewById<TextView>(R.id.start_month_tv).text.toString().dropLast(1)
        val endMonth = findViewById<TextView>(R.id.end_month_tv).text.toString().dropLast(1)
        // In month mode every month in the range is listed, so 1 to 5 gives 1, 2, 3, 4, 5, and a
        // start after the end gives no months. In year mode only the two end months are sent.
        if (param.xType == 1) {
            for (i in startMonth.toInt()..endMonth.toInt()) {
                param.xMonths.add("$i")
            }
        } else {
            param.xMonths.add(startMonth)
            param.xMonths.add(endMonth)
        }

        param.yType = getSelectedType(yTypeFilters)
        // Each project row with data adds one comma-joined string of its filter titles. Rows whose
        // data is empty add nothing.
        for (item in projectItems) {
            val data = item.data
            if (!ListUtils.isEmpty(data)) {
                val items = mutableListOf<String?>()
                data.forEach { items.add(it?.title) }
                param.items.add(items.joinToString(","))
            }
        }
        // dataParam is stored before the call, so the detail screen receives the latest request
        // even before a response arrives.
        dataParam = param
        presenter.requestFinancialData(param)
    }

    fun renderChart(data: FinancialProjectEntity?) {
        // If xData is missing, the chart gets an empty category list. yData is added in reverse,
        // so the last series in the response becomes the first chart series.
        data ?: return
        val categories: Array<String> = data.xData?.toTypedArray() ?: arrayOf()
        val seriesList = mutableListOf<Any>()
        data.yData?.asReversed()?.forEach {
            seriesList.add(
                AASeriesElement()
                    .name(it.name)
                    .data(it.value.toTypedArray())
                    .dataLabels(
                        AADataLabels().enabled(true).style(
                                AAStyle().color("#000000").fontSize(10)
                                    .fontWeight(AAChartFontWeightType.Bold)
                            )
                    )
            )
        }
        val subtitle: String
        // Currency code 2 (人民币 in initFilterData) labels amounts in 万元. Every other code,
        // including -1, uses HK$'000.
        if (getSelectedType(currencyFilters) == 2) {
            subtitle = "金额(万元)"
        } else {
            subtitle = "金额(HK\$'000)"
        }
        val aaChartModel = AAChartModel()
            .chartType(AAChartType.Column)
            .subtitle(subtitle)
            .stacking(AAChartStackingType.Normal)
            .legendEnabled(true)
            .yAxisTitle("")
            .yAxisLineWidth(1f)
            .categories(categories)
            .stacking(AAChartStackingType.Normal)
        // The plot area's minimum width grows by 60 per category, so 12 months need 720. This
        // makes long ranges scroll horizontally, starting from the left edge.
        val scrollablePlotArea = AAScrollablePlotArea()
        scrollablePlotArea.minWidth = ((categories.size * 60))
        scrollablePlotArea.scrollPositionX = 0
        scrollablePlotArea.opacity = 1f
        val aaOptions = (aaChartModel
            .scrollablePlotArea(scrollablePlotArea)
            .colorsTheme(
                arrayOf<Any>(
                    "#2d986a",
                    "#6ab9d7",
                    "#f05a5c",
                    "#fdbf58",
                    "#84c36f",
                    "#0087fa",
                    "#2d086a",
                    "#6ad9d7",
                    "#f07a5c",
                    "#fdaf58",
                    "#84f36f",
                    "#0017fa"
                )
            )
            .series(seriesList.toTypedArray()))
            .aa_toAAOptions()
        // These settings are applied to the converted options: the tooltip does not follow touch
        // moves, grid lines are long dashes, and every x-axis label is drawn.
        aaOptions.tooltip?.followTouchMove = false
        aaOptions.yAxis?.gridLineDashStyle = AAChartLineDashStyleType.LongDash.value
        aaOptions.xAxis?.labels?.step = 1

        findViewById<AAChartViewWrapper>(R.id.chart_wrapper).getChartView().aa_drawChartWithChartOptions(aaOptions)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_month_tv,
            R.id.end_month_tv -> {
                // A single picker handler serves both month labels, and tv records which label
                // opened it.
                val tv: TextView
                if (v.id == R.id.end_month_tv) {
                    tv = findViewById<TextView>(R.id.end_month_tv)
                } else {
                    tv = findViewById<TextView>(R.id.start_month_tv)
                }
                // A start month later than the end month, or an end month before the start, is
                // rejected with a message. A value that does not parse also leaves the label
                // unchanged.
                OptionPickerDialog(this, tv.text.toString(), monthList) { _, value ->
                    if (tv == findViewById<TextView>(R.id.start_month_tv)) {
                        val month = value.toString().dropLast(1).toIntOrNull() ?: return@OptionPickerDialog
                        val endMonth =
                            findViewById<TextView>(R.id.end_month_tv).text.toString().dropLast(1).toIntOrNull()
                                ?: return@OptionPickerDialog
                        if (month > endMonth) {
                            AppFacade.showMessage(this, "开始时间不能大于结束时间")
                            return@OptionPickerDialog
                        }
                    } else if (tv == findViewById<TextView>(R.id.end_month_tv)) {
                        val month = value.toString().dropLast(1).toIntOrNull() ?: return@OptionPickerDialog
                        val startMonth =
                            findViewById<TextView>(R.id.start_month_tv).text.toString().dropLast(1).toIntOrNull()
                                ?: return@OptionPickerDialog
                        if (month < startMonth) {
                            AppFacade.showMessage(this, "结束时间不能小于开始时间")
                            return@OptionPickerDialog
                        }
                    }

                    tv.text = value.toString()
                }.show()
            }

            R.id.start_year_tv,
            R.id.end_year_tv -> {
                // The chosen year is written straight into whichever year label opened the picker.
                val tv = if (v.id == R.id.end_year_tv) {
                    findViewById<TextView>(R.id.end_year_tv)
                } else {
                    findViewById<TextView>(R.id.start_year_tv)
                }
                OptionPickerDialog(
                    this,
                    tv.text.toString(),
                    yearList
                ) { _, value ->
                    tv.text = value.toString()
                }.show()
            }

            // Changes to filters and labels take effect only here, when a new request is sent.
            R.id.financial_make_tv -> requestData()
            // In landscape the back icon reuses the land_tv toggle, which returns the screen to
            // portrait.
            R.id.full_back_iv -> findViewById<TextView>(R.id.land_tv).performClick()
            R.id.financial_detail_tv -> FinancialDataDetailActivity.start(this, dataParam)
            R.id.land_tv -> {
                // This is read before the orientation request. The short side of the screen
                // becomes the height available in landscape.
                val minHeight = minOf(DensityUtils.getScreenWidth(this), resources.displayMetrics.heightPixels)
                // The selected state of land_tv records whether the landscape layout is active. It
                // is flipped before the branch, so the first click enters landscape.
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    CommonUtil.hideSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.GONE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.filter_ll).visibility = View.GONE
                    findViewById<ShadowLayout>(R.id.btn_sl).visibility = View.GONE
                    findViewById<TextView>(R.id.land_tv).visibility = View.GONE
                    val lp = findViewById<AAChartViewWrapper>(R.id.chart_wrapper).layoutParams as LinearLayout.LayoutParams
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                    // The chart height is the short screen side minus the back icon height and the
                    // chart's top margin. For example, 1080 − 96 − 24 gives 960.
                    lp.height = minHeight - findViewById<ImageView>(R.id.full_back_iv).height - ((findViewById<AAChartViewWrapper>(R.id.chart_wrapper).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                        ?: 0)
                    findViewById<AAChartViewWrapper>(R.id.chart_wrapper).layoutParams = lp
                } else {
                    // Returning to portrait shows every view hidden above and restores the fixed
                    // 300 dp chart height.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    CommonUtil.showSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.filter_ll).visibility = View.VISIBLE
                    findViewById<ShadowLayout>(R.id.btn_sl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.land_tv).visibility = View.VISIBLE
                    val lp = findViewById<AAChartViewWrapper>(R.id.chart_wrapper).layoutParams as LinearLayout.LayoutParams
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                    lp.height =
                        resources.getDimensionPixelSize(R.dimen.l_dp_300)
                    findViewById<AAChartViewWrapper>(R.id.chart_wrapper).layoutParams = lp
                }
            }
        }
    }

    override fun onError(error: Any?) {
        super<MvpView>.onError(error)
    }

    /**
     * Only responses tagged financial-data-success are drawn. A payload of any other type reaches
     * renderChart as null and is ignored there.
     */
    override fun onSuccess(success: Any?) {
        super<MvpView>.onSuccess(success)
        if (success is ApiResponse<*>) {
            if (success.tag == "financial-data-success") {
                renderChart(success.data as? FinancialProjectEntity)
            }
        }
    }

}
