/*
 * Shows a paged list of one order's contract files in a SwipeRefreshRecyclerView. loadData
 * requests page 1 behind a loading dialog, and the adapter's load-more listener requests the next
 * page. Both routes pass the response to onSuccess, which merges the page into fileList and
 * updates pageNum and totalCount. Each request then hands the whole fileList back to the list
 * view.
 */
package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.ContractFileAdapter
import com.lk.produce.function.contract.entity.ContractFileDTO
import com.lk.produce.function.contract.entity.ContractFileParam
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.LoadingDialog
import mvp.ApiResponse
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ContractFileFragment : BaseMvpFragment<OrderPresenter>() {

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(2131427569, null)
    }

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        orderNo = arguments?.getString("orderNo")
        orderId = arguments?.getInt("orderId")

        adapter =  ContractFileAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener {
            // every page has already been loaded
            if (pageNum * pageSize >= totalCount) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                val param = ContractFileParam()
                param.pageNum = pageNum + 1
                param.pageSize = pageSize
                param.orderId = orderId
                param.orderNo = orderNo
                presenter.selectErpFilesByOrderNo(param) {
                    onSuccess(it)
                    // The page goes through onSuccess first, so fileList already holds the new
                    // items when it is handed to the view.
                    requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(fileList as MutableList<Nothing>)
                }
            }
        }
        adapter.setOnItemClickListener(ContractFileItemClickListener())

        val width = resources.getDimensionPixelSize(R.dimen.dim_20)
        // Pull-to-refresh calls loadData, which restarts from page 1.
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, LinearItemDecoration(0, width, 0, 0, true)) {
            loadData()
        }
    }

    override fun createPresenter(): OrderPresenter = OrderPresenter()

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadData()
    }

    private var orderNo: String? = null
    private var orderId: Int? = null
    private lateinit var adapter: ContractFileAdapter
    private val fileList = mutableListOf<ContractFileDTO>()
    private var pageNum: Int = 1
    private var pageSize: Int = 30
    private var totalCount = 0


    private fun loadData() {
        val param = ContractFileParam()
        // A response for page 1 makes onSuccess clear fileList before adding, so a refresh
        // replaces the list instead of appending to it.
        param.pageNum = 1
        param.pageSize = pageSize
        param.orderId = orderId
        param.orderNo = orderNo

        // The work runs on the io scheduler and its results arrive on the main thread, so
        // onSuccess and the view update run on the main thread. The subscription is handed to
        // addDisposable.
        addDisposable(Observable.mergeArray(presenter.fetchContractFiles(param))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingDialog.showLoading()
            }
            .doOnNext {
                onSuccess(it)
            }
            .doFinally {
                // doFinally runs on completion, error or disposal, so the dialog is dismissed and
                // the list redrawn even when the request fails.
                loadingDialog.dismissLoading()
                requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(fileList as MutableList<Nothing>)
            }
            .subscribe())
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)

        if (response !is ApiResponse<*>) return
        if (response.tag == "contract_file_success") {
            val data = response.data as? MutableList<ContractFileDTO>
            // Data of another shape stops here without touching pageNum, totalCount or fileList.
            if (data == null) return
            // first page replaces the current list
            if (response.pageNum == 1) {
                pageNum = 1
                fileList.clear()
            } else {
                // Later pages advance the local counter by one instead of copying the response's
                // page number.
                pageNum++
            }
            totalCount = response.total
            fileList.addAll(data)
        }
    }
}
