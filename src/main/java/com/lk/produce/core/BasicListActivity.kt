/*
 * Base screen for a paged, searchable list shown in layout activity_apply. The search box,
 * pull-to-refresh and load-more all end in loadPage. The base loadPage only records the page
 * number. A response tagged "list-success" then reaches onSuccess, which clears datas on page 1,
 * appends the new page and passes the whole list to the refresh widget. The fields page, total and
 * pageSize are shared by these paths and drive the load-more decision.
 */
package com.lk.produce.core

import android.view.View
import android.widget.ImageView
import app.common2.LoadingDialog
import app.common2.isEmptyData
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import mvp.ApiResponse

abstract class BasicListActivity<T : BasePresenter, K, V : BaseQuickAdapter<K, BaseViewHolder>> :
    BaseMvpActivity<T>() {
    /**
     * Set on each submitted search; the base class never reads it, so loadPage overrides must use
     * it themselves.
     */
    var searchKeyword: String? = null
    lateinit var adapter: V
    var total = 0
    /**
     * This is the page last passed to loadPage, starting at 1. onSuccess clears datas only when it
     * is 1, so it must be set before the response arrives.
     */
    var page = 1
    var pageSize = 20
    /**
     * All items loaded so far, across pages and in arrival order.
     */
    protected val datas: MutableList<K> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_apply

    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        val searchView = getViewById(R.id.search_view) as KeyWordSearchView
        searchView.setListener(object : KeyWordSearchView.OnKeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                searchKeyword = keyword;
                showLoading();
                loadPage(1);
            }
        })

        adapter = createAdapter()
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener {
                // The number of loaded items is taken as pageSize * page. With pageSize 20 and
                // total 55, page 2 gives 40 < 55 and requests page 3. Page 3 gives 60 >= 55 and
                // ends loading.
                if (pageSize * page >= total) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    loadPage(page + 1)
                }
            }
        }

        // 初始化刷新控件
        val dimenSpace = resources.getDimensionPixelSize(R.dimen.dp_space)
        val refreshLay = getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView

        // Pull-to-refresh restarts at page 1, so onSuccess replaces the list instead of appending.
        refreshLay.setupAdapter(adapter, LinearItemDecoration(0, dimenSpace, 0, 0, true)) { loadPage(1) }

        //--------------------事件触发处理----------------------------------------------------------
        val rightBtn = getViewById(R.id.add_iv) as ImageView
        rightBtn.setSafeClickListener { onRefreshData() }

        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    abstract fun createAdapter(): V

    /**
     * 可供复写，记录当前页码
     */
    open fun loadPage(page: Int) {
        this.page = page
    }

    open fun onRefreshData() {

    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Only successful lookups are cached, so a missing id is searched again on every call.
     */
    fun getViewById(id: Int): View? {
        var foundView = viewCache[id]
        if (foundView == null) {
            foundView = findViewById<View>(id)
            if (foundView != null) {
                viewCache[id] = foundView
            }
        }
        return foundView
    }

    override fun onError(data: Any?) {
        super.onError(data)
        // This runs only when nothing is shown yet; a failed later page keeps the items already
        // listed.
        if (adapter.isEmptyData()) {
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                ArrayList()
            )
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response = data
            if (response.tag == "list-success") {
                if (page == 1) {
                    datas.clear()
                }
                total = response.total
                val newDatas: MutableList<K> = response.data as MutableList<K>
                // Receives only the new page, before it is appended, so overrides can adjust those
                // items in place.
                onDataLoaded(newDatas)
                datas.addAll(newDatas)
                (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                    datas as MutableList<Nothing>
                )
            }
        }
    }

    /**
     * 可供复写，在执行adapter.setNewData(datas) 之前
     */
    open fun onDataLoaded(datas: MutableList<K>) {

    }

}
