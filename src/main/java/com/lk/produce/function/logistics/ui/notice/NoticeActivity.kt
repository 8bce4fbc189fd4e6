/*
 * Lists notices of one type, taken from the launching intent, and pages through them with
 * NoticePresenter and a NoticeParam built per page. Only logistics admins see the add button.
 * onRefreshData opens NoticeEditActivity with no notice. Tapping an item opens its detail, and
 * tapping a child view opens the item's file. An OK result carrying data from screens launched
 * through activityLauncher, or a new intent, triggers autoRefresh on the list.
 */
package com.lk.produce.function.logistics.ui.notice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.logistics.adapter.NoticeAdapter
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.lk.produce.function.logistics.entity.NoticeParam
import com.lk.produce.function.logistics.presenter.NoticePresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

import files.FileOpener

class NoticeActivity: BasicListActivity<NoticePresenter, NoticeEntity, NoticeAdapter>() {
    private var noticeType: Int = 0

    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onRefreshResult(result)
    }

    private fun onRefreshResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // The refresh runs only when the result carries an Intent.
            result.data?.let {
                it.getBooleanExtra("refresh", false)
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
            }
        }
    }

    override fun initViews() {
        super.initViews()

        // A missing extra defaults to type 0.
        noticeType = intent.getIntExtra("type", 0)
        findViewById<CommonTitleView>(R.id.common_title).setTitle("公告")
        findViewById<ImageView>(R.id.add_iv).visibility = if (NoticeLogisticsAdmin().isLogisticsAdmin().not()) {
            View.GONE
        } else View.VISIBLE
    }

    override fun onRefreshData() {
        super.onRefreshData()
        // Opens the edit screen through activityLauncher with null, so an OK result from it
        // refreshes this list.
        NoticeEditActivity.launch(this, activityLauncher, null)
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        presenter.loadNoticePage(NoticeParam(page, pageSize, searchKeyword, noticeType))
    }

    override fun createAdapter(): NoticeAdapter {
        return NoticeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val entity = this@apply.getItemOrNull(position) ?: return@setOnItemClickListener
                NoticeDetailActivity.start(this@NoticeActivity, activityLauncher, entity.id)
            }

            setOnItemChildClickListener { _, _, position ->
                val entity = this@apply.getItemOrNull(position) ?: return@setOnItemChildClickListener
                FileOpener.openFile(this@NoticeActivity, entity.filePath, false, null)
            }
        }
    }

    override fun createPresenter(): NoticePresenter {
        return NoticePresenter()
    }

    /**
     * The new intent's type extra is not read here, so noticeType keeps the value from initViews.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
    }

    companion object {

        /**
         * Sets the type extra that initViews reads into noticeType.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(Intent(context, NoticeActivity::class.java).apply {
                putExtra("type", type)
            })
        }
    }
}
