/*
 * Shows a cash summary screen for either a year (type 1) or a month. bindDateRange fills the date
 * headings and asks the presenter for totals. The "cash-money-success" response then fills the
 * expense and balance totals and draws a scrollable line chart with two series. Choosing a chart
 * point stores that point's category label in selectedFund and requests department detail; the
 * "cash-detail-success" response shows a titled list, and clicking a row opens the detail screen
 * with the same label. Because the detail title and row clicks read selectedFund, they depend on
 * onItemSelected having run first.
 */
package chart

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.lk.produce.R
import app.common2.setFontText
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartLineDashStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.lk.produce.function.financial.CashActivity
import com.lk.produce.function.financial.CashDetailActivity
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.CashMoneyEntity
import com.lk.produce.function.financial.entity.CashParam
import com.lk.produce.function.financial.entity.FundParam
import com.lk.produce.function.financial.presenter.CashPresenter
import mvp.ApiResponse
import java.math.BigDecimal
import java.util.ArrayList

class CashSummaryView(activity: CashActivity, presenter: CashPresenter) :
    BaseCashView(activity, presenter) {

    private val dateView = rootView.findViewById<TextView>(R.id.cash_date_tv)
    private val yearUnitView = rootView.findViewById<TextView>(R.id.cash_date_unit_tv)

    private val detailStartView = rootView.findViewById<TextView>(R.id.cash_detail_start_tv)
    private val detailEndView = rootView.findViewById<TextView>(R.id.cash_detail_end_tv)
    private val payView = rootView.findViewById<TextView>(R.id.cash_pay_tv)
    private val balanceView = rootView.findViewById<TextView>(R.id.cash_balance_tv)
    private val balanceDateView = rootView.findViewById<TextView>(R.id.cash_balance_date_tv)

    /**
     * Set only by onItemSelected and kept until the next selection; while it is null, the detail
     * title and the detail screen receive an empty string.
     */
    private var selectedFund: String? = null

    override fun getContentView(): View {
        return rootView
    }

    override fun getLayoutId2(): Int {
        return R.layout.cash_sub_chart_layout
    }

    // type 1: monthly balances of a year; otherwise daily balances of a month
    fun setChartData(type: Int, list: List<CashDTO>?) {
        // A null list is treated as empty, so the chart is redrawn with no points and then hidden.
        val newList = list ?: emptyList()
        // The inherited dataList and categories are rebuilt on every call, so a chart index passed
        // to onItemSelected points at the label of the same point.
        dataList.clear()
        dataList.addAll(newList)
        val pays = ArrayList<Any>()
        val balances = ArrayList<Any>()
        categories.clear()
        newList.forEach { dto ->
            pays.add(dto.expenditure)
            if (type == 1) {
                // A missing balance is plotted as 0 so the balance series stays the same length as
                // categories; type decides whether the monthly or the daily balance is used.
                balances.add(dto.currentMonthBalance ?: BigDecimal(0))
            } else {
                balances.add(dto.currentDateBalance ?: BigDecimal(0))
            }
            // Only the text before the first space becomes the label, so a date with a time part
            // keeps just its date part.
            categories.add(dto.fundDate.split(" ").getOrNull(0) ?: "")
        }
        val chartBuilder = AAChartModel.Builder(activity)
            .setChartType(AAChartType.Line)
            .setYAxisTitle("")
            .setXAxisLabelsEnabled(true)
            .setYAxisLineWidth(1f)
            .setDataLabelsEnabled(false)
            .setLegendEnabled(true)
            .setCategories(*categories.toTypedArray())
        val plotArea = AAScrollablePlotArea()
        // The plot area widens by 80 units per category, for example 12 months give 960, so long
        // ranges scroll sideways instead of crowding the labels.
        plotArea.minWidth = categories.size * 80
        plotArea.scrollPositionX = 0
        plotArea.opacity = 1f
        val aaChartModel = chartBuilder
            .setScrollablePlotArea(plotArea)
            .setTouchEventEnabled(true)
            .setSeries(
                AASeriesElement()
                    .lineWidth(1f)
                    .color("#0087fa")
                    .name("支出")
                    .data(pays.toTypedArray()),
                AASeriesElement()
                    .lineWidth(1f)
                    .name("余额")
                    .color("#29ac4a")
                    .data(balances.toTypedArray())
            )
            .build()
        val aaOptions = aaChartModel.aa_toAAOptions()
        aaOptions.tooltip?.followTouchMove = false
        aaOptions.yAxis?.gridLineDashStyle = AAChartLineDashStyleType.LongDash.value
        // A step of 1 draws every x label rather than letting the chart skip some.
        aaOptions.xAxis?.labels?.step = 1
        chartView.aa_drawChartWithChartOptions(aaOptions)
        // INVISIBLE hides an empty chart but keeps its layout space.
        chartView.visibility = if (newList.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun bindDateRange(type: Int, start: String?, end: String?) {
        // In year mode the heading is the first dash-separated part of start, and the range shows
        // the month parts of start and end; otherwise it shows the month and the day parts.
        if (type == 1) {
            setFontText(dateView, true, start?.split("-")?.getOrNull(0))
            yearUnitView.text = "年"
            setFontText(detailStartView, false, "${start?.split("-")?.getOrNull(1)}月")
            setFontText(detailEndView, false, "${end?.split("-")?.getOrNull(1)}月")
        } else {
            setFontText(dateView, true, start?.split("-")?.getOrNull(1))
            yearUnitView.text = "月"
            setFontText(detailStartView, false, "${start?.split("-")?.getOrNull(2)}日")
            setFontText(detailEndView, false, "${end?.split("-")?.getOrNull(2)}日")
        }
        // The totals arrive later through onSuccess with the tag "cash-money-success".
        presenter.requestTypeCashInfo(type, CashParam(start, end))
    }

    override fun onItemSelected(pos: Int) {
        // For a position outside categories this returns early, so selectedFund keeps its old
        // value and nothing is requested.
        selectedFund = categories.getOrNull(pos) ?: return
        presenter.requestDepartFund(activity.rangeType, FundParam(selectedFund))
    }

    override fun onDataClicked(data: CashDTO) {
        CashDetailActivity.start(activity, activity.rangeType, selectedFund ?: "", data)
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "cash-money-success") {
                val type = data.type

                // A missing result or one of another type shows the empty view, yet the code still
                // writes zero totals and redraws an empty chart from a default entity.
                val moneyEntity = data.result as? CashMoneyEntity
                emptyView.visibility = if (moneyEntity == null) View.VISIBLE else View.GONE
                titleView.visibility = View.GONE
                recyclerView.visibility = View.GONE
                val entity = moneyEntity ?: CashMoneyEntity()
                setFontText(
                    payView,
                    false,
                    "¥${(entity.expanse ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}"
                )
                setFontText(
                    balanceView,
                    false,
                    "¥${(entity.balance ?: BigDecimal(0)).stripTrailingZeros().toPlainString()}"
                )

                balanceDateView.text =
                    "截止时间：${entity.balanceDate?.split(" ")?.getOrNull(0) ?: "无"}"
                setChartData(type, entity.data)
            } else {
                if (data.tag == "cash-detail-success") {
                    titleView.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                    titleView.text = "${selectedFund ?: ""}部门明细数据"
                    // A result that is not a list falls back to an empty list, which clears the
                    // adapter.
                    val dataList = data.result as? MutableList<CashDTO> ?: ArrayList()
                    adapter.setList(dataList)
                }
            }
        }
    }
}
