/*
 * Shows the basic details of one order. initView reads the order number and id from the fragment
 * arguments and binds a second presenter, SaleChartPresenter, to the same fragment. onLazyLoad
 * asks OrderPresenter for the order detail by id. onSuccess keeps the OrderItemDTO from a response
 * tagged detail-info-success and pushes it into the BasicInfoView.
 */
package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.BasicInfoView
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.function.sale.presenter.SaleChartPresenter
import app.common2.LoadingDialog
import mvp.ApiResponse

class BasicInfoFragment : BaseMvpFragment<OrderPresenter>() {

    /**
     * Second presenter, bound to this fragment in initView alongside the MVP presenter.
     */
    private val salePresenter =  SaleChartPresenter()

    private var orderNo: String? = null
    private var orderId: Int? = null

    private var orderItem: OrderItemDTO? = null

    override fun createView(inflater: LayoutInflater): View {
        return  inflater.inflate(2131427565, null)
    }

    override fun initView(view: View) {
        salePresenter.bindView(this)

        orderNo = arguments?.getString("orderNo")
        // Bundle.getInt yields 0 when the key is absent, so orderId is null only when the fragment
        // has no arguments at all.
        orderId = arguments?.getInt("orderId")

        loadingDialog = LoadingDialog(activity)
    }

    override fun createPresenter(): OrderPresenter = OrderPresenter()

    override fun onLazyLoad() {
        super.onLazyLoad()
        presenter.loadOrderDetail(orderId)
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)

        if(response !is ApiResponse<*>) return
        if(response.tag == "detail-info-success") {
            this.orderItem = response.data as? OrderItemDTO
            updateView()
        }

    }

    private fun updateView() {
        // A response whose data is not an OrderItemDTO leaves orderItem null, so the view keeps
        // its previous values.
        val item = orderItem ?: return
        requireView().findViewById<BasicInfoView>(R.id.basic_info_view).setValue(item)
    }

}
