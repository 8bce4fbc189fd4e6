/*
 * Drains the offline work as a first-in, first-out queue of jobs, one request at a time.
 * onStartCommand fills the queue once per run. next removes the head job, uploads its pending
 * files, and then runs the job's send. Send ends by calling done, which calls next again. When the
 * queue is empty, next clears running, posts OfflineRefreshEvent and stops the service. A start
 * while a run is active, or while logged out, is ignored.
 */
package com.lk.produce.function.arrangement.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import app.common2.JsonUtils
import app.common2.StockLog
import app.offline.LocalDatabase
import app.offline.OfflineWorkStore
import app.offline.TargetOfflineStore
import com.lk.produce.AppConstants
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.SubmitGoatResp
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.worknew.event.OfflineRefreshEvent
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

/**
 * Uploads what was saved offline (PendingTaskRunner starts it when the network is back): the goals
 * of work_plan_offline_submit first (their real ids are recorded for the reports that link them),
 * then the daily reports, then the targets of target_offline_table. Pending files go up through
 * OssUpload before their record. A record is deleted from the local store once the server took it.
 */
class UploadTaskService : Service() {

    /**
     * next moves on only when done is invoked, so every path of send must call it exactly once or
     * the queue stalls.
     */
    private class Job(val files: List<WorkMsgFileItem>, val send: (done: () -> Unit) -> Unit)

    private val jobs = ArrayDeque<Job>()
    /**
     * Stays true from collection until the queue is empty, so a second start cannot queue the same
     * records twice.
     */
    private var running = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!running && LoginHelper.isLogin) {
            running = true
            collectJobs()
            next()
        }
        // If the process is killed, the service is not restarted; records still in the stores are
        // picked up by the next start.
        return START_NOT_STICKY
    }

    private fun collectJobs() {
        OfflineWorkStore.getOfflineProjects().forEach { resp ->
            val goat = resp.objs?.firstOrNull()?.obj as? BatchParams.GoatParamItem ?: return@forEach
            jobs.add(Job(goat.msgFiles.orEmpty()) { done -> sendGoat(goat, done) })
        }
        OfflineWorkStore.getOfflineDailyItems().forEach { item ->
            item.offline = false
            jobs.add(Job(item.msgFiles.orEmpty()) { done ->
                if (!OfflineWorkStore.canSubmitDaily(item)) return@Job done()
                // The local id is captured before it may be nulled, so deleteSubmit(1, localId)
                // removes the right row.
                val localId = item.id
                val edit = !OfflineWorkStore.isInvalidId(item.id, 1)
                val url = if (edit) "workProgress/updateWordProcessMsg" else "workProgress/batchAddWordProcessMsg"
                if (!edit) item.id = null
                val body = if (edit) item else BatchParams().also { it.params = mutableListOf(item) }
                post<Boolean>(url, JsonUtils.toJson(body), done) { deleteSubmit(1, localId) }
            })
        }
        TargetOfflineStore.queryAllLocal().forEach { target ->
            jobs.add(Job(emptyList()) { done ->
                val localId = target.id
                // isOffline is evaluated on the original id before it is nulled for the add
                // request.
                val offline = TargetOfflineStore.isOffline(target.id)
                if (offline) target.id = null
                val url = if (offline) "okrProject/addOkrObjFirst" else "okrProject/updateOkrObjFirst"
                post<Boolean>(url, JsonUtils.toJson(target), done) {
                    // A null local id deletes nothing.
                    localId?.let { TargetOfflineStore.deleteTarget(it) }
                }
            })
        }
    }

    private fun sendGoat(goat: BatchParams.GoatParamItem, done: () -> Unit) {
        val localId = goat.id
        if (OfflineWorkStore.isInvalidId(goat.id)) {
            // tempId carries the local id to the server, so each returned SubmitGoatResp can map
            // tempId to the real objId and objKey.
            goat.tempId = goat.id
            goat.id = null
        }
        val body = BatchParams().also { it.paramList = mutableListOf(goat) }
        post<List<SubmitGoatResp>>("workProgress/batchAddWordProcessOjb", JsonUtils.toJson(body), done) { data ->
            data?.forEach { OfflineWorkStore.saveProjectIdMapping(it.tempId, it.objId, it.objKey) }
            deleteSubmit(0, localId)
        }
    }

    private fun deleteSubmit(workType: Int, id: Int?) {
        // Removes only the row that matches the work type (0 for goals, 1 for daily reports), the
        // current userId and the local _id.
        LocalDatabase.getInstance(this).delete(
            "work_plan_offline_submit", "work_type=? and userID=? and _id=?",
            arrayOf(workType.toString(), LoginHelper.userId?.toString(), id?.toString())
        )
    }

    /**
     * onSaved runs only on business success, while done runs in onFinish after success or failure.
     * A failed request therefore keeps its record and the queue still advances.
     */
    private inline fun <reified T> post(path: String, json: String?, crossinline done: () -> Unit, crossinline onSaved: (T?) -> Unit) {
        OkGo.post<BaseResp<T>>(HttpConstants.BASE_URL + path)
            .tag(this)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<T>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<T>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    onSaved(response.body()?.data)
                }

                // No toast is shown, because the service runs in the background.
                override fun showErrorToast(): Boolean = false

                override fun onFinish() {
                    super.onFinish()
                    done()
                }
            })
    }

    private fun next() {
        val job = jobs.removeFirstOrNull()
        if (job == null) {
            running = false
            StockLog.logInfo(AppConstants.TAG, "离线数据上传结束")
            EventBus.getDefault().post(OfflineRefreshEvent())
            stopSelf()
            return
        }
        // A job with no files still to upload, which includes every target job, is sent at once.
        val pending = OfflineWorkStore.filterPendingFiles(job.files)
        if (pending.isEmpty()) {
            job.send { next() }
            return
        }
        val beans = pending.map { file ->
            OssBean(null, null, Uri.parse(file.localUrl)).also {
                it.key = OssUpload.buildObjectKey(
                    when (file.type) {
                        1 -> OssUpload.getObjectivesImagesDir()
                        2 -> OssUpload.getObjectivesVideosDir()
                        else -> OssUpload.getObjectivesFilesDir()
                    }, it
                )
            }
        }
        OssUpload(beans, object : OssUpload.UploadListener {
            override fun onUploadComplete(results: List<Pair<String, String>>, urlList: List<String>) {
                // Each (local, url) pair sets url on every pending file with that localUrl, so two
                // files with the same path both receive it.
                results.forEach { (local, url) -> pending.filter { it.localUrl == local }.forEach { it.url = url } }
                job.send { next() }
            }

            override fun onUploadError() {
                // A failed upload skips the job without sending it; its record stays for the next
                // run.
                next()
            }
        }).fetchOssToken(this)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, UploadTaskService::class.java))
        }
    }
}
