/*
 * Drives the work-daily screens. Each method posts JSON to a workProgress endpoint with OkGo under
 * the presenter's tag and reports back to the view through an ApiResponse. The response's string
 * key, such as add_comment_success or daily-list-fail, says what happened, while arg1, arg2 and
 * data carry positions, counts or payloads. Comment changes take two chained requests: the write,
 * then a re-read of the message so the view gets the server's fresh comment list. The daily list
 * zips locally stored offline entries with the server page, and falls back to the page that
 * cacheDailyList stores under buildCacheKey.
 */
package com.lk.produce.function.arrangement.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.lzy.okgo.cache.CacheManager
import com.example.commonsdk.SystemMediaPickerActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.WriteDailyActivity
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.BrowPersonItem
import com.lk.produce.function.arrangement.entity.CommentParam
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.arrangement.entity.WorkParams
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import app.offline.OfflineWorkStore
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.net.RefreshType
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.MediaPicker
import app.common2.NetworkUtils2
import app.common2.UrlUtil

class WorkDailyPresenter : BasePresenter() {

    companion object {
        /**
         * Key shared by cacheDailyList, which stores the reply under it, and requestDailyList's
         * error path, which reads it back. It joins the encoded endpoint path, the user id (empty
         * when null) and a fixed suffix, so each user gets a separate entry; both sides must build
         * it the same way or the fallback finds nothing.
         */
        fun buildCacheKey(): String {
            return "${UrlUtil.encode("workProgress/selectWordProcessMsg")}_${LoginHelper.userId ?: ""}_week_2"
        }
    }

    /**
     * Posts the comment, then on success re-reads the message with selectCurMsgAndComment so the
     * view receives the server's current comments rather than a locally patched list. arg1 carries
     * position, or 0 when none is given, so the view knows which row to refresh. Loading stays
     * visible across both requests.
     */
    fun addComment(commentParam: CommentParam, position: Int? = null) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/commentWorkProgressMsg")
            .tag(tag)
            .upJson(JsonUtils.toJson(commentParam))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(
                    resp: Response<BaseResp<Boolean>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(resp, fromCache)
                    val json = JSONObject()
                    // The re-read uses the same msgId as the comment just posted, so the returned
                    // comments already include it.
                    json.put("msgId", commentParam.msgId.toInt())
                    OkGo.post<BaseResp<WorkDailyItem?>>(HttpConstants.BASE_URL + "workProgress/selectCurMsgAndComment")
                        .tag(tag)
                        .upJson(json)
                        .execute(object : BusCallback<BaseResp<WorkDailyItem?>>() {
                            override fun onBusinessSuccess(
                                response: Response<BaseResp<WorkDailyItem?>>, fromCache: Boolean?
                            ) {
                                super.onBusinessSuccess(response, fromCache)
                                // add_comment_success is sent only after both requests succeed; if
                                // either request fails, the view gets add_comment_fail.
                                val resp = ApiResponse<Any>("add_comment_success")
                                resp.arg1 = position ?: 0
                                // data is null when the server returns no item; the view still
                                // receives the response.
                                resp.data = response.body().data?.comments
                                view?.onSuccess(resp)
                            }

                            override fun onError(resp: Response<BaseResp<WorkDailyItem?>>) {
                                super.onError(resp)
                                view?.onError("add_comment_fail")
                            }

                            override fun onFinish() {
                                super.onFinish()
                                view?.hideLoading()
                            }
                        })
                }

                // Loading is hidden here because the inner request never starts on this path; on
                // success the inner onFinish hides it instead.
                override fun onError(resp: Response<BaseResp<Boolean>>) {
                    super.onError(resp)
                    view?.onError("add_comment_fail")
                    view?.hideLoading()
                }
            })
    }

    /**
     * Same two-step pattern as addComment: delete by commentId, then re-read the message named by
     * dailyId and send its comments with the caller's position in arg1. A null commentId makes the
     * call do nothing at all: no loading, no request, no error.
     */
    fun deleteComment(dailyId: Int?, commentId: Int?, position: Int) {
        if (commentId != null) {
            val json = JSONObject()
            json.put("commentId", commentId)
            view?.showLoading()
            OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/deleteComment")
                .tag(tag)
                .upJson(json)
                .execute(object : BusCallback<BaseResp<Boolean>>() {
                    override fun onBusinessSuccess(
                        resp: Response<BaseResp<Boolean>>,
                        fromCache: Boolean
                    ) {
                        super.onBusinessSuccess(resp, fromCache)
                        val secJson = JSONObject()
                        secJson.put("msgId", dailyId)
                        OkGo.post<BaseResp<WorkDailyItem?>>(HttpConstants.BASE_URL + "workProgress/selectCurMsgAndComment")
                            .tag(tag)
                            .upJson(secJson)
                            .execute(object : BusCallback<BaseResp<WorkDailyItem?>>() {
                                override fun onBusinessSuccess(
                                    response: Response<BaseResp<WorkDailyItem?>>, fromCache: Boolean?
                                ) {
                                    super.onBusinessSuccess(response, fromCache)
                                    val resp = ApiResponse<Any>("del_comment_success")
                                    resp.arg1 = position
                                    resp.data = response.body().data?.comments
                                    view?.onSuccess(resp)
                                }

                                override fun onError(resp: Response<BaseResp<WorkDailyItem?>>) {
                                    super.onError(resp)
                                    view?.onError("del_comment_fail")
                                }

                                override fun onFinish() {
                                    super.onFinish()
                                    view?.hideLoading()
                                }
                            })
                    }

                    override fun onError(resp: Response<BaseResp<Boolean>>) {
                        super.onError(resp)
                        view?.onError("del_comment_fail")
                        view?.hideLoading()
                    }
                })
        }

    }

    /**
     * 选择媒体文件
     */
    fun openMediaPicker(activity: FragmentActivity, mediaType: Int, maxSelect: Int) {
        // Opens the system picker with no preselection; mediaType 1 asks for images and any other
        // value for videos. The reply is choose_media_success with the picked URIs in data and the
        // same mediaType and maxSelect echoed in arg1 and arg2.
        SystemMediaPickerActivity.start(
            activity,
            null,
            maxSelect,
            false,
            if (mediaType == 1) SystemMediaPickerActivity.MEDIA_TYPE_IMAGE else SystemMediaPickerActivity.MEDIA_TYPE_VIDEO,
            resultListener = object : MediaPicker.PickerCallback {
                override fun onMultipleResult(type: Int, uris: List<Uri>?, paths: List<String>?) {
                    super.onMultipleResult(type, uris, paths)
                    val resp = ApiResponse<Any>("choose_media_success")
                    resp.arg1 = mediaType
                    resp.arg2 = maxSelect
                    resp.data = uris
                    view?.onSuccess(resp)
                }
            }
        )
    }

    /**
     * 选择文件
     */
    fun pickMedia(
        activity: FragmentActivity,
        selectFileLauncher: ActivityResultLauncher<Intent>,
        maxSelect: Int
    ) {
        // Wraps a one-shot activity result in an Observable. The emitter first registers a
        // callback on the activity and then launches the intent, so the callback is in place
        // before any result can arrive. activity must be a WriteDailyActivity, or the cast throws.
        // Only result.data.data is read, so a single URI is delivered.
        Observable.create<List<Uri>> { emitter ->
            val chooseFileIntent = Intent(Intent.ACTION_GET_CONTENT)
            chooseFileIntent.type = "*/*"
            (activity as WriteDailyActivity).setResultCallback { result ->
                val uri = result.data?.data
                if (uri == null) {
                    // Completing without onNext means doOnNext never runs, so a cancelled pick
                    // sends nothing to the view.
                    emitter.onComplete()
                    return@setResultCallback
                }
                emitter.onNext(mutableListOf(uri))
                emitter.onComplete()
            }
            selectFileLauncher.launch(chooseFileIntent)
        }.doOnNext { uris ->
            val resp = ApiResponse<Any>("choose_media_success")
            // arg1 is 3 here, while openMediaPicker replies under the same choose_media_success
            // key with its mediaType in arg1.
            resp.arg1 = 3
            resp.data = uris
            view?.onSuccess(resp)
        }.subscribe()
    }

    /**
     * 上传文件
     */
    fun uploadMediaFiles(
        activity: Context,
        items: MutableList<WorkMsgFileItem>,
        callback: ((Boolean) -> Unit)?
    ) {
        // Builds one OssBean per item from its localUrl, with an object key under a directory
        // picked by item type: 1 images, 2 videos, any other value files. The upload is started
        // through fetchOssToken(activity). On completion the remote URLs are written into the same
        // item objects the caller passed in.
        val list = mutableListOf<OssBean>()
        items.forEach { mItem ->
            val uploadTag = when (mItem.type) {
                1 -> OssUpload.getObjectivesImagesDir()
                2 -> OssUpload.getObjectivesVideosDir()
                else -> OssUpload.getObjectivesFilesDir()
            }
            val ossBean = OssBean(null, null, Uri.parse(mItem.localUrl))
            // The key is computed after the bean exists because buildObjectKey takes the bean
            // itself as input.
            ossBean.key = OssUpload.buildObjectKey(uploadTag, ossBean)
            list.add(ossBean)
        }
        (view as? WriteDailyActivity)?.showResDialog()
        OssUpload(
            list, object : OssUpload.UploadListener {

                // The callback receives false on an upload error and true on completion, and
                // completion also notifies the view.
                override fun onUploadError() {
                    view?.hideLoading()
                    callback?.invoke(false)
                }

                override fun onUploadComplete(paths: List<Pair<String, String>>, uploadUrls: List<String>) {
                    view?.hideLoading()
                    val resp = ApiResponse<Any>("oss_media_success")
                    // Matching compares localUrl with pair.first by exact string equality, so
                    // every item sharing a localUrl gets that URL, and an item with no matching
                    // pair keeps its old url. For example, items A(u1) and B(u2) with paths [(u1,
                    // r1)] give A url r1 and leave B unchanged.
                    paths.forEach { pathItem ->
                        items.forEach { sItem ->
                            if (sItem.localUrl == pathItem.first) {
                                sItem.url = pathItem.second
                            }
                        }
                    }
                    // Every url is filled in before the callback runs, and the callback runs
                    // before the view's onSuccess.
                    callback?.invoke(true)
                    view?.onSuccess(resp)
                }

                override fun onProgress(current: Int, progress: Int) {
                    (view as? WriteDailyActivity)?.showUploadProgress(current, progress)
                }
            }).fetchOssToken(activity)
    }

    /**
     * 提交日志
     */
    fun submitDaily(params: BatchParams) {
        // Posts the whole BatchParams. On success it hands the same params object back in data
        // rather than the server reply, so the view works with what it sent. No onError override
        // exists here, so the view gets no failure key; loading is hidden in onFinish in either
        // case.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/batchAddWordProcessMsg")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse<Any>("daily_submit_success")
                    resp.data = params
                    view?.onSuccess(resp)

                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * 更新日志
     */
    fun updateDaily(params: WorkDailyItem) {
        // Mirrors submitDaily for one edited item: the reply body is ignored and the posted
        // WorkDailyItem comes back as data under daily_update_success.
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/updateWordProcessMsg")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse<Any>("daily_update_success")
                    resp.data = params
                    view?.onSuccess(resp)

                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * A null id skips the request entirely. Here the failure reaches view.onError as an
     * ApiResponse keyed daily_detail_fail, whereas the comment methods pass a plain string.
     */
    fun loadDailyDetail(id: Int?) {
        if (id != null) {
            val json = JSONObject()
            json.put("id", id)
            view?.showLoading()
            OkGo.post<BaseResp<WorkDailyItem?>>(HttpConstants.BASE_URL + "workProgress/selectWordProcessMsgDetail")
                .tag(tag)
                .upJson(json)
                .execute(object : BusCallback<BaseResp<WorkDailyItem?>>() {
                    override fun onBusinessSuccess(
                        resp: Response<BaseResp<WorkDailyItem?>>, fromCache: Boolean
                    ) {
                        super.onBusinessSuccess(resp, fromCache)
                        val response = ApiResponse<Any>("daily_detail_success")
                        response.data = resp.body().data
                        view?.onSuccess(response)
                    }

                    override fun onError(resp: Response<BaseResp<WorkDailyItem?>>) {
                        super.onError(resp)
                        val response = ApiResponse<WorkDailyItem?>("daily_detail_fail")
                        view?.onError(response)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view?.hideLoading()
                    }
                })
        }
    }


    /**
     * 删除日志
     */
    fun deleteDaily(item: WorkDailyItem) {
        // Entries held only in OfflineWorkStore are removed locally and reported deleted without
        // any request; all other entries are deleted on the server. Both paths send
        // del_daily_success with item.id as data, so the view can handle them alike.
        if (OfflineWorkStore.exists(item.id, 1)) {
            OfflineWorkStore.remove(item.id.toInt())
            val resp = ApiResponse<Any>("del_daily_success")
            resp.data = item.id
            view?.onSuccess(resp)
            return
        }
        val json = JSONObject()
        json.put("id", item.id.toInt())
        view?.showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "workProgress/deleteWordProcessMsg")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse<Any>("del_daily_success")
                    resp.data = item.id
                    view?.onSuccess(resp)

                }

                override fun onError(resp: Response<BaseResp<Boolean>>) {
                    super.onError(resp)
                    view?.onError("del_daily_fail")
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }


    /**
     * Loads the readers of a message page by page using params as given. No loading indicator and
     * no error toast are shown. A failure still arrives as browse_person_success, with arg1 = 0
     * and null data, so it reaches the same handler as a successful page.
     */
    fun loadBrowsePersons(params: WorkParams) {
        OkGo.post<BaseResp<CommonPagination<BrowPersonItem?>>>(HttpConstants.BASE_URL + "workProgress/selectMsgReaderByPage")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<BrowPersonItem?>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<BrowPersonItem?>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse<Any>("browse_person_success")
                    resp.data = response.body().data
                    view?.onSuccess(resp)
                }

                override fun onError(resp: Response<BaseResp<CommonPagination<BrowPersonItem?>>>) {
                    super.onError(resp)
                    val emptyResp = ApiResponse<Any>("browse_person_success")
                    emptyResp.arg1 = 0
                    view?.onSuccess(emptyResp)
                }

                override fun showErrorToast(): Boolean {
                    return false
                }
            })
    }

    /**
     * 请求工作中心的数据
     */
    @SuppressLint("CheckResult")
    fun requestDailyList(requestMode: RefreshType, selectGoatParam: WorkParams) {
        // Zips two single-item sources, local offline entries and the server page, and merges them
        // into one list. The zip function builds either daily-list-success, with the merged list
        // in data, the total in arg1 and 0 in arg2, or daily-list-fail with arg2 = -1.
        val list = mutableListOf<WorkDailyItem>()
        // Both values are written by the network callbacks and read in the zip function. This
        // works because the network source sets them before it emits.
        var resultStatus = 0
        var countTotal = 0
        // On the first page of the user's own work, cacheDailyList refreshes the entry that the
        // error path below falls back to. A null pageNum compares unequal to 1.
        if (selectGoatParam.pageNum?.toInt() == 1 && LoginHelper.isWorkMySelf()) {
            cacheDailyList()
        }
        Observable.zip(
            Observable.create<List<WorkDailyItem>> {
                // Offline entries are mixed only into fresh loads of the user's own work, not into
                // later pages, so they appear once at the top.
                val offlineList = if (requestMode != RefreshType.LOAD_MORE &&
                    LoginHelper.isWorkMySelf()
                ) OfflineWorkStore.getAll() else mutableListOf()
                it.onNext(offlineList)
            },
            Observable.create<List<WorkDailyItem>> {
                OkGo.post<BaseResp<CommonPagination<WorkDailyItem>>>(HttpConstants.BASE_URL + "workProgress/selectWordProcessMsg")
                    .tag(tag)
                    .upJson(JsonUtils.toJson(selectGoatParam))
                    .execute(object : BusCallback<BaseResp<CommonPagination<WorkDailyItem>>>() {
                        override fun onBusinessSuccess(
                            response: Response<BaseResp<CommonPagination<WorkDailyItem>>>,
                            fromCache: Boolean
                        ) {
                            super.onBusinessSuccess(response, fromCache)
                            // total falls back to 0 when data or total is missing, and a missing
                            // list becomes empty.
                            countTotal = response.body().data?.total?.toInt() ?: 0
                            val pageList = response.body().data?.list ?: mutableListOf()
                            resultStatus = 0
                            it.onNext(pageList)
                        }

                        override fun onError(resp: Response<BaseResp<CommonPagination<WorkDailyItem>>>) {
                            super.onError(resp)
                            try {
                                // The cache fallback applies only to a fresh load of the user's
                                // own work; any other case throws straight into the failure
                                // branch.
                                if (requestMode == RefreshType.LOAD_MORE || !LoginHelper.isWorkMySelf()) {
                                    throw Exception()
                                }
                                val key = buildCacheKey()
                                // The stored entry is unwrapped with safe casts, so a missing key
                                // or a value of another shape gives null and also ends in the
                                // failure branch.
                                val resultCache = CacheManager.getInstance().get(key)
                                val cacheList =
                                    (resultCache?.getData() as? BaseResp<*>)?.data as? CommonPagination<*>
                                val cacheDataList = cacheList?.list as? List<WorkDailyItem>
                                if (cacheDataList == null) throw Exception()
                                // Cached data reports countTotal 1 rather than a stored total, and
                                // resultStatus 0 makes the view see success with the cached items.
                                countTotal = 1
                                resultStatus = 0
                                it.onNext(cacheDataList)
                            } catch (error: Exception) {
                                error.printStackTrace()
                                // -1 makes the zip function build daily-list-fail. The empty list
                                // is still emitted because zip needs one item from each source
                                // before it fires at all.
                                resultStatus = -1
                                it.onNext(mutableListOf<WorkDailyItem>())
                            }

                        }

                        override fun onFinish() {
                            super.onFinish()
                            // onComplete follows the onNext from either the success or the error
                            // path, ending the network source.
                            it.onComplete()
                        }

                        override fun showErrorToast(): Boolean {
                            // Error toasts appear on the first load or while the device reports a
                            // connection. A refresh without network falls back to the cache
                            // silently.
                            return requestMode == RefreshType.FIRST || NetworkUtils2.isNetworkConnected(
                                BaseApp.instance
                            )
                        }
                    })
            }) { localList, onlineList ->
            list.clear()
            // Example: offline [A(id 5), B(id 9)] and online [X(id 5), Y(id 7)]. X is replaced by
            // A flagged offline, A leaves the offline copy, and the result is [B, A, Y].
            val newOfflineList = mutableListOf<WorkDailyItem>()
            newOfflineList.addAll(localList)
            // 线上列表中与离线日志 id 相同的条目替换为离线条目，其余离线条目排在最前
            onlineList.forEachIndexed { index, item ->
                var offlineItem: WorkDailyItem? = null
                newOfflineList.forEach { mItem ->
                    if (mItem.id == item.id) {
                        (onlineList as MutableList<WorkDailyItem>)[index] = mItem
                        mItem.offline = true
                        offlineItem = mItem
                    }
                }
                if (offlineItem != null) {
                    newOfflineList.remove(offlineItem)
                }
            }
            list.addAll(newOfflineList)
            list.addAll(onlineList)
            if (resultStatus == 0) {
                ApiResponse<Any>("daily-list-success").apply {
                    data = list
                    arg1 = countTotal
                    arg2 = 0
                }
            } else {
                ApiResponse<Any>("daily-list-fail").apply {
                    arg2 = -1
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Loading is hidden for both outcomes, and the arg2 value set in the zip function
                // chooses onSuccess or onError.
                view?.hideLoading()
                if (it?.arg2 == 0) view?.onSuccess(it) else view?.onError(it)
            }
    }

    /**
     * 缓存周报日志列表
     */
    fun cacheDailyList() {
        // Posts fixed parameters for the logged-in user with weeks = 2, using
        // FIRST_CACHE_THEN_REQUEST under buildCacheKey. OkGo therefore delivers any cached copy
        // first, then requests and stores the fresh reply where requestDailyList's error path
        // reads it. The callbacks only call super and toasts are suppressed, so the view is never
        // told.
        val params = WorkParams(1, 200, LoginHelper.userId)
        params.weeks = 2
        OkGo.post<BaseResp<CommonPagination<WorkDailyItem>>>(HttpConstants.BASE_URL + "workProgress/selectWordProcessMsg")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .cacheKey(buildCacheKey())
            .execute(object : BusCallback<BaseResp<CommonPagination<WorkDailyItem>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<WorkDailyItem>>>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun showErrorToast(): Boolean {
                    return false
                }
            })
    }

    /**
     * Records a read with msgUserId set to the current user's id; the reply is ignored and no
     * error toast appears.
     */
    fun addBrowsingHistory() {
        val json = JSONObject()
        json.put("msgUserId", LoginHelper.userId)
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "workProgress/addSelectMsgReader")
            .tag(tag)
            .upJson(json)
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun showErrorToast(): Boolean {
                    return false
                }
            })
    }

    /** WriteDailyActivity's names for the pickers, the upload and the submit above. */
    fun chooseMedia(activity: FragmentActivity, mediaType: Int, maxSelect: Int) =
        openMediaPicker(activity, mediaType, maxSelect)

    fun chooseFile(activity: FragmentActivity, launcher: ActivityResultLauncher<Intent>, maxSelect: Int) =
        pickMedia(activity, launcher, maxSelect)

    /**
     * items is copied with toMutableList, so the caller's list itself is untouched, but the same
     * item objects still get their url fields set by the upload.
     */
    fun uploadFiles(activity: Context, items: List<WorkMsgFileItem>, callback: ((Boolean) -> Unit)?) =
        uploadMediaFiles(activity, items.toMutableList(), callback)

    fun batchAdd(params: BatchParams) = submitDaily(params)
}
