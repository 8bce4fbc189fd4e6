/*
 * Shows the approval records for one id in two tabs, production and shipment. initData requests
 * the records for the "id" extra. onSuccess keeps the whole response in record and fills
 * recordList from the list that matches the selected tab. A tab switch refills recordList from the
 * stored record without a new request. Pull-to-refresh only ends the refresh animation.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.orderApprove.adapter.ApproveRecordAdapter
import com.lk.produce.function.orderApprove.entity.ApproveRecordDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import kotlinx.android.synthetic.main.activity_approve_record.*
import mvp.ApiResponse
import app.common2.DoubleTapTabListener
import app.common2.LoadingDialog

class ApproveRecordActivity : BaseMvpActivity<ApprovePresenter>() {

    private lateinit var adapter: ApproveRecordAdapter
    /**
     * Stays -1 when the intent carries no "id" extra.
     */
    private var recordId = -1

    private val tabTitles = listOf("生产", "出机")
    private val recordList = mutableListOf<ApproveRecordDTO.ApproveRecordListDTO>()
    private var record: ApproveRecordDTO? = null

    override fun initViews() {
        recordId = intent.getIntExtra("id", -1)
        loadingDialog = LoadingDialog(this)
        val divider = resources.getDimensionPixelSize(R.dimen.dp_24)
        adapter = ApproveRecordAdapter()
        // The refresh callback only stops the animation; records are loaded once, in initData.
        refresh_lay.setupAdapter(adapter, LinearItemDecoration(0, divider, 0, 0, true)) {
            refresh_lay.finishRefresh()
        }
        initTabs()
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        presenter.loadApproveRecords(recordId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_approve_record
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    private fun initTabs() {
        // Tab index 0 is production and 1 is shipment, matching the branches in onTabSelected and
        // onSuccess.
        repeat(tabTitles.size) {
            val tab = tab_layout.newTab()
            tab.text = tabTitles[it]
            tab_layout.addTab(tab)
        }
        tab_layout.addOnTabSelectedListener(object : DoubleTapTabListener() {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                // Before the response arrives, record is null and the selected tab shows an empty
                // list.
                tab?.position?.also {
                    recordList.clear()
                    // 生产 prodApproveRecordList
                    // 出机 shipApproveRecordList
                    if (it == 0) {
                        recordList.addAll(record?.prodApproveRecordList ?: listOf())
                    } else {
                        recordList.addAll(record?.shipApproveRecordList ?: listOf())
                    }
                    refresh_lay.setNewDataSimple(recordList)
                }
            }
        })
    }

    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        // Responses that are not ApiResponse are ignored.
        val response = o as? ApiResponse<*> ?: return
        when (response.action) {
            "approve-record-success" -> {
                // 1.生产
                record = (response.data) as? ApproveRecordDTO
                // Records of the tab selected when the response arrives are shown.
                recordList.clear()
                if (tab_layout.selectedTabPosition == 0) {
                    recordList.addAll(record?.prodApproveRecordList ?: listOf())
                } else {
                    recordList.addAll(record?.shipApproveRecordList ?: listOf())
                }
                refresh_lay.setNewDataSimple(recordList)
            }
        }
    }

    companion object {
        /**
         * A null id is put into the intent as-is.
         */
        fun start(context: Context, id: Int?) {
            val starter = Intent(context, ApproveRecordActivity::class.java)
                .putExtra("id", id)
            context.startActivity(starter)
        }
    }
}
