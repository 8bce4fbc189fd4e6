/*
 * The department counterpart of the category chart draws per-department expenditure and income
 * columns keyed by expenseDepartment. A tapped column requests that department's fund details for
 * the list below it. Responses of type cash-department-success redraw the chart and hide the list,
 * and cash-detail-success fills the list. categories is rebuilt in dataList order, so the tapped
 * index selects both the row and the department name.
 */
package cash.chart

import android.view.View
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartLineDashStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.lk.produce.R
import com.lk.produce.function.financial.CashActivity
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.CashParam
import com.lk.produce.function.financial.entity.FundParam
import com.lk.produce.function.financial.presenter.CashPresenter
import java.math.BigDecimal
import mvp.ApiResponse

class CashDepartmentView(activity: CashActivity, presenter: CashPresenter) : BaseCashView(activity, presenter) {
    /**
     * Department picked by the last tap; the detail title reads it when the response arrives, so
     * it names the most recent pick.
     */
    private var selectedName: String? = null

    /**
     * Clears and refills dataList and categories in one pass, so a bar index points at the same
     * row in both. The zero and empty-string defaults keep each series as long as categories.
     */
    private fun renderChart(rangeType: Int, data: List<CashDTO>?) {
        val chartData = data ?: mutableListOf()
        dataList.clear()
        dataList.addAll(chartData)
        val expenditureArray = mutableListOf<Any>()
        val incomeArray = mutableListOf<Any>()
        categories.clear()
        chartData.forEach {
            expenditureArray += it.expenditure ?: BigDecimal(0)
            incomeArray += it.income ?: BigDecimal(0)
            categories += it.expenseDepartment ?: ""
        }

        val aaChartModel = AAChartModel.Builder(activity)
            .setChartType(AAChartType.Column)
            .setYAxisTitle("")
            .setXAxisLabelsEnabled(true)
            .setYAxisLineWidth(1.0f)
            .setLegendEnabled(true)
            .setCategories(*categories.toTypedArray())
            .setScrollablePlotArea(
                AAScrollablePlotArea().apply {
                    // Each column gets more width than in the category chart: 5 departments give
                    // 120 * 5 = 600, and beyond the view's width the plot scrolls sideways.
                    minWidth = 120 * categories.size    // 一页放多少根柱子
                    scrollPositionX = 0
                    opacity = 1.0f
                },
            )
            .setTouchEventEnabled(true)   // 开启图表点击事件
            .setSeries(
                AASeriesElement()
                    .color("#0087fa")
                    .name("支出")
                    .data(expenditureArray.toTypedArray()),
                AASeriesElement()
                    .name("收入")
                    .color("#29ac4a")
                    .data(incomeArray.toTypedArray())
            )
            .build()
        val option = aaChartModel.aa_toAAOptions()
        // Adjusted on the generated options after building, since these three settings are applied
        // to the options object itself.
        option.tooltip?.followTouchMove = false
        option.yAxis?.gridLineDashStyle = AAChartLineDashStyleType.LongDash.value               // 虚线类型
        option.xAxis?.labels?.step = 1    // X 轴标签间隔步长为 1
        chartView.aa_drawChartWithChartOptions(option)
        // Kept in the layout but hidden when there is no data; onSuccess shows the empty hint
        // separately.
        chartView.visibility = if (chartData.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun getLayoutId2() = R.layout.layout_cash_department

    override fun queryDepartment(rangeType: Int, startDate: String, endDate: String) {
        presenter.requestTypeDepartmentInfo(rangeType, CashParam(startDate, endDate))
    }

    override fun getView() = rootView

    override fun onItemSelected(position: Int) {
        // A position outside categories returns before any request and keeps the previous name.
        selectedName = categories.getOrNull(position) ?: return
        // The department name fills the first FundParam slot and the second stays null, the
        // reverse of the category screen. The dates come from activity.buildParam().
        activity.buildParam().apply {
            presenter.requestDepartFundRange(
                activity.getRangeType(),
                FundParam(
                    selectedName,
                    null,
                    fundDateStart,
                    fundDateEnd,
                )
            )
        }
    }

    override fun onDataClicked(data: CashDTO) {

    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        (result as? ApiResponse<*>)?.let {
            if (it.type == "cash-department-success") {
                titleView.visibility = View.GONE
                recyclerView.visibility = View.GONE
                val rangeType = it.code
                // Only the list type is checked, not the element type. Non-list data becomes null,
                // so the empty hint shows and the chart is drawn empty.
                @Suppress("UNCHECKED_CAST") val data = it.data as? MutableList<CashDTO>?
                emptyView.visibility = if (data?.isNotEmpty() == true) View.GONE else View.VISIBLE
                renderChart(rangeType, data ?: mutableListOf())
            } else if (it.type == "cash-detail-success") {
                titleView.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                titleView.text = "${selectedName ?: ""}部门明细数据"
                @Suppress("UNCHECKED_CAST") val data = it.data as? MutableList<CashDTO>?
                adapter.setViewType(3)
                adapter.setNewData(data ?: mutableListOf())
            }
        }
    }
}
