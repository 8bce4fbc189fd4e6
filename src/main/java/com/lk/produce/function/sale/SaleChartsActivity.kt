/*
 * Shows a sales ranking list with count and amount totals, driven by a SaleRankParam filter. On
 * start it fetches five sets of filter options in parallel. Each successful result is stored for
 * the filter screen and seeds defaults in rankParam, and only then is the chart list requested
 * with that filter. The filter screen receives the current param plus the option lists as JSON and
 * returns an edited param, which triggers a fresh request. All responses are routed through
 * onSuccess and onError by their ApiResponse type string, and a fullscreen toggle switches to
 * landscape and hides the title bars.
 */
package com.lk.produce.function.sale

import com.example.commonsdk.widget.rightTextTv
import com.example.commonsdk.widget.rightIconIv
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import com.example.commonsdk.FakeStatusBar
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.function.bean.orders.ErpSaleDepartmentDTO
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.sale.adapter.SaleChartAdapter
import com.lk.produce.function.sale.entity.ChartsItemDTO
import com.lk.produce.function.sale.entity.SaleRankParam
import com.lk.produce.function.sale.presenter.SaleChartPresenter
import com.lk.produce.widget.StateRecyclerView
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import app.common2.setFontText
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import app.picker.DatePickerHelper
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.formatAmountPrecision
import app.common2.onClick
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class SaleChartsActivity : BaseMvpActivity<SaleChartPresenter>(), View.OnClickListener {
    lateinit var adapter: SaleChartAdapter

    /**
     * Holds the last chart list received; onError checks it to decide whether a failed load should
     * clear the list and hide the totals row.
     */
    private val chartItems = mutableListOf<ChartsItemDTO>()

    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Holds the current filter. It is seeded by initDefaultDate and the option responses, replaced
     * as a whole by the filter screen's result, and passed to every chart request.
     */
    private var rankParam = SaleRankParam()

    override fun getLayoutId(): Int = R.layout.activity_sale_charts
    override fun createPresenter(): SaleChartPresenter = SaleChartPresenter()

    /**
     * Holds the option lists from the startup requests, kept so they can be serialized to JSON for
     * the filter screen.
     */
    val staticsRankTypes = mutableListOf<LkDictionaryDTO>()

    val displayTypes = mutableListOf<LkDictionaryDTO>()
    val departments = mutableListOf<ErpSaleDepartmentDTO>()
    val statusTypes = mutableListOf<OrderFilterDTO>()
    val orderTypes = mutableListOf<OrderFilterDTO>()

    /**
     * The launcher is registered as a field because the Activity Result API requires registration
     * before the activity is started. Only a RESULT_OK result carrying a SaleRankParam under
     * "filter" replaces rankParam; a cancel or a missing extra leaves the current filter and list
     * untouched.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) (result.data?.getSerializableExtra("filter") as? SaleRankParam)?.let {
            rankParam = it
            findViewById<TextView>(R.id.date_tv).text = "${rankParam.startTm} 至 ${rankParam.endTm}"
            showLoading()
            presenter.requestSalary(rankParam)
        }
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<CommonTitleView>(R.id.common_title).rightTextTv.text = "筛选"
        findViewById<CommonTitleView>(R.id.common_title).rightTextTv.onClick {
            // The filter screen gets the option lists as they stand at tap time, each as JSON,
            // alongside the current filter.
            SaleChartFilterActivity.start(this, filterLauncher, rankParam, JsonUtils.toJson(staticsRankTypes), JsonUtils.toJson(displayTypes), JsonUtils.toJson(departments), JsonUtils.toJson(statusTypes), JsonUtils.toJson(orderTypes))
        }
        initDefaultDate()

        // The fullscreen toggle and its back arrow both route to onClick.
        findViewById<LinearLayout>(R.id.fullscreen_ll).onClick(this)
        findViewById<ImageView>(R.id.full_back_iv).onClick(this)

        adapter = SaleChartAdapter()
        findViewById<StateRecyclerView>(R.id.sale_rv).setAdapterWithDecoration(adapter, null)

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Loading is shown on subscription and hidden in doFinally, so it spans both the option
     * requests and the chart request. The chart result is handled on the main thread, where the
     * views are updated.
     */
    override fun initData() {
        super.initData()

        // Waits for all five filter option requests, then loads the chart with the resulting default filter
        addDisposable(
            Observable.zip(
                presenter.statisticsTypeFlow(),
                presenter.displayTypeFlow(),
                presenter.departmentsFlow(),
                presenter.statusFlow(),
                presenter.orderStatusFlow()
            ) { statisticsResult: ApiResponse<*>, displayResult: ApiResponse<*>, departmentsResult: ApiResponse<*>, statusResult: ApiResponse<*>, orderStatusResult: ApiResponse<*> ->
                if (statisticsResult.type == "statistics_success") onSuccess(statisticsResult) else onError(statisticsResult)
                if (displayResult.type == "display_success") onSuccess(displayResult) else onError(displayResult)
                if (departmentsResult.type == "department_success") onSuccess(departmentsResult) else onError(departmentsResult)
                if (statusResult.type == "status_success") onSuccess(statusResult) else onError(statusResult)
                if (orderStatusResult.type == "order_success") onSuccess(orderStatusResult) else onError(orderStatusResult)
                // The zipper returns the same rankParam instance that the onSuccess calls above
                // just filled. The chart request therefore carries the first rank and display
                // types, statuses 2 and 4, and every order type id except 6. A failed option
                // result goes to onError, and the chain still continues with whatever defaults
                // rankParam already had.
                rankParam
            }
                .subscribeOn(Schedulers.io())
                .flatMap { presenter.salaryFlow(it) }
                .doOnSubscribe { showLoading() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { if (it.type == "sale-chart-list-success") onSuccess(it) else onError(it) }
                .doFinally { hideLoading() }
                .subscribe()
        )
    }

    /**
     * Sets the default range from the first day of the current month to today and shows it in
     * date_tv. Calendar.MONTH is zero-based, hence the +1: index 2 gives month 3, which is passed
     * through DatePickerHelper.pad for the start date.
     */
    private fun initDefaultDate() {
        try {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val startTm = "$year-${DatePickerHelper.pad(month)}-01"
            val endTm = dateFormat.format(calendar.time)
            rankParam.startTm = startTm
            rankParam.endTm = endTm
            findViewById<TextView>(R.id.date_tv).text = "$startTm 至 $endTm"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While fullscreen, the back arrow is visible, so Back first leaves fullscreen by clicking it
     * instead of closing the activity.
     */
    override fun onBackPressed() {
        if (findViewById<ImageView>(R.id.full_back_iv).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.full_back_iv).performClick()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back arrow reuses the toggle by clicking fullscreen_ll, which flips its selected
            // state back.
            R.id.full_back_iv -> findViewById<LinearLayout>(R.id.fullscreen_ll).performClick()
            R.id.fullscreen_ll -> {
                // The toggle's isSelected holds the fullscreen state. When selected, the screen is
                // landscape with the title, fake status bar and toggle hidden, and only the back
                // arrow shown.
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                    CommonUtil.hideSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.GONE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.fullscreen_ll).visibility = View.GONE
                } else {
                    // UNSPECIFIED hands orientation back to the system rather than forcing
                    // portrait.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                    CommonUtil.showSupportActionBar(this, true, true)
                    findViewById<CommonTitleView>(R.id.common_title).visibility = View.VISIBLE
                    findViewById<FakeStatusBar>(R.id.fake_status_bar).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.full_back_iv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.fullscreen_ll).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (error is ApiResponse<*>) {
            // The list is cleared and the totals row hidden only for a failed chart request with
            // no previously loaded items; older items stay on screen. Failed option requests get
            // only the base handling.
            if (error.type == "sale-chart-list-fail" && chartItems.size == 0) {
                findViewById<StateRecyclerView>(R.id.sale_rv).setData(arrayListOf())
                findViewById<TableRow>(R.id.total_row).visibility = View.GONE
            }
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            if (response.type == "statistics_success") {
                staticsRankTypes.clear()
                staticsRankTypes.addAll(response.data as MutableList<LkDictionaryDTO>)
                // The first entry's remark, parsed as an int, becomes the default rank type. An
                // empty list or a non-numeric remark leaves it null.
                rankParam.rankType = staticsRankTypes.getOrNull(0)?.remark?.toIntOrNull()
            } else if (response.type == "display_success") {
                displayTypes.clear()
                displayTypes.addAll(response.data as MutableList<LkDictionaryDTO>)
                rankParam.displayType = displayTypes.getOrNull(0)?.remark?.toIntOrNull()
            } else if (response.type == "department_success") {
                departments.clear()
                departments.addAll(response.data as MutableList<ErpSaleDepartmentDTO>)
            } else if (response.type == "status_success") {
                statusTypes.clear()
                statusTypes.addAll(response.data as MutableList<OrderFilterDTO>)
                statusTypes.forEachIndexed { index, dto ->
                    if (dto.id in arrayOf(2, 4)) {
                        // Status ids 2 and 4 are appended to whatever list rankParam already
                        // holds, and a new list is created when it is null.
                        val status = rankParam.status ?: arrayListOf()
                        status.add(dto.id)
                        rankParam.status = status
                    }
                }
            } else if (response.type == "order_success") {
                orderTypes.clear()
                orderTypes.addAll(response.data as MutableList<OrderFilterDTO>)
                orderTypes.forEachIndexed { index, dto ->
                    if (dto.id != 6) {
                        // Every order type id other than 6 is appended in the same way.
                        val orderTypeIds = rankParam.orderTypeIds ?: arrayListOf()
                        orderTypeIds.add(dto.id)
                        rankParam.orderTypeIds = orderTypeIds
                    }
                }
            } else if (response.type == "sale-chart-list-success") {
                chartItems.clear()
                chartItems.addAll(response.data as MutableList<ChartsItemDTO>)
                // The totals are summed with BigDecimal, skipping null counts and amounts. For
                // example, counts 2, null and 3 give 5.
                var countTotal = BigDecimal(0)
                var amountTotal = BigDecimal(0)
                chartItems.forEach {
                    if (it.count != null) {
                        countTotal = countTotal.add(it.count)
                    }
                    if (it.amount != null) {
                        amountTotal = amountTotal.add(it.amount)
                    }
                }
                findViewById<AppCompatTextView>(R.id.number_tv).setFontText(false, countTotal.toString())
                findViewById<AppCompatTextView>(R.id.total_price_tv).setFontText(false, amountTotal.toString().formatAmountPrecision(false))
                // The totals row shows only when the list is non-empty, though an empty success
                // still sets both totals to 0.
                findViewById<TableRow>(R.id.total_row).visibility = if (chartItems.isEmpty()) View.GONE else View.VISIBLE
                // The cast to MutableList<Nothing> only satisfies setData's generic signature; the
                // chartItems list instance itself is what gets passed.
                findViewById<StateRecyclerView>(R.id.sale_rv).setData(chartItems as MutableList<Nothing>)
            }
        }
    }
}
