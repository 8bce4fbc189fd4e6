/*
 * Shows an order's shipment records in a refreshable list, with a header row holding the shipment
 * total amount and count. initView reads orderId and orderNo from the arguments, wires the list
 * and inflates the header. onLazyLoad and the callback handed to setupAdapter both call
 * loadShipmentInfo, which runs the presenter's shipment request on the io scheduler and delivers
 * results on the main thread to onSuccess. onSuccess fills shipmentList and the totals, then the
 * doFinally step gives shipmentList to the list and shows or hides the totals row.
 */
package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.ShipmentInfoAdapter
import com.lk.produce.function.contract.entity.ShipmentInfoDTO
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.LoadingDialog
import app.common2.AppUtils
import mvp.ApiResponse
import io.reactivex.Observable
import app.common2.setFontText
import java.util.ArrayList
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ShipmentInfoFragment : BaseMvpFragment<OrderPresenter>() {
    internal var orderId: Int? = null
    internal var orderNo: String? = null
    private val filterPresenter = OrderFilterPresenter()
    private lateinit var adapter: ShipmentInfoAdapter
    private lateinit var totalAmountTv: TextView
    private lateinit var totalNumTv: TextView
    /**
     * Shared between onSuccess, which replaces its contents, and the doFinally step, which
     * displays it, so a response that onSuccess ignores leaves the previous rows on screen.
     */
    private val shipmentList = ArrayList<ShipmentInfoDTO.ShipmentListDTO>()

    override fun createPresenter() = OrderPresenter()

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        filterPresenter.bindView(this)
        orderNo = arguments?.getString("orderNo")
        // Bundle.getInt returns 0 when the key is absent, so orderId is null only when there are
        // no arguments at all.
        orderId = arguments?.getInt("orderId")
        adapter = ShipmentInfoAdapter()
        val kItemMargin = resources.getDimensionPixelSize(R.dimen.b_px_20)
        val refreshLay = view.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)!!
        // kItemMargin is passed as the decoration's second spacing value, and the trailing lambda
        // is the callback setupAdapter receives, which here reloads the shipments.
        refreshLay.setupAdapter(adapter, LinearItemDecoration(0, kItemMargin, 0, 0, true)) { loadShipmentInfo() }
        val inflater = LayoutInflater.from(activity)
        val totalLLRoot = view.findViewById<LinearLayout>(R.id.total_ll)
        // Inflated with attachToRoot false so the header takes its layout params from totalLLRoot,
        // and it is then attached explicitly with addView.
        val headerView = inflater.inflate(R.layout.contract_item_total_layout, totalLLRoot, false)
        totalAmountTv = headerView.findViewById(R.id.total_amount_tv)
        totalNumTv = headerView.findViewById(R.id.total_num_tv)
        totalLLRoot!!.addView(headerView)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadShipmentInfo()
    }

    override fun createView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_shipment_info_layout, null)

    fun loadShipmentInfo() {
        // The loading dialog opens when the chain is subscribed, and doFinally closes it after
        // completion, error or disposal.
        addDisposable(Observable.mergeArray(presenter.fetchItemShipmentDetails(orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingDialog.showDialog() }
                .doOnNext { onSuccess(it) }
                .doFinally {
                    loadingDialog.dismissDialog()

                    val refreshLay = view!!.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                    // The same shipmentList instance is handed over through an unchecked cast to
                    // the element type setNewDataSimple declares.
                    refreshLay!!.setNewDataSimple(shipmentList as MutableList<Nothing>)
                    // With zero shipments the totals row is GONE; with one or more it is VISIBLE.
                    view!!.findViewById<LinearLayout>(R.id.total_ll)!!.visibility = if (shipmentList.size <= 0) View.GONE else View.VISIBLE
                }
                .subscribe())
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        val apiResponse = response as? ApiResponse<*> ?: return
        // Only a response of this type changes anything; any other type leaves the header, the
        // rows and the adapter untouched.
        if (apiResponse.type == "shipment-info-success") {
            val dto = apiResponse.data as? ShipmentInfoDTO ?: return
            totalAmountTv.setFontText(true, AppUtils.formatDecimal(dto.shipmentTotalAmount))
            // A null count is shown as "0".
            totalNumTv.setFontText(true, "${dto.shipmentTotalCount ?: 0}")
            shipmentList.clear()
            // A null shipmentList from the server empties the rows rather than keeping the old
            // ones.
            shipmentList.addAll(dto.shipmentList ?: arrayListOf())
            adapter.setReturnList(dto.returnList)
            adapter.setFilter(dto.erpCurrencies)
        }
    }
}
