/*
 * Shows a paged list of work reports for one order detail, filtered by the current search keyword.
 * The static start method puts the order detail id into the intent as the "id" extra, and
 * initViews reads it back into orderId. Each loadPage call builds a query from that id, the
 * keyword and the paging values, then asks the presenter for the reports.
 */
package com.lk.produce.function.reportWork

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.reportWork.entity.QueryReportParam
import com.lk.produce.function.reportWork.entity.ReportDTO
import com.lk.produce.function.reportWork.presenter.ReportWorkPresenter
import com.lk.produce.function.visit.adapter.ReportAdapter
import com.lk.produce.widget.SwipeRefreshRecyclerView

class ReportRecordActivity :
    BasicListActivity<ReportWorkPresenter, ReportDTO, ReportAdapter>() {
    override fun createAdapter(): ReportAdapter {
        return ReportAdapter()
    }

    override fun createPresenter(): ReportWorkPresenter {
        return ReportWorkPresenter()
    }

    /**
     * Filled from the "id" extra in initViews, with -1 when the extra is absent, and sent as
     * orderDetailId on every page query.
     */
    var orderId: Int? = null
    override fun initViews() {
        super.initViews()
        orderId = intent.getIntExtra("id", -1)
        findViewById<CommonTitleView>(R.id.common_title).setTitle("报工记录")
        findViewById<ImageView>(R.id.add_iv).setVisibility(View.GONE)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setPadding(0, 0, 0, 0)
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        // Only the first page (page 0) shows the loading indicator, so later pages load without
        // it.
        if (page == 0) {
            showLoading()
        }
        val param = QueryReportParam()
        param.keyword = searchKeyword
        param.orderDetailId = orderId
        param.pageNum = page
        param.pageSize = pageSize
        presenter.queryReports(param)
    }

    companion object {
        /**
         * Builds the intent and starts the activity.
         *
         * @param id order detail id passed as the "id" extra
         */
        fun start(context: Context, id: Int?) {
            val starter = Intent(context, ReportRecordActivity::class.java)
                .putExtra("id", id)
            context.startActivity(starter)
        }
    }

}
