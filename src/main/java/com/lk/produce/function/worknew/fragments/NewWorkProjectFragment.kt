/*
 * Shows a paged list of projects, each holding goals, and keeps it in step with server results,
 * the offline target store and bus events. Loads start in refresh, onLazyLoad, pull-to-refresh and
 * load-more, all through loadPage, and results come back to onSuccess or onError, which branch on
 * the response type string. The projects list is the fragment's own copy of the adapter rows, so
 * edits, deletes and comment counts change it by index and then redraw one row. Reordering, from a
 * drag or a SortEvent, sends a ChangeOrderParam whose orderMap maps each id to a 1-based position.
 */
package com.lk.produce.function.worknew.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.common2.AppFacade
import app.common2.EmptyItemCallback
import app.common2.LoadingDialog
import app.common2.StockLog
import app.common2.vibrate
import app.net.RefreshType
import app.offline.TargetOfflineStore
import app.picker.ContentPopup

import menu.MenuCallback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.fragments.BaseWorkFragment
import com.lk.produce.function.worknew.TargetDetailActivity
import com.lk.produce.function.worknew.TargetManageEditActivity
import com.lk.produce.function.worknew.adapter.NewWorkGoatAdapter
import com.lk.produce.function.worknew.adapter.NewWorkProjectAdapter
import com.lk.produce.function.worknew.entity.ChangeOrderParam
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.lk.produce.function.worknew.entity.ProjectEntity
import com.lk.produce.function.worknew.event.CommentCountEvent
import com.lk.produce.function.worknew.event.OfflineRefreshEvent
import com.lk.produce.function.worknew.event.SortEvent
import com.lk.produce.function.worknew.presenter.TargetEditPresenter
import com.lk.produce.function.worknew.presenter.TargetPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView

import kotlinx.android.synthetic.main.new_work_project_layout.*

import mvp.ApiResponse
import com.lk.produce.AppConstants

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * fromType 1 hides the add panel, turns off dragging, widens the rule for expanding projects and
 * makes the goal menu open the detail screen instead of edit and delete.
 */
class NewWorkProjectFragment : BaseWorkFragment<TargetPresenter>() {
    private lateinit var refreshLayout: SwipeRefreshRecyclerView
    /**
     * Total reported by the last list response; the load-more check compares pageSize * page
     * against it.
     */
    private var totalCount = 0
    private var fromType = 0
    private lateinit var projectAdapter: NewWorkProjectAdapter
    /**
     * Set only at the end of initView; until then onSuccess drops list results, because
     * refreshLayout and projectAdapter are lateinit and not yet assigned.
     */
    private var viewReady = false
    /**
     * 1-based page of the latest list request; onError steps it back when a later page fails.
     */
    private var page = 1
    private var pageSize = 20
    /**
     * Indexes here must match adapter rows, so every change is mirrored with setNewDataSimple,
     * removeItemAt or setData.
     */
    private val projects = mutableListOf<ProjectEntity>()
    /**
     * Separate presenter used for deleting goals; initView binds it to this fragment.
     */
    private val editPresenter = TargetEditPresenter()
    /**
     * Registered as a field initializer because AndroidX only accepts registerForActivityResult
     * before the fragment is started; the launcher is handed to TargetManageEditActivity for both
     * add and edit.
     */
    private val resultLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                // "add-project-success" reloads the whole list; any other non-null value means an
                // edited goal is in the "data" extra.
                val action = intent.getStringExtra("str")
                if (action != null) {
                    if (action == "add-project-success") {
                        this.refreshLayout.autoRefresh()
                        return@registerForActivityResult
                    } else {
                        val item =
                                intent.getSerializableExtra("data") as? GoatBriefListDTO ?: return@registerForActivityResult

                        // goalIndex is the goal's index within the project and becomes `position`;
                        // projectIndex is used for the row update. When an id repeats within one
                        // project, the last match wins.
                        this.projects.forEachIndexed { projectIndex, project ->
                            var position = -1

                            project.objFirstList?.forEachIndexed { goalIndex, goal ->
                                if (goal.id == item.id) {
                                    position = goalIndex
                                }
                            }

                            // Every project that holds the goal id is updated, so a goal listed
                            // under two projects redraws both rows.
                            if (position != -1) {
                                project.objFirstList?.set(position, item)
                                projectAdapter.setData(projectIndex, project)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The loading indicator appears only when the page is visible, but the page-1 request is sent
     * either way.
     */
    override fun refresh(bundle: Bundle?, isVisible: Boolean) {
        super.refresh(bundle, isVisible)

        if (isVisible) {
            showLoading()
        }
        loadPage(RefreshType.REFRESH, 1)
    }

    override fun createPresenter(): TargetPresenter {
        return TargetPresenter()
    }

    private fun loadPage(refreshType: RefreshType, pageNumber: Int) {
        // The page number is stored before the request so the load-more check and onSuccess see
        // the page being fetched.
        this.page = pageNumber
        // Uses the id of the member whose work is being viewed and falls back to the logged-in
        // user's id when that is null.
        val userId = LoginHelper.curWorkMUser.userId ?: LoginHelper.userId
        val requestParams = CommonPageParam(pageNumber, this.pageSize, userId)
        this.presenter.requestProjectInfo(refreshType, requestParams, fromType)
    }

    override fun onError(msg: Any?) {
        super.onError(msg)
        if (msg is ApiResponse<*>) {
            if (msg.type == "project-list-fail") {
                // Steps back so the next load-more asks for the same page again; for example, if
                // page 3 fails, page becomes 2 and the next load-more requests 3. A failed page 1
                // stays at 1.
                if (page > 1) {
                    page--
                }
                this.refreshLayout.refreshEmptyState()
            } else if (msg.type == "sort-list-fail") {
                AppFacade.showCenteredMessage(activity, "排序失败")
            }
        }

    }


    /**
     * The "delete-project-success" branch also runs for offline deletes, which call this method
     * directly with a response built locally.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.type == "project-list-success") {
                if (!this.viewReady) return
                // Page 1 replaces the list; later pages are added after it.
                if (page == 1) {
                    this.projects.clear()
                }
                this.totalCount = data.total
                // This response's content is appended to the pages already loaded.
                this.projects.addAll(data.data as MutableList<ProjectEntity>)
                // With fromType 1, a project is expanded when any goal has status 1 or 2 or flag
                // 0; otherwise only flag 0 counts. Projects from earlier pages are checked again,
                // and expansion is only ever set, never cleared here.
                if (fromType == 1) {
                    this.projects.forEach {
                        val find = it.objFirstList?.firstOrNull { goal ->
                            goal.status == 1 || goal.status == 2
                                    || goal.flag == 0
                        }
                        if (find != null) {
                            it.isExpanded = true
                        }
                    }
                } else {
                    this.projects.forEach {
                        val find = it.objFirstList?.firstOrNull { goal ->
                            goal.flag == 0
                        }
                        if (find != null) {
                            it.isExpanded = true
                        }
                    }
                }
                // The whole accumulated list is handed over each time, not just the new page.
                this.refreshLayout.setNewDataSimple(this.projects as MutableList<Nothing>)
            } else if (data.type == "sort-list-success") {
                AppFacade.showCenteredMessage(activity, "排序成功")
            } else if (data.type == "delete-project-success") {
                AppFacade.showCenteredMessage(null, "删除成功")
                (data.data as? Int)?.let {
                    var projectIndex = -1
                    var itemIndex = -1
                    var target: ProjectEntity? = null
                    // If the id occurs more than once, the last match gives the indexes.
                    this.projects.forEachIndexed { i, project ->
                        project.objFirstList?.forEachIndexed { j, goal ->
                            if (goal.id != null && goal.id == it) {
                                target = project
                                itemIndex = j
                                projectIndex = i
                            }
                        }
                    }

                    if (target != null && itemIndex != -1) {
                        target?.objFirstList?.removeAt(itemIndex)
                        // A project left with no goals is removed from both projects and the
                        // adapter at the same index so they stay aligned; otherwise only its row
                        // is redrawn.
                        if (target?.objFirstList?.size == 0) {
                            this.projects.removeAt(projectIndex)
                            this.refreshLayout.removeItemAt(projectIndex)
                        } else {
                            this.projectAdapter.setData(projectIndex, target!!)
                        }
                    }
                }
            }
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * 提交目标的新排序
     *
     * @param sort
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sort(sort: SortEvent) {
        // Goals [A, B, C] give orderMap {A: 1, B: 2, C: 3}; the type is copied from the event.
        // When goats is null, orderMap stays null and the request is still sent.
        val params = ChangeOrderParam()
        params.type = sort.type
        sort.goats?.also { goats ->
            goats.forEachIndexed { index, item ->
                if (params.orderMap == null) {
                    params.orderMap = HashMap()
                }

                params.orderMap!![item.id] = index + 1
            }
        }

        this.presenter.changeOrder(params)
    }


    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.new_work_project_layout, null)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // fromType defaults to 0 when there are no arguments or the key is missing.
        fromType = arguments?.getInt("fromType", 0) ?: 0
        goat_opt_ll.visibility =
                if (fromType == 1) View.GONE else View.VISIBLE

        refreshLayout = rootView.findViewById(R.id.refresh_project_lay)
        loadingDialog = LoadingDialog(activity)
        // Binding here lets results from the delete request reach this fragment.
        editPresenter.bindView(this@NewWorkProjectFragment)

        this.projectAdapter = NewWorkProjectAdapter().apply {
            this.mode = fromType
            this.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    v: View,
                    position: Int
                ) {
                    // One listener serves both the project adapter and the nested goal adapter,
                    // told apart by adapter type; a project click flips expansion on the item at
                    // that position in projects.
                    if (adapter is NewWorkProjectAdapter) {
                        val item = projects.getOrNull(position) ?: return
                        item.isExpanded = item.isExpanded.not()
                        adapter.notifyItemChanged(position)
                    } else if (adapter is NewWorkGoatAdapter) {
                        val item = adapter.getItemOrNull(position) ?: return

                        // The goal's flag is set to 1 locally only when viewing one's own work and
                        // the goal is not stored offline; the detail screen opens in either case.
                        if (LoginHelper.isWorkMySelf()
                            && TargetOfflineStore.isOffline(item.id).not()
                        ) {
                            item.flag = 1
                            adapter.notifyItemChanged(position)
                        }

                        TargetDetailActivity.start(this@NewWorkProjectFragment.activity, item.id)
                    }
                }
            })
            this.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Child clicks on anything that is not a goal are ignored.
                    val item = adapter.getItemOrNull(position) as? GoatBriefListDTO ?: return

                    if (view.id == R.id.iv_goat_menu) {
                        if (fromType == 1) {
                            TargetDetailActivity.start(this@NewWorkProjectFragment.activity, item.id)
                            return
                        }

                        val items = mutableListOf(
                            SpannableString("编辑"),
                            SpannableString("删除")
                        )
                        // The popup is anchored on the activity's common_title view.
                        val popup = ContentPopup(
                            this@NewWorkProjectFragment.activity,
                            this@NewWorkProjectFragment.activity.findViewById<View>(R.id.common_title),
                            items,
                            MenuCallback { option ->
                                if (option == "编辑") {
                                    TargetManageEditActivity.start(
                                        this@NewWorkProjectFragment.activity,
                                        item.id,
                                        resultLauncher
                                    )
                                } else {
                                    AlertDialog.Builder(this@NewWorkProjectFragment.activity)
                                        .setTitle(this@NewWorkProjectFragment.getString(R.string.operate_tip))
                                        .setMessage("确定要删除目标吗?")
                                        .setNegativeButton(
                                            R.string.cancel,
                                            null as DialogInterface.OnClickListener?
                                        )
                                        .setPositiveButton(
                                            R.string.ensure,
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(
                                                    dialog: DialogInterface,
                                                    which: Int
                                                ) {
                                                    // Offline goals are deleted from the local store and
                                                    // then go through the same removal path in onSuccess
                                                    // as online deletes; if deleteTarget returns false,
                                                    // the list is left unchanged.
                                                    if (TargetOfflineStore.isOffline(item.id)) {
                                                        if (TargetOfflineStore.deleteTarget(
                                                                item.id!!
                                                            )
                                                        ) {
                                                            onSuccess(
                                                                ApiResponse<Any>("delete-project-success").also {
                                                                    it.data = item.id
                                                                }
                                                            )
                                                        }
                                                    } else {
                                                        // Online deletes go through editPresenter, which is
                                                        // bound to this fragment.
                                                        editPresenter.deleteGoat(item.id)
                                                    }
                                                }
                                            })
                                        .create().show()
                                }
                            })
                        popup.show()
                    } else if (view.id == R.id.item_ll) {
                        if (LoginHelper.isWorkMySelf()
                            && TargetOfflineStore.isOffline(item.id).not()
                        ) {
                            item.flag = 1
                            adapter.notifyItemChanged(position)
                        }

                        TargetDetailActivity.start(this@NewWorkProjectFragment.activity, item.id, true)
                    }
                }
            })
            this.loadMoreModule.setOnLoadMoreListener {
                // With pageSize 20 and total 45: on page 2, 40 < 45, so page 3 loads; on page 3,
                // 60 >= 45, so load-more ends.
                if (pageSize * page >= (this@NewWorkProjectFragment.totalCount)) {
                    projectAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    loadPage(RefreshType.LOAD_MORE, page + 1)
                }
            }

            // Dragging projects is possible only when fromType is 0, both on long press and in
            // general.
            this.draggableModule.isDragOnLongPressEnabled = this@NewWorkProjectFragment.fromType == 0
            this.draggableModule.isDragEnabled = this@NewWorkProjectFragment.fromType == 0
            this.draggableModule.setOnItemDragListener(object : EmptyItemCallback() {
                private var lastPosition: Int = 0

                override fun onItemDragStart(holder: RecyclerView.ViewHolder?, position: Int) {
                    super.onItemDragStart(holder, position)
                    Log.i(this@apply.tag, "onItemDragStart: $position")
                    // The start position is kept so that a drag ending where it began sends no
                    // request.
                    lastPosition = position

                    this@apply.context.vibrate()
                }

                override fun onItemDragEnd(holder: RecyclerView.ViewHolder?, position: Int) {
                    super.onItemDragEnd(holder, position)
                    Log.i(this@apply.tag, "onItemDragEnd 移动之前位置:${lastPosition} 移动之后位置 $position")
                    if (lastPosition == position) {
                        StockLog.logInfo(AppConstants.LOG_TAG, "移动前后位置相同不在渲染")
                        return
                    }

                    // After a drag the adapter data is in the new order, and projects is rebuilt
                    // from it so later index-based updates hit the right rows. Only the projects
                    // loaded so far get positions, starting at 1, with type 1.
                    this@NewWorkProjectFragment.projects.clear()
                    this@NewWorkProjectFragment.projects.addAll(this@NewWorkProjectFragment.projectAdapter.data)
                    val changeOrderParam = ChangeOrderParam()
                    changeOrderParam.type = 1
                    this@NewWorkProjectFragment.projects.forEachIndexed { index, item ->
                        if (changeOrderParam.orderMap == null) {
                            changeOrderParam.orderMap = HashMap()
                        }

                        changeOrderParam.orderMap!![item.id] = index + 1
                    }

                    this@NewWorkProjectFragment.presenter.changeOrder(changeOrderParam)
                }
            })
        }

        val horSpace = this.resources.getDimensionPixelSize(R.dimen.dimen_10dp)
        // Pull-to-refresh asks the host activity to reload when it is a WorkPlanActivity, then
        // requests page 1.
        refreshLayout.setupAdapter(
            this.projectAdapter,
            LinearItemDecoration(0, horSpace, 0, 0, true)
        ) {
            (activity as? WorkPlanActivity)?.reload()
            loadPage(RefreshType.REFRESH, 1)
        }

        add_new_goat_ll.setOnClickListener {
            TargetManageEditActivity.start(this@NewWorkProjectFragment.activity, null, resultLauncher)
        }
        // Set last, once the adapter and listeners exist, so onSuccess can now fill the list.
        viewReady = true
    }

    /**
     * 更新目标的评论数
     *
     * @param commentCountEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCommentCount(commentCountEvent: CommentCountEvent) {
        // Every goal with a matching id gets the new count, and its project row is redrawn once
        // per match.
        this.projects.forEachIndexed { index, item ->
            item.objFirstList?.forEach {
                if (it.id != null && it.id == commentCountEvent.targetId) {
                    it.commentCount = commentCountEvent.count
                    projectAdapter.setData(index, item)
                }
            }
        }
    }

    /**
     * 离线数据变化后刷新列表
     *
     * @param offlineRefreshEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sort(offlineRefreshEvent: OfflineRefreshEvent) {
        // Any change to offline data reloads the whole list instead of patching rows.
        refreshLayout.autoRefresh()
    }

    /**
     * The first load always shows loading and uses the FIRST refresh type, unlike refresh, which
     * uses REFRESH.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        showLoading()
        loadPage(RefreshType.FIRST, 1)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            context: Context,
            bundle: Bundle?,
            type: Int
        ): NewWorkProjectFragment {
            // The caller's bundle, if given, is used and changed in place; any "fromType" already
            // in it is overwritten by type.
            val arguments = bundle ?: Bundle()
            arguments.putInt("fromType", type)
            return Fragment.instantiate(
                context,
                NewWorkProjectFragment::class.java.name,
                arguments
            ) as NewWorkProjectFragment
        }
    }
}
