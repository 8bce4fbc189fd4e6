/*
 * Shows one daily entry with its comments and handles adding and deleting comments. The activity
 * reads an id from its intent and asks the presenter to load the detail. Results come back through
 * onSuccess and onError, told apart by tag strings. A successful load fills a one-time head view
 * and the comment list. Add and delete results carry the whole new comment list, and
 * updateComments applies it to the list, the count title, the title header and an EventBus event.
 * Video playback through GSYVideoManager follows the lifecycle and the back key.
 */
package com.lk.produce.function.arrangement

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.greenrobot.eventbus.EventBus
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.BasicPresenter
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.WorkDailyAdapter
import com.lk.produce.function.arrangement.entity.CommentParam
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.presenter.WorkDailyPresenter
import com.lk.produce.widget.CommentDialog
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import app.common2.setSafeClickListener
import event.CommentsUpdatedEvent
import com.jaeger.library.StatusBarUtil
import menu.MenuCallback
import mvp.ApiResponse
import app.picker.ContentPopup
import com.shuyu.gsyvideoplayer.GSYVideoManager

class DailyDetailActivity : BaseMvpActivity<WorkDailyPresenter>() {

    /**
     * Its header views hold the head view and the comment title. Both the header count and the
     * comments add to its itemCount.
     */
    private lateinit var adapter: WorkDailyAdapter.CommentAdapter
    /**
     * This view is created and bound only on the first successful load, so later refreshes do not
     * rebind it.
     */
    private var headView: DailyHeadView? = null
    private var dailyItem: WorkDailyItem? = null
    /**
     * Stays -1 when the intent has no "id" extra, including when start was given a null id. It is
     * still passed to the presenter.
     */
    private var dailyId = -1
    private var commentCount = 0
    private lateinit var commentTitleView: View
    /**
     * Cleared on first use, so the scroll to the comments happens at most once even though each
     * pull refresh reloads the detail.
     */
    private var autoScrollPending = true
    /**
     * This one list instance is cleared and refilled by updateComments rather than replaced.
     */
    private var commentItems: MutableList<WorkDailyItem.CommentItem> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_daily_detail

    override fun initViews() {
        dailyId = intent.getIntExtra("id", -1)
        loadingDialog = LoadingDialog(this).also { it.setDismissible(false) }

        adapter = WorkDailyAdapter.CommentAdapter().apply {
                // The cast returns early for positions that hold no CommentItem.
                setOnItemChildClickListener { viewAdapter, view, position ->
                    val item = viewAdapter.getItemOrNull(position) as? WorkDailyItem.CommentItem
                        ?: return@setOnItemChildClickListener
                    when (view.id) {
                        R.id.tv_reply_btn -> {
                            val textList = ArrayList<SpannableString>()
                            val titleStr = getString(R.string.delete)
                            val span = SpannableString(titleStr)
                            // The span covers the whole label, so the single menu entry is drawn
                            // in red.
                            span.setSpan(ForegroundColorSpan(getColor(R.color.red)), 0, span.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                            textList.add(span)
                            val menuCallback = MenuCallback { value ->
                                if (value == getString(R.string.delete)) {
                                    view.setTag(R.id.tag_position, position)
                                    presenter.deleteComment(dailyId, item.id, position)
                                }
                            }
                            // The popup is anchored to the title bar, not to the tapped row.
                            ContentPopup(this@DailyDetailActivity,findViewById<CommonTitleView>(R.id.common_title),textList,menuCallback).show()


                        }
                    }
                }
            }
        val gutter = resources.getDimensionPixelSize(R.dimen.dp_15)

        val itemDecoration = object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: androidx.recyclerview.widget.RecyclerView) {
                super.getItemOffsets(outRect, position, parent)
                // Adapter positions 0 and 1 get no top offset. For example, position 2 gets gutter
                // pixels above it and position 1 gets none.
                if (position > 1) {
                    outRect.top = gutter
                }
            }
        }
        val refreshLayout = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
        // Pulling to refresh calls initData, which loads the whole detail again.
        refreshLayout.setupAdapter(adapter,itemDecoration,refreshLayout.recyclerView.itemAnimator) { initData() }

        // The view takes the list as its parent for layout params but is not attached.
        // updateComments adds it as a header only when there are comments.
        commentTitleView = LayoutInflater.from(this)
            .inflate(R.layout.item_comment_title, refreshLayout.recyclerView, false)

        val commentLl = findViewById<LinearLayout>(R.id.comment_ll)
        commentLl.setSafeClickListener {
            // Taps before a detail has loaded are ignored, because the comment needs the item's id
            // and path.
            if (dailyItem == null) return@setSafeClickListener
            CommentDialog.start(
                this@DailyDetailActivity
            ) { comment ->
                val commentParam = CommentParam(
                    comment.toString(),
                    dailyItem?.mniAppPath,
                    dailyItem?.id
                )
                presenter.addComment(commentParam)
            }
        }

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // The result comes back to onSuccess tagged "daily_detail_success", or to onError tagged
        // "daily_detail_fail".
        presenter.loadDailyDetail(dailyId)
    }

    override fun createPresenter(): WorkDailyPresenter = WorkDailyPresenter()

    override fun hideLoading() {
        super.hideLoading()
        (findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)).refreshView.finishRefresh()
    }

    override fun onError(error: Any?) {
        super.onError(error)
        if (error is ApiResponse<*>) {
            if (error.tag == "daily_detail_fail") {
                // The empty state is shown only when the adapter holds nothing, headers included.
                // A failed refresh therefore keeps content that is already on screen.
                if (adapter.itemCount == 0) (findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)).refreshEmptyState()
            }
        }
    }

    override fun onDestroy() {
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // While a video is full screen, back only leaves full screen and keeps the
                // activity open.
                if (GSYVideoManager.backFromWindowFull(this)) {
                    return true
                }
                return super.onKeyDown(keyCode, event)
            }

            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            if (result.tag == "daily_detail_success") {
                // If the data is not a WorkDailyItem, the method returns before assigning, so the
                // earlier dailyItem is kept.
                dailyItem = result.data as? WorkDailyItem ?: return
                var data = dailyItem
                this@DailyDetailActivity.findViewById<LinearLayout>(R.id.comment_ll).visibility = View.VISIBLE
                if (headView == null) {
                    headView = DailyHeadView(this)

                    // The head is added before updateComments adds the comment title, so on the
                    // first load the title sits below it.
                    adapter.addHeaderView(headView!!)

                    headView?.bindItem(data ?: return)
                }

                // Null comments are treated as an empty list, which also removes the title header.
                updateComments(data?.comments ?: arrayListOf())

                if (autoScrollPending && intent.getBooleanExtra("scrollToComment", false) && commentItems.size > 0) {
                    autoScrollPending = false
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // The scroll is posted only when the title is laid out below the list
                            // top. The listener is removed after this first layout either way.
                            if (commentTitleView.top > 0) {
                                ThreadUtils.postDelayed(Runnable { animateToCommentTitle(this@DailyDetailActivity) }, 100)
                            }
                            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.removeOnLayoutChangeListener(this)
                        }
                    })
                }

                // Reports the entry as read only for the user's own work and only when some
                // comment has a flag other than 1.
                if (LoginHelper.isWorkMySelf()&&!ListUtils.isEmpty(commentItems.filter {  it.flag != 1 })) {
                    BasicPresenter().uploadRead(1, dailyId)
                }
            } else if (result.tag == "del_comment_success") {
                // Delete and add responses carry the full new comment list. An unexpected type
                // clears the list.
                var dataList = result.data as? MutableList<WorkDailyItem.CommentItem>
                updateComments(dataList ?: arrayListOf())
            } else if (result.tag == "add_comment_success") {
                var dataList = result.data as? MutableList<WorkDailyItem.CommentItem>
                updateComments(dataList ?: arrayListOf())
                findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.smoothScrollToPosition(commentItems.size)
            }
        }
    }

    /**
     * Replaces the comments in place, then recounts them, hands them to the list and posts the
     * event with the current item id. It also retitles the header and adds or removes the header.
     */
    private fun updateComments(dataList: List<WorkDailyItem.CommentItem>) {
        commentItems.clear()
        commentItems.addAll(dataList)
        commentCount = commentItems.size
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(commentItems, true)
        EventBus.getDefault().post(CommentsUpdatedEvent(dailyItem?.id, commentItems))
        val tvTitle = commentTitleView.findViewById<TextView>(R.id.tv_title)
        // For example, 3 comments fill the comment_count format with "3".
        tvTitle.text = getString(R.string.comment_count, commentCount.toString())
        // The comment title header is only shown while there are comments
        if (commentItems.size == 0) {
            adapter.removeHeaderView(commentTitleView)
        } else {
            val headerLayout = adapter.headerLayout
            // headerLayout is null before any header has been added, which counts as not having
            // the title.
            val hasHeader = if (headerLayout == null) false else headerLayout.indexOfChild(commentTitleView) != -1
            // This guard stops commentTitleView being passed to addHeaderView again on each update
            // that has comments.
            if (!hasHeader) {
                adapter.addHeaderView(commentTitleView)
            }
        }
    }

    /**
     * Animates the scroll from 0 to the title's top over 250 ms by moving position 0 up by the
     * animated amount. For example, with titleTop 600 the last frame calls
     * scrollToPositionWithOffset(0, -600), so the title lands at the top of the list.
     */
    private fun animateToCommentTitle(activity: DailyDetailActivity) {
        val titleTop = activity.commentTitleView.top
        val target = titleTop * 1
        val anim = ValueAnimator.ofInt(0, target)
        anim.duration = 250
        anim.addUpdateListener {
            val rv = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
            // If the list does not use a LinearLayoutManager, each frame does nothing.
            val lm = rv.layoutManager as? LinearLayoutManager ?: return@addUpdateListener
            val scrolled = it.animatedValue as Int
            lm.scrollToPositionWithOffset(0, -1 * scrolled)
        }
        anim.start()
    }

    companion object {
        fun start(activity: Context, id: Int?, scrollToComment: Boolean) {
            val intent = Intent(activity, DailyDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("scrollToComment", scrollToComment)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (activity !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }
    }
}
