/*
 * Base screen for picking one or more CommonFilter2 items from a paged, searchable list and
 * returning them as JSON. Typing is debounced through a main-thread Handler, and submits and
 * pull-to-refresh post the same runnable, which reloads page 1. A response tagged
 * "pick-list-success" is merged into datas and re-marks items whose id is already in
 * selectedItems, so choices survive reloads and searches. Tapping an item goes through
 * onItemSelect, which keeps isSelect, datas and selectedItems in step. finishWithSelection
 * serializes the selection into the "result" extra. In single-select mode the first selection
 * finishes at once.
 */
package com.lk.produce.core

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.isEmptyData
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter2
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import mvp.ApiResponse

/**
 * 选择器基础界面
 */
abstract class BasicPickerActivity<T : BasePresenter, K : CommonFilter2, V : BaseQuickAdapter<K, BaseViewHolder>> :
    BaseMvpActivity<T>() {
    var searchKeyword: String? = null
    lateinit var adapter: V
    var total = 0
    var page = 1
    var pageSize = 20
    /**
     * Chosen items, unique by id, kept across pages and searches; this list is what gets returned.
     */
    val selectedItems: MutableList<K> = ArrayList()
    val datas: MutableList<K> = ArrayList()
    private val handler = Handler(
        Looper.getMainLooper()
    )
    /**
     * Every reload of page 1 goes through this one runnable, so removing it from the handler also
     * cancels any pending search.
     */
    private val searchRunnable = Runnable { loadPage(1) }

    open fun isSingleSelect(): Boolean {
        return false
    }

    /**
     * 可输入文字进行搜索
     */
    open fun isSearchEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.lkm_basic_pick_activity_layout
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        val searchView = getViewById(R.id.search_view) as KeyWordSearchView
        searchView.setListener(object : KeyWordSearchView.OnKeywordListener {
            override fun onKeywordChanged(keyword: String) {
                super.onKeywordChanged(keyword)
                // When search is disabled, typing does nothing, but a submitted keyword still
                // reloads.
                if (!isSearchEnabled()) {
                    return
                }
                searchKeyword = keyword
                //延迟搜索
                handler.removeCallbacks(searchRunnable)
                // Debounce: each keystroke cancels the pending load. Typing "abc" quickly
                // therefore gives a single load 200 ms after the last character.
                handler.postDelayed(searchRunnable, 200)
            }

            override fun onKeywordSubmitted(keyword: String) {
                searchKeyword = keyword
                showLoading()
                handler.removeCallbacks(searchRunnable)
                // This drops any pending debounced load and runs the search on the next main-loop
                // turn instead of waiting 200 ms.
                handler.post(searchRunnable)
            }
        })
        (getViewById(R.id.sure_btn_rl) as RelativeLayout).visibility =
            if (isSingleSelect()) View.GONE else View.VISIBLE
        (getViewById(R.id.sure_btn_rl) as RelativeLayout).setSafeClickListener {
            // The confirm button is only visible in multi-select mode; single-select finishes from
            // onItemSelect.
            finishWithSelection()
        }


        adapter = createAdapter()

        // Items are routed to onItemSelect only when getOnItemClickListener() returns null.
        if (adapter.getOnItemClickListener() == null) {
            adapter.setOnItemClickListener { adapter, view, position ->
                val itemData: K? = adapter.getItemOrNull(position) as? K;
                if (itemData === null) {
                    return@setOnItemClickListener;
                }
                onItemSelect(itemData, position)
            }
        }
        if (adapter is LoadMoreModule) {

            adapter.loadMoreModule.setOnLoadMoreListener {
                // The loaded count is estimated as pageSize * page. For example, with pageSize 20,
                // page 1 and total 25: 20 < 25 loads page 2. Then 40 >= 25 ends loading.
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

        refreshLay.setupAdapter(adapter, LinearItemDecoration(0, dimenSpace, 0, 0, true)) {
            handler.removeCallbacks(searchRunnable)
            handler.post(searchRunnable);
        }


        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

    }

    override fun initData() {
        super.initData()
        showLoading()
        // Runs synchronously, so the first page is requested right after the loading dialog shows.
        searchRunnable.run()
    }

    /**
     * 完成选择操作
     */
    fun finishWithSelection() {
        // An empty selection shows a message and keeps the screen open.
        if (selectedItems.size <= 0) {
            AppFacade.showCenteredMessage(this, "至少选择一项")
            return
        }
        val intent = Intent()
        val selectStr: String = JsonUtils.toJson(selectedItems)
        // The hook receives the same JSON string that is then stored under "result".
        onResultSelected(selectStr)
        intent.putExtra("result", selectStr)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 可供复写，在结果转换成json之后
     */
    open fun onResultSelected(result: String) {}


    /**
     * Takes the tapped item and its adapter position. The flag is set on both the adapter item and
     * datas at that position, in case they are separate objects. In single-select mode, if item A
     * at position 0 is selected and B at position 2 is tapped, A is cleared and removed, and B is
     * selected and added. The screen then finishes with [B]. Tapping an already selected item
     * deselects it and does not finish.
     */
    fun onItemSelect(itemData: K, position: Int) {
        // 单选情况下，先把其他的选择项取消
        if (isSingleSelect()) {
            for ((index, otherItem) in adapter.data.withIndex()) {
                if (otherItem != itemData && otherItem.isSelect) {
                    otherItem.isSelect = false
                    datas.getOrNull(index)?.let {
                        it.isSelect = false
                    }
                    removeSelected(datas.getOrNull(index)!!)
                    adapter.notifyItemChanged(index)
                }
            }
        }
        val newValue = !itemData.isSelect
        //修改数据源
        datas.getOrNull(position)?.let {
            it.isSelect = newValue
        }
        itemData.isSelect = newValue
        if (newValue) {
            //去重后添加item
            if (selectedItems.none { it.id == itemData.id }) {
                selectedItems.add(itemData)
            }
        } else {
            // 从已经选择项列表移除
            removeSelected(itemData)
        }
        adapter.notifyItemChanged(position)

        if (isSingleSelect()) {
            if (newValue) {
                finishWithSelection()
            }
        }

    }


    /**
     * 在[selectedItems]中移除指定项
     */
    fun removeSelected(selectedItem: K) {
        // The iterator allows removal while looping, and every entry with that id is removed, not
        // just the first.
        val iterator = selectedItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.id == selectedItem.id) {
                iterator.remove()
            }
        }
    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()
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
        if (adapter.isEmptyData()) {
            (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                ArrayList()
            )
        }
    }

    /**
     * 可供复写，记录当前页码
     */
    open fun loadPage(page: Int) {
        this.page = page
    }

    abstract fun createAdapter(): V

    override fun onDestroy() {
        // Cancels a pending debounced search so no load runs after the screen is gone.
        handler.removeCallbacks(searchRunnable)
        super.onDestroy()
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response = data as ApiResponse<K>
            if (response.tag == "pick-list-success") {
                if (page == 1) {
                    datas.clear()
                }
                total = response.total
                val newDatas: MutableList<K> = response.data as MutableList<K>
                //更新item状态
                for (item in newDatas) {
                    // Items are marked by id, so the new objects from the response show as
                    // selected. Their isSelect is only ever set to true here, never cleared.
                    if (selectedItems.filter { it.id == item.id }.isNotEmpty()) {
                        item.isSelect = true
                    }
                }
                datas.addAll(newDatas)
                (getViewById(R.id.refresh_lay) as SwipeRefreshRecyclerView).setNewDataSimple(
                    datas as MutableList<Nothing>
                )
            }
        }
    }

}
