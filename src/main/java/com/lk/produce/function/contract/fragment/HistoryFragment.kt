/*
 * Lists the history entries of one order and opens one when it is tapped. onLazyLoad and
 * pull-to-refresh both call OrderPresenter.loadHistoryCals with the order id read from the
 * arguments. onSuccess takes a response tagged history-success and replaces the whole list with
 * its data. Tapping a row passes that row's OrderItemDTO id to HistoryInfoActivity.start.
 */
package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.HistoryInfoActivity
import com.lk.produce.function.contract.adapter.OrderHistoryAdapter
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.LoadingDialog
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse

class HistoryFragment : BaseMvpFragment<OrderPresenter>() {

    private var orderNo: String? = null
    private var orderId: Int? = null
    private lateinit var adapter: OrderHistoryAdapter

    override fun createView(inflater: LayoutInflater): View {
        return  inflater.inflate(2131427570, null)
    }

    override fun initView(view: View) {
        orderNo = arguments?.getString("orderNo")
        // getInt yields 0 when the key is absent, and orderId is null only when there are no
        // arguments.
        orderId = arguments?.getInt("orderId")
        loadingDialog = LoadingDialog(activity)
        adapter = OrderHistoryAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
               // A position with no item, or an item that is not an OrderItemDTO, ends the click
               // with no navigation.
               var item =  adapter.getItemOrNull(position) as? OrderItemDTO ?: return

                val orderIdNow = item.id
                HistoryInfoActivity.start(activity, orderIdNow)
            }

        })

        val width = resources.getDimensionPixelSize(R.dimen.dim_19)
        // A refresh reloads the full history in one request, because this list has no load-more
        // paging.
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, LinearItemDecoration(0, width, 0, 0, true)) {
            presenter.loadHistoryCals(orderId)
        }
    }

    override fun createPresenter(): OrderPresenter = OrderPresenter()

    override fun onLazyLoad() {
        super.onLazyLoad()
        presenter.loadHistoryCals(orderId)
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)

        if(response !is ApiResponse<*>) return
        if(response.tag == "history-success") {
            // Null data, or data that is not a list, becomes an empty list, so the view is cleared
            // instead of keeping its old rows.
            val data =  response.data as? MutableList<OrderItemDTO> ?: mutableListOf()
            requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(data as MutableList<Nothing>)
        }

    }
}
