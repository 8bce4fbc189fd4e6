/*
 * Fragment version of the paged, searchable list: it inflates activity_apply itself and starts its
 * first load from onLazyLoad. Search submits, pull-to-refresh and load-more all call loadPage. The
 * base loadPage only stores the page number. A response tagged "list-success" arrives in
 * onSuccess, which clears datas on page 1, appends the page and hands the full list to the refresh
 * widget. The view cache is tied to the current view hierarchy and is emptied in onDestroyView.
 */
package com.lk.produce.core

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.common2.LoadingDialog
import app.common2.isEmptyData
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import mvp.ApiResponse

abstract class BasicListFragment<T : BasePresenter, K, V : BaseQuickAdapter<K, BaseViewHolder>> :
    BaseMvpFragment<T>() {
    /**
     * Only stored here on a submitted search; loadPage overrides read it when building their
     * request.
     */
    var searchKeyword: String? = null
    lateinit var adapter: V;
    var total = 0;
    /**
     * This is the page last requested, starting at 1. Both the load-more check and the page-1
     * reset in onSuccess depend on it being set before the response.
     */
    var page = 1;
    var pageSize = 20;
    val datas: MutableList<K> = ArrayList();

    override fun initView(view: View) {

        loadingDialog = LoadingDialog(activity)

        val searchView = getViewById(R.id.search_view) as KeyWordSearchView
        searchView.setListener(object : KeyWordSearchView.OnKeywordListener {
            override fun onKeywordSubmitted(keyword: String) {
                searchKeyword = keyword;
                showLoading();
                loadPage(1);
            }
        })
        adapter = createAdapter();
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener {
                // If pageSize is 20 and total is 30, page 1 gives 20 < 30 and loads page 2. Page 2
                // gives 40 >= 30 and marks loading as finished.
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
        // A pull-to-refresh restarts at page 1, which makes the next success replace datas.
        refreshLay.setupAdapter(adapter, LinearItemDecoration(0, dimenSpace, 0, 0, true)) { loadPage(1) }

        //--------------------事件触发处理----------------------------------------------------------
        val rightBtn = getViewById(R.id.add_iv) as ImageView
        rightBtn.setSafeClickListener { onRefreshData() }

    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        // The first load waits for lazy loading rather than initView, and page 1 clears any
        // earlier items.
        loadPage(1)
    }

    /**
     * 可供复写，记录当前页码
     */
    open fun loadPage(page: Int) {
        this.page = page
    }

    override fun createView(inflater: LayoutInflater): View {
        // Inflated with a null parent, so layout params of the root view come from the layout file
        // only.
        return inflater.inflate(R.layout.activity_apply, null)
    }


    abstract fun createAdapter(): V;

    open fun onRefreshData() {

    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Looks up views only inside this fragment's own view. Misses are not cached, and before a
     * view exists every lookup returns null.
     */
    open fun getViewById(id: Int): View? {
        var foundView = viewCache[id]
        if (foundView == null) {
            // 如果缓存中没有，则从父类的方法获取
            foundView = view?.findViewById<View>(id)
            if (foundView != null) {
                viewCache[id] = foundView
            }
        }
        return foundView
    }

    override fun onError(data: Any?) {
        super.onError(data)
        // Only when the list is still empty; items from earlier pages stay visible after a failed
        // load.
        if (adapter.isEmptyData()) {
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                ArrayList()
            );
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response = data as ApiResponse<K>
            if (response.tag == "list-success") {
                if (page == 1) {
                    datas.clear();
                }
                total = response.total
                val newDatas: MutableList<K> = response.data as MutableList<K>
                // The hook sees only the newly arrived page, before it joins datas.
                onDataLoaded(newDatas);
                datas.addAll(newDatas);
                (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                    datas as MutableList<Nothing>
                );
            }
        }
    }
    /**
     * 可供复写，在执行adapter.setNewData(datas) 之前
     */
    open fun onDataLoaded(datas: MutableList<K>) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so they must be dropped before a new
        // view is created.
        viewCache.clear()
    }

}
