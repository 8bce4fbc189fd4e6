/*
 * Lists data entries, each with the download state of its first attached file. convert derives a
 * download key for that file and restores an OkDownload task from the DownloadManager store when
 * none is in memory. It then shows the task's progress through updateProgressView. Each holder
 * gets a DownloadCallback, kept in callbacks. The callback registers a DownloadListener on the
 * task while the row is attached and redraws the row from its events. The download button posts
 * the item on EventBus. The open button opens the local file with FileOpener, or posts the item
 * again when the file is missing.
 */
package com.lk.produce.function.searchnew.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import app.common.HtmlTextHelper
import com.lzy.okserver.download.DownloadListener
import app.common2.AppFacade
import app.common2.setSafeClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.searchnew.entity.DataSearchDTO.ListItem
import com.lk.produce.function.searchnew.entity.FilesDTO
import com.lzy.okgo.db.DownloadManager
import com.lzy.okserver.OkDownload
import com.lzy.okgo.model.Progress
import org.greenrobot.eventbus.EventBus
import download.FileKeyResolver
import files.FileOpener
import java.io.File
import java.math.BigDecimal

class DataCacheAdapter(data: MutableList<ListItem>) :
    BaseQuickAdapter<ListItem, BaseViewHolder>(R.layout.layout_data, data), LoadMoreModule {
    /**
     * One callback per holder. When a holder is rebound, the previous callback is detached so a
     * recycled row never listens to two tasks.
     */
    private val callbacks = mutableMapOf<BaseViewHolder, DownloadCallback>()

    override fun convert(holder: BaseViewHolder, item: ListItem) {

        // Binding stops here when the item has no files.
        val dto: FilesDTO = item.files?.elementAtOrNull(0) ?: return
        val key: String = FileKeyResolver.resolve(dto)

        holder.getView<TextView>(R.id.tv_data_name).apply {
            HtmlTextHelper.setHtmlText(this, item.nameZh)
        }
        holder.setText(R.id.tv_data_describe, dto.name)

        holder.getView<View>(R.id.ll_download_complete).isVisible = true
        holder.getView<View>(R.id.tv_button_download_or_open).isVisible = true
        // The click only posts the item; the EventBus subscriber decides what to do with it.
        holder.getView<View>(R.id.tv_button_download_or_open).setOnClickListener {
            EventBus.getDefault().post(item)
        }
        holder.getView<TextView>(R.id.tv_type).apply {
            isVisible = true
            holder.getView<View>(R.id.tv_company_source).isVisible = false
            val drawable = background
            // The type label gets colour and text only when its background is a GradientDrawable.
            if (drawable is GradientDrawable) {
                // fileType 1 gets one colour pair and search_title_5; every other value gets the
                // other pair and search_title_6.
                if (dto.fileType == 1) {
                    drawable.setColor("#66387FF7".toColorInt())
                } else {
                    drawable.setColor("#6636B63F".toColorInt())
                }
                background = drawable
                text = this@DataCacheAdapter.context.resources.getString(if (dto.fileType == 1) R.string.search_title_5 else R.string.search_title_6)
                setTextColor((if (dto.fileType == 1) "#387FF7" else "#36B63F").toColorInt())
            }
        }
        // Restoring is skipped when the task is already in memory, so it never creates a second
        // task for the same key.
        if (!OkDownload.getInstance().hasTask(key)) {
            val tempProgress = DownloadManager.getInstance().get(key)
            if (tempProgress != null) {//缓存中存在
                OkDownload.restore(tempProgress)
            }
        }
        val task = OkDownload.getInstance().getTask(key)
        val progress = task?.progress
        if (progress != null) {//任务中存在
            updateProgressView(key, holder, progress)
        } else {
            // With no task for this key, the whole progress section is hidden.
            holder.getView<View>(R.id.ll_downloading).isVisible = false
        }
        val callback = DownloadCallback(holder, this, dto, key)
        // put returns the callback previously stored for this holder, which is then unregistered
        // and removed as an attach listener.
        callbacks.put(holder, callback)?.onViewDetachedFromWindow(holder.itemView)
        holder.itemView.addOnAttachStateChangeListener(callback)
        // An already attached view will not get another attach event, so the listener is
        // registered directly.
        if (holder.itemView.isAttachedToWindow) {
            callback.onViewAttachedToWindow(holder.itemView)
        }
        holder.getView<TextView>(R.id.tv_download_user).apply {
            if (TextUtils.isEmpty(item.creator)) {
                isVisible = false
            } else {
                isVisible = true
                text = item.creator
            }
        }
        holder.setText(R.id.tv_data_industry, item.companyName)

        holder.getView<View>(R.id.tv_get_up).setSafeClickListener {
            // Cached items may only be opened once their task reports FINISH. Both branches then
            // take the same localUrl.
            val fileUrl = if (item.isCache) {
                val taskProgress = OkDownload.getInstance().getTask(key)?.progress
                if (taskProgress?.status != Progress.FINISH) {
                    AppFacade.showCenteredMessage(null, "文件未下载完成")
                    return@setSafeClickListener
                }
                item.files?.elementAtOrNull(0)?.localUrl?.let { File(it) }
            } else {
                item.files?.elementAtOrNull(0)?.localUrl?.let { File(it) }
            }
            // A missing file posts the same event as the download button, so the subscriber can
            // fetch the file again.
            if (fileUrl?.exists() == true) {
                val fileBean = item.files?.elementAtOrNull(0)
                // fileType 2 (视频) plays as a video.
                FileOpener.open(activity = context as? Activity, path = fileBean?.localUrl, isVideo = fileBean?.fileType == 2, name = fileBean?.name, darkMode = true)
            } else {
                EventBus.getDefault().post(item)
                AppFacade.showCenteredMessage(null, "缓存不存在，请重新下载")
            }
        }
    }

    // Progress states: 0 and 3 paused, 1 and 2 in progress, 4 failed, 5 finished
    private fun getStatusText(progress: Progress): CharSequence {
        return when (progress.status) {
            Progress.NONE, Progress.PAUSE -> "已暂停"
            Progress.WAITING, Progress.LOADING -> "进行中"
            Progress.FINISH -> "已完成"
            else -> "下载失败"
        }
    }

    fun updateProgressView(key: String, holder: BaseViewHolder, progress: Progress) {
        holder.getView<View>(R.id.ll_downloading).isVisible = true
        // Example: 512 of 2048 bytes gives 25.
        holder.getView<ProgressBar>(R.id.pb_download).progress = (progress.currentSize * 100f / progress.totalSize).toInt()
        // The pause or resume control disappears once the download has finished.
        holder.getView<ImageView>(R.id.iv_download_operate).isVisible = progress.status != Progress.FINISH
        holder.getView<ImageView>(R.id.iv_download_operate).apply {
            setImageResource(
                when (progress.status) {
                    Progress.NONE, Progress.PAUSE, Progress.ERROR -> R.drawable.svg_download_resume
                    else -> R.drawable.svg_download_pause
                }
            )
        }.setSafeClickListener {
            // The click reads the task's live status rather than the progress passed in. WAITING
            // and FINISH do nothing.
            OkDownload.getInstance().getTask(key)!!.apply {
                when (this.progress.status) {
                    Progress.NONE, Progress.PAUSE -> start()
                    Progress.LOADING -> pause()
                    Progress.ERROR -> restart()
                }
            }
        }
        holder.getView<TextView>(R.id.tv_download_status).text = getStatusText(progress)
    }

    /**
     * Ties one holder to the task for one key. It is created in convert and stored in callbacks.
     */
    class DownloadCallback(
        private val holder: BaseViewHolder,
        private val adapter: DataCacheAdapter,
        private val dto: FilesDTO,
        private val key: String
    ) : View.OnAttachStateChangeListener {
        /**
         * Events update the holder's views directly, so the listener must only be registered while
         * this holder shows this key.
         */
        private val transferListener = object : DownloadListener() {
            override fun onError(progress: Progress?) {
                super.onError(progress)
                AppFacade.showMessage(null, "${dto.fileUrl}下载失败,请尝试重新下载")
                // Redrawing from the task's own progress also updates the icon and status text for
                // the error state.
                OkDownload.getInstance().getTask(key)?.progress?.let { adapter.updateProgressView(key, holder, it) }
            }

            override fun onProgress(progress: Progress) {
                super.onProgress(progress)
                // fraction 0.375 gives 37, because toInt truncates.
                val percent = BigDecimal((progress.fraction * 100).toDouble()).toInt()
                holder.getView<ProgressBar>(R.id.pb_download).progress = percent
                holder.getView<ImageView>(R.id.iv_download_operate).apply {
                    setImageResource(
                        if (progress.status == Progress.PAUSE) R.drawable.svg_download_resume else R.drawable.svg_download_pause
                    )
                }
                holder.getView<TextView>(R.id.tv_download_status).text = adapter.getStatusText(progress)
            }

            override fun onFinish(file: File?, progress: Progress?) {
                super.onFinish(file, progress)
                AppFacade.showCenteredMessage(null, "${dto.fileUrl}下载完成")
                OkDownload.getInstance().getTask(key)?.progress?.let { adapter.updateProgressView(key, holder, it) }
            }
        }

        override fun onViewAttachedToWindow(v: View) {
            // If there is no task for the key, nothing is registered and the row gets no live
            // updates.
            OkDownload.getInstance().getTask(key)?.register(transferListener)
        }

        override fun onViewDetachedFromWindow(v: View) {
            OkDownload.getInstance().getTask(key)?.unRegister(transferListener)
            // The callback also stops listening for attach events. After this, convert must create
            // a new callback for the row to follow its task again.
            holder.itemView.removeOnAttachStateChangeListener(this)
        }
    }
}
