/*
 * Lists projects page by page, optionally filtered by a submitted keyword, and lets the user open,
 * edit, delete, switch the state of, or scan a code for each entry. Every load goes through
 * loadPage, which records pageIndex before calling the presenter. onSuccess then merges the
 * returned page into projectList and hands it to the refresh view, while onLoadMore compares the
 * pages loaded with the server total. A row tap stores that row in selectedProject, which the
 * state dialog and the scan result later read. Edits come back through editLauncher, and deletes
 * and state changes through onSuccess; each updates both projectList and the adapter's data by
 * matching id.
 */
package com.lk.produce.function.projectManage

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.projectManage.adapter.ProjectManagerAdapter
import com.lk.produce.function.projectManage.entity.ProjectByPageParam
import com.lk.produce.function.projectManage.entity.ProjectEntity
import com.lk.produce.function.projectManage.entity.ScanParam
import com.lk.produce.function.projectManage.entity.UpdateProjectParam
import com.lk.produce.function.projectManage.presenter.ProjectManagePresenter
import com.lk.produce.function.projectManage.presenter.ProjectPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.isAdapterEmpty
import app.common2.setSafeClickListener
import mvp.ApiResponse
import app.common.QrScanHelper
import com.jaeger.library.StatusBarUtil

class ProjectManageActivity : BaseMvpActivity<ProjectManagePresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_project_manage
    }

    /**
     * Stays null until a keyword is submitted, and is sent unchanged with every page request, so
     * paging keeps the current filter.
     */
    private var searchKeyword: String? = null

    lateinit var adapter: ProjectManagerAdapter

    /**
     * Set from result.value on each list response and compared by onLoadMore against pageSize *
     * loadedPage.
     */
    var total: Int = 0

    lateinit var projectPresenter: ProjectPresenter

    /**
     * Set on each row child click before the action runs; the scan result reads its projectCode,
     * so a scan is tied to the last tapped row.
     */
    var selectedProject: ProjectEntity? = null

    private fun onLoadMore() {
        // Stop once the pages loaded cover the server total: with pageSize 20, loadedPage 3 and
        // total 45, 60 >= 45 ends loading.
        if (pageSize * loadedPage >= total) {
            //加载结束
            adapter.loadMoreModule.loadMoreEnd()
            return
        }
        loadPage(loadedPage + 1)
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // If the item is not a ProjectEntity, the return happens before the assignment, so the
        // previous selection stays.
        selectedProject = (adapter.getItem(position) as? ProjectEntity) ?: return
        when (view.id) {
            androidx.transition.R.id.content -> {
                ProjectRecordActivity.ProjectRecordLauncher.starter(this, selectedProject!!)
            }

            R.id.item_project_edit_btn -> {
                ProjectUpdateActivity.start(this, editLauncher, this.selectedProject)
            }

            R.id.item_project_delete_btn -> {
                presenter.deleteProject(this.selectedProject?.id)
            }

            // Both the dialog text and the new status depend on status: 1 becomes 0, and any other
            // value becomes 1. The rows change only when "update-project-success" reaches
            // onSuccess.
            R.id.tv_switch_state -> {
                //切换项目状态
                AlertDialog.Builder(this).setTitle(getString(R.string.txt_ok_information))
                    .setMessage(
                        "确定要设置成" + (if (selectedProject!!.status == 1) "开始" else "完成") + "吗？"
                    )
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(
                        R.string.text_ok
                    ) { dialog: DialogInterface, which: Int ->
                        presenter.updateProjectState(
                            UpdateProjectParam(
                                this.selectedProject?.id,
                                if (this.selectedProject!!.status == 1) 0 else 1
                            )
                        )
                    }.create()
                    .show()
            }

            // The scanned code comes back through onActivityResult into onScanResult.
            R.id.show_project_qr_code -> {
                QrScanHelper.startScan(this)
            }
        }
    }

    private fun onAddClick(view: View) {
        ProjectUpdateActivity.start(this, editLauncher, null)
    }

    private fun onScanResult(scanCode: String) {
        // An empty code shows a message and sends no request.
        if (TextUtils.isEmpty(scanCode)) {
            AppFacade.showCenteredMessage(null, getString(R.string.toast_scan_empty))
            return
        }
        // Sends the code with the selected project's code, which is null if no row has been
        // tapped, plus a fixed 0.
        projectPresenter.projectScan(
            ScanParam(
                scanCode,
                this.selectedProject?.projectCode,
                0,
            )
        )
    }

    override fun createPresenter(): ProjectManagePresenter {
        return ProjectManagePresenter()
    }

    override fun initViews() {
        // A second presenter, bound to this activity as its view, handles scan requests; the base
        // presenter handles listing, deleting and state changes.
        projectPresenter = ProjectPresenter()
        projectPresenter.bindView(this)
        loadingDialog = LoadingDialog(this)

        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object : KeyWordSearchView.OnKeywordListener {
            // Submitting a keyword restarts from page 1, so onSuccess clears the earlier results
            // before adding new ones.
            override fun onKeywordSubmitted(keyword: String) {
                searchKeyword = keyword
                showLoading()
                loadPage(1)
            }
        })

        adapter = ProjectManagerAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }

        val dividerHeight = resources.getDimensionPixelSize(R.dimen.dp_10)

        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter, LinearItemDecoration(
                0, dividerHeight, 0, 0, true
            )
        ) {
            // Pull to refresh also reloads from page 1 with the current keyword.
            loadPage(1)
        }

        findViewById<ImageView>(R.id.project_add_iv).setSafeClickListener {
            onAddClick(it)
        }

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadPage(1)
    }

    /**
     * pageIndex is the page last requested; loadedPage is the last page whose response arrived, 0
     * before any response.
     */
    var pageIndex: Int = 1
    var loadedPage: Int = 0
    var pageSize: Int = 20

    /**
     * Holds all loaded pages in order; this list is what gets passed to setNewDataSimple.
     */
    var projectList: MutableList<ProjectEntity> = mutableListOf()

    private fun loadPage(pageIndex: Int) {
        // Stored before the request because onSuccess reads pageIndex to decide whether to clear
        // the list and which page counts as loaded.
        this.pageIndex = pageIndex
        presenter.listProjects(
            ProjectByPageParam(
                searchKeyword,
                this.pageIndex,
                20
            )
        )
    }

    /**
     * Only RESULT_OK is handled. With no "data" extra the result counts as an added project, so
     * the view refreshes. Otherwise the returned project replaces the entry with the same id in
     * projectList and in the adapter.
     */
    private val editLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val editedProject: ProjectEntity? =
                    result.data?.getParcelableExtra<ProjectEntity?>("data")
                if (editedProject == null) {
                    AppFacade.showCenteredMessage(this, "添加项目成功")
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
                    return@registerForActivityResult
                }

                // If ids repeat, the last match wins; if there is no match, the list is left
                // unchanged.
                var index = -1
                projectList.forEachIndexed { i, project ->
                    if (project.id == editedProject.id) {
                        index = i
                    }
                }

                if (index != -1) projectList[index] = editedProject

                index = -1
                adapter.data.forEachIndexed { i, project ->
                    if (editedProject.id == project.id) {
                        index = i
                    }
                }
                if (index != -1) adapter.setData(index, editedProject)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanned text reaches onScanResult through this callback.
        QrScanHelper.onScanResult(requestCode, resultCode, data) {
            onScanResult(it)
        }
    }


    override fun onError(result: Any?) {
        super.onError(result)
        // The empty list is set only when the adapter has no rows, so rows already shown stay
        // after a failed load.
        if (adapter.isAdapterEmpty()) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(arrayListOf())
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Responses are told apart by their type string; results of any other type are ignored
        // here.
        when {
            result is ApiResponse<*> && result.type == "project-list-success" -> {
                run {
                    // Page 1 replaces the list and later pages append to it. For example, page 2
                    // adds its 20 rows after the first 20, and all 40 are set again.
                    if (pageIndex == 1) projectList.clear()
                    loadedPage = pageIndex
                    total = result.value
                    projectList.addAll(result.data as MutableList<ProjectEntity>)
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(
                        projectList as MutableList<Nothing>
                    )
                }
            }

            result is ApiResponse<*> && result.type == "del-project-success" -> {
                run {
                    // For a delete, value holds the removed id. It is removed from projectList by
                    // predicate, and from the adapter at the last index that matches.
                    val id: Int = result.value

                    projectList.removeAll { it.id == id }

                    var index = -1
                    adapter.data.forEachIndexed { i, project ->
                        if (id == project.id) {
                            index = i
                        }
                    }
                    if (index != -1) adapter.removeAt(index)
                }
            }

            result is ApiResponse<*> && result.type == "update-project-success" -> {
                run {
                    val updateParam: UpdateProjectParam? = result.data as? UpdateProjectParam
                    // This return leaves onSuccess entirely when data is not an
                    // UpdateProjectParam.
                    updateParam ?: return
                    projectList.forEach { project: ProjectEntity ->
                        if (project.id == updateParam.id) {
                            project.status = updateParam.status
                        }
                    }
                    // Each adapter row with a matching id gets the new status and is redrawn in
                    // place, without rebuilding the list.
                    adapter.data.forEachIndexed { i, project ->
                        if (updateParam.id == project.id) {
                            project.status = updateParam.status
                            adapter.notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }
}
