/*
 * Base for the cash chart screens: it inflates the subclass layout, wires the detail list and the
 * column chart, and turns a tap on the chart into a selected data row. The tap arrives through the
 * wrapper's gesture listener and the touched bar's index through the chart's move-over callback.
 * Each stores its part in tapped or moveOverMessage and calls scheduleDetailLoad, which acts only
 * once both are present. Subclasses fill dataList and categories in chart order, so one chart
 * index reads the row and the name at the same position, and they handle the selection in
 * onItemSelected.
 */
package cash.chart

import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.DensityUtils
import app.common2.ThreadUtils
import com.example.commonsdk.LinearItemDecoration
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AAMoveOverEventMessageModel
import com.lk.produce.R
import com.lk.produce.function.financial.CashActivity
import com.lk.produce.function.financial.adapter.CashDetailAdapter
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.presenter.CashPresenter
import com.lk.produce.widget.AAChartViewWrapper

abstract class BaseCashView(protected val activity: CashActivity, protected val presenter: CashPresenter) : ResultCallback {
    protected val tag = this::class.java.simpleName
    /**
     * Inflated during construction by calling the abstract getLayoutId2, so an implementation must
     * not read the subclass's own fields, which are not yet initialised at that point.
     */
    protected val rootView: View = LayoutInflater.from(activity).inflate(getLayoutId2(), null, false)

    protected val emptyView = rootView.findViewById<View>(R.id.empty_hint)
    protected val titleView = rootView.findViewById<TextView>(R.id.tv_title)
    protected val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_detail)
    protected val chartWrapper: AAChartViewWrapper = rootView.findViewById<AAChartViewWrapper>(R.id.chartView)

    /**
     * Rows behind the chart, in the same order as its bars; scheduleDetailLoad looks up the
     * touched bar's index here.
     */
    protected val dataList = mutableListOf<CashDTO>()
    protected val categories = mutableListOf<String>()
    protected val adapter = CashDetailAdapter()
    protected val chartView = chartWrapper.getChartView()

    /**
     * Row of the last bar picked on the chart, set just before onItemSelected runs.
     */
    protected var selectedItem: CashDTO? = null

    abstract fun getLayoutId2(): Int
    abstract fun onItemSelected(position: Int)
    abstract fun onDataClicked(data: CashDTO)


    /**
     * Set by a single tap on the chart and cleared as soon as a detail load is posted, so one tap
     * posts at most one load.
     */
    protected var tapped = false
    protected var moveOverMessage: AAMoveOverEventMessageModel? = null

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(
            LinearItemDecoration(
                0,
                0,
                0,
                DensityUtils.dpToPx(activity, 10f),
                false
            )
        )
        recyclerView.adapter = adapter

        // Rows that are not CashDTO are ignored; a CashDTO row is passed to onDataClicked.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as? CashDTO ?: return@setOnItemClickListener
            onDataClicked(item)
        }

        chartWrapper.setOnGestureListener(object : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                tapped = true
                scheduleDetailLoad()
                return super.onSingleTapUp(e)
            }
        })

        chartView.setCallBack(object : AAChartView.AAChartViewCallBack {
            override fun chartViewDidFinishLoad(aaChartView: AAChartView) {
            }

            override fun chartViewMoveOverEventMessage(
                aaChartView: AAChartView,
                messageModel: AAMoveOverEventMessageModel
            ) {
                Log.i(
                    tag,
                    "chartViewMoveOverEventMessage:$messageModel  ${messageModel.name}  ${messageModel.x} ${messageModel.index}"
                )
                moveOverMessage = messageModel
                scheduleDetailLoad()
            }

        })
    }

    // Loads the details of the touched bar once both a tap and a move-over event have arrived.
    private fun scheduleDetailLoad() {
        if (tapped && moveOverMessage != null) {
            tapped = false
            // tapped is cleared before posting, so move-over events that arrive before the block
            // runs do not post it again. The message is read when the block runs, so the latest
            // index is the one used.
            ThreadUtils.runOnMainThread {
                // Example: index 2 with five rows selects dataList[2] and calls onItemSelected(2).
                // A null index becomes -1 and, like any index outside dataList, ends the block
                // with no selection.
                moveOverMessage?.let { messageModel ->
                    val index = messageModel.index ?: -1
                    val item = dataList.getOrNull(index) ?: return@runOnMainThread

                    selectedItem = item

                    onItemSelected(index)

                    Log.i(tag, "开始请求网络}")
                }
                moveOverMessage = null
            }
        } else {
            Log.i(tag, "不满足点击条件  $tapped  $moveOverMessage")
        }
    }

    override fun onSuccess(result: Any?) {
    }

    override fun onError(error: Any?) {

    }
}
