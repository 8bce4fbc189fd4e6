/*
 * Shows a paged, pull-to-refresh list of rule documents and opens a document's file when its row
 * is tapped. Pages come from RulesPresenter.loadRules. The fields pageNum, totalCount and items
 * hold the paging state that loadPage, loadMore and the onSuccess and onError replies share. The
 * first load or a refresh restarts at page 1, and the reply for that page clears items. Load-more
 * then asks for the next page until the rows requested cover totalCount.
 */
package com.lk.produce.function.rule

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.rule.adapter.RuleAdapter
import com.lk.produce.function.rule.entity.RuleEntity
import com.lk.produce.function.rule.entity.RuleParam
import com.lk.produce.function.rule.presenter.RulesPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.LoadingDialog
import app.common2.ViewBindings
import com.chad.library.adapter.base.listener.OnItemClickListener
import files.FileOpener
import com.jaeger.library.StatusBarUtil
import mvp.ApiResponse
import mvp.MvpView

class RulesActivity : BaseMvpActivity<RulesPresenter>(), MvpView {

    private lateinit var adapter: RuleAdapter

    private var totalCount = 0
    private var pageNum = 1
    private val pageSize = 20

    private val items = mutableListOf<RuleEntity>()

    override fun getLayoutId(): Int {
        return R.layout.aty_rule_list
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)

        adapter = RuleAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Rows that are not a RuleEntity, fake placeholder rows and entries without a
                    // url do nothing when tapped.
                    val entity = adapter.getItemOrNull(position) as? RuleEntity ?: return
                    if (entity.isFake) {
                        return
                    }
                    val path = entity.url ?: return

                    FileOpener.open(
                        this@RulesActivity,
                        path,
                        title = entity.title
                    )
                }
            })

            // further pages are requested through loadMore()
            loadMoreModule.setOnLoadMoreListener { loadMore() }
        }

        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter = adapter,
            LinearItemDecoration(0, resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0, true),
            onRefreshListener = { loadPage(1) }
        )

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    override fun createPresenter(): RulesPresenter {
        return RulesPresenter()
    }

    private val spanCount = 3

    private fun loadPage(pageNum: Int) {
        // pageNum is set before the request so that onSuccess and onError know which page the
        // reply belongs to.
        this.pageNum = pageNum

        presenter.loadRules(
            RuleParam(
                this.pageNum,
                pageSize
            )
        )
    }

    private fun loadMore() {
        // Example: pageNum 2 with pageSize 20 covers 40 rows; with totalCount 35 load-more ends,
        // and with totalCount 50 page 3 is requested.
        val requestedCount = pageNum * pageSize
        // all records are loaded
        if (requestedCount >= totalCount) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            loadPage(pageNum + 1)
        }
    }

    override fun onError(error: Any?) {
        super<MvpView>.onError(error)

        // A failed appended page is requested again on the next load-more.
        if (pageNum > 1) {
            pageNum--
        }

        // When nothing is shown, an empty list is still passed to setData, so the list is updated
        // even when the first page fails.
        if (ViewBindings.isAdapterEmpty(adapter)) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setData(mutableListOf())
        }
    }

    override fun onSuccess(response: Any?) {
        super<MvpView>.onSuccess(response)

        // Only replies with action rule-list-success are handled here. Page 1 replaces the
        // accumulated items and later pages append to them. The whole list is handed to setData
        // each time, and totalCount is refreshed from the reply.
        if (response is ApiResponse<*> && response.action == "rule-list-success") {
            if (pageNum == 1) {
                items.clear()
            }

            totalCount = response.total
            val list = response.data as MutableList<RuleEntity>
            items.addAll(list)

            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setData(items)
        }
    }

}
