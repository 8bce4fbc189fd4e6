/*
 * Shows one target's details as a header view above a paged, editable comment list. initViews
 * builds the adapter, header views and presenters, so it has to run before initData. initData
 * either feeds a locally stored target through onSuccess, or fetches the info and the first
 * comment page together. All results, including presenter callbacks, reach onSuccess and onError,
 * which branch on the response type string. The comments list, currentPage and commentCount are
 * shared between those callbacks, the load-more listener and the commentLauncher result handler.
 */
package com.lk.produce.function.worknew

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.SpannableString
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.BasicPresenter
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.RelateUserItem
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.function.arrangement.presenter.SwitchUserPresenter
import com.lk.produce.function.worknew.adapter.TargetCommentAdapter
import com.lk.produce.function.worknew.entity.CommentEntity
import com.lk.produce.function.worknew.entity.CommentParam
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.lk.produce.function.worknew.event.CommentCountEvent
import com.lk.produce.function.worknew.presenter.TargetEditPresenter
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import app.common2.setSafeClickListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_work_target_detail.*
import app.offline.TargetOfflineStore
import org.greenrobot.eventbus.EventBus
import app.picker.ContentPopup
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.jaeger.library.StatusBarUtil

class TargetDetailActivity : BaseMvpActivity<TargetEditPresenter>() {

    companion object {

        /**
         * Does nothing when id is null. A non-Activity context has no task to start the activity
         * in, so FLAG_ACTIVITY_NEW_TASK is added in that case.
         */
        fun start(context: Context, id: Int?, scrollToComment: Boolean = false) {
            id?.let {
                val intent = Intent(context, TargetDetailActivity::class.java)
                intent.putExtra("id", it)
                intent.putExtra("scrollToComment", scrollToComment)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Set only by the project-info-success branch; it feeds the read-upload check and the id sent
     * with comment count events.
     */
    private var projectInfo: GoatBriefListDTO? = null
    /**
     * Total number of comments on the server, not the number loaded; a delete lowers it by one,
     * never below zero.
     */
    private var commentCount: Int = 0
    private lateinit var commentAdapter: TargetCommentAdapter

    private lateinit var headView: TargetHeadView
    private lateinit var commentTitleView: View
    private lateinit var switchUserPresenter: SwitchUserPresenter

    /**
     * Set after a new comment is submitted, so that the next comment list result hides the loading
     * dialog and scrolls to the comments; cleared on success or on a comment-list-fail.
     */
    private var awaitingCommentResult: Boolean = false

    /**
     * Stays -1 when the intent carries no id, and initData then loads no target or comments.
     */
    private var projectId: Int = -1

    /**
     * Page numbers start at 1; onSuccess clears the list only when this is 1, so it must be set
     * before each request.
     */
    private var currentPage = 1
    private var pageSize = 20
    /**
     * Holds every loaded page in order and mirrors the adapter's rows, so indexes found here are
     * used directly on the adapter.
     */
    val comments = mutableListOf<CommentEntity>()
    /**
     * Makes the scroll asked for by the intent happen once, even though refreshes deliver the
     * comment list again.
     */
    private var shouldScrollToComment = true

    override fun getLayoutId(): Int {
        return R.layout.activity_work_target_detail
    }

    override fun createPresenter(): TargetEditPresenter {
        return TargetEditPresenter()
    }

    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the activity starts. A submit result reloads from page 1. Any other result is read as
     * an edited comment and swapped in place.
     */
    private val commentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.getStringExtra("str")?.let { action ->
                    if (action == "submit-comment-success") {
                        awaitingCommentResult = true
                        showLoading()
                        loadComments(1)
                    } else {
                        //修改评论
                        val comment = it.data?.getSerializableExtra("data") as? CommentEntity
                                ?: return@registerForActivityResult
                        // Replaces every entry whose id matches. When no entry matches, the list
                        // and adapter are left as they were.
                        comments.forEachIndexed { index, commentEntity ->
                            if (commentEntity.id == comment.id) {
                                comments[index] = comment
                                commentAdapter.setData(index, comment)
                            }
                        }
                    }
                }
            }
        }


    override fun initViews() {
        projectId = intent.getIntExtra("id", -1)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        switchUserPresenter = SwitchUserPresenter()
        switchUserPresenter.bindView(this)
        commentAdapter = TargetCommentAdapter()
        // Each child click on a comment row opens a two-entry popup anchored to the title bar. The
        // first entry reopens WriteCommentActivity with that comment; the other asks for
        // confirmation before deleting.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            adapter.getItem(position).let { item ->
                if (item is CommentEntity) {
                    val menu = ArrayList<SpannableString>()
                    menu.add(SpannableString("编辑"))
                    menu.add(SpannableString("删除"))
                    val popup =
                        ContentPopup(
                            this@TargetDetailActivity, findViewById(R.id.common_title), menu
                        ) { option ->
                            if (option == "编辑") {
                                WriteCommentActivity.start(
                                    this@TargetDetailActivity,
                                    projectId,
                                    item,
                                    commentLauncher
                                )
                            } else {
                                AlertDialog.Builder(this@TargetDetailActivity)
                                    .setTitle(getString(R.string.common_hint_text))
                                    .setMessage("确定要删除评论吗?")
                                    .setNegativeButton(R.string.common_cancel_text, null)
                                    .setPositiveButton(
                                        R.string.common_confirm_text
                                    ) { _, _ -> presenter.deleteComment(item.id) }.create()
                                    .show()
                            }
                        }
                    popup.show()
                }
            }
        }

        commentAdapter.loadMoreModule.setOnLoadMoreListener {
            // Stops once the loaded pages cover the total. For example, with pageSize 20 and
            // currentPage 2, a commentCount of 35 gives 40 >= 35 and ends loading; a count of 45
            // requests page 3.
            if ((currentPage * pageSize) >= commentCount) {
                commentAdapter.loadMoreModule.loadMoreEnd()
            } else {
                loadComments(currentPage + 1)
            }
        }

        val divider = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, position: Int, parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // The first two adapter positions get no top gap; every later row gets dimen_8dp
                // above it.
                if (position > 1) outRect.top = divider
            }
        }
        // Pull to refresh reruns the whole initData, which goes back to page 1.
        refresh_lay.setupAdapter(
            commentAdapter,
            itemDecoration,
            refresh_lay.recyclerView.itemAnimator,
            onRefreshListener = {
                initData()
            }
        )

        headView = TargetHeadView(this)
        commentAdapter.addHeaderView(headView)
        // The title view is only inflated here. It is added as a header once a comment list result
        // holds at least one comment.
        commentTitleView = LayoutInflater.from(this)
            .inflate(R.layout.list_case_cemmont_title, refresh_lay.recyclerView, false)
        add_comment_tv.setSafeClickListener {
            WriteCommentActivity.start(this, projectId, null, commentLauncher)
        }

        // Draws the content behind a transparent status bar and switches to dark status bar icons.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

    }

    override fun initData() {
        super.initData()
        showLoading()
        // Related users come back through onSuccess as switch_success and are handed to the header
        // view.
        switchUserPresenter.loadRelateUsers(WorkParams("", LoginHelper.userId))

        if (projectId != -1) {
            // Offline targets are read from local storage and wrapped in a project-info-success
            // response, so the header binds through the same onSuccess path. The comment entry
            // area is hidden because no comments are fetched.
            if (TargetOfflineStore.isOffline(projectId)) {
                ThreadUtils.runOnMainThread {
                    val goatBriefListDTO =
                        TargetOfflineStore.queryTargetById(projectId)
                    if (goatBriefListDTO != null) {
                        ThreadUtils.runOnMainThread {
                            hideLoading()
                            val response = ApiResponse<GoatBriefListDTO>("project-info-success")
                            response.data = goatBriefListDTO
                            onSuccess(response)
                        }
                    }
                }
                comment_ll.visibility = View.GONE
            } else {
                // zip emits only after both requests respond, and then dispatches each response by
                // its type. doOnTerminate hides the loading dialog whether the zip completes or
                // fails.
                currentPage = 1
                val infoRequest = presenter.loadGoatInfo(projectId)
                val commentsRequest = presenter.loadComments(CommentParam(projectId, currentPage, pageSize))
                addDisposable(Observable.zip(infoRequest, commentsRequest) { infoResponse, commentsResponse ->
                    infoResponse as ApiResponse<GoatBriefListDTO>
                    commentsResponse as ApiResponse<CommentEntity>
                    ThreadUtils.runOnMainThread {
                        if (infoResponse.type == "project-info-success") {
                            onSuccess(infoResponse)
                        } else {
                            onError(infoResponse)
                        }
                        if (commentsResponse.type == "comment-list-success") {
                            onSuccess(commentsResponse)
                        } else {
                            onError(commentsResponse)
                        }
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { hideLoading() }.subscribe())
            }
        }
    }

    /**
     * Stores the page before querying, so the comment-list-success branch knows whether to clear
     * or append.
     */
    private fun loadComments(page: Int) {
        currentPage = page
        presenter.queryComment(CommentParam(projectId, currentPage, pageSize))
    }

    override fun onDestroy() {
        // Releases all player instances before the activity is torn down.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }

    override fun onError(result: Any?) {
        super.onError(result)
        if (result is ApiResponse<*>) {
            // Only a comment list failure is handled here. Clearing the pending flag keeps a later
            // refresh from scrolling unexpectedly.
            when (result.type) {
                "comment-list-fail" -> {
                    awaitingCommentResult = false
                    hideLoading()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first leaves full-screen video if it is active, and only otherwise goes through
        // normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && GSYVideoManager.backFromWindowFull(this)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pauses video playback while the screen is not in front.
        GSYVideoManager.onPause()
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            when (result.type) {
                "project-info-success" -> {
                    val goatBriefListDTO = result.data as? GoatBriefListDTO ?: return
                    projectInfo = goatBriefListDTO
                    headView.bindInfo(goatBriefListDTO)
                    // Shows the comment entry area when the logged-in user appears in userList or
                    // owns the target. Otherwise the visibility is left as the layout set it.
                    if ((projectInfo?.userList?.filter {
                            it.userId == LoginHelper.userId
                        }?.size ?: 0) > 0) {
                        comment_ll.visibility = View.VISIBLE
                    } else if (LoginHelper.userId == goatBriefListDTO.userId) {
                        comment_ll.visibility = View.VISIBLE
                    }
                    if (projectInfo?.flag == 0) {
                        // Only targets whose flag is 0 trigger the read upload.
                        BasicPresenter().uploadRead(3, projectId)
                    }
                }
                "comment-list-success" -> {
                    // Page 1, from a refresh or after submitting, replaces the list; any later
                    // page appends to it.
                    if (currentPage == 1) {
                        comments.clear()
                    }
                    // result.value is the total across all pages, not the size of this page. The
                    // load-more check depends on that.
                    commentCount = result.value
                    comments.addAll(result.data as MutableList<CommentEntity>)
                    if (comments.size == 0) {
                        commentAdapter.removeHeaderView(commentTitleView)
                    } else {
                        // The condition is true when there is no header layout yet or the title
                        // view is not among its children. This keeps the title from being added
                        // twice across pages.
                        if (true != commentAdapter.headerLayout?.let { commentAdapter.headerLayout?.indexOfChild(commentTitleView) != -1 }) commentAdapter.addHeaderView(
                            commentTitleView
                        )
                    }
                    commentTitleView.findViewById<TextView>(R.id.comment_count_tv).text =
                        getString(R.string.comment_count, commentCount.toString())

                    // Sends the total, not the page size, so other screens can show the same
                    // count.
                    EventBus.getDefault().post(CommentCountEvent(projectInfo?.id, commentCount))
                    refresh_lay.setNewDataSimple(comments as MutableList<Nothing>, true)
                    if (awaitingCommentResult) {
                        hideLoading()
                    }
                    // Scrolls either for the one-time intent request when comments exist, or after
                    // a new comment was submitted. Both flags are reset first, so a later page
                    // load does not scroll again.
                    if ((shouldScrollToComment && intent.getBooleanExtra(
                            "scrollToComment",
                            false
                        ) && comments.size > 0) || awaitingCommentResult
                    ) {
                        shouldScrollToComment = false
                        awaitingCommentResult = false
                        // Once laid out, animate the list so the comment title sits at the top
                        refresh_lay.recyclerView.addOnLayoutChangeListener(object :
                            View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int,
                            ) {
                                // Waits for the first layout so the title's top is measured. Then,
                                // after 100 ms, it animates position 0 to a negative offset from 0
                                // up to that top over 250 ms, moving the header up until the title
                                // sits at the list top. The listener removes itself after that
                                // first layout whether or not it animated.
                                if (commentTitleView.top > 0) {
                                    ThreadUtils.postDelayed({
                                        ValueAnimator.ofInt(
                                            0, commentTitleView.top * 1
                                        ).apply {
                                            duration = 250L
                                            addUpdateListener {
                                                (refresh_lay.recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                                                    0, (it.animatedValue as Int * -1)
                                                )
                                            }
                                            start()
                                        }
                                    }, 100)
                                }
                                refresh_lay.recyclerView.removeOnLayoutChangeListener(this)
                            }
                        })
                    }
                }
                "delete-comment-success" -> {
                    AppFacade.showCenteredMessage(this, "删除成功")
                    // Keeps the last index whose non-null id equals the returned id; -1 means the
                    // comment was not loaded.
                    val id = result.value as? Int
                    var removeIndex = -1
                    comments.forEachIndexed { index, commentEntity ->
                        if (commentEntity.id != null && commentEntity.id == id) removeIndex = index
                    }
                    // The count drops even when the comment is not in the loaded pages. For
                    // example, 1 becomes 0, which also removes the title header.
                    val commentNum = (commentCount - 1).coerceAtLeast(0)
                    commentCount = commentNum
                    if (commentNum == 0)
                        commentAdapter.removeHeaderView(
                            commentTitleView
                        )
                    commentTitleView.findViewById<TextView>(R.id.comment_count_tv).text =
                        getString(R.string.comment_count, commentNum.toString())

                    // Sends null instead of 0 once the last comment is gone.
                    EventBus.getDefault().post(
                        CommentCountEvent(
                            projectInfo?.id, commentNum.takeIf { it != 0 })
                    )
                    if (removeIndex != -1) {
                        // Removes the row from both the local list and the list view, keeping
                        // their indexes aligned.
                        comments.removeAt(removeIndex)
                        refresh_lay.removeItemAt(removeIndex)
                    }
                }
                "switch_success" -> {
                    // Delivers the result of the related-users request started in initData.
                    headView.setRelateUser(result.data as List<RelateUserItem>)
                }
            }
        }
    }
}
