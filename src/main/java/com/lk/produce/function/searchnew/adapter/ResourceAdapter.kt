/*
 * Binds file records into rows that show an underlined name, a highlight for selected entries of
 * file type 2, and, when downloads are allowed, a circular progress bar and status icon driven by
 * an OkDownload task. convert finds the task by the key from FileKeyResolver, first restoring it
 * from saved DownloadManager progress if the manager does not hold it yet. It shows download state
 * only when the task's extra1 is a DataSearchDTO.ListItem whose isCache is true. Each bound row
 * gets one AttachListener, kept in attachListeners by holder, which starts the task on attach and
 * registers a TaskDownloadListener, then unregisters on detach. Rebinding a holder first detaches
 * its previous listener, so a recycled row stops following its old task before it follows the new
 * one.
 */
package com.lk.produce.function.searchnew.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lzy.okserver.download.DownloadListener
import app.common.HtmlTextHelper
import app.common2.AppFacade
import com.lzy.okgo.db.DownloadManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.FilesDTO
import com.lk.produce.widget.CustomCircularProgressBar
import com.lzy.okserver.OkDownload
import com.lzy.okgo.model.Progress
import download.FileKeyResolver
import com.lzy.okserver.download.DownloadTask
import java.io.File
import java.math.BigDecimal

/**
 * disableDownload is read on every bind, so a change only affects rows bound afterwards; when true
 * the download button is hidden and no task state is shown, whatever the permission.
 */
class ResourceAdapter(
    var disableDownload: Boolean = false
) : BaseQuickAdapter<FilesDTO, BaseViewHolder>(R.layout.item_resource) {
    /**
     * Keyed by view holder, so each holder has at most one listener here; an entry is removed only
     * when the same holder is bound again.
     */
    private val attachListeners = mutableMapOf<BaseViewHolder, AttachListener>()

    init {
        // Clicks on these views go to the adapter's child click listener, not its item click
        // listener.
        addChildClickViewIds(2131230996, R.id.btn_item_resource_download)
    }

    override fun convert(holder: BaseViewHolder, item: FilesDTO) {
        // 展示文件名
        val tvName: TextView = holder.getView(R.id.tv_resource_name)
        HtmlTextHelper.setHtmlText(tvName, item.name)
        // The name is wrapped after the HTML is set so the underline runs from 0 to the end of the
        // rendered text, on top of any spans the HTML produced.
        val span = SpannableString(tvName.text)
        span.setSpan(
            UnderlineSpan(),
            0,
            span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvName.text = span
        // 已选中
        if (item.isLocalSelected && item.fileType == 2) {
            holder.itemView.setBackgroundColor(
                context.resources.getColor(R.color.colorE3EAF0)
            )
            holder.getView<TextView>(R.id.tv_resource_name)
                .setTextColor(context.resources.getColor(R.color.selectTextColor))
        } else {
            holder.itemView.setBackgroundColor(
                context.resources.getColor(R.color.color_white)
            )
            holder.getView<TextView>(R.id.tv_resource_name)
                .setTextColor(context.resources.getColor(R.color.defaultTextColor))
        }

        //下载相关
        val progress: CustomCircularProgressBar = holder.getView(R.id.progress)
        // Progress values are percentages, so the bar's max is 100.
        progress.max = 100f
        // Both download views start hidden on every bind and are shown again only when a cached
        // task is found below.
        holder.setGone(R.id.progress, true)
        holder.setGone(R.id.iv_status, true)
        // The listener of the item this row showed before stops following its task.
        attachListeners.remove(holder)?.onViewDetachedFromWindow(holder.itemView)
        // Permission is true only when the permission list contains this exact code; a null
        // permission object or a null list counts as no permission.
        val hasDownloadPermission = LoginHelper.getPermission()?.let {
            it.permitList?.contains("APP:enterpriseBase:database:downloadFile") == true
        } ?: false
        val shouldShowStatus = hasDownloadPermission && !disableDownload
        holder.setGone(R.id.btn_item_resource_download, !shouldShowStatus)
        val tvPreview: View = holder.getView(R.id.btn_item_resource_preview)
        val previewParams = tvPreview.layoutParams as RelativeLayout.LayoutParams
        // The preview button is centered when the download button is gone and moved to the bottom
        // end corner when it is shown; the opposite rules are removed each time because a recycled
        // row keeps its earlier layout params.
        if (holder.getView<View>(R.id.btn_item_resource_download).visibility != View.VISIBLE) {
            previewParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            previewParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        } else {
            previewParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        tvPreview.layoutParams = previewParams

        // Rows without download rights, or whose item has no URL, stop here with both download
        // views hidden.
        if (!shouldShowStatus) return
        if (item.fileUrl.isNullOrEmpty()) return
        val key = FileKeyResolver.resolve(item)
        // A task not yet held by the manager is rebuilt from progress saved in DownloadManager, if
        // there is any.
        if (!OkDownload.getInstance().hasTask(key)) {
            val downloadProgress = DownloadManager.getInstance().get(key)
            downloadProgress?.apply { OkDownload.restore(this) }
        }
        val downloadTask = OkDownload.getInstance().getTask(key)
        // A missing task, an extra1 of another type or isCache false all end the bind with the
        // download views hidden.
        val isExist = (downloadTask?.progress?.extra1 as? DataSearchDTO.ListItem)?.isCache ?: false
        if (!isExist) {
            return
        }

        progress.apply {
            // The fraction is scaled to a percent and truncated through BigDecimal to an int, then
            // made a float again; for example 0.456 gives 45.6, shown as 45.
            setProgress(
                BigDecimal(downloadTask.progress.fraction.times(100).toDouble()).toInt().times(
                    1.0f
                )
            )
            holder.setVisible(R.id.progress, true)
            holder.setVisible(R.id.iv_status, true)
        }
        updateStatusIcon(holder, downloadTask)

        // The listener is added on each bind and removes itself on detach; a row bound while
        // already on screen starts listening at once.
        val listener = AttachListener(
            downloadTask,
            progress,
            holder,
            this,
            item,
            key
        )
        attachListeners[holder] = listener
        holder.itemView.addOnAttachStateChangeListener(listener)
        if (holder.itemView.isAttachedToWindow) {
            listener.onViewAttachedToWindow(holder.itemView)
        }

    }

    /**
     * Any status not listed leaves the icon as it was.
     */
    private fun updateStatusIcon(holder: BaseViewHolder, downloadTask: DownloadTask) {
        val iv = holder.getView<ImageView>(R.id.iv_status)
        // 按下载状态切换图标
        when (downloadTask.progress.status) {
            Progress.FINISH -> iv.setBackgroundResource(R.drawable.line_icon_ok)

            Progress.PAUSE, Progress.NONE -> iv.setBackgroundResource(
                R.drawable.line_icon_pause_download
            )

            Progress.LOADING -> iv.setBackgroundResource(R.drawable.line_icon_start_download)
            Progress.ERROR -> iv.setBackgroundResource(R.drawable.line_icon_download)
        }
    }

    /**
     * 条目挂载到窗口时启动任务并注册下载监听
     * 脱离窗口时解除监听
     */
    class AttachListener(
        task: DownloadTask,
        progress: CustomCircularProgressBar,
        private val holder: BaseViewHolder,
        adapter: ResourceAdapter,
        dto: FilesDTO,
        private val key: String
    ) :
        View.OnAttachStateChangeListener {
        private val callback = TaskDownloadListener(task, progress, holder, adapter, dto)

        /**
         * The task is looked up again by key rather than taken from bind time, and it is started
         * unless paused or finished, so a row coming on screen starts a task that is waiting,
         * failed or not yet begun.
         */
        override fun onViewAttachedToWindow(v: View) {
            val downloadTask = OkDownload.getInstance().getTask(key)
            val status = downloadTask?.progress?.status
            if (status != Progress.PAUSE && status != Progress.FINISH) downloadTask?.start()
            OkDownload.getInstance().getTask(key)?.register(callback)
        }

        /**
         * The listener also removes itself from the view, so a row that comes back on screen is
         * followed again only after it is bound anew.
         */
        override fun onViewDetachedFromWindow(v: View) {
            val downloadTask = OkDownload.getInstance().getTask(key)
            downloadTask?.unRegister(callback)
            holder.itemView.removeOnAttachStateChangeListener(this)
        }

        /**
         * Updates one row's views for one task; status and percent are read from the task captured
         * at bind time, not from the Progress passed in.
         */
        class TaskDownloadListener(
            private val task: DownloadTask,
            private val progress: CustomCircularProgressBar,
            private val holder: BaseViewHolder,
            private val adapter: ResourceAdapter,
            private val dto: FilesDTO
        ) :
            DownloadListener() {

            override fun onStart(downloadProgress: Progress?) {
                super.onStart(downloadProgress)
                adapter.updateStatusIcon(holder, task)
            }

            override fun onError(downloadProgress: Progress?) {
                super.onError(downloadProgress)
                holder.setVisible(R.id.iv_status, true)
                adapter.updateStatusIcon(holder, task)
                AppFacade.showCenteredMessage(null, "${dto.fileUrl}下载失败,点击重新下载")
            }

            override fun onProgress(downloadProgress: Progress) {
                super.onProgress(downloadProgress)
                // Same truncation as in convert: a fraction of 0.999 shows 99.
                val percent = BigDecimal(task.progress.fraction.times(100).toDouble()).toInt()
                progress.setProgress(percent.times(1.0f))
                holder.setVisible(R.id.progress, true)
                adapter.updateStatusIcon(holder, task)
            }

            override fun onFinish(file: File?, downloadProgress: Progress?) {
                super.onFinish(file, downloadProgress)
                holder.setVisible(R.id.iv_status, true)
                adapter.updateStatusIcon(holder, task)
                AppFacade.showCenteredMessage(null, "${dto.fileUrl}下载完成")
            }
        }
    }

}
