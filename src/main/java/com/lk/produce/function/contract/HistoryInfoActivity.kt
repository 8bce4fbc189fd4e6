/*
 * Shows a history order's details as a list of titled sections, all fetched for one order id. The
 * id arrives as an Intent extra. initViews sets up the swipe-refresh list, and both its refresh
 * callback and initData call loadData, which merges two presenter streams. Each emission goes
 * through onSuccess, which stores the order or the record into shared fields by requestId. Once
 * both streams complete, buildDetailItems turns those fields into sections and replaces the list
 * data.
 */
package com.lk.produce.function.contract

import android.content.Context
import android.content.Intent
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.HistoryDetailAdapter
import com.lk.produce.function.contract.entity.HistoryDetailItem
import com.lk.produce.function.contract.entity.HistoryRecordDTO
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.presenter.HistoryPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.ListUtils
import app.common2.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class HistoryInfoActivity : BaseMvpActivity<HistoryPresenter>() {


    private var orderItem: OrderItemDTO? = null
    private var recordInfo: HistoryRecordDTO? = null
    private lateinit var adapter: HistoryDetailAdapter
    private var orderId: Int? = null

    companion object HistoryInfoLauncher {

        /**
         * Does nothing when orderId is null, so the screen is only opened with an id in the extra.
         */
        fun start(context: Context, orderId: Int?) {
            orderId?.let {
                val intent = Intent(context, HistoryInfoActivity::class.java)
                    .putExtra("orderId", orderId)
                context.startActivity(intent)
            }
        }
    }

    override fun initViews() {

        // A missing extra gives -1 here rather than null, and that value is still passed to both
        // presenter calls.
        orderId = intent.getIntExtra("orderId", -1)
        loadingDialog = LoadingDialog(this)
        adapter = HistoryDetailAdapter()//adapter准备完成
        val dimen = resources.getDimensionPixelSize(R.dimen.common_side_8)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter,
            LinearItemDecoration(0, dimen, 0, 0, true)
        ) {
            // Pulling to refresh reruns both requests; fields from the previous load stay set
            // until a new response overwrites them.
            loadData()
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }


    override fun initData() {
        super.initData()

        loadData()
    }

    /**
     * Builds sections in a fixed order: basic info (type 1), contract (2), shipment (3), files
     * (4). Basic info is added whenever orderItem is set, and each record list only when it is
     * non-empty. For example, an order with contract items and files but no shipment details gives
     * types 1, 2 and 4.
     */
    private fun buildDetailItems(): List<HistoryDetailItem<*>> {
        val list = ArrayList<HistoryDetailItem<*>>()
        orderItem?.let {
            //基本信息
            list.add(HistoryDetailItem<Any>().apply {
                title = "基本信息"
                type = 1
                detailItem = it
            })
        }
        recordInfo?.let {
            if (!ListUtils.isEmpty(it.erpHistoricalSalesOrderItems)) {//合同信息
                list.add(HistoryDetailItem<Any>().apply {
                    title = "合同信息"
                    type = 2
                    detailItem = it.erpHistoricalSalesOrderItems
                })
            }
            if (!ListUtils.isEmpty(it.erpHistoricalItemShipmentDetails)) {//出机明细
                list.add(HistoryDetailItem<Any>().apply {
                    title = "出机明细"
                    type = 3
                    detailItem = it.erpHistoricalItemShipmentDetails
                })
            }
            if (!ListUtils.isEmpty(it.erpHistoricalSalesOrderFiles)) {//文件明细
                list.add(HistoryDetailItem<Any>().apply {
                    title = "文件明细"
                    type = 4
                    detailItem = it.erpHistoricalSalesOrderFiles
                })
            }
        }
        return list
    }

    override fun createPresenter(): HistoryPresenter {
        return HistoryPresenter()
    }


    private fun loadData() {
        //详情
        val detail = getPresenter().observeErpOrderByOrderId(orderId)
        //出机明细、文件合并在一起
        val record = getPresenter().observeHistorycalsDetailRecord(orderId)
        // merge forwards items from both sources as they arrive, so detail and record can be
        // handled in either order; doOnComplete fires only after both sources complete.
        val disposable = Observable.merge(detail, record).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingDialog.showDialog()
            }
            .doOnNext {
                onSuccess(it)
            }
            .doOnComplete {
                loadingDialog.hideDialog()
                // Built on completion rather than per item, so the list is rendered once from both
                // results together.
                val items = buildDetailItems()
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(items as MutableList<Nothing>)
            }
            .subscribe()
        addDisposable(disposable)
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val response = data as ApiResponse<*>
        // Any other requestId is ignored and leaves both fields unchanged.
        when (response.requestId) {
            "detail-info-success" -> {
                // The as? cast leaves orderItem null for a payload of another type, which drops
                // the basic-info section.
                orderItem = response.data as? OrderItemDTO
            }
            "record-info-success" -> {
                recordInfo = response.data as HistoryRecordDTO
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history_info
    }
}
