/*
 * Checks a server-side config entry for an internal build and, when it is newer than the installed
 * app, offers it through an UpdateModel dialog. startCheck posts a typed request and parses the
 * returned json text into an UpdateVersion. It then compares the version and bracketed revision
 * with the local build and filters on updateId and the download URL. Sizes are fetched on a
 * background thread before the dialog opens on the main thread, and download progress reaches the
 * caller through InternalUpdateProgressListener. Paths that decide against an update report the
 * internal-update-success response to the view, and the checking flag and stored downloader keep
 * checks from overlapping.
 */
package com.lk.produce.update

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import app.common2.ActivityUtils
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.ThreadUtils
import app.common2.ValueCallback2
import com.example.mvpcore.BasePresenter
import com.lk.produce.AppConstants
import com.lk.produce.bean.CommonConfigDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.update.entity.UpdateVersion
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import org.json.JSONObject
import com.lzy.okgo.OkGo
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * The guards in startCheck rely on state kept in this instance, so they only block overlapping
 * checks made through the same presenter.
 */
class InternalUpdatePresenter(val activity: Activity) : BasePresenter() {
    /**
     * Set once an update dialog is prepared; startCheck reads its isDownloading so a new check
     * cannot start while that download runs.
     */
    var downloader: UpdateModel? = null

    /**
     * True from the moment a request is sent until onFinish; a second startCheck in that window
     * only logs and returns.
     */
    private var checking = false

    private val tag = "InternalUpdatePresenter"

    /**
     * callBack receives download progress values once a download starts; it is not called when no
     * update is offered.
     */
    fun startCheck(callBack: ValueCallback2<Int>) {
        if (downloader?.isDownloading == true) {
            AppFacade.showCenteredMessage(null, "正在下载中...")
            return
        }
        if (checking) {
            Log.i(tag, "startCheck: 网络请求中")
            return
        }
        checking = true

        val jsonObject = JSONObject()
        // The server looks up the config stored under this type, and its data.json field carries
        // the UpdateVersion as a JSON string.
        jsonObject.put("type", "internal_update")


        OkGo.post<BaseResp<CommonConfigDTO>>(HttpConstants.BASE_URL + "lkCommon/loadByType")
            .upJson(jsonObject)
            .execute(object : BusCallback<BaseResp<CommonConfigDTO>>() {
                override fun onError(response: Response<BaseResp<CommonConfigDTO>>) {
                    super.onError(response)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Cleared in onFinish rather than in onSuccess or onError, so the flag resets
                    // whichever way the request ends.
                    checking = false
                }

                override fun onSuccess(response: Response<BaseResp<CommonConfigDTO>>) {
                    super.onSuccess(response)
                    // The response can arrive after the activity check fails; nothing is shown or
                    // reported then.
                    if (!ActivityUtils.isActivityValid(activity)) {
                        return
                    }
                    // The version record is nested as JSON text inside the config DTO, so it is
                    // parsed a second time here.
                    val updateVersion = JsonUtils.fromJson(response.body()?.data?.json, UpdateVersion::class.java)
                    val successResp = ApiResponse<Unit>("internal-update-success")
                    try {
                        // Versions compare part by part as decimals, e.g. "1.2.3" gives 1, 2 and 3.
                        // A null version name or an unparsable version throws, and the catch
                        // treats it as no update.
                        val localVersion = AppUtils.getVersionName(activity)!!
                        val serverVersion: String
                        val revision: Int
                        if (updateVersion.version.contains("(")) {
                            // For "1.2.3(4)", the text before "(" gives 1.2.3 and the digits in
                            // parentheses give revision 4. With no match, the revision defaults to
                            // 1.
                            serverVersion = updateVersion.version.substring(0, updateVersion.version.indexOf("("))
                            // 提取括号里的内容
                            val pattern = Pattern.compile("\\((\\d+)\\)")
                            // Dots are removed before matching, so "1.2(1.0)" becomes "12(10)" and
                            // gives revision 10.
                            val matcher = pattern.matcher(updateVersion.version.replace(".", ""))
                            revision = if (matcher.find()) matcher.group(1).toInt() else 1
                        } else {
                            serverVersion = updateVersion.version
                            revision = 1
                        }
                        // Example: local 1.2.10 against server 1.2.9 gives a positive result and
                        // no update, while local 1.2.3 against 1.2.3(4) gives 0 and the revision
                        // decides.
                        val compared = compareVersion(localVersion, serverVersion)
                        if (compared > 0) {
                            Log.i(tag, "本地版本号" + localVersion + "大于服务端版本" + serverVersion)
                            getView()?.onSuccess(successResp)
                            return
                        } else if (compared == 0) {
                            // With equal versions the update is skipped only when REVISION_CODE is
                            // set and matches. A null REVISION_CODE or a different revision falls
                            // through and offers the same version again.
                            if (AppConstants.REVISION_CODE != null && revision == AppConstants.REVISION_CODE) {
                                Log.i(tag, "本地版本号" + localVersion + "大于服务端版本" + serverVersion)
                                getView()?.onSuccess(successResp)
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // Any parse or lookup failure is reported to the view as no update rather
                        // than as an error.
                        getView()?.onSuccess(successResp)
                        return
                    }
                    // Continues only when updateId is null or non-zero and a download URL is
                    // present; updateId 0 or an empty URL ends the check here.
                    if ((updateVersion.updateId == null || updateVersion.updateId != 0) && !TextUtils.isEmpty(updateVersion.dowloadUrl)) {

                    } else {
                        Log.i(tag, "updateId -> " + updateVersion.updateId + " 无需版本更新")
                        getView()?.onSuccess(successResp)
                        return
                    }

                    val updateModel = UpdateModel(activity, updateVersion).also {
                        // Stored in downloader before the dialog appears, so a repeated startCheck
                        // sees its download state.
                        it.testFlight = true
                        downloader = it
                    }
                    // Records the installed version name on the record before the model works with
                    // it.
                    updateVersion.patchLimitVersion = AppUtils.getVersionName(BaseApp.instance)
                    // Both size fetches run off the main thread, and the dialog decision then
                    // returns to the main thread.
                    ThreadUtils.runInBackgroundIfOffMain {
                        // updateId 2 marks the update as mandatory; any other accepted value
                        // leaves it optional.
                        updateModel.setMandatory(updateVersion.updateId == 2)
                        updateModel.fetchRemoteSize(updateVersion.dowloadUrl)
                        updateModel.fetchPatchSize(updateVersion.patchUrl)
                        ThreadUtils.runOnMainThread {
                            if (ActivityUtils.isActivityValid(activity)) {
                                // A remote size of 0 is taken as nothing to download, and the view
                                // is told no update is needed.
                                if (updateModel.remoteSize != 0L) {
                                    updateModel.showUpdateDialog()
                                    // Download progress is forwarded to the caller's callBack.
                                    updateModel.setDownloadListener(InternalUpdateProgressListener(callBack))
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

/** Compares two dotted versions part by part as decimals; a missing part counts as 0. */
internal fun compareVersion(a: String, b: String): Int {
    val x = a.split(".")
    val y = b.split(".")
    for (i in 0 until maxOf(x.size, y.size)) {
        // Each part goes through BigDecimal, so "1.10" against "1.9" compares 10 with 9 and
        // returns 1, and "1.0" against "1" returns 0. A non-numeric part such as "3-beta" throws
        // NumberFormatException.
        val c = BigDecimal(x.getOrNull(i) ?: "0").compareTo(BigDecimal(y.getOrNull(i) ?: "0"))
        if (c != 0) return c
    }
    return 0
}
