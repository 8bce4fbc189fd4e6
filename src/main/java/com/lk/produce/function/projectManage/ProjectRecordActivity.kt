/*
 * Shows the paged list of records for one project and lets the user edit a record, scan a QR code
 * against a record, add a record, copy a text and open participant selection. The project comes in
 * the launching intent. Pages are requested through the activity's own presenter, and onSuccess
 * appends each response to `records` and hands the whole list to the refresh view. A second
 * presenter is bound to this activity for scan requests. An edited record comes back through
 * resultLauncher and replaces its row in place, while a successful add comes back to
 * onActivityResult with request code 100 and triggers a full refresh.
 */
package com.lk.produce.function.projectManage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import mvp.ApiResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.projectManage.adapter.ProjectRecordAdapter
import com.lk.produce.function.projectManage.entity.ProjectByPageParam
import com.lk.produce.function.projectManage.entity.ProjectEntity
import com.lk.produce.function.projectManage.entity.ProjectRecordEntity
import com.lk.produce.function.projectManage.entity.ScanParam
import com.lk.produce.function.projectManage.presenter.ProjectPresenter
import com.lk.produce.function.projectManage.presenter.ProjectRecordPresenter
import app.common2.AppFacade
import app.common2.ClipboardUtils
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import app.common.QrScanHelper
import com.jaeger.library.StatusBarUtil
import java.util.ArrayList

class ProjectRecordActivity : BaseMvpActivity<ProjectRecordPresenter>(), View.OnClickListener {

    /**
     * Separate from getPresenter() and bound to this activity as its view in initViews; it sends
     * the scan requests built in onActivityResult.
     */
    private lateinit var projectPresenter: ProjectPresenter
    private var project: ProjectEntity? = null
    private lateinit var adapter: ProjectRecordAdapter
    /**
     * Record count reported by the last list response; only the load-more check reads it.
     */
    private var total = 0
    /**
     * Set on every child click before editing or scanning, so a scan result is sent with the
     * fileCode of the last row tapped.
     */
    private var selectedRecord: ProjectRecordEntity? = null
    override fun getLayoutId(): Int {
        return R.layout.atc_project_record
    }

    override fun initViews() {
        // If the extra is missing, project stays null: the name view gets null and a null
        // projectCode is sent in every page request.
        project = intent.getParcelableExtra("data")
        findViewById<AppCompatTextView>(R.id.project_name_tv).text = project?.name

        projectPresenter = ProjectPresenter()
        projectPresenter.bindView(this)
        loadingDialog = LoadingDialog(this)
        adapter = ProjectRecordAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener {
            // all pages loaded: end load-more, otherwise request the next page
            if (pageSize * loadedPage >= total) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                loadPage(loadedPage + 1);
            }
        }
        adapter.setOnItemChildClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val record = baseQuickAdapter.getItemOrNull(position)
            // Positions with no item, or with an item that is not a record, are ignored and leave
            // selectedRecord unchanged.
            if (record !is ProjectRecordEntity) return@setOnItemChildClickListener
            selectedRecord = record
            when (view.id) {
                R.id.purchase_tv -> {
                    // Started through resultLauncher, so the edited record returns to that
                    // callback and not to onActivityResult.
                    ProjectRecordEdtActivity.start(resultLauncher, this, selectedRecord)
                }

                R.id.bt_zx -> {
                    // The scan result comes back in onActivityResult, where QrScanHelper picks it
                    // out.
                    QrScanHelper.startScan(this)
                }
            }
        }

        findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay)
            .setupAdapter(adapter, LinearItemDecoration(0, 0, 0, 0, true)) { loadPage(1) };

        findViewById<LinearLayout>(R.id.copy_code_ll)
            .setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.participant_ll)
            .setSafeClickListener(this)
        findViewById<ImageView>(R.id.add_record_iv)
            .setSafeClickListener(this)
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    /**
     * pageNum is the page last requested and loadedPage the last page whose response arrived;
     * loadedPage stays 0 until the first success.
     */
    private var pageNum = 1
    private var loadedPage = 0
    private var pageSize = 20
    /**
     * The activity's own copy of the shown list, changed by onSuccess and resultLauncher and
     * passed whole to the view.
     */
    private val records = ArrayList<ProjectRecordEntity>()
    override fun createPresenter(): ProjectRecordPresenter {
        return ProjectRecordPresenter()
    }

    private fun loadPage(page: Int) {
        // Stored before the request so onSuccess knows which page arrived and whether to clear the
        // list first.
        pageNum = page
        getPresenter().listProjectRecords(
            ProjectByPageParam(
                pageNum,
                pageSize,
                project?.projectCode
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used when starting the add screen; a successful add reloads the
        // list from the top.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay)
                .autoRefresh()
        }
        // Called for every result, including request code 100; the helper decides whether the
        // result is a scan.
        QrScanHelper.onScanResult(requestCode, resultCode, data) { text: String? ->
            if (TextUtils.isEmpty(text)) {
                AppFacade.showCenteredMessage(
                    null,
                    getString(R.string.scan_qr_hint)
                )
                return@onScanResult
            }
            // Third argument is 0 here and 1 in the add screen; the scan is tied to the selected
            // record's fileCode.
            projectPresenter.projectScan(ScanParam(text, selectedRecord?.fileCode, 0))

        }
    }

    companion object ProjectRecordLauncher {
        /**
         * Puts the project under "data", the key initViews reads back.
         */
        fun starter(context: Context, entity: ProjectEntity): Unit {
            val starter = Intent(context, ProjectRecordActivity::class.java)
            starter.putExtra("data", entity)
            context.startActivity(starter)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_record_iv -> {
                val starter = Intent(this, ProjectRecordAddActivity::class.java)
                // An empty string is sent when no project was passed.
                starter.putExtra("projectId", project?.projectCode ?: "")
                startActivityForResult(starter, 100)
            }

            R.id.copy_code_ll -> {
                // The copied text is constant and does not depend on the project; copy_hint is
                // shown with it.
                ClipboardUtils.copyToClipboard(
                    "https://vendor.example/ppt/",
                    getString(R.string.copy_hint)
                )
            }

            R.id.participant_ll -> {
                // Started with true and no result launcher, so no selection comes back to this
                // screen.
                ProjectPersonSelectActivity.start(
                    this,
                    project?.projectCode ?: "",
                    true,
                    null
                )
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result?.resultCode == Activity.RESULT_OK) {
            val data = result.data
            data?.let {
                val newData =
                    it.getParcelableExtra<ProjectRecordEntity>("data") ?: return@let
                var matchIndex = -1

                // Matches by id over the whole list; with duplicate ids the last match wins, and a
                // record no longer listed is ignored.
                records.forEachIndexed { index, record ->
                    if (record.id == newData.id) {
                        matchIndex = index
                    }
                }
                if (matchIndex != -1) {
                    records[matchIndex] = newData
                    // Updates only the matching row instead of reloading the page.
                    adapter.setData(matchIndex, newData)
                }

            }

        }
    }


    override fun onError(result: Any?) {
        super.onError(result)
        // On failure an empty list is set only while nothing is shown yet; rows already loaded
        // stay.
        if (adapter.isAdapterEmpty()) {
            findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay)
                .setNewDataSimple(arrayListOf());
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            // Responses with any other tag are ignored here.
            if ("list-success" == result.tag) {
                if (pageNum == 1) {
                    // Page 1 replaces the list; later pages append to it.
                    records.clear()
                }
                total = result.total
                // Advances only on success, so after a failed page the next load-more asks for the
                // same page again.
                loadedPage = pageNum
                records.addAll(result.data as MutableList<ProjectRecordEntity>)
                findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay)
                    .setNewDataSimple(records as MutableList<Nothing>)
            }
        }
    }
}
