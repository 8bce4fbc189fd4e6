/*
 * Shows a paged message list in a SwipeRefreshRecyclerView and opens a detail screen when a
 * message is tapped. Pages are requested through MsgCenterPresenter by requestPage, and results
 * come back through onSuccess and onError, which tell list responses apart by their tag. pageIndex
 * holds the page last requested and loadedPageIndex the page last loaded, so a failed request
 * rolls pageIndex back and the next scroll retries the same page. Loaded pages accumulate in
 * dataList, which is cleared only when page 1 arrives.
 */
package com.lk.produce.function.arrangement

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.MsgCenterAdapter
import com.lk.produce.function.arrangement.entity.MsgCenterDTO
import com.lk.produce.function.arrangement.presenter.MsgCenterPresenter
import com.lk.produce.function.worknew.TargetDetailActivity
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty

class MsgCenterActivity : BaseMvpActivity<MsgCenterPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.msg_center_activity
    }

    /**
     * The page most recently requested; requestPage sets it before calling the presenter.
     */
    private var pageIndex: Int = 1
    private var pageSize: Int = 10
    /**
     * The total item count from the last successful response, used by the end-of-list check.
     */
    private var totalCount: Int = 0
    /**
     * The last page whose data was appended; onError copies it back into pageIndex.
     */
    private var loadedPageIndex: Int = 1
    /**
     * Holds every item loaded so far across pages; the whole list is handed to the view on each
     * success.
     */
    private val dataList = mutableListOf<MsgCenterDTO>()
    private lateinit var adapter: MsgCenterAdapter

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        adapter = MsgCenterAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = adapter.getItemOrNull(position) as? MsgCenterDTO ?: return
                    // When LoginHelper.isWorkMySelf() holds and the status is not -1, the status
                    // is set to 1 in memory and only that row is redrawn.
                    if (LoginHelper.isWorkMySelf() && item.status != -1) {
                        item.status = 1
                        adapter.notifyItemChanged(position)
                    }
                    // Type 2 opens DailyDetailActivity, and types 3 and 4 open
                    // TargetDetailActivity with the flag true only for type 4; any other type
                    // opens nothing.
                    if (item.type == 2) {
                        DailyDetailActivity.start(this@MsgCenterActivity, item.detailId, true)
                    } else if (item.type == 3
                        || item.type == 4
                    ) {
                        TargetDetailActivity.start(this@MsgCenterActivity, item.detailId, item.type == 4)
                    } else {
                        return
                    }
                }
            })
            loadMoreModule.setOnLoadMoreListener {
                // Stops once the requested pages cover the total. With pageSize 10 and totalCount
                // 25, page 2 gives 20 < 25 and requests page 3, while page 3 gives 30 >= 25 and
                // ends loading.
                if (pageSize * pageIndex >= totalCount) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    requestPage(pageIndex + 1)
                }
            }
        }
        val itemMargin = resources.getDimensionPixelSize(R.dimen.rv_decoration_height)
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, itemPosition: Int, parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // The first row gets a top offset of rv_decoration_width, and every later row gets
                // rv_decoration_height.
                if (itemPosition == 0) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.rv_decoration_width)
                } else  {
                    outRect.top = itemMargin
                }
            }
        }
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
            .setupAdapter(adapter, itemDecoration) {
                // Pull-to-refresh restarts from page 1, which makes onSuccess clear dataList.
                showLoading()
                requestPage(1)
            }
        StatusBarUtil.setTranslucentForImageView(
            this,
            Color.TRANSPARENT,
            null
        )
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        requestPage(1)
    }

    override fun createPresenter(): MsgCenterPresenter {
        return MsgCenterPresenter()
    }

    private fun requestPage(pageIndex: Int) {
        // Recorded before the request so that onSuccess can tell whether the result is page 1.
        this.pageIndex = pageIndex
        presenter.loadUnreadMessages(CommonPageParam(this.pageIndex, pageSize, LoginHelper.userId))
    }

    override fun onError(msg: Any?) {
        super.onError(msg)
        if (msg is ApiResponse<*>) {
            if ("msg_list_fail" == msg.tag) {
                // Rolls back to the last loaded page so a later load-more asks for the failed page
                // again.
                pageIndex = loadedPageIndex
                // An empty list is set only when nothing is shown yet, so earlier pages stay
                // visible when a later page fails.
                if (adapter.isAdapterEmpty()) {
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
                        .setData(mutableListOf<MsgCenterDTO>())
                }
            }
        }
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if ("msg_list_success" == data.tag) {
                // A first page replaces the accumulated data; any other page is appended to it.
                if (pageIndex == 1) {
                    dataList.clear()
                }
                totalCount = data.total
                // Appends this page's items, cast to MsgCenterDTO, after the ones already loaded.
                dataList.addAll(data.data as MutableList<MsgCenterDTO>)
                loadedPageIndex = pageIndex
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(dataList)
            }
        }
    }
}
