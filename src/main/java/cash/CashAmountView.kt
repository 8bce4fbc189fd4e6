/*
 * The amount page of CashActivity. queryDepartment writes the range labels and asks the presenter
 * for money data. The "cash-money-success" result fills the totals, hides the department list and
 * draws a two-line chart. Tapping a chart point stores that point's date and asks for its
 * departments, and the "cash-detail-success" result fills the list with them. Tapping a department
 * opens the detail screen with the stored date. The chart relies on categories being filled in the
 * same order as the plotted points.
 */
package cash

import android.view.View
import android.widget.TextView
import app.common2.setFontText
import cash.chart.BaseCashView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartLineDashStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.lk.produce.R
import com.lk.produce.function.financial.CashActivity
import com.lk.produce.function.financial.CashDetailActivity
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.CashMoneyEntity
import com.lk.produce.function.financial.entity.CashParam
import com.lk.produce.function.financial.entity.FundParam
import com.lk.produce.function.financial.presenter.CashPresenter
import mvp.ApiResponse
import java.math.BigDecimal

/**
 * 按金额: spending and bank balance per day (or per month) of the range, with the totals; a tapped
 * point lists that date's departments, and a department opens CashDetailActivity.
 */
class CashAmountView(activity: CashActivity, presenter: CashPresenter) : BaseCashView(activity, presenter) {
    private val dateView = rootView.findViewById<TextView>(R.id.cash_date_tv)
    private val unitView = rootView.findViewById<TextView>(R.id.cash_date_unit_tv)
    private val startView = rootView.findViewById<TextView>(R.id.cash_detail_start_tv)
    private val endView = rootView.findViewById<TextView>(R.id.cash_detail_end_tv)
    private val payView = rootView.findViewById<TextView>(R.id.cash_pay_tv)
    private val balanceView = rootView.findViewById<TextView>(R.id.cash_balance_tv)
    private val balanceDateView = rootView.findViewById<TextView>(R.id.cash_balance_date_tv)

    private var selectedFund: String? = null

    override fun getLayoutId2() = R.layout.cash_sub_chart_layout

    override fun getView() = rootView

    override fun queryDepartment(rangeType: Int, startDate: String, endDate: String) {
        // Month mode shows the year and the months, day mode the month and the days.
        val from = startDate.split("-")
        // For yyyy-MM-dd strings the parts are year, month and day. Month mode puts the year in
        // the header and labels the start and end with months. Day mode puts the month in the
        // header and labels them with days.
        val to = endDate.split("-")
        val head = if (rangeType == 1) 0 else 1
        setFontText(dateView, true, from.getOrNull(head))
        unitView.text = if (rangeType == 1) "年" else "月"
        val unit = if (rangeType == 1) "月" else "日"
        // A missing part prints only the unit, for example "月" on its own.
        setFontText(startView, false, "${from.getOrNull(head + 1) ?: ""}$unit")
        setFontText(endView, false, "${to.getOrNull(head + 1) ?: ""}$unit")
        // The result comes back later through onSuccess, tagged "cash-money-success".
        presenter.requestTypeCashInfo(rangeType, CashParam(startDate, endDate))
    }

    private fun renderChart(rangeType: Int, data: List<CashDTO>) {
        // dataList and categories are refilled from the same list, so chart point i, categories[i]
        // and dataList[i] all describe the same date.
        dataList.clear()
        dataList.addAll(data)
        categories.clear()
        val pays = mutableListOf<Any>()
        val balances = mutableListOf<Any>()
        data.forEach {
            // Missing values are plotted as 0, so both series stay the same length as the
            // categories.
            pays += it.expenditure ?: BigDecimal(0)
            // Month mode plots the month-end balance and day mode the day balance, chosen by the
            // same rangeType as the labels.
            balances += (if (rangeType == 1) it.currentMonthBalance else it.currentDateBalance) ?: BigDecimal(0)
            // Only the part of fundDate before the first space is used as the axis label.
            categories += it.fundDate?.split(" ")?.getOrNull(0) ?: ""
        }
        val options = AAChartModel.Builder(activity)
            .setChartType(AAChartType.Line)
            .setYAxisTitle("")
            .setXAxisLabelsEnabled(true)
            .setYAxisLineWidth(1f)
            .setLegendEnabled(true)
            .setCategories(*categories.toTypedArray())
            .setScrollablePlotArea(AAScrollablePlotArea().apply {
                // Gives each point 80 units of width, so 31 points ask for 2480 and the plot
                // scrolls instead of squeezing its labels. The view starts at the left edge.
                minWidth = 80 * categories.size
                scrollPositionX = 0
                opacity = 1f
            })
            .setTouchEventEnabled(true)
            .setSeries(
                AASeriesElement().lineWidth(1f).color("#0087fa").name("支出").data(pays.toTypedArray()),
                AASeriesElement().lineWidth(1f).color("#29ac4a").name("余额").data(balances.toTypedArray())
            )
            .build().aa_toAAOptions()
        options.tooltip?.followTouchMove = false
        options.yAxis?.gridLineDashStyle = AAChartLineDashStyleType.LongDash.value
        // A step of 1 shows every label.
        options.xAxis?.labels?.step = 1
        chartView.aa_drawChartWithChartOptions(options)
        // With no data the chart is made invisible but still keeps its space in the layout.
        chartView.visibility = if (data.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun onItemSelected(position: Int) {
        // A position outside the current categories returns early, leaving selectedFund unchanged
        // and sending no request.
        selectedFund = categories.getOrNull(position) ?: return
        presenter.requestDepartFund(activity.getRangeType(), FundParam(selectedFund))
    }

    override fun onDataClicked(data: CashDTO) {
        // If no chart point has been tapped yet, the date passed on is an empty string.
        CashDetailActivity.start(activity, activity.getRangeType(), selectedFund ?: "", data)
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // The base class sees every result first. Results that are not ApiResponse, or that carry
        // another tag, go no further.
        val res = result as? ApiResponse<*> ?: return
        if (res.tag == "cash-money-success") {
            val entity = res.data as? CashMoneyEntity
            // The empty view shows when the entity is missing or its data list is null or empty.
            emptyView.visibility = if (entity?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            titleView.visibility = View.GONE
            recyclerView.visibility = View.GONE
            // stripTrailingZeros followed by toPlainString turns 1200.50 into "¥1200.5" and
            // 1200.00 into "¥1200", with no exponent form.
            setFontText(payView, false, "¥${(entity?.expanse ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
            setFontText(balanceView, false, "¥${(entity?.balance ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}")
            // Only the date part is shown. "无" is shown when there is no balance date.
            balanceDateView.text = "截止时间：${entity?.balanceDate?.split(" ")?.getOrNull(0) ?: "无"}"
            // res.dateType decides which balance renderChart plots.
            renderChart(res.dateType, entity?.data ?: emptyList())
        } else if (res.tag == "cash-detail-success") {
            // The department list is shown only once a point's departments have arrived. The money
            // result hides the list again.
            titleView.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            titleView.text = "${selectedFund ?: ""}部门明细数据"
            // A data value that is not a list falls back to an empty list.
            @Suppress("UNCHECKED_CAST") val data = res.data as? MutableList<CashDTO>
            adapter.setViewType(0)
            adapter.setList(data ?: mutableListOf())
        }
    }
}
