/*
 * Binds comment rows in a load-more list. Each row shows the avatar, creator, text and time, then
 * sorts the comment's attachments by type into three nested RecyclerViews: an image grid, a video
 * list and a file list. Each nested adapter and its decoration are created on the first bind of a
 * recycled row and reused after that, while the image grid's layout manager and spacing are
 * rebuilt on every bind. When a row leaves the window and matches the player's current position,
 * all video playback is released. Clicks on item_child_click are routed to the adapter, and that
 * view is shown only on the logged-in user's own comments.
 */
package com.lk.produce.function.worknew.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.AppConstants
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.WorkDailyAdapter
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.worknew.entity.CommentEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.common2.BaseApp
import app.common2.ListUtils
import app.common2.StockLog
import com.shuyu.gsyvideoplayer.GSYVideoManager

class TargetCommentAdapter :
    BaseQuickAdapter<CommentEntity, BaseViewHolder>(R.layout.dt_target_item_comment),LoadMoreModule {

    //小间隔为默认值，图片数量大于4时使用大间隔
    val smallSpacing: Int
    val largeSpacing: Int

    init {
        // Pixel sizes are resolved once through the application instance rather than on each bind.
        smallSpacing = BaseApp.instance.resources.getDimensionPixelSize(R.dimen.dt_dp_10)
        largeSpacing = BaseApp.instance.resources.getDimensionPixelSize(R.dimen.dt_dp_30)
        // Registers this id so its clicks reach the adapter's child-click listener; convert hides
        // the view on other users' comments.
        addChildClickViewIds(R.id.item_child_click)
    }

    override fun convert(holder: BaseViewHolder, item: CommentEntity) {
        Glide.with(context).load(item.portraitUrl).transform(CircleCrop()).into(holder.getView<ImageView>(R.id.iv_portraiturl))
        holder.getView<TextView>(R.id.tv_creator).text = item.creator
        holder.getView<TextView>(R.id.tv_comment).text = item.comment
        holder.getView<TextView>(R.id.tv_time).text = item.createTm
        // The divider line is hidden on every row.
        holder.setGone(R.id.line, true)

        // Gone unless the comment's userId equals LoginHelper.userId, so only the author sees this
        // control.
        holder.setGone(R.id.item_child_click, LoginHelper.userId != item.userId)

        //按类型拆分附件：1-图片，2-视频，3-文件
        val picList = ArrayList<WorkMsgFileItem>()
        val videoList = ArrayList<WorkMsgFileItem>()
        val fileList = ArrayList<WorkMsgFileItem>()
        // A null attachment list leaves all three lists empty, and types other than 1, 2 and 3 are
        // dropped.
        item.okrFilesList?.forEach {
            when (it.type) {
                1 -> picList.add(it)
                2 -> videoList.add(it)
                3 -> fileList.add(it)
            }
        }

        // 显示图片
        holder.getView<RecyclerView>(R.id.recyclerViewImage).apply {
            if (!ListUtils.isEmpty(picList)){
                visibility = View.VISIBLE
                // The first bind of this recycled view sets up the layout manager, decoration and
                // adapter; later binds reuse the adapter.
                if (adapter !is WorkDailyAdapter.PicAdapter) {
                    // One or two images use 2 columns and three or more use 3. For example, 4
                    // images get 3 columns with smallSpacing, while 5 images get 3 columns with
                    // largeSpacing.
                    val columns = if (picList.size > 2) 3 else 2
                    val space = if (picList.size > 4) largeSpacing else smallSpacing
                    layoutManager = GridLayoutManager(context, columns)
                    addItemDecoration(
                        GridSpacingItemDecoration(
                            columns,
                            space,
                            space,
                            false
                        )
                    )
                    adapter = WorkDailyAdapter.PicAdapter().apply { setList(picList)}
                } else {
                    val columns = if (picList.size > 2) 3 else 2
                    val space = if (picList.size > 4) largeSpacing else smallSpacing
                    layoutManager = GridLayoutManager(context, columns)
                    // Removes the previous bind's decoration before adding one that matches the
                    // new column count and spacing; without this, offsets would stack on every
                    // rebind. Only index 0 is removed, so this depends on the grid holding a
                    // single decoration.
                    if (itemDecorationCount >= 1) {
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(
                        GridSpacingItemDecoration(
                            columns,
                            space,
                            space,
                            false
                        )
                    )
                    (adapter as WorkDailyAdapter.PicAdapter).setList(picList)
                }
            }else{
                // Emptying the reused adapter keeps a recycled row from showing the previous
                // comment's images.
                visibility = View.GONE
                (adapter as? WorkDailyAdapter.PicAdapter)?.setList(ArrayList())
            }
        }
        // 显示视频
        holder.getView<RecyclerView>(R.id.recyclerViewVideo).apply {
            if (!ListUtils.isEmpty(videoList)) {
                visibility = View.VISIBLE
                if (adapter !is WorkDailyAdapter.VideoAdapter) {
                    layoutManager = LinearLayoutManager(context)
                    // A null item animator makes video list updates apply without change
                    // animations.
                    setItemAnimator(null)
                    addItemDecoration(
                        LinearItemDecoration(
                            0,
                            smallSpacing,
                            0,
                            0,
                            true
                        )
                    )
                    // The row's adapter position is handed to the video adapter;
                    // onViewDetachedFromWindow compares the player position divided by 100 against
                    // this same row position.
                    adapter = WorkDailyAdapter.VideoAdapter(holder.adapterPosition).apply {
                        setList(videoList)
                    }
                } else {
                    (adapter as WorkDailyAdapter.VideoAdapter).updateVideos(holder.adapterPosition, videoList)
                }
            } else {
                visibility = View.GONE
                (adapter as? WorkDailyAdapter.VideoAdapter)?.setList(ArrayList())
            }
        }
        // view1 follows the file list, but the file RecyclerView itself is never hidden; its
        // adapter is emptied instead.
        if (!ListUtils.isEmpty(fileList)) {
            holder.getView<View>(R.id.view1).visibility = View.VISIBLE
            // 显示文件
            holder.getView<RecyclerView>(R.id.recyclerViewFile).apply {
                if (adapter !is WorkDailyAdapter.FileAdapter) {
                    layoutManager = LinearLayoutManager(context)
                    setItemAnimator(null)
                    addItemDecoration(
                        LinearItemDecoration(
                            0,
                            0,
                            0,
                            0,
                            true
                        )
                    )
                    adapter = WorkDailyAdapter.FileAdapter().apply {
                        setList(fileList)
                    }
                } else {
                    (adapter as WorkDailyAdapter.FileAdapter).setList(fileList)
                }
            }
        }else {
            holder.getView<View>(R.id.view1).visibility = View.GONE
            (holder.getView<RecyclerView>(R.id.recyclerViewFile).adapter as? WorkDailyAdapter.FileAdapter)?.setList(ArrayList())
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Integer division maps the player position onto a row position; for example, 305 gives
        // row 3.
        val playPosition=GSYVideoManager.instance().getPlayPosition()
        val playAdapterPosition = playPosition / 100
        StockLog.logInfo(AppConstants.TAG, "onViewDetachedFromWindow: ${holder.adapterPosition}  " + playAdapterPosition)
        // Acts when the detached row is the playing row or has already lost its position. Release
        // happens only if its video list has child views, so rows without videos do not stop
        // playback elsewhere.
        if (holder.adapterPosition == RecyclerView.NO_POSITION || holder.adapterPosition == playAdapterPosition) {
            if ((holder.getViewOrNull<RecyclerView>(R.id.recyclerViewVideo)?.childCount
                    ?: 0) > 0
            ) {
                GSYVideoManager.releaseAllVideos()
            }
        }
    }
}
