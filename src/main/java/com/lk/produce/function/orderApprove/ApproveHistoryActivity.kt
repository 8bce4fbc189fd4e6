/*
 * A paged list shows the earlier approved versions of one record, using the BasicListActivity list
 * and paging setup. The record id comes from the "id" extra and is set on every page request sent
 * to ApprovePresenter. Tapping a row opens ApproveHistoryDetailActivity for that row, with its
 * createTm as the title.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.orderApprove.adapter.ApproveHistoryAdapter
import com.lk.produce.function.orderApprove.entity.ApproveHistoryDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter

/**
 * 订单审批的历史版本页面
 * * 显示审批后的历史版本
 * */
class ApproveHistoryActivity : BasicListActivity<ApprovePresenter, ApproveHistoryDTO, ApproveHistoryAdapter>() {
    /**
     * Stays -1 when the launching intent carries no "id" int extra.
     */
    private var historyId = -1

    override fun createPresenter() = ApprovePresenter()

    override fun createAdapter(): ApproveHistoryAdapter {
        return ApproveHistoryAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItemOrNull(position) as? ApproveHistoryDTO ?: return@setOnItemClickListener
                ApproveHistoryDetailActivity.start(this@ApproveHistoryActivity, item.createTm, item.id)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        historyId = intent.getIntExtra("id", -1)
        findViewById<CommonTitleView>(R.id.common_title).setTitle("历史版本")
        // The top part is hidden because this screen only shows the list.
        findViewById<LinearLayout>(R.id.top_part_view).visibility = View.GONE
    }

    override fun loadPage(newPage: Int) {
        super.loadPage(newPage)
        // Only the first page shows the loading dialog, so later pages load in the background.
        if (newPage == 0) showLoading()
        // The request is built after super.loadPage, using the inherited page and pageSize fields,
        // with the history id added through also.
        presenter.loadHistoryApprovePage(CommonPageParam(page, pageSize).also { it.id = historyId })
    }

    companion object {
        fun start(context: Context, id: Int?) {
            val intent = Intent(context, ApproveHistoryActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
