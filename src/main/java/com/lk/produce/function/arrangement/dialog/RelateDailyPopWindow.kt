/*
 * Shows a full-screen popup listing daily report entries, each with its message, creation time and
 * any attached pictures and videos. The constructor builds the view with initView and then wraps
 * it in a PopupHelper whose dismiss callback releases all GSYVideoPlayer videos. show() must be
 * called afterwards to display it below titleView. The nested RelateDailyAdapter binds each entry,
 * splitting its files by type into a picture grid and a video list. It reuses those inner adapters
 * when rows are recycled instead of rebuilding them.
 */
package com.lk.produce.function.arrangement.dialog

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.arrangement.adapter.WorkDailyAdapter
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import app.common2.BaseApp
import app.common2.DensityUtils
import app.common2.ListUtils
import app.common2.PopupHelper

class RelateDailyPopWindow(val context: Activity, val titleView: View, val items: List<WorkDailyItem>) {

    private val popWindow: PopupHelper
    private var itemCount = 0
    private val itemsCopy: MutableList<WorkDailyItem> = mutableListOf()

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_work_item_related, null)
        itemCount = items.size
        itemsCopy.clear()
        itemsCopy.addAll(items)
        initView(contentView)
        // The popup fills the parent in both directions, and its trailing lambda runs on dismiss,
        // so a video started from the list does not keep playing after the popup closes.
        popWindow = PopupHelper(context, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
        ) { GSYVideoManager.releaseAllVideos() }
    }

    private fun initView(contentView: View) {
        // The bottom-in animation is started on the content panel here, while the popup is still
        // being constructed.
        contentView.findViewById<View>(R.id.rl_content).startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_pop_bottom_in))

        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        // The title is built from three parts: the to-do text in its default colour, the
        // daily-report label in text_aaa and the item count in text_33. For example, 3 items give
        // the label followed by "(3)", and the count is taken only once, at construction.
        val title = SpannableStringBuilder(context.getString(R.string.text_work_todo))
        val relOwnTitle = SpannableStringBuilder(context.getString(R.string.text_daily_report))
        relOwnTitle.setSpan(ForegroundColorSpan(context.getColor(R.color.text_aaa)), 0, relOwnTitle.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val count = SpannableStringBuilder("(${items.size})")
        count.setSpan(ForegroundColorSpan(context.getColor(R.color.text_33)), 0, count.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        title.append(relOwnTitle).append(count)
        tvTitle.text = title

        val rv = contentView.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        // Report rows are separated using the dp_8 dimension.
        rv.addItemDecoration(LinearItemDecoration(0, context.resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0, true))
        val adapter = RelateDailyAdapter()
        rv.adapter = adapter
        adapter.setList(items)
    }

    fun show() {
        popWindow.showAsDropDown(titleView, 0, 0)
    }

    private class RelateDailyAdapter : BaseQuickAdapter<WorkDailyItem, BaseViewHolder>(R.layout.adapter_daily_msg) {

        /**
         * This is 10dp in pixels, computed once per adapter from the application instance, and
         * used as the gap in small picture grids and between videos.
         */
        private val itemSpacing: Int

        init {
            itemSpacing = DensityUtils.dp2px(BaseApp.instance, 10f)
        }

        override fun convert(holder: BaseViewHolder, item: WorkDailyItem) {
            // The shared row layout also has a comment list, a placeholder and a time prefix, and
            // these are hidden on every bind so that only the message, time and media show.
            holder.getView<RecyclerView>(R.id.rv_comment).visibility = View.GONE
            holder.getView<View>(R.id.v_place).visibility = View.GONE
            holder.getView<View>(R.id.tv_time_pre).visibility = View.GONE

            val tvMsg = holder.getView<TextView>(R.id.tv_msg)
            tvMsg.text = item.msg

            val tvTime = holder.getView<TextView>(R.id.tv_time)
            tvTime.text = item.createTm

            // Files are split by type, so any other type value is dropped and a null file list
            // leaves both lists empty.
            val originPics = mutableListOf<WorkMsgFileItem>()
            val originVideos = mutableListOf<WorkMsgFileItem>()
            val files = item.msgFiles
            files?.let {
                for (file in files) {
                    // type 1 is a picture, type 2 a video
                    when (file.type) {
                        1 -> originPics.add(file)
                        2 -> originVideos.add(file)
                    }
                }
            }
            // The picture gap defaults to dp_13 and is narrowed to itemSpacing only when there are
            // four or fewer pictures.
            var space = context.resources.getDimensionPixelSize(R.dimen.dp_13)

            val rvPic = holder.getView<RecyclerView>(R.id.rv_pic)
            if (!ListUtils.isEmpty(originPics)) {
                rvPic.visibility = View.VISIBLE
                // One or two pictures use two columns and more use three. For example, 2 pictures
                // give 2 columns with a 10dp gap, 4 give 3 columns with 10dp, and 7 give 3 columns
                // with dp_13.
                val spanCount = if (originPics.size > 2) 3 else 2
                if (originPics.size <= 4) {
                    space = itemSpacing
                }
                // A null adapter means this row view is being bound for the first time; otherwise
                // the view is recycled and the grid setup left by a previous entry has to be
                // replaced.
                if (rvPic.adapter == null) {
                    rvPic.layoutManager = GridLayoutManager(context, spanCount)
                    rvPic.addItemDecoration(GridSpacingItemDecoration(spanCount, space, space, false))
                    val picAdapter = WorkDailyAdapter.PicAdapter()
                    rvPic.adapter = picAdapter
                    picAdapter.setList(originPics)
                } else {
                    rvPic.layoutManager = GridLayoutManager(context, spanCount)
                    // The old spacing decoration is removed before a new one is added, or the gaps
                    // would stack on each rebind; this relies on the grid decoration being at
                    // index 0.
                    if (rvPic.itemDecorationCount >= 1) {
                        rvPic.removeItemDecoration(rvPic.getItemDecorationAt(0))
                    }
                    rvPic.addItemDecoration(GridSpacingItemDecoration(spanCount, space, space, false))
                    val picAdapter = rvPic.adapter as WorkDailyAdapter.PicAdapter
                    picAdapter.setList(originPics)
                }
            } else {
                // Clearing the recycled picture adapter stops a hidden grid from keeping the
                // previous entry's pictures, and as? covers a view that never got an adapter.
                rvPic.visibility = View.GONE
                val picAdapter = rvPic.adapter as? WorkDailyAdapter.PicAdapter
                picAdapter?.setList(ArrayList())
            }

            val rvVideo = holder.getView<RecyclerView>(R.id.rv_video)
            if (!ListUtils.isEmpty(originVideos)) {
                rvVideo.visibility = View.VISIBLE
                if (rvVideo.adapter == null) {
                    rvVideo.layoutManager = LinearLayoutManager(context)
                    // Item animations are turned off for the video list, and the decoration is
                    // added only on the first bind, so rebinding never stacks it.
                    rvVideo.itemAnimator = null
                    rvVideo.addItemDecoration(LinearItemDecoration(0, itemSpacing, 0, 0, true))
                    // The video adapter receives this row's position in the list, and on a rebind
                    // updateVideos passes the new position together with the new videos instead of
                    // building another adapter.
                    val videoAdapter = WorkDailyAdapter.VideoAdapter(getItemPosition(item), true)
                    rvVideo.adapter = videoAdapter
                    videoAdapter.setList(originVideos)
                } else {
                    val videoAdapter = rvVideo.adapter as WorkDailyAdapter.VideoAdapter
                    videoAdapter.updateVideos(getItemPosition(item), originVideos)
                }
            } else {
                rvVideo.visibility = View.GONE
            }
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateDefViewHolder(parent, viewType)
            // Each row gets a white background once, when its holder is created, rather than on
            // every convert call.
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            return holder
        }
    }
}
