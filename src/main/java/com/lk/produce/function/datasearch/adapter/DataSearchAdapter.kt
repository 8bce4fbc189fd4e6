/*
 * Binds search-result rows for data files, with label chips, score, grade and a detail screen
 * opened on tap. Cached rows also show a download tag and progress, linked to OkDownload tasks
 * looked up by a key made from the file URL. On each bind, convert removes the row's old attach
 * listener and adds a new ProgressAttachListener. That listener registers a
 * ProgressDownloadListener with the task while the row is attached to the window. Progress
 * callbacks and the finish callback update the same holder through bindProgress and
 * formatProgressText.
 */
package com.lk.produce.function.datasearch.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.db.DownloadManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.function.datasearch.DeatailDataSearchActivity
import com.lk.produce.function.datasearch.entity.DataSearchEntity
import com.lk.produce.home.entity.DpEntity
import com.lzy.okserver.download.DownloadListener
import app.common.HtmlTextHelper
import com.lzy.okserver.OkDownload
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.module.LoadMoreModule
import com.lzy.okgo.model.Progress
import com.lzy.okserver.download.DownloadTask
import app.common2.ActivityUtils
import download.FileKeyResolver
import app.common2.ListUtils
import app.common2.RecyclerDividers
import app.common2.ViewBindings
import java.io.File
import java.math.BigDecimal

/**
 * The data list is the adapter's backing list; editPermissions is only read once, in init.
 */
class DataSearchAdapter(data: MutableList<DataSearchEntity.ListDTO>, editPermissions: MutableList<String>) :
    BaseQuickAdapter<DataSearchEntity.ListDTO, BaseViewHolder>(R.layout.item_datasearch, data), LoadMoreModule {
    /**
     * Tracks the attach listener currently installed on each item view, so that rebinding a
     * recycled view can remove it first.
     */
    private val attachListeners = HashMap<View, ProgressAttachListener>()
    @JvmField
    val dpEntities: MutableList<DpEntity> = ArrayList<DpEntity>()

    //是否有编辑权限
    @JvmField
    var hasEditPermission: Boolean = false

    /**
     * Sets hasEditPermission if any entry exactly equals the edit permission string; an empty list
     * leaves it false.
     */
    init {
        for (permission in editPermissions) {
            if ("APP:enterpriseBase:database:edit" == permission) {
                hasEditPermission = true
                break
            }
        }
    }

    /**
     * The download key is computed once per bind and captured by every click handler below, so
     * they all query the same task.
     */
    override fun convert(helper: BaseViewHolder, item: DataSearchEntity.ListDTO) {
        val key = FileKeyResolver.fromUrl(item.fileUrl)
        // Removing the attach listener alone would leave its progress listener registered on the
        // task. The detach callback is called directly to unregister it before the view is reused.
        attachListeners.remove(helper.itemView)?.let {
            helper.itemView.removeOnAttachStateChangeListener(it)
            it.onViewDetachedFromWindow(helper.itemView)
        }
        HtmlTextHelper.setHtmlText(helper.getView(R.id.tv_name), item.fileName)
        if (item.isCache) {
            helper.getView<View>(R.id.pro).visibility = View.VISIBLE
            helper.getView<View>(R.id.iv_download).visibility = View.VISIBLE
            helper.getView<View>(R.id.iv_download)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The item itself is posted on the default EventBus; subscribers decide
                        // what to do with it.
                        EventBus.getDefault().post(item)
                    }
                })
            helper.getView<View>(R.id.tv_tag_expand).visibility = View.GONE
            val tv_tag = helper.getView<TextView>(R.id.tv_tag)
            tv_tag.visibility = View.VISIBLE
            helper.getView<View>(R.id.iv_selected).visibility = View.GONE
            // Tag text and colors are set only when the background is a GradientDrawable.
            val drawable = tv_tag.getBackground()
            if (drawable is GradientDrawable) {
                // fileType 1 gets the video text and blue colors; any other value gets the voice
                // text and green.
                if (item.fileType == 1) {
                    drawable.setColor(Color.parseColor("#66387FF7"))
                } else {
                    drawable.setColor(Color.parseColor("#6636B63F"))
                }
                tv_tag.setBackground(drawable)
                tv_tag.setText(context.resources.getString(if (item.fileType == 1) R.string.tv_video else R.string.tv_voice))
                tv_tag.setTextColor(Color.parseColor(if (item.fileType == 1) "#387FF7" else "#36B63F"))
            }


            // If OkDownload has no in-memory task for the key but DownloadManager has a saved
            // progress, the task is restored. Later lookups then find it.
            if (!OkDownload.getInstance().hasTask(key)) {
                val old = DownloadManager.getInstance().get(key)
                if (old != null) {
                    OkDownload.restore(old)
                }
            }
            val task = OkDownload.getInstance().getTask(key)

            // With no task or no progress, the download frame is hidden and the status text is
            // cleared.
            val progress = task?.progress
            if (progress != null) {
                bindProgress(key, helper, progress)
            } else {
                helper.getView<View>(R.id.fl_download).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_progress_status).text = ""
            }
            // A new listener is made for each bind. If the view is already attached, the attach
            // callback will not fire again, so it is called here to register with the task now.
            object : ProgressAttachListener(helper, this@DataSearchAdapter, item, key, task) {}
                .let {
                    helper.itemView.addOnAttachStateChangeListener(
                        it
                    )
                    attachListeners[helper.itemView] = it
                    if (helper.itemView.isAttachedToWindow) {
                        it.onViewAttachedToWindow(helper.itemView)
                    }
                }
        } else {
            helper.getView<View>(R.id.pro).visibility = View.GONE
            helper.getView<View>(R.id.tv_tag).visibility = View.GONE
            helper.getView<View>(R.id.iv_selected).visibility = View.VISIBLE
            helper.getView<View>(R.id.iv_download).visibility = View.GONE
            helper.getView<View>(R.id.fl_download).visibility = View.GONE
            helper.getView<TextView>(R.id.tv_progress_status).text = ""
            helper.getView<View>(R.id.tv_tag_expand).visibility = View.VISIBLE
        }
        // The layout manager and divider are set only when the label adapter is missing. Each
        // repeated addItemDecoration would otherwise add more spacing on every rebind.
        val rv_labels = helper.getView<RecyclerView>(R.id.rv_labels)
        if (rv_labels.getAdapter() !is SearchLabelCategoryAdapter) {
            rv_labels.layoutManager = LinearLayoutManager(context)
            rv_labels.addItemDecoration(
                LinearItemDecoration(
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.x17),
                    0,
                    0,
                    false
                )
            )
            rv_labels.setAdapter(SearchLabelCategoryAdapter())
        }
        val tv_tag_expand = helper.getView<View>(R.id.tv_tag_expand)
        // Expansion state lives on the item, so it survives view recycling; the toggle fills the
        // label list or clears it.
        tv_tag_expand.setSelected(item.isLabelExpanded)
        tv_tag_expand.setOnClickListener({ v: View? ->
            tv_tag_expand.setSelected(!tv_tag_expand.isSelected())
            item.isLabelExpanded = tv_tag_expand.isSelected()
            if (tv_tag_expand.isSelected()) {
                rv_labels.visibility = View.VISIBLE
                val adapter = rv_labels.getAdapter() as SearchLabelCategoryAdapter
                adapter.setList(item.labelDtos)
            } else {
                rv_labels.visibility = View.GONE
                val adapter = rv_labels.getAdapter() as SearchLabelCategoryAdapter
                adapter.setList(null)
            }
        })
        // Hidden for cached items and items with no labels, which overrides the VISIBLE set
        // earlier for non-cached rows.
        if (ListUtils.isEmpty(item.labelDtos) || item.isCache) {
            tv_tag_expand.visibility = View.GONE
        } else {
            tv_tag_expand.visibility = View.VISIBLE
        }

        // Applies the stored expansion state at bind time; cached rows always show a collapsed
        // label list.
        if (item.isLabelExpanded && !item.isCache) {
            rv_labels.visibility = View.VISIBLE
            val adapter = rv_labels.getAdapter() as SearchLabelCategoryAdapter
            adapter.setList(item.labelDtos)
        } else {
            rv_labels.visibility = View.GONE
            val adapter = rv_labels.getAdapter() as SearchLabelCategoryAdapter
            adapter.setList(null)
        }

        // Taps on the label list open the detail screen. For cached rows this happens only when
        // the task status is 5, which formatProgressText labels as finished.
        RecyclerDividers.setOnClick(rv_labels, { v: View? ->
            if (item.isCache) {
                val task =
                    OkDownload.getInstance().getTask(key)
                val progress = task?.progress
                // A missing task or progress maps to -1, which counts as not finished.
                val status = if (progress == null) -1 else progress.status
                if (status != 5) {
                    ActivityUtils.showCenteredMessage(null, "文件未下载完成")
                    return@setOnClick
                }
            }
            val intent: Intent = Intent(context, DeatailDataSearchActivity::class.java)
            intent.putExtra("searchDetail", item)
            intent.putExtra("hasEditOpt", hasEditPermission)
            context.startActivity(intent)
        })
        val tv_user = helper.getView<TextView>(R.id.tv_user)
        if (!TextUtils.isEmpty(item.modifier)) {
            tv_user.visibility = View.VISIBLE
            tv_user.setText(item.modifier)
        } else {
            tv_user.visibility = View.GONE
        }
        // The score is shown for every fileType except 0, with two decimals in the default locale;
        // for example, 3.14159 becomes "3.14".
        if (item.fileType != 0) {
            helper.getView<TextView>(R.id.tv_score).visibility = View.VISIBLE
            val score = helper.getView<TextView>(R.id.tv_score)
            score.setText(String.format("%.2f", item.score))
        } else {
            helper.getView<View>(R.id.tv_score).visibility = View.GONE
        }

        val fileGrade = helper.getView<TextView>(R.id.tv_level)
        fileGrade.text = item.fileGradeStr
        // The grade label is hidden when fileGradeStr is null or empty.
        fileGrade.visibility = if (TextUtils.isEmpty(fileGrade.text)) View.GONE else View.VISIBLE
        // The bottom area uses the same finished-download check as the label list before opening
        // the details.
        ViewBindings.setSafeClickListener(
            helper.getView<View>(R.id.rl_bottom),
            { v: View? ->
                if (item.isCache) {
                    val task =
                        OkDownload.getInstance().getTask(key)
                    val progress = task?.progress
                    val status = if (progress == null) -1 else progress.status
                    if (status != 5) {
                        ActivityUtils.showCenteredMessage(null, "文件未下载完成")
                        return@setSafeClickListener
                    }
                }
                val intent: Intent = Intent(context, DeatailDataSearchActivity::class.java)
                intent.putExtra("hasEditOpt", hasEditPermission)
                intent.putExtra("searchDetail", item)
                context.startActivity(intent)
            })


    }

    /**
     * Statuses 0 to 4 show the progress frame; status 5 or any other value hides it. The status
     * text is set in every case. The percentage truncates currentSize * 100 / totalSize, so 512 of
     * 2048 bytes gives 25. Status 4 hides the start/pause icon.
     */
    fun bindProgress(key: String, holder: BaseViewHolder, progress: Progress) {
        if (progress.status == 2 || progress.status == 3 || progress.status == 1 || progress.status == 0 || progress.status == 4) {
            holder.getView<View>(R.id.fl_download).visibility = View.VISIBLE
            holder.getView<ProgressBar>(R.id.pb).progress =
                (progress.currentSize * 100.0f / progress.totalSize).toInt()
            if (progress.status == 4) {
                holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
            } else {
                holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
            }
            holder.getView<ImageView>(R.id.iv_status)
                .setImageResource(if (progress.status == 3 || progress.status == 0) R.drawable.ic_downloading else R.drawable.iv_pause)

            ViewBindings.setSafeClickListener(
                holder.getView<View>(R.id.iv_status),
                { v: View? ->
                    val task = OkDownload.getInstance().getTask(key)
                    // The status is read when the icon is clicked, not at bind time, so the action
                    // follows the task's current state. Statuses 0 and 3 start the task, 2 pauses
                    // it, and others do nothing.
                    val status = task!!.progress!!.status
                    if (status == 3 || status == 0) {
                        task.start()
                    } else {
                        if (status == 2) {
                            task.pause()
                        }
                    }
                })
        } else {
            holder.getView<View>(R.id.fl_download).visibility = View.GONE
        }
        holder.getView<TextView>(R.id.tv_progress_status).text = formatProgressText(progress)
    }

    /** 把进度状态映射成文字。 */
    fun formatProgressText(progress: Progress): CharSequence {
        // Statuses outside 0 to 5 fall back to the same text as status 4.
        return when (progress.status) {
            0, 3 -> "已暂停"
            1, 2 -> "进行中"
            4 -> "下载失败"
            5 -> "已完成"
            else -> "下载失败"
        }
    }


    /**
     * Links a download listener's registration to the row's window attachment. One
     * ProgressDownloadListener is created per instance, so register and unRegister act on the same
     * object.
     */
    open class ProgressAttachListener(
        holder: BaseViewHolder,
        adapter: DataSearchAdapter,
        item: DataSearchEntity.ListDTO,
        key: String?,
        task: DownloadTask?
    ) : View.OnAttachStateChangeListener {
        val holder: BaseViewHolder
        val key: String?

        private val progressListener: ProgressDownloadListener

        init {
            this.holder = holder
            this.key = key
            this.progressListener = ProgressDownloadListener(holder, adapter, item, key, task)
        }


        /**
         * The task is looked up again by key at attach time, not taken from the constructor, so a
         * task created after binding is still picked up; with no task, nothing is registered.
         */
        override fun onViewAttachedToWindow(v: View) {
            Log.i("xxxx", "onViewAttachedToWindow: ")
            val task = OkDownload.getInstance().getTask(key)
            if (task != null) {
                task.register(progressListener)
            }
        }

        /**
         * Unregisters the same listener instance that attach registered; if no task exists for the
         * key, nothing happens.
         */
        override fun onViewDetachedFromWindow(v: View) {
            Log.i("xxxx", "onViewDetachedFromWindow: ")
            val task = OkDownload.getInstance().getTask(key)
            if (task != null) {
                task.unRegister(progressListener)
            }

        }

        /**
         * Writes download progress into the holder it was created with and asks the adapter to
         * rebind when the download finishes.
         */
        private class ProgressDownloadListener(holder: BaseViewHolder, adapter: DataSearchAdapter, item: DataSearchEntity.ListDTO, key: String?, task: DownloadTask?) :
            DownloadListener() {
            private val holder: BaseViewHolder
            private val adapter: DataSearchAdapter

            private val item: DataSearchEntity.ListDTO
            private val key: String?

            private val task: DownloadTask?

            init {
                this.holder = holder
                this.adapter = adapter
                this.item = item
                this.key = key
                this.task = task
            }

            /**
             * The fraction is scaled to a percent and truncated, so 0.456 becomes 45.6 and then
             * 45.
             */
            override fun onProgress(progress: Progress?) {
                super.onProgress(progress)
                val percent = BigDecimal((progress!!.fraction * 100).toDouble()).toInt()
                holder.getView<ProgressBar>(R.id.pb).progress = percent
                holder.getView<ImageView>(R.id.iv_status)
                    .setImageResource(if (progress.status == 3) R.drawable.ic_downloading else R.drawable.iv_pause)
                holder.getView<TextView>(R.id.tv_progress_status).text = adapter.formatProgressText(progress)
            }

            /**
             * Rebinding with the task's final progress lets bindProgress hide the frame when the
             * status is 5.
             */
            override fun onFinish(file: File?, progress: Progress?) {
                super.onFinish(file, progress)
                ActivityUtils.showCenteredMessage(null, item.fileUrl + "下载完成")
                adapter.bindProgress(key!!, holder, task!!.progress)
            }
        }
    }
}
