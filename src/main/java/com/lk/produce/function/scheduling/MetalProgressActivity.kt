/*
 * Shows the progress of one order's metal parts, taken from the "orderCode" intent extra, as a
 * paged list under three status tabs. Every load goes through loadPageOf. A first-page load also
 * asks the presenter for the per-status counts, and each load asks for one page of details
 * filtered by the selected tab. Replies come back through onSuccess, told apart by their status
 * string. A "list-success" reply replaces or extends the shared details list. A "count-success"
 * reply rewrites the tab titles with their counts.
 */
package com.lk.produce.function.scheduling

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.function.scheduling.adapter.MetalFilterAdapter
import com.lk.produce.function.scheduling.adapter.MetalProcessAdapter
import com.lk.produce.function.scheduling.entity.DeviceProgressParam
import com.lk.produce.function.scheduling.entity.MetalCountResp
import com.lk.produce.function.scheduling.entity.MetalDetailResp
import com.lk.produce.function.scheduling.presenter.MetalProgressPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.ViewBindings

class MetalProgressActivity :BaseMvpActivity<MetalProgressPresenter>() {

    /**
     * Total record count from the last list reply; load-more compares it with pageSize *
     * loadedPage to decide whether another page exists.
     */
    private var total = 0
    private var orderCode: String? = null
    /**
     * Title of the selected tab, sent with every detail request; it stays null until a tab is
     * tapped, so the first load has no status filter.
     */
    private var currentFilter: String? = null
    private val filters: MutableList<CommonFilter> = ArrayList()
    private val details: MutableList<MetalDetailResp> = ArrayList()
    private lateinit var processAdapter: MetalProcessAdapter
    private lateinit var filterAdapter: MetalFilterAdapter

    //当前页码
    private var pageNum = 1
    /**
     * pageNum changes when a request goes out, but loadedPage changes only when a list reply
     * arrives, so load-more always builds on the last page that actually came back.
     */
    private var loadedPage = 0
    private val pageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.activity_metal_progress
    }

    override fun initViews() {
        orderCode = intent.getStringExtra("orderCode")
        loadingDialog = LoadingDialog(this)
        val titles = listOf<String>(getString(R.string.device_procedure_waiting), getString(R.string.device_procedure_processing), getString(R.string.device_procedure_done))
        for (title in titles) {
            filters.add(CommonFilter(title))
        }
        filterAdapter = MetalFilterAdapter()
        filterAdapter.setOnItemClickListener(object : OnItemClickListener {
            // -1 means no tab has been selected yet, so there is no previous tab to deselect.
            private var lastPosition = -1
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItemOrNull(position)
                if (item !is CommonFilter) {
                    return
                }
                //局部刷新
                if (lastPosition != -1) {
                    filterAdapter.getItemOrNull(lastPosition)?.isSelect = false
                    filterAdapter.notifyItemChanged(lastPosition)
                }
                lastPosition = position
                filterAdapter.getItemOrNull(position)?.isSelect = true
                filterAdapter.notifyItemChanged(position)
                // Takes the plain title, not the filter title, which gains a count suffix once
                // counts arrive, so the value sent is the same before and after counts load.
                currentFilter = titles[position]
                loadPageOf(1)
            }
        })
        findViewById<RecyclerView>(R.id.tab_rv).setLayoutManager(GridLayoutManager(this, filters.size))
        findViewById<RecyclerView>(R.id.tab_rv).addItemDecoration(GridSpacingItemDecoration(filters.size, resources.getDimensionPixelSize(R.dimen.dp_5), 0, true))
        findViewById<RecyclerView>(R.id.tab_rv).setAdapter(filterAdapter)
        filterAdapter.setList(filters)

        val dimens20 = resources.getDimensionPixelSize(R.dimen.margin_dp)

        processAdapter = MetalProcessAdapter()
        //添加加载更多
        processAdapter.loadMoreModule.setOnLoadMoreListener {
            // With total 25 and pageSize 10: at loadedPage 2, 20 < 25, so page 3 is requested; at
            // loadedPage 3, 30 >= 25, so loading ends.
            if (pageSize * loadedPage >= total) { //是否到页尾
                processAdapter.loadMoreModule.loadMoreEnd()
            } else {
                loadPageOf(loadedPage + 1)
            }
        }
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(processAdapter, LinearItemDecoration(0, dimens20, 0, 0, true)) {
            //重新刷新数据
            loadPageOf(1)
        }
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        loadPageOf(1)
    }

    override fun createPresenter(): MetalProgressPresenter {
        return MetalProgressPresenter()
    }

    private fun loadPageOf(page: Int) {
        pageNum = page
        // Counts refresh only on first-page loads (initial, pull-to-refresh, tab change), never on
        // load-more.
        if (page == 1) {
            presenter.loadMetalCount(orderCode)
        }

        presenter.loadMetalDetails(DeviceProgressParam(orderCode, pageNum, pageSize, currentFilter))
    }

    override fun onError(result: Any?) {
        super.onError(result)
        // The empty list goes in only when nothing is shown yet, so a failed load-more keeps the
        // rows already listed.
        if (ViewBindings.isAdapterEmpty(processAdapter)) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(ArrayList())
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            val isListSuccess = result.status == "list-success"
            if (isListSuccess) {
                // Page 1 replaces the list and later pages append to it, so a refresh or tab
                // change never mixes old rows with new ones.
                if (pageNum == 1) {
                    details.clear()
                }
                loadedPage = pageNum
                total = result.total
                details.addAll(result.data as MutableList<MetalDetailResp>)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(details as MutableList<Nothing>)
            } else if (result.status == "count-success") {
                val resp = result.data as MetalCountResp
                // Indexes 0 to 2 follow the order in which initViews added the waiting, processing
                // and done titles.
                filters[0].title = getString(R.string.device_procedure_waiting) + "(" + resp.notStartCount + ")"
                filters[1].title = getString(R.string.device_procedure_processing) + "(" + resp.processingCount + ")"
                filters[2].title = getString(R.string.device_procedure_done) + "(" + resp.doneCount + ")"
                filterAdapter.notifyItemRangeChanged(0, 3)
            }
        }
    }
}
