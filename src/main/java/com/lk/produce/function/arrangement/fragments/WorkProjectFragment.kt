/*
 * Shows the current work user's projects in a swipe-refresh list with paging, one-at-a-time
 * expansion, long-press reordering and a filter popup, and handles goat delete, status, relate and
 * sort actions. Requests go through WorkProjectPresenter, and results return through onSuccess and
 * onError, which branch on the response tag and update the projects list and the adapter. EventBus
 * events arrive on the main thread and are forwarded to the presenter, some only after a
 * confirmation dialog or a goat selection screen. The page field is set before each list request
 * and read when its response arrives, so a page-1 result replaces the list and later pages are
 * appended.
 */
package com.lk.produce.function.arrangement.fragments

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.SelectGoatActivity
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.WriteGoatActivity
import com.lk.produce.function.arrangement.adapter.WorkProjectAdapter
import com.lk.produce.function.arrangement.dialog.RelateOthersGoatPopWindow
import com.lk.produce.function.arrangement.entity.ProjectFilterParam
import com.lk.produce.function.arrangement.entity.RelateOtherUserGoatItem
import com.lk.produce.function.arrangement.entity.SelectRelObjParam
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import com.lk.produce.function.arrangement.presenter.WorkProjectPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import mvp.ApiResponse
import app.common2.AppFacade
import app.common2.EmptyItemCallback
import app.common2.ListUtils
import app.common2.PopupHelper
import app.common2.StockLog
import app.common2.vibrate
import app.common2.setSafeClickListener
import app.net.RefreshType
import popup.SwitchUserPopup
import com.lk.produce.AppConstants
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.greenrobot.eventbus.EventBus
import event.GoatCheckEvent
import event.GoatMenuEvent
import event.GoatMoveEvent
import event.GoatTaskEvent

/**
 * Implements OnItemChildClickListener, but its callback below has an empty body.
 */
class WorkProjectFragment : BaseWorkFragment<BasePresenter>(), OnItemChildClickListener {

    private lateinit var refreshLayout: SwipeRefreshRecyclerView
    private lateinit var adapter: WorkProjectAdapter

    /**
     * Page number of the most recent list request, starting at 1.
     */
    private var page = 1
    /**
     * Total project count reported by the last list response, used to decide when paging ends.
     */
    private var totalCount = 0

    /**
     * With 1000 rows per page, most lists fit on the first page.
     */
    private var pageSize = 1000
    /**
     * Rows shown by the adapter, in display order; the presenter also receives this list for
     * status changes and deletes.
     */
    private val projects = mutableListOf<WorkProjectResp>()

    private var filterParam: ProjectFilterParam = ProjectFilterParam()
    /**
     * Holds the check event while the goat selection screen is open, so its result can be attached
     * to it.
     */
    private var pendingRelateParam: GoatCheckEvent? = null

    /**
     * Handles the result of the selection screen started in relateGoat(GoatCheckEvent); results
     * other than RESULT_OK are ignored.
     */
    private val selectGoatLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing "objIds" extra leaves objId null, and a non-numeric value makes toInt
                // throw, which the catch below absorbs.
                val targetObjId = result.data?.getStringExtra("objIds")
                try {
                    // With no pending check event, the result is dropped without calling the
                    // presenter.
                    val relParam = pendingRelateParam ?: return@registerForActivityResult
                    relParam.objId = targetObjId?.toInt()
                    (presenter as WorkProjectPresenter).relateObj(relParam)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    override fun createPresenter(): BasePresenter {
        return WorkProjectPresenter()
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(2131428010, null)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Opens the goat writing screen with no preset values.
        requireView().findViewById<LinearLayout>(R.id.arrange_goat_lay).setSafeClickListener {
            WriteGoatActivity.start(activity, null, null)
        }
        // The popup reports the chosen filter through FilterSelectCallback, which stores it and
        // reloads page 1.
        requireView().findViewById<LinearLayout>(R.id.arrange_filter_ll).setSafeClickListener {
            SwitchUserPopup(activity, (activity as WorkPlanActivity).commonTitle, filterParam, FilterSelectCallback(this))
                .show()
        }
        refreshLayout = rootView.findViewById(R.id.refresh_project_lay)
        adapter = WorkProjectAdapter().apply {
            // Collapses every other expanded row before toggling the tapped one, so at most one
            // project is expanded at a time.
            setOnItemClickListener { _, _, position ->
                val project = projects.getOrNull(position) ?: return@setOnItemClickListener
                for ((index, other) in projects.withIndex()) {
                    if (index != position) {
                        if (other.item.isExpanded) {
                            other.item.isExpanded = false
                            notifyItemChanged(index)
                        }
                    }
                }
                project.item.isExpanded = !project.item.isExpanded
                notifyItemChanged(position)
            }
            // Example with pageSize 1000 and totalCount 2500: on page 2, 2000 < 2500, so page 3 is
            // requested; on page 3, 3000 >= 2500, so loading ends.
            loadMoreModule.setOnLoadMoreListener {
                if (page * pageSize >= totalCount) {
                    loadMoreModule.loadMoreEnd()
                } else {
                    loadProjects(RefreshType.LOAD_MORE, page + 1)
                }
            }
            // Drag starts enabled here, but refresh() turns it off when the viewed user is not the
            // logged-in one.
            draggableModule.isDragOnLongPressEnabled = true
            draggableModule.isDragEnabled = true
            draggableModule.setOnItemDragListener(ItemDragCallback(this, this@WorkProjectFragment))
        }
        refreshLayout.setupAdapter(
            adapter, LinearItemDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.global_vertical_padding_gap),
                0,
                0,
                true
            )
        ) {
            // Pull-to-refresh always reloads from page 1.
            loadProjects(RefreshType.REFRESH, 1)
        }
        updateArrangeVisibility()
    }

    /**
     * Reordering is allowed only when LoginHelper.isWorkMySelf is true, and the adapter is told
     * the same flag before the list reloads.
     */
    override fun refresh(params: Bundle?, isLoading: Boolean) {
        super.refresh(params, isLoading)
        if (isLoading) {
            showLoading()
        }
        adapter.isMySelf = LoginHelper.isWorkMySelf
        StockLog.logInfo(AppConstants.LOG_TAG, "不是我自己 ->${LoginHelper.curWorkMUser.userId}")
        adapter.draggableModule.isDragEnabled = LoginHelper.isWorkMySelf
        adapter.draggableModule.isDragOnLongPressEnabled = LoginHelper.isWorkMySelf
        loadProjects(RefreshType.REFRESH, 1)
    }

    fun updateArrangeVisibility() {
        // The goat creation entry is shown only when the viewed work user is the logged-in user.
        if (LoginHelper.curWorkMUser.userId != LoginHelper.userId) {
            view?.findViewById<LinearLayout>(R.id.arrange_goat_lay)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.arrange_goat_lay)?.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTaskStatus(event: GoatTaskEvent) {
        (presenter as WorkProjectPresenter).changeTaskStatus(projects, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteGoat(event: GoatMenuEvent) {
        // Deletion goes to the presenter only after the user confirms the dialog; cancel does
        // nothing.
        AlertDialog.Builder(activity)
            .setTitle(getString(R.string.tip))
            .setMessage(getString(R.string.del_project_meg, event.title))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                (presenter as WorkProjectPresenter).deleteGoat(projects, event)
            }.create().show()
    }

    /**
     * Receives the GoatMoveEvent that ItemDragCallback posts after a reorder, and passes the new
     * order to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun sort(event: GoatMoveEvent) {
        (presenter as WorkProjectPresenter).updateSortOrder(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun relateGoat(params: SelectRelObjParam) {
        (presenter as WorkProjectPresenter).queryRelateGoat(params)
    }

    /**
     * Only events with isRelate set open the selection screen; other check events are ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun relateGoat(params: GoatCheckEvent) {
        if (params.isRelate) {
            pendingRelateParam = params
            SelectGoatActivity.start(activity, 1, LoginHelper.userId, null, selectGoatLauncher)
        }
    }

    private fun loadProjects(refreshType: RefreshType, page: Int) {
        // The page is stored before the request, so onSuccess checks the page of the latest
        // request, and onError steps it back if a load-more request fails.
        this.page = page
        // Combines the page, page size, viewed user id and the current filter's sort type and done
        // state into one request.
        val param = WorkParams(page, pageSize, LoginHelper.curWorkMUser.userId).apply {
            sortType = filterParam.sortType
            done = filterParam.done
        }
        (presenter as WorkProjectPresenter).requestProjectInfo(refreshType, param)
    }

    override fun isEventBusEnabled(): Boolean = true

    /**
     * First visible load uses RefreshType.FIRST, with the loading indicator shown.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        loadProjects(RefreshType.FIRST, 1)
    }

    /**
     * Dispatches on the response tag; ApiResponse results return early, and only a plain
     * "sort-success" value reaches the sort branch.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response: ApiResponse<*> = data
            if (response.tag == "project-list-success") {
                if (page == 1) {
                    projects.clear()
                }
                // arg1 carries the server's total count, which the load-more check compares
                // against.
                totalCount = response.arg1
                projects.addAll(response.data as MutableList<WorkProjectResp>)
                refreshLayout.setNewDataSimple(projects as MutableList<Nothing>)
            } else if ("change-task-success" == response.tag) {
                adapter.notifyItemChanged(response.arg1)
            } else if ("del-goat-success" == response.tag) {
                // arg2 == 1 removes the row at arg1; any other value only redraws that row.
                if (response.arg2 == 1) {
                    refreshLayout.removeItemAt(response.arg1)
                } else {
                    adapter.notifyItemChanged(response.arg1)
                }
            } else if ("query-relate-goat-success" == response.tag) {
                // extras holds the request parameters at index 0 and the related goat list at
                // index 1.
                val relateObjList = response.extras?.getOrNull(1) as MutableList<WorkProjectResp>
                val params: SelectRelObjParam = response.extras?.getOrNull(0) as SelectRelObjParam
                RelateOthersGoatPopWindow(activity,
                    (activity as WorkPlanActivity).commonTitle,
                    params,
                    relateObjList,
                    PopupHelper.DismissListener {
                        // The cleanup runs when the popup closes with an empty related list.
                        if (ListUtils.isEmpty(relateObjList)) {
                            // Drop the related user's goats and refresh the first project that held any
                            var pos = -1
                            var changedProject: WorkProjectResp? = null
                            for (project in projects) {
                                pos++
                                var deleted = false
                                // Within each goat item, only the last entry matching relUserId is
                                // removed, after the scan ends, so the list is not changed while
                                // being iterated.
                                for (goatItem in project.objs) {
                                    var userGoat: RelateOtherUserGoatItem? = null
                                    goatItem.objObjs?.forEach {
                                        if (it.relUserId == params.relUserId) {
                                            userGoat = it
                                            deleted = true
                                        }
                                    }
                                    userGoat?.let { goatItem.objObjs?.remove(it) }
                                }
                                // Stops at the first project that had a match, so pos is its
                                // index; for example, a match in the third project gives pos 2 and
                                // redraws only row 2.
                                if (deleted) {
                                    changedProject = project
                                    break
                                }
                            }
                            if (changedProject != null) {
                                adapter.notifyItemChanged(pos)
                            }
                        }
                    }).show()
            } else if ("relate-goat-success" == response.tag) {
                AppFacade.showMessageRes(activity, R.string.relate_goat_success)
            }
            return
        }
        // Sort responses are plain values, not ApiResponse, so they are checked after the tagged
        // branches.
        if ("sort-success" == data) {
            hideLoading()
            AppFacade.showCenteredMessage(activity, getString(R.string.sort_success))
        }
    }

    override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (error is ApiResponse<*>) {
            // Only list failures change state; other failure tags are left to the base class.
            if ("project-list-fail" == error.tag) {
                if (page > 1) {
                    page--
                }
                refreshLayout.refreshEmptyState()
            }
        }
    }

    /**
     * Reports a finished drag by posting a GoatMoveEvent, which this fragment's sort subscriber
     * receives.
     */
    private class ItemDragCallback(
        private val adapter: WorkProjectAdapter,
        private val fragment: WorkProjectFragment
    ) : EmptyItemCallback() {

        /**
         * Position where the current drag began, compared with the drop position to detect a real
         * move.
         */
        private var lastPosition = 0

        override fun onItemDragStart(holder: RecyclerView.ViewHolder?, position: Int) {
            super.onItemDragStart(holder, position)
            // Remembers the start position and vibrates to signal that dragging has begun.
            lastPosition = position
            adapter.context.vibrate()
        }

        override fun onItemDragEnd(holder: RecyclerView.ViewHolder?, target: Int) {
            super.onItemDragEnd(holder, target)
            // Drops at the start position, or drags while viewing another user, post nothing and
            // only log.
            if (lastPosition != target) {
                if (fragment.adapter.isMySelf) {
                    // Copies the adapter's reordered data back into projects, so the event carries
                    // the order shown on screen.
                    fragment.projects.clear()
                    fragment.projects.addAll(fragment.adapter.data)
                    val moveParam = GoatMoveEvent()
                    moveParam.type = 0
                    moveParam.projects = fragment.projects
                    EventBus.getDefault().post(moveParam)
                    return
                }
            }
            StockLog.logInfo(fragment.logTag, "移动前后位置相同")
        }
    }

    /**
     * Stores the chosen filter, marks the filter control as selected when it differs from the
     * default, and reloads page 1.
     */
    private class FilterSelectCallback(private val fragment: WorkProjectFragment) : SwitchUserPopup.FilterCallback {
        override fun onFilterChanged(param: ProjectFilterParam) {
            fragment.filterParam = param
            val sort = fragment.filterParam.sortType
            // Example: sortType 1 with done null is the default and leaves the control unselected;
            // sortType 2, a null sortType, or any done value marks it selected.
            if (fragment.filterParam.done != null || sort == null || sort != 1) {
                fragment.requireView().findViewById<LinearLayout>(R.id.arrange_filter_ll).isSelected = true
                fragment.requireView().findViewById<TextView>(R.id.arrange_select_tv).isSelected = true
                fragment.requireView().findViewById<ImageView>(R.id.arrange_select_arrow_iv).isSelected = true
            } else {
                //默认排序且状态不传是默认状态
                fragment.requireView().findViewById<LinearLayout>(R.id.arrange_filter_ll).isSelected = false
                fragment.requireView().findViewById<TextView>(R.id.arrange_select_tv).isSelected = false
                fragment.requireView().findViewById<ImageView>(R.id.arrange_select_arrow_iv).isSelected = false
            }
            fragment.loadProjects(RefreshType.REFRESH, 1)
        }
    }
}
