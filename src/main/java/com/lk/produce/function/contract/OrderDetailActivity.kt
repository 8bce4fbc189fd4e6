/*
 * Shows one order's details as a list driven by the user's table titles, with the order itself
 * passed in as JSON. initData zips a presenter stream of titles with a local stream that parses
 * the JSON extra into an OrderItemDTO wrapped in an ApiResponse. The zip combiner sends each
 * response to onSuccess or onError by requestId, and onSuccess appends the titles to userTitles
 * and stores orderItem. On completion the adapter receives the order and the list is filled with
 * the titles.
 */
package com.lk.produce.function.contract

import android.content.Context
import android.content.Intent
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.OrderDetailItemAdapter
import com.lk.produce.function.contract.entity.OrderItemDTO
import com.lk.produce.function.contract.entity.UserTableTitleItem
import com.lk.produce.function.contract.presenter.OrderPresenter
import com.lk.produce.widget.StateRecyclerView
import app.common2.JsonUtils
import app.common2.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class OrderDetailActivity : BaseMvpActivity<OrderPresenter>() {

    private val userTitles = mutableListOf<UserTableTitleItem>()
    private lateinit var adapter: OrderDetailItemAdapter
    private var orderItem: OrderItemDTO? = null

    companion object OrderDetailLauncher {

        /**
         * The order travels as a JSON string under the data extra and is parsed back in initData.
         */
        fun start(context: Context, jsonStr: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
                .putExtra("data", jsonStr)
            context.startActivity(intent)
        }
    }

    override fun initViews() {

        loadingDialog = LoadingDialog(this)
        adapter = OrderDetailItemAdapter(null)//adapter准备完成
        findViewById<StateRecyclerView>(R.id.state_rv).apply {
            this.setAdapterWithDecoration(
                adapter,
                LinearItemDecoration(
                    0,
                    this@OrderDetailActivity.resources.getDimensionPixelSize(R.dimen.common_side_6),
                    0,
                    0,
                    true
                )
            )
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }


    override fun initData() {
        super.initData()

        val titles = getPresenter().fetchUserTableTitle()
        // Wraps the parsed extra under the same detail-info-success requestId that onSuccess
        // checks, so the local order follows the same path as a network response.
        val detail = Observable.create<ApiResponse<*>> {
            val data = intent.getStringExtra("data")
            val dto = JsonUtils.fromJson(data ?: "", OrderItemDTO::class.java)
            val apiResponse = ApiResponse("detail-info-success")
            apiResponse.data = dto
            it.onNext(apiResponse)
            it.onComplete()
        }
        // zip pairs the first item of each source and emits once per pair; the combiner returns
        // nothing and only dispatches side effects. It sits before observeOn, so these onSuccess
        // calls are not moved to the main thread.
        val disposable = Observable.zip(titles, detail, { titlesResponse, detailResponse ->
            if (titlesResponse.requestId == "user-table-title-success") {
                onSuccess(titlesResponse)
            } else {
                onError(titlesResponse)
            }
            if (detailResponse.requestId == "detail-info-success") {
                onSuccess(detailResponse)
            } else {
                onError(detailResponse)
            }
        }).subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Set before setData so the order is already in the adapter when the titled rows
                // are rendered.
                adapter.orderInfo = orderItem
                findViewById<StateRecyclerView>(R.id.state_rv).setData(userTitles as MutableList<Nothing>)
                hideLoading()
            }
            .subscribe({ }, {
                hideLoading()
            })

        addDisposable(disposable)
    }

    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            if (response.requestId == "user-table-title-success") {
                // A payload that is null or not a List falls back to an empty list, so no titles
                // are added.
                val titles = response.data as? List<UserTableTitleItem> ?: mutableListOf()
                userTitles.addAll(titles)
            } else if (response.requestId == "detail-info-success") {
                orderItem = response.data as OrderItemDTO
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }
}
