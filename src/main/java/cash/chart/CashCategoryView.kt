/*
 * Shows cash expenditure and income per classification item as a two-series column chart. When a
 * column is tapped, it requests that item's fund details and lists them. Summary responses redraw
 * the chart and hide the list, while detail responses show the title and fill the shared adapter.
 * The tapped index from the base class maps to a name through categories, which renderChart keeps
 * in the same order as dataList.
 */
package cash.chart

import android.view.View
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartLineDashStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartSymbolStyleType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartSymbolType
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

class CashCategoryView(activity: CashActivity, presenter: CashPresenter) :
    BaseCashView(activity, presenter) {
    /**
     * Name of the last tapped category, used in the fund request and in the detail title; the
     * title reads it when the detail response arrives.
     */
    private var selectedName: String? = null


    /**
     * Rebuilds dataList, categories and both series in one pass over data, so position i refers to
     * the same row in each. A null list draws an empty chart.
     */
    private fun renderChart(rangeType: Int, data: List<CashDTO>?) {
        val chartData = data ?: mutableListOf()
        dataList.clear()
        dataList.addAll(chartData)
        val expenditureArray = mutableListOf<Any>()
        val incomeArray = mutableListOf<Any>()
        categories.clear()

        chartData.forEach {
            // Null amounts become zero and null names become an empty string, so each series keeps
            // exactly one value per category.
            expenditureArray += it.expenditure ?: BigDecimal(0)
            incomeArray += it.income ?: BigDecimal(0)
            categories.add(it.classificationItem ?: "")
        }

        val aaChartModel = AAChartModel.Builder(activity)
            .setChartType(AAChartType.Column)
            .setYAxisTitle("")
            .setXAxisLabelsEnabled(true)
            .setYAxisLineWidth(1.0f)
            .setDataLabelsEnabled(false)
            .setMarkerSymbolStyle(AAChartSymbolStyleType.InnerBlank)
            .setMarkerSymbol(AAChartSymbolType.Circle)
            .setLegendEnabled(true)
            .setTouchEventEnabled(true)   // 开启图表点击事件
            .setCategories(*categories.toTypedArray())
            .setScrollablePlotArea(
                AAScrollablePlotArea().apply {
                    // The plot width grows with the column count: 12 categories give 80 * 12 =
                    // 960, and the plot scrolls sideways when that exceeds the view. With no
                    // categories the width is 0.
                    minWidth = 80 * categories.size    // 一页放多少根柱子
                    scrollPositionX = 0
                    opacity = 1.0f
                },
            )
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
        // These settings go on the converted options object rather than the builder, and they take
        // effect through aa_drawChartWithChartOptions below.
        option.yAxis?.gridLineDashStyle =
            AAChartLineDashStyleType.LongDash.value// 虚线类型
        option.xAxis?.labels?.step = 1    // X 轴标签间隔步长为 1
        option.tooltip?.followTouchMove = false
        chartView.aa_drawChartWithChartOptions(option)
        // INVISIBLE rather than GONE keeps the chart's space in the layout when there is no data.
        chartView.visibility = if (chartData.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun getLayoutId2() = R.layout.layout_cash_sale

    override fun queryDepartment(rangeType: Int, startDate: String, endDate: String) {
        presenter.requestTypeCategoryInfo(rangeType, CashParam(startDate, endDate))
    }

    override fun getView() = rootView
    override fun onItemSelected(position: Int) {
        // A position past the end of categories leaves selectedName unchanged and sends no
        // request.
        selectedName = categories.getOrNull(position) ?: return
        // The dates come from the activity's built parameters; the category name goes in the
        // second FundParam slot and the first slot is null.
        activity.buildParam().apply {
            presenter.requestCategoryFundRange(
                activity.getRangeType(),
                FundParam(
                    null,
                    selectedName,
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
            if (it.type == "cash-category-success") {
                titleView.visibility = View.GONE
                recyclerView.visibility = View.GONE
                val rangeType = it.code
                // The cast checks only that data is a list, not its element types. Any other value
                // becomes null, which shows the empty hint and draws an empty chart.
                @Suppress("UNCHECKED_CAST") val data = it.data as? MutableList<CashDTO>?
                emptyView.visibility = if (data?.isNotEmpty() == true) View.GONE else View.VISIBLE
                renderChart(rangeType, data ?: mutableListOf())
            } else if (it.type == "cash-detail-success") {
                titleView.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                titleView.text = "${selectedName ?: ""}部门明细数据"
                @Suppress("UNCHECKED_CAST") val data = it.data as? MutableList<CashDTO>?
                adapter.setViewType(4)
                adapter.setNewData(data ?: mutableListOf())
            }
        }
    }
}
