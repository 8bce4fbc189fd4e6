/*
 * Shows a searchable, paged list of orders. initData shows the loading dialog and requests page 1,
 * and submitting a keyword does the same with that keyword attached to every later request.
 * loadPage records the requested page in loadingPage, and onSuccess copies it into pageNo only
 * once a reply tagged "order-list-success" arrives, so a failed request does not advance paging.
 */
package com.lk.produce.function.inventory

import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.inventory.adapter.InventoryOrderAdapter
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.entity.InventoryOrderParam
import com.lk.produce.function.inventory.presenter.InventoryOrderPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty

/**
 * 我的订单列表页面
 */
class InventoryOrderActivity : BaseMvpActivity<InventoryOrderPresenter>() {
    /**
     * Stays null until the first search is submitted; a later submission replaces it for all
     * following pages.
     */
    private var keyword: String? = null
    override fun getLayoutId(): Int {
        return 2131427426
    }

    lateinit var adapter: InventoryOrderAdapter
    private var total = 0
    private var pageNo: Int = 1
    /**
     * The page of the request in flight; pageNo becomes this value only when that request
     * succeeds.
     */
    private var loadingPage: Int = 1
    private var pageSize: Int = 20
    var records = mutableListOf<InventoryDetailEntity>()

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object : KeyWordSearchView.OnKeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                this@InventoryOrderActivity.keyword = keyword
                showLoading()
                loadPage(1)
            }
        })
        adapter = InventoryOrderAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }
        val height = resources.getDimensionPixelSize(2131099800)

        // Adds vertical spacing between rows; pull-to-refresh restarts from page 1 with the
        // current keyword.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter = adapter, LinearItemDecoration(0, height, 0, 0, true), ) {
            loadPage(1)
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }
    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter(): InventoryOrderPresenter {
        return InventoryOrderPresenter()
    }

    /**
     * The page size is written as 20 here, which matches pageSize, the value onLoadMore uses to
     * decide whether more pages exist.
     */
    private fun loadPage(pageNo: Int) {
        loadingPage = pageNo
        presenter.loadOrders(
            InventoryOrderParam(
                loadingPage,
                20
            ).apply { keyWord = keyword }
        )
    }
    /**
     * Counts from the last page that succeeded; with 20 per page and total 30, page 1 gives 20 <
     * 30, so page 2 loads, then 40 ≥ 30 ends paging.
     */
    private fun onLoadMore() {
        if (pageNo * pageSize >= total) {
            // 已加载全部数据
            adapter.loadMoreModule.loadMoreEnd()
            return
        } else {
            val nextPage = pageNo + 1
            loadPage(nextPage)
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (adapter.isAdapterEmpty()) findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList())
    }

    /**
     * A page-1 reply clears the earlier results, for example after a new search, before the rows
     * are added.
     */
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        (response as? ApiResponse<*>)?.let {
            if (it.tag == "order-list-success") {
                pageNo = loadingPage
                if (pageNo == 1) records.clear()
                total = it.total
                records.addAll(it.data as MutableList<InventoryDetailEntity>)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(records as MutableList<Nothing>)
            }
        }
    }
}
