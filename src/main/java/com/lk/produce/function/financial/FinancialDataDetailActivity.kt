/*
 * Shows a paged list of financial detail rows for the FinancialDataParam passed to start. Every
 * load goes through loadPage, which records the page number and writes it and the page size into
 * that param before calling the presenter, so the param always carries the latest paging values.
 * Pull-to-refresh and initData load page 1, load-more asks for the next page until total is
 * reached, and onSuccess and onError adjust items and pageNum as results come back.
 */
package com.lk.produce.function.financial

import android.content.Context
import android.content.Intent
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.financial.adapter.FinancialDetailAdapter
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.function.financial.entity.FinancialDetailEntity
import com.lk.produce.function.financial.presenter.FinancialDetailPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty

/**
 * 财务数据明细数据
 */
class FinancialDataDetailActivity : BaseMvpActivity<FinancialDetailPresenter>() {

    private lateinit var param: FinancialDataParam
    private lateinit var adapter: FinancialDetailAdapter
    /**
     * Row count from the last successful response; zero until the first one arrives.
     */
    private var total = 0
    /**
     * Page most recently requested, starting at 1; onError steps it back after a failed later
     * page.
     */
    private var pageNum = 1
    private var pageSize = 10
    private val items: MutableList<FinancialDetailEntity> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.layout_refresh_load_data

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        param = intent.getParcelableExtra("data")!!
        adapter = FinancialDetailAdapter().apply {
            loadMoreModule.setOnLoadMoreListener {
                // Stops once the loaded pages cover total: with total 25 and pageSize 10, pages 1
                // to 3 cover 30 rows, so after page 3 loading ends.
                if (pageNum * pageSize >= total) {
                    loadMoreModule.loadMoreEnd()
                    return@setOnLoadMoreListener
                }

                loadPage(pageNum + 1)
            }
        }
        val marginTop = resources.getDimensionPixelSize(R.dimen.dp_15)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
            setupAdapter(
                adapter,
                LinearItemDecoration(
                    0,
                    marginTop,
                    0,
                    0,
                    true
                )
            ) {
                // Pull-to-refresh restarts from page 1, which makes onSuccess clear the list.
                loadPage(1)
            }
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        loadingDialog.show()
        loadPage(1)
    }

    override fun createPresenter(): FinancialDetailPresenter = FinancialDetailPresenter()

    private fun loadPage(page: Int) {
        pageNum = page
        // The param from the intent is changed in place, so every request reuses it with new
        // paging values.
        param.apply {
            this.pageNum = this@FinancialDataDetailActivity.pageNum
            this.pageSize = this@FinancialDataDetailActivity.pageSize
        }
        presenter.requestFinancialDetail(param)
    }

    override fun onError(errMsg: Any?) {
        super.onError(errMsg)
        // A failed later page is requested again on the next load-more.
        if (pageNum > 1) {
            pageNum--
        }
        // Only an empty list is switched to the empty state; rows from earlier pages stay visible.
        if (adapter.isAdapterEmpty()) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                .setData(mutableListOf())
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            when (result.status) {
                "financial-detail-success" -> {
                    // A page-1 result replaces the list, as after a refresh, while later pages
                    // append to it.
                    if (pageNum == 1) {
                        items.clear()
                    }
                    total = result.total
                    items.addAll(result.data as MutableList<FinancialDetailEntity>)
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                        .setNewDataSimple(
                            items as MutableList<Nothing>
                        )
                }
            }
        }
    }

    companion object {

        fun start(context: Context, param: FinancialDataParam?) {
            // A null param starts nothing, so initViews can read "data" with !!.
            param ?: return

            val intent = Intent(context, FinancialDataDetailActivity::class.java)
            intent.putExtra("data", param)
            context.startActivity(intent)
        }
    }
}
