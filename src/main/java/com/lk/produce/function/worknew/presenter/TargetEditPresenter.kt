/*
 * Sends project, goal and comment requests as JSON POSTs to endpoints under
 * HttpConstants.BASE_URL, tagged with the presenter's tag, and turns each business success or
 * error into an ApiResponse whose string key tells the view which outcome happened. Query methods
 * can send that response to an optional ValueCallback2 instead of the view, and loadComments and
 * loadGoatInfo wrap them in Function2 adapters so RxUtils.toObservable can turn them into
 * Observables. Media selection runs either through the system file chooser, whose result reaches
 * an RxJava emitter through ActivityResultCallback, or through SystemMediaPickerActivity, whose
 * result returns via MediaPickerCallback. uploadFiles sends local files through OssUpload and
 * writes the returned remote URLs back into the given WorkMsgFileItem objects.
 */
package com.lk.produce.function.worknew.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import app.common2.ValueCallback2
import app.common2.JsonUtils
import app.common2.MediaPicker
import app.common2.RxUtils
import com.example.commonsdk.SystemMediaPickerActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonPagination
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.worknew.WriteCommentActivity
import com.lk.produce.function.worknew.entity.CommentEntity
import com.lk.produce.function.worknew.entity.CommentParam
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.lk.produce.function.worknew.entity.ProjectEntity
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.json.JSONObject
import com.lzy.okgo.OkGo

class TargetEditPresenter : BasePresenter() {

    /**
     * Opens the system file chooser and reports the picked URIs to the view as
     * "choose_media_success" with arg1 fixed at 3. The activity must be a WriteCommentActivity,
     * because openFileChooser casts it.
     */
    fun chooseMedia(
        activity: FragmentActivity,
        selectFileLauncher: ActivityResultLauncher<Intent>,
        mediaType: Int
    ) {
        val onMediaChosen: (List<Uri>) -> Unit = {
            val apiResponse = ApiResponse("choose_media_success")
            apiResponse.arg1 = 3
            apiResponse.data = it
            view.onSuccess(apiResponse)
        }
        // The emitter is handed to openFileChooser, which registers it with the activity before
        // launching. It only emits when the activity result arrives, not while subscribe() runs.
        val select = Observable.create<List<Uri>> {
            openFileChooser(
                activity,
                selectFileLauncher,
                it
            )
        }.doOnNext {
            // Runs once per emitted list. ActivityResultCallback emits at most one list, so the
            // view hears of at most one pick per call.
            invokeCallback(onMediaChosen, it)
        }

        select.subscribe()
    }

    fun openMediaPicker(activity: FragmentActivity, mediaType: Int, maxCount: Int) {

        // A mediaType of 1 selects images. Any other value, not only 2, selects video.
        val pickerType = if (mediaType == 1) SystemMediaPickerActivity.MEDIA_TYPE_IMAGE else SystemMediaPickerActivity.MEDIA_TYPE_VIDEO
        // The result is not delivered here. MediaPickerCallback later reports it to the view with
        // the same mediaType and maxCount.
        SystemMediaPickerActivity.start(
            activity,
            null,
            maxCount,
            false,
            pickerType,
            resultListener = MediaPickerCallback(mediaType, maxCount, this)
        )
    }


    fun deleteComment(id: Int?) {
        // A null id sends no request and reports nothing to the view. Unlike the other writes,
        // this method never shows or hides the loading state.
        id?.let {
            val json = JSONObject()
            json.put("id", id)
            OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/deleteComments")
                .tag(tag).upJson(json).execute(object : BusCallback<BaseResp<Boolean?>?>() {
                    override fun onBusinessSuccess(
                        response: Response<BaseResp<Boolean?>?>,
                        fromCache: Boolean
                    ) {
                        super.onBusinessSuccess(response, fromCache)
                        val resp = ApiResponse("delete-comment-success")
                        // The deleted id travels in arg1 here, whereas deleteGoat puts it in data.
                        // The view must read each key from the matching field.
                        resp.arg1 = id
                        view?.onSuccess(resp)
                    }

                    override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                        super.onError(response)
                        val resp = ApiResponse("delete-comment-fail")
                        view?.onError(resp)
                    }

                    // Only forwards to the base class, since no loading indicator was shown for
                    // this request.
                    override fun onFinish() {
                        super.onFinish()
                    }
                })
        }
    }

    fun deleteGoat(id: Int?) {
        // Loading is shown before the request and hidden in onFinish, which runs after either
        // success or error.
        view?.showLoading()
        val json = JSONObject()
        json.put("id", id)
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/deleteOkrObjFirst")
            .tag(tag).upJson(json).execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("delete-project-success")
                    resp.data = id
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                    super.onError(response)
                    val resp = ApiResponse("delete-project-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * When callback is non-null the result goes only to it and the view is not told. loadComments
     * relies on this to feed an Observable instead of the view.
     */
    fun queryComment(param: CommentParam?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        OkGo.post<BaseResp<CommonPagination<CommentEntity>>>(HttpConstants.BASE_URL + "okrProject/SelectCommentsByPage")
            .tag(tag).upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<CommonPagination<CommentEntity>>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<CommonPagination<CommentEntity>>>, fromCache: Boolean) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("comment-list-success")
                    // A response without data yields an empty list and a total of 0, so a success
                    // result always carries a non-null list.
                    val list: MutableList<CommentEntity> =
                        response.body().data?.list ?: mutableListOf()
                    resp.data = list
                    resp.arg1 = response.body().data?.total ?: 0
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<CommonPagination<CommentEntity>>>?) {
                    super.onError(response)
                    val resp = ApiResponse("comment-list-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else callback.invoke(resp)
                }
            })
    }

    /**
     * QueryCommentFunction receives the param and a callback and forwards both to queryComment.
     */
    fun loadComments(param: CommentParam): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(QueryCommentFunction(this), param)
    }

    /**
     * Reports "project-info-success" with the goal data or "project-info-fail", to the callback if
     * one is given, otherwise to the view.
     */
    fun requestGoatInfo(id: Int?, callback: ValueCallback2<ApiResponse<*>>? = null) {
        val json = JSONObject()
        json.put("id", id)
        OkGo.post<BaseResp<GoatBriefListDTO?>?>(HttpConstants.BASE_URL + "okrProject/selectOkrObjFirst")
            .tag(tag).upJson(json)
            .execute(object : BusCallback<BaseResp<GoatBriefListDTO?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<GoatBriefListDTO?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("project-info-success")
                    // data may be null here while the key still says success, because nothing
                    // checks the body.
                    resp.data = response.body()?.data
                    if (callback == null) {
                        view?.onSuccess(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }

                override fun onError(response: Response<BaseResp<GoatBriefListDTO?>?>?) {
                    super.onError(response)

                    // Fall back to the locally cached projects when the request fails
                    for (cachedProject in TargetPresenter().loadCachedProjects()) {

                        // Searches every cached project's objFirstList for the requested id. The
                        // first match wins, so later duplicates are never seen.
                        for (item in cachedProject.objFirstList) {
                            if (item.id == id) {
                                // The cached item gets a ProjectEntity holding only the parent's
                                // id and name. The item object from the cache is changed in place.
                                val project = ProjectEntity()
                                project.id = cachedProject.id
                                project.projectName = cachedProject.projectName
                                item.okrProject = project
                                // The fallback uses the same success key as a network result, so
                                // receivers cannot tell cached data from fresh data.
                                val resp = ApiResponse("project-info-success")
                                resp.data = item
                                if (callback == null) {
                                    view?.onSuccess(resp)
                                } else {
                                    callback.invoke(resp)
                                }
                                // Returning here stops the loops and skips the fail report below.
                                return
                            }
                        }

                    }
                    // Reached only when no cached goal has the requested id, including when the
                    // cache is empty.
                    val resp = ApiResponse("project-info-fail")
                    if (callback == null) {
                        view?.onError(resp)
                    } else {
                        callback.invoke(resp)
                    }
                }
            })
    }

    /**
     * RequestGoatInfoFunction receives the id and a callback, so the Observable gets the response
     * instead of the view.
     */
    fun loadGoatInfo(id: Int): Observable<ApiResponse<*>> {
        return RxUtils.toObservable(RequestGoatInfoFunction(this), id)
    }

    fun saveInfo(viewId: Int, param: GoatBriefListDTO) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/addOkrObjFirst")
            .tag(tag).upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("add-project-success")
                    resp.arg1 = viewId
                    // The success result carries the object that was sent, not anything from the
                    // server body, plus the viewId in arg1 so the view knows which element started
                    // it.
                    resp.data = param
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                    super.onError(response)
                    val resp = ApiResponse("add-project-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun submitComment(param: CommentEntity) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/commentFirstObj")
            .tag(tag).upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    // Neither the comment nor any server data is attached to the result, only the
                    // key.
                    val resp = ApiResponse("submit-comment-success")
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                    super.onError(response)
                    val resp = ApiResponse("submit-comment-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun updateComment(param: CommentEntity) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/updatecomment")
            .tag(tag).upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("update-comment-success")
                    // Echoes the edited comment back so the view can update its local copy.
                    resp.data = param
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                    super.onError(response)
                    val resp = ApiResponse("update-comment-fail")
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun updateInfo(viewId: Int, param: GoatBriefListDTO) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "okrProject/updateOkrObjFirst")
            .tag(tag).upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    val resp = ApiResponse("update-project-success")
                    resp.data = param
                    resp.arg1 = viewId
                    view?.onSuccess(resp)
                }

                override fun onError(response: Response<BaseResp<Boolean?>?>?) {
                    super.onError(response)
                    val resp = ApiResponse("update-project-fail")
                    // Unlike saveInfo, this error result also carries viewId, so the view can find
                    // the element that failed.
                    resp.arg1 = viewId
                    view?.onError(resp)
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /**
     * Builds one OssBean per item, starts the OSS upload and reports through callback and view.
     * Items are changed in place: each matched item's url is set once the upload completes.
     */
    fun uploadFiles(activity: Context, items: List<WorkMsgFileItem>, callback: ((success: Boolean) -> Unit)?) {

        val beans = mutableListOf<OssBean>()

        items.forEach {
            // Chooses the remote folder by item type. For example, types 1 and 2 go to the images
            // and videos dirs, and a type 3 item goes to the files dir like any other value.
            val fileDir = when (it.type) {
                1 -> OssUpload.getObjectivesImagesDir()
                2 -> OssUpload.getObjectivesVideosDir()
                else -> OssUpload.getObjectivesFilesDir()
            }
            val bean = OssBean(null,null, Uri.parse(it.localUrl))
            // The key is derived from the folder and the bean's URI, so it must be set after the
            // bean is built and before the upload starts.
            bean.key = OssUpload.buildObjectKey(fileDir, bean)
            beans.add(bean)
        }

        (view
            as? WriteCommentActivity)?.dismissResDialog()
        // Nothing is sent until fetchOssToken is called at the end, after the listener is
        // attached.
        OssUpload(beans, object : OssUpload.UploadListener {
            override fun onUploadError() {
                // An upload error hides loading and reports false to the callback only. The view
                // gets no error response.
                view?.hideLoading()
                if (callback != null) {
                    callback.invoke(false)
                }
            }

            // Progress reaches the UI only when the view is a WriteCommentActivity. For other
            // views it is dropped.
            override fun onProgress(current: Int, progress: Int) {
                (view as? WriteCommentActivity)?.updateProgress(current, progress)
            }

            override fun onUploadComplete(
                paths: List<Pair<String, String>>,
                uploadUrls: List<String>
            ) {
                view.hideLoading()
                val apiResponse = ApiResponse("oss_media_success")

                // Each path pair maps a local URL to its uploaded URL. Every item whose localUrl
                // equals the first value gets the second, so items sharing a localUrl all get the
                // same url. Items with no match keep their old url.
                for (file in paths) {
                    items.forEach {
                        if (it.localUrl == file.first) {
                            it.url = file.second // ossUrl
                        }
                    }
                }
                // The callback runs before the view is told, so by then the items already hold
                // their remote URLs.
                if (callback != null)
                    callback.invoke(true)

                view.onSuccess(apiResponse)
            }
        }).fetchOssToken(activity)
    }

    /**
     * Result listener given to SystemMediaPickerActivity by openMediaPicker. It keeps the
     * request's mediaType and maxCount so the view can link the result to the request.
     */
    class MediaPickerCallback(
        private val mediaType: Int,
        private val maxCount: Int,
        private val presenter: TargetEditPresenter
    ) :
        MediaPicker.PickerCallback {

        override fun onMultipleResult(type: Int, uris: List<Uri>?, names: List<String>?) {
            super.onMultipleResult(type, uris, names)
            val res = ApiResponse("choose_media_success")
            res.arg1 = mediaType
            res.arg2 = maxCount
            res.data = uris
            // uris is passed through as is and may be null. arg1 and arg2 tell the view the media
            // type and limit that were requested.
            presenter.view.onSuccess(res)
        }

    }
    /**
     * The activity calls this with the file chooser's result. It bridges that result into the
     * emitter that chooseMedia subscribed to.
     */
    class ActivityResultCallback(
        private val event: ObservableEmitter<List<Uri>>
    ) : (ActivityResult) -> Unit {

        override fun invoke(activityResult: ActivityResult) {
            val data = activityResult.data
            val uri = data?.data
            // With no Intent or no URI, only event.onComplete() is called. Otherwise the single chosen URI
            // goes to event.onNext as a one-element list first.
            if (uri == null) {
                event.onComplete()
                return
            }

            event.onNext(mutableListOf(uri))
            event.onComplete()
        }

    }



    companion object {
        /**
         * Any MIME type is allowed. The callback is registered on the activity before launch so
         * that the result, which arrives later, finds it in place.
         */
        @JvmStatic
        protected fun openFileChooser(
            activity: FragmentActivity,
            selectFileLauncher: ActivityResultLauncher<Intent>,
            event: ObservableEmitter<List<Uri>>
        ) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            (activity as WriteCommentActivity).setResultCallback(ActivityResultCallback(event))
            selectFileLauncher.launch(intent)
        }

        /**
         * Only calls the listener with the list. It sits in the companion object so the emitter's
         * doOnNext can reach it.
         */
        private fun invokeCallback(listener: (List<Uri>) -> Unit, result: List<Uri>) {
            listener.invoke(result)
        }
    }

    /**
     * Adapter handed to RxUtils.toObservable by loadComments. It ignores any return value and
     * always returns Unit.
     */
    class QueryCommentFunction(private val presenter: TargetEditPresenter) :
        Function2<Any?, Any?, Any?> {
        /**
         * p1 must be a CommentParam or null and p2 a ValueCallback2<ApiResponse> or null. Anything else
         * throws ClassCastException.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            queryComment2(p1 as CommentParam?, p2 as ValueCallback2<ApiResponse<*>>?)
            return Unit
        }

        fun queryComment2(
            param: CommentParam?,
            callback: ValueCallback2<ApiResponse<*>>?
        ) {
            presenter.queryComment(param, callback)
        }
    }

    /**
     * Adapter handed to RxUtils.toObservable by loadGoatInfo. It casts its arguments and forwards
     * them to requestGoatInfo, always returning Unit.
     */
    class RequestGoatInfoFunction(private val presenter: TargetEditPresenter) :
        Function2<Any?, Any?, Any?> {
        /**
         * p1 must be an Int or null and p2 a ValueCallback2<ApiResponse> or null. Anything else throws
         * ClassCastException.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            requestGoatInfo2(p1 as Int?, p2 as ValueCallback2<ApiResponse<*>>?)
            return Unit
        }

        fun requestGoatInfo2(
            id: Int?,
            callback: ValueCallback2<ApiResponse<*>>?
        ) {
            presenter.requestGoatInfo(id, callback)
        }
    }

}
