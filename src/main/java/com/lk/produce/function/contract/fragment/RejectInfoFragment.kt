/*
 * Shows the returned-goods records of an order's shipment together with their total count. Loading
 * starts on lazy load or on refresh and runs the presenter's request on an IO thread. Each result
 * is fed on the main thread through onSuccess, which stores the total and fills returnList. When
 * the stream ends, the list is handed to the refresh layout and the total row is shown only if
 * records exist. initView must run first, because it creates loadingDialog, total_num_tv and the
 * adapter that loading uses.
 */
package com.lk.produce.function.contract.fragment

import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import app.common2.setFontText
import app.common2.LoadingDialog
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.RejectInfoAdapter
import com.lk.produce.function.contract.entity.ShipmentInfoDTO
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.contract.presenter.OrderPresenter
import kotlinx.android.synthetic.main.shipment_info_layout.*
import mvp.ApiResponse
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class RejectInfoFragment : BaseMvpFragment<OrderPresenter>() {
    private var orderNo: String? = null
    private var orderId: Int? = null
    private lateinit var adapter: RejectInfoAdapter
    private lateinit var total_num_tv: TextView
    private val filterPresenter = OrderFilterPresenter()
    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    private val returnList = mutableListOf<ShipmentInfoDTO.ReturnListDTO>()
    fun loadShipmentInfo() {
        // Each emission is routed through onSuccess, the same handler the presenter callbacks use;
        // doFinally also runs on error or disposal, so the dialog always hides and the list is
        // redrawn with whatever returnList then holds.
        addDisposable(
            Observable.mergeArray(presenter.fetchItemShipmentDetails(orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingDialog.showLoading() }
                .doOnNext { onSuccess(it) }
                .doFinally {
                    loadingDialog.hideLoading()
                    // The cast only satisfies the generic parameter of setNewDataSimple; the list
                    // passed is returnList itself.
                    refresh_lay.setNewDataSimple(returnList as MutableList<Nothing>)
                    total_ll.visibility = if (returnList.size > 0) View.VISIBLE else View.GONE
                }.subscribe()
        )
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data !is ApiResponse<*>)
            return
        when (data.tag) {
            "shipment-info-success" -> {
                // A result of another type leaves the previous total and list in place.
                val shipmentInfoDTO = (data.result as? ShipmentInfoDTO) ?: return
                total_num_tv.setFontText(true, shipmentInfoDTO.returnTotalCount.toString())
                returnList.clear()
                // A null returnList is treated as empty, which hides the total row.
                returnList.addAll(shipmentInfoDTO.returnList ?: ArrayList())
            }
        }
    }

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        filterPresenter.bindView(this)
        orderNo = arguments?.getString("orderNo")
        // Bundle.getInt yields 0 when the key is absent; orderId is null only when there are no
        // arguments.
        orderId = arguments?.getInt("orderId")
        adapter = RejectInfoAdapter()
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.cm_margin_15)
        val itemDecoration =
            LinearItemDecoration(0, dimensionPixelSize, 0, 0, true)
        refresh_lay.setupAdapter(adapter, itemDecoration) { loadShipmentInfo() }
        val totalView =
            LayoutInflater.from(activity).inflate(R.layout.total_layout, total_ll, false)
        // The text view is kept so onSuccess can update the total without searching the layout
        // again.
        total_num_tv = totalView.findViewById(R.id.total_num_tv)
        total_ll.addView(totalView)
    }

    /**
     * The first request waits for lazy load instead of running in initView.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        loadShipmentInfo()
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.shipment_info_layout, null)
    }

}
