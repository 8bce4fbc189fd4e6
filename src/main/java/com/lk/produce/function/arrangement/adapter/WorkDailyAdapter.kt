/*
 * Binds work-log entries into a RecyclerView, with each row showing its date and weekday, the
 * author, the message, and attachments split into picture, video and file lists. Each attachment
 * list lives in its own child RecyclerView, which is built on first bind and then reused with
 * fresh data when the row is recycled. The start of the current week is fixed once in init. The
 * report button appears only for entries inside that week, unless the summary-edit permission is
 * held. Video play positions combine the outer row and the inner index (row * 100 + index).
 * onViewDetachedFromWindow decodes that value to release playback when the playing row leaves the
 * screen. A payload rebind only refreshes the comment count.
 */
package com.lk.produce.function.arrangement.adapter

import android.app.Activity
import android.graphics.Outline
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkGoatItem
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.widget.SampleCoverVideo
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.common2.withReferer
import com.lk.produce.AppConstants
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import files.FileOpener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import p1.ImagePreview
import app.common2.ListUtils
import app.common2.RecyclerDividers
import app.common2.StockLog
import java.text.SimpleDateFormat
import java.util.Calendar
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class WorkDailyAdapter() :
    BaseQuickAdapter<WorkDailyItem, BaseViewHolder>(R.layout.layout_work_plan_detail_item, null),
    LoadMoreModule {

    /**
     * Pixel gap for the picture grid and video list when there are four or fewer pictures; it
     * stays 0 until onAttachedToRecyclerView reads the dimension.
     */
    private var smallSpacing: Int = 0
    /**
     * Gap used for picture grids with more than four pictures.
     */
    private var largeSpacing: Int = 0

    /**
     * Set to Monday 01:00 of the current week in init and never recomputed, so an adapter kept
     * across a week boundary still compares against the earlier week.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Uses the default locale and time zone; parse reads a leading yyyy-MM-dd and tolerates
     * trailing text.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Evaluated once at construction, and false when the permission object or its list is null.
     */
    private val canEditSummary =
        LoginHelper.getPermission()?.permitList?.contains("APP:workManage:workSummary:edit") ?: false

    init {
        // 设置为当前周的第一天（周一）
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // Moves back to Monday, e.g. Sunday (1) gives -6, Wednesday (4) gives 2 - 4 = -2, and
        // Monday gives 0.
        val diff = if (dayOfWeek == Calendar.SUNDAY) {
            1 - 7
        } else {
            Calendar.MONDAY - dayOfWeek
        }
        calendar.add(Calendar.DAY_OF_YEAR, diff)
        // Both this anchor and each parsed entry date are normalised to 01:00, so their difference
        // is a whole number of days apart from daylight-saving shifts, which the rounding in
        // convert absorbs.
        calendar.set(Calendar.HOUR_OF_DAY, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Taps on these views go to whatever child-click listener the host registers on this
        // adapter.
        addChildClickViewIds(R.id.tv_report, R.id.img_add_cover)
    }

    override fun convert(holder: BaseViewHolder, item: WorkDailyItem) {
        //日期
        val workDate = item.msgDate?.split(" ")?.getOrNull(0) ?: ""
        holder.setGone(R.id.tv_work_date, workDate.isEmpty())
        holder.setText(R.id.tv_work_date, workDate)

        //当前周
        var outsideThisWeek = true
        val dateTextView = holder.getView<TextView>(R.id.tv_date)
        try {
            // parse reads only the leading date and ignores any trailing time. A null or malformed
            // msgDate throws, which hides the weekday and leaves outsideThisWeek true.
            val date = dateFormat.parse(item.msgDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 1)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            // 与本周一比较
            val daysFromMonday = Math.round((calendar.timeInMillis - this.calendar.timeInMillis) / 86400000.0)
            // 是否不在本周
            outsideThisWeek = if (daysFromMonday >= 0 && daysFromMonday < 7) false else true
            holder.setText(R.id.tv_date, getWeekName(calendar))
            dateTextView.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            dateTextView.visibility = View.GONE
        }

        //编辑和上报按钮
        holder.getView<View>(R.id.tv_report).visibility =
            if (LoginHelper.isWorkMySelf() && (!outsideThisWeek || canEditSummary)) View.VISIBLE else View.GONE

        // Circular-cropped avatar loaded through Glide into the row.
        Glide.with(context).load(item.portraitUrl).transform(CircleCrop())
            .into(holder.getView<ImageView>(R.id.iv_avatar))
        holder.getView<TextView>(R.id.tv_date_text).text = item.msg
        holder.getView<TextView>(R.id.tv_name).text = item.creator
        holder.getView<TextView>(R.id.tv_time).text = item.createTm
        holder.getView<ImageView>(R.id.iv_offline).visibility =
            if (item.offline) View.VISIBLE else View.GONE

        // Attachments are split by type code: 1 goes to pictures, 2 to videos and 3 to files, and
        // any other code is dropped.
        val picList = arrayListOf<WorkMsgFileItem>()
        val videoList = arrayListOf<WorkMsgFileItem>()
        val fileList = arrayListOf<WorkMsgFileItem>()
        item.msgFiles?.forEach {
            when (it.type) {
                1 -> picList.add(it)
                2 -> videoList.add(it)
                3 -> fileList.add(it)
            }
        }
        //图片列表
        val picRv = holder.getView<RecyclerView>(R.id.rv_pictures)
        if (!ListUtils.isEmpty(picList)) {
            picRv.visibility = View.VISIBLE
            // A recycled row already owns a PicAdapter, but the column count may differ from the
            // previous item, so the layout manager is replaced and the old spacing decoration is
            // removed before a new one is added, which keeps the gaps from stacking.
            if (picRv.adapter is PicAdapter) {
                // One or two pictures give a 2-column grid and three or more give 3 columns;
                // spacing switches to largeSpacing only above four pictures.
                val count = if (picList.size <= 2) 2 else 3
                val spacing = if (picList.size > 4) largeSpacing else smallSpacing
                picRv.layoutManager = GridLayoutManager(context, count)
                if (picRv.itemDecorationCount >= 1) {
                    picRv.removeItemDecorationAt(0)
                }
                picRv.addItemDecoration(GridSpacingItemDecoration(count, spacing, spacing,
                    false))
                picRv.adapter?.let {
                    (it as PicAdapter).setList(picList)
                }
            } else {
                // First bind for this holder: clicks on the picture list are forwarded to this
                // adapter's item-click listener, with holder.adapterPosition read when the click
                // happens.
                RecyclerDividers.setOnClick(picRv) {
                    getOnItemClickListener()?.onItemClick(this@WorkDailyAdapter, it, holder.adapterPosition)
                }
                val count = if (picList.size <= 2) 2 else 3
                val spacing = if (picList.size > 4) largeSpacing else smallSpacing
                picRv.layoutManager = GridLayoutManager(context, count)
                picRv.addItemDecoration(GridSpacingItemDecoration(count, spacing, spacing,
                    false))
                val adapter = PicAdapter()
                picRv.adapter = adapter
                adapter.setList(picList)
            }
        } else {
            // Clearing the inner list keeps a recycled row from holding the previous item's
            // pictures.
            picRv.visibility = View.GONE
            (picRv.adapter as? PicAdapter)?.setList(arrayListOf())
        }
        //视频列表
        val videoRv = holder.getView<RecyclerView>(R.id.rv_videos)
        if (!ListUtils.isEmpty(videoList)) {
            videoRv.visibility = View.VISIBLE
            if (videoRv.adapter is VideoAdapter) {
                val adapter = videoRv.adapter as VideoAdapter
                // updateVideos refreshes the row index so that play positions computed in
                // VideoAdapter.convert match this item after recycling.
                adapter.updateVideos(getItemPosition(item), videoList)
            } else {
                RecyclerDividers.setOnClick(videoRv) { v ->
                    getOnItemClickListener()?.onItemClick(this@WorkDailyAdapter, v, holder.adapterPosition)
                }
                videoRv.layoutManager = LinearLayoutManager(context)
                videoRv.itemAnimator = null
                // Only added in the first-bind branch, so rebinding never adds a second
                // decoration.
                videoRv.addItemDecoration(
                    LinearItemDecoration(0, smallSpacing, 0, 0, true)
                )
                val adapter = VideoAdapter(getItemPosition(item))
                videoRv.adapter = adapter
                adapter.setList(videoList)
            }
        } else {
            videoRv.visibility = View.GONE
            (videoRv.adapter as? VideoAdapter)?.setList(arrayListOf())
        }
        //文件列表
        if (!ListUtils.isEmpty(fileList)) {
            // Visibility is toggled on the container rather than on the RecyclerView itself.
            holder.getView<View>(R.id.rv_files_container).visibility = View.VISIBLE
            val fileRv = holder.getView<RecyclerView>(R.id.rv_files)
            if (fileRv.adapter is FileAdapter) {
                val adapter = fileRv.adapter as FileAdapter
                adapter.setList(fileList)
            } else {
                fileRv.layoutManager = LinearLayoutManager(context)
                fileRv.itemAnimator = null
                fileRv.addItemDecoration(LinearItemDecoration(0, 0, 0, 0,
                    true))
                val adapter = FileAdapter()
                fileRv.adapter = adapter
                adapter.setList(fileList)
            }
        } else {
            holder.getView<View>(R.id.rv_files_container).visibility = View.GONE
            (holder.getView<RecyclerView>(R.id.rv_files).adapter as? FileAdapter)?.setList(arrayListOf())
        }

        // Runs last on a full bind; the payload overload reuses it for partial refreshes.
        updateCommentCount(holder, item)
    }

    /**
     * Reads payloads[0], so it expects at least one payload; only a payload that is a list whose
     * first element is a CommentItem triggers a comment-count refresh, and any other payload
     * leaves the row as super left it.
     */
    override fun convert(holder: BaseViewHolder, item: WorkDailyItem, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (payloads[0] is List<*>) {
            val firstEntry = (payloads[0] as List<*>).getOrNull(0)
            if (firstEntry is WorkDailyItem.CommentItem) {
                updateCommentCount(holder, item)
            }
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a weekday label; the else branch cannot be reached for valid
     * calendar values.
     */
    private fun getWeekName(calendar: Calendar): String {
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> "周日"
        }
    }

    private fun updateCommentCount(
        holder: BaseViewHolder, item: WorkDailyItem,
    ) {
        // Shows the plain "评论" label when there are no comments, otherwise the number of comments,
        // e.g. "3".
        holder.setText(R.id.tv_comment_count_btn, if (ListUtils.isEmpty(item.comments)) "评论" else item.comments.size.toString())
    }

    class RelateGoatAdapter protected constructor() :
        BaseQuickAdapter<WorkGoatItem, BaseViewHolder>(0) {
        /**
         * Joins objKey and objDesc with ": " into a single text view.
         */
        override fun convert(holder: BaseViewHolder, item: WorkGoatItem) {
            holder.getView<TextView>(R.id.tv_goat_value).text =
                item.objKey + ": " + item.objDesc
        }
    }

    /**
     * Renders pictures as rounded, centre-cropped thumbnails and opens a preview when one is
     * tapped.
     */
    class PicAdapter : BaseQuickAdapter<WorkMsgFileItem, BaseViewHolder>(R.layout.layout_image_item, null) {
        init {
            addChildClickViewIds(R.id.img_picture)
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>, view: View, position: Int,
                ) {
                    // If any picture lacks a remote url, hasLocalPicture becomes true and only the
                    // tapped picture opens on its own. Otherwise the full url list opens at the
                    // tapped position, which lines up with data because every item contributed a
                    // url.
                    val item = adapter.getItemOrNull(position) as? WorkMsgFileItem ?: return
                    // Prefers the remote url and falls back to localUrl; when both are missing the
                    // tap is ignored.
                    val path = if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl
                        ?: return

                    val imgUrlList: MutableList<String> = ArrayList()
                    var hasLocalPicture = false
                    for (fileItem in this@PicAdapter.data) {
                        if (TextUtils.isEmpty(fileItem.url)) hasLocalPicture = true
                        fileItem.url?.let { imgUrlList.add(it) }
                    }
                    // E.g. with three pictures that all have urls, the list holds three entries
                    // and tapping position 1 opens the gallery on the second picture.
                    if (!hasLocalPicture) ImagePreview.show(this@PicAdapter.context, imgUrlList, position, false)
                    else if (!TextUtils.isEmpty(path))
                        ImagePreview.showImage(this@PicAdapter.context, path, "", view, false)
                }
            })
        }

        /**
         * Loads the remote url if present, otherwise the local path, with corner radius from
         * size_8 and a placeholder drawable while loading.
         */
        override fun convert(holder: BaseViewHolder, item: WorkMsgFileItem) {
            Glide
                .with(context)
                .load(
                    if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl
                )
                .transform(CenterCrop(),
                    RoundedCorners(
                        context.resources
                            .getDimensionPixelSize(R.dimen.size_8)
                    )
                )
                .placeholder(R.drawable.icon_loading_failed)
                .into(holder.getView<ImageView>(R.id.img_picture))
        }
    }

    /**
     * Lists attachment files by name; a tap opens the file's remote url.
     */
    class FileAdapter : BaseQuickAdapter<WorkMsgFileItem, BaseViewHolder>(R.layout.legacy_layout_list_file_item,
        null) {
        init {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>, v: View, position: Int,
                ) {
                    // Items that have only a localUrl do nothing when tapped, because url is null.
                    val item = adapter.getItemOrNull(position) as? WorkMsgFileItem
                    val url = item?.url
                    if (url == null) return
                    // The context is passed only if it is an Activity, otherwise null.
                    FileOpener.openFile(this@FileAdapter.context as? Activity, url)
                }
            })
        }

        override fun convert(holder: BaseViewHolder, item: WorkMsgFileItem) {
            // The full url, or the local path, is shown as the file name.
            holder.getView<TextView>(R.id.tv_file_name).text =
                if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl
        }
    }

    /**
     * index is the outer row's position and feeds each video's play position; lockFullscreen hides
     * the fullscreen button instead of wiring it.
     */
    class VideoAdapter(var index: Int, private val lockFullscreen: Boolean = false) :
        BaseQuickAdapter<WorkMsgFileItem, VideoAdapter.VideoHolder>(R.layout.legacy_layout_video_item,
            null) {

        override fun convert(holder: VideoHolder, item: WorkMsgFileItem) {
            // Clips each video cell to rounded corners of size_c5; clipToOutline is set inside
            // getOutline, so it takes effect once the outline is first requested.
            holder.itemView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val cornerRadius =
                        context.resources.getDimensionPixelSize(R.dimen.size_c5).toFloat()
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                    view.clipToOutline = true
                }
            }

            // E.g. outer row 3, second video (position 1) gives 301, and onViewDetachedFromWindow
            // recovers row 3 by dividing by 100; this encoding holds only while a row has fewer
            // than 100 videos.
            val videoIndex = index * 100 + getItemPosition(item)

            // Each holder keeps one builder, which every bind reconfigures and applies to the same
            // player view; all players share the TAG play tag.
            holder.optionBuilder
                .setIsTouchWiget(false)
                .setUrl(if (!TextUtils.isEmpty(item.url)) item.url else item.localUrl)
                .setCacheWithPlay(false)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setStartAfterPrepared(true)
                .setPlayTag(WorkDailyAdapter.TAG)
                .withReferer()
                .setNeedShowWifiTip(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setPlayPosition(videoIndex)
                .setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    // Sound is turned back on when fullscreen ends.
                    override fun onQuitFullscreen(url: String, vararg objects: Any) {
                        super.onQuitFullscreen(url, *objects)
                        GSYVideoManager.instance().setNeedMute(false)
                    }

                    override fun onPrepared(url: String, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        // Unmutes on prepare only for the inline player, not for the fullscreen
                        // one.
                        if (!holder.videoView.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(false)
                        }
                    }

                    // Sound is also turned on when entering fullscreen.
                    override fun onEnterFullscreen(url: String, vararg objects: Any) {
                        super.onEnterFullscreen(url, *objects)
                        GSYVideoManager.instance().setNeedMute(false)
                    }
                })
                .build(holder.videoView)

            holder.videoView.titleTextView.visibility = View.GONE
            holder.videoView.backButton.visibility = View.GONE
            // Fullscreen opens through startWindowFullscreen on the inline player.
            if (!lockFullscreen) {
                holder.videoView.fullscreenButton.setOnClickListener {
                    holder.videoView.startWindowFullscreen(context, true, true)
                }
            } else {
                holder.videoView.fullscreenButton.visibility = View.GONE
            }
            // For remote videos a snapshot query is appended so the cover is a frame taken from
            // the video; local videos use their path directly.
            val coverUrl =
                if (!TextUtils.isEmpty(item.url)) item.url + "?x-oss-process=video/snapshot,t_1,m_fast" else item.localUrl

            holder.videoView.loadCover(coverUrl, R.drawable.ic_placeholder_video)
        }

        /**
         * index must be assigned before setList, because setList triggers rebinds whose convert
         * reads index to compute play positions.
         */
        fun updateVideos(index: Int, list: Collection<WorkMsgFileItem>?) {
            this.index = index
            super.setList(list)
        }

        /**
         * Inner so it can reach the adapter's context.
         */
        inner class VideoHolder(view: View) : BaseViewHolder(view) {
            val videoView: SampleCoverVideo = getView(R.id.simple_media_view)
            val coverView = ImageView(context)
            val optionBuilder = GSYVideoOptionBuilder()
        }
    }

    /**
     * Binds one comment per row: avatar, name, text and time; reply-button taps reach the host
     * through the child-click listener.
     */
    class CommentAdapter(comment: BaseQuickAdapter<out Any, BaseViewHolder>? = null, var parentId:Int? = null) :
        BaseQuickAdapter<WorkDailyItem.CommentItem, BaseViewHolder>(R.layout.item_comment,
            null) {
        init {
            addChildClickViewIds(R.id.tv_reply_btn)
        }
        override fun convert(holder: BaseViewHolder, item: WorkDailyItem.CommentItem) {
            Glide
                .with(context)
                .load(item.portraitUrl)
                .transform(CircleCrop())
                .into(holder.getView<ImageView>(R.id.iv_comment_avatar))
            holder.getView<TextView>(R.id.tv_comment_name).text = item.creator
            holder.getView<TextView>(R.id.tv_content).text = item.comment
            holder.getView<TextView>(R.id.tv_comment_time).text = item.createTm
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // 正在播放的条目移出屏幕时释放视频
        val playIndex = GSYVideoManager.instance().playPosition / 100
        // playPosition / 100 gives the row of the playing video; a detaching row that matches it,
        // or that has no position (-1), releases all players, but only if its video list actually
        // has child views.
        if (holder.adapterPosition == playIndex || holder.adapterPosition == -1) {
            val rvVideos = holder.getViewOrNull<RecyclerView>(R.id.rv_videos)
            if ((rvVideos?.childCount ?: 0) > 0) {
                GSYVideoManager.releaseAllVideos()
            }
        } else {
            // Any other detaching row is just logged together with the playing row index.
            StockLog.logInfo(AppConstants.LOG_TAG,
                "onViewDetachedFromWindow: ${holder.adapterPosition}  $playIndex")
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Spacing is read here because context is available once the adapter is attached, which
        // happens before rows are bound.
        smallSpacing = context.resources.getDimensionPixelSize(R.dimen.margin_small)
        largeSpacing = context.resources.getDimensionPixelSize(R.dimen.size_12)
    }

    companion object {
        /**
         * Also used as the shared play tag for every video player built by VideoAdapter.
         */
        val TAG = "WorkDailyAdapter"
    }
}
