/*
 * Queries the app version endpoint and, when the server version is newer than the installed one,
 * offers the update through an UpdateModel dialog. startCheck fetches an UpdateVersion, compares
 * it with the local version name and filters on updateId and the download URL. For optional
 * updates (updateId 1) it limits how often the dialog appears unless isForceCheck is set, keeping
 * the last show time in Prefs under lastUpdateTime. Sizes are fetched on a background thread
 * before the dialog opens on the main thread, and progress reaches the optional callBack through
 * UpdateProgressListener.
 */
package com.lk.produce.update

import android.app.Activity
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import app.common2.ActivityUtils
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.ThreadUtils
import app.common2.ValueCallback2
import app.prefs.Prefs
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.update.entity.UpdateVersion
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import com.lzy.okgo.OkGo

class UpdatePresenter(val activity: Activity) : BasePresenter() {
    var downloader: UpdateModel? = null

    private var checking = false

    private val tag = "UpdateCheck"

    /**
     * isForceCheck skips only the optional-update throttle, and every other filter still applies.
     * callBack may be null, in which case progress is dropped.
     */
    fun startCheck(isForceCheck: Boolean = false, callBack: ValueCallback2<Int>? = null) {
        if (downloader?.isDownloading == true) {
            AppFacade.showCenteredMessage(null, "正在下载中...")
            return
        }
        if (checking) {
            Log.i(tag, "startCheck: 网络请求中")
            return
        }
        checking = true

        // No request body is sent, and the response data is the UpdateVersion itself.
        OkGo.post<BaseResp<UpdateVersion>>(HttpConstants.BASE_URL + "appVersion/selectAppVersion")
            .execute(object : BusCallback<BaseResp<UpdateVersion>>() {
                override fun onError(response: Response<BaseResp<UpdateVersion>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Reset on finish so the flag clears whether the request succeeded or failed.
                    checking = false
                }

                override fun onSuccess(response: Response<BaseResp<UpdateVersion>>) {
                    super.onSuccess(response)

                    // A response without data ends the check without telling the view.
                    val updateVersion = response.body()?.data ?: return

                    if (!ActivityUtils.isActivityValid(activity)) {
                        return
                    }
                    val successResp = ApiResponse<Unit>("update-success")
                    try {
                        val localVersion = AppUtils.getVersionName(activity)!!
                        // Only a strictly newer server version continues. Equal versions count as
                        // up to date, and no revision is checked here.
                        if (compareVersion(localVersion, updateVersion.version) >= 0) {
                            Log.i(tag, "本地版本号" + localVersion + "大于服务端版本" + updateVersion.version)
                            getView()?.onSuccess(successResp)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // Any failure in the comparison, such as a null version name or a
                        // non-numeric part, is reported as no update.
                        getView()?.onSuccess(successResp)
                        return
                    }
                    // updateId 0 or an empty download URL means no update.
                    if ((updateVersion.updateId == null || updateVersion.updateId != 0) && !TextUtils.isEmpty(updateVersion.dowloadUrl)) {

                    } else {
                        Log.i(tag, "updateId -> " + updateVersion.updateId + " 无需版本更新")
                        getView()?.onSuccess(successResp)
                        return
                    }

                    // Optional updates are throttled with a default window of 6 hours, which
                    // softUpdateInterval in versionConfig can override in milliseconds.
                    if (!isForceCheck && updateVersion.updateId==1) {//软更新  每天检测一下
                        var checkUpdateSuccess = true
                        try {
                            var checkUpdateInterval: Long = DateUtils.HOUR_IN_MILLIS * 6L
                            val config = JsonUtils.fromJsonMap<Any>(updateVersion.versionConfig)
                            val interval = config["softUpdateInterval"]
                            if (interval != null) {
                                // A value whose text is not a whole number keeps the 6-hour
                                // default.
                                checkUpdateInterval = interval.toString().toLongOrNull() ?: checkUpdateInterval
                            }
                            // -1 turns the throttle off: the time is stored and every check
                            // proceeds.
                            if (checkUpdateInterval == -1L ) {
                                Prefs.putLong("lastUpdateTime", System.currentTimeMillis())
                            } else {
                                val lastUpdateTime : Long = Prefs.getLong("lastUpdateTime", 0)
                                // The first check on a new calendar day always proceeds and starts
                                // the window.
                                if (!DateUtils.isToday(lastUpdateTime)) {
                                    Prefs.putLong("lastUpdateTime", System.currentTimeMillis())
                                } else {
                                    val currentTimeMillis = System.currentTimeMillis()
                                    // Example: a last show at 09:00 today with a 6-hour window
                                    // suppresses a check at 13:00 and allows one at 15:30, which
                                    // becomes the new last time.
                                    if (currentTimeMillis < lastUpdateTime + checkUpdateInterval) {
                                        checkUpdateSuccess = false
                                    } else {
                                        Prefs.putLong("lastUpdateTime", currentTimeMillis)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A failure while reading the config leaves checkUpdateSuccess true,
                            // so the update is still offered.
                            e.printStackTrace()
                        }
                        // lastUpdateTime has already been written by this point, even if the
                        // dialog later stays closed because the remote size is 0.
                        if(updateVersion.updateId == 1 && !checkUpdateSuccess){
                            Log.i(tag, "onSuccess: 没到更新时间")
                            getView()?.onSuccess(successResp)
                            return
                        }
                    }

                    // Kept in downloader so later calls can see whether it is downloading; unlike
                    // the internal check, no testFlight flag is set.
                    val updateModel = UpdateModel(activity, updateVersion).also { downloader = it }
                    updateVersion.patchLimitVersion = AppUtils.getVersionName(BaseApp.instance)
                    ThreadUtils.runInBackgroundIfOffMain {
                        // updateId 2 makes the update mandatory.
                        updateModel.setMandatory(updateVersion.updateId == 2)
                        updateModel.fetchRemoteSize(updateVersion.dowloadUrl)
                        updateModel.fetchPatchSize(updateVersion.patchUrl)
                        ThreadUtils.runOnMainThread {
                            if (ActivityUtils.isActivityValid(activity)) {
                                // A remote size of 0 means nothing to offer, and the view is told
                                // there is no update.
                                if (updateModel.remoteSize != 0L) {
                                    updateModel.showUpdateDialog()
                                    updateModel.setDownloadListener(UpdateProgressListener(callBack))
                                } else {
                                    getView()?.onSuccess(successResp)
                                }
                            }
                        }
                    }
                }
            })
    }
}
