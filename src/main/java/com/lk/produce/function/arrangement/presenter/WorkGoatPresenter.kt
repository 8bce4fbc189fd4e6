/*
 * Handles picking images behind a runtime permission request, submitting a batch of work items,
 * updating a single item and uploading local images to OSS. Each action reports to the attached
 * view through an ApiResponse whose key names the outcome, and the network calls share the
 * presenter's OkGo tag. submitBatch moves local ids into tempId before sending, and on success it
 * stores the server's ids for them in OfflineWorkStore. uploadImages writes the remote urls into
 * the passed items in place, so callers read url from those same objects afterwards.
 */
package com.lk.produce.function.arrangement.presenter

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import permissiondialog.PermissionDialog
import com.example.commonsdk.SystemMediaPickerActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.arrangement.WriteGoatActivity
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.SubmitGoatResp
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import com.lk.produce.R
import mvp.ApiResponse
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import app.common2.MediaPicker
import app.offline.OfflineWorkStore
import com.lzy.okgo.OkGo

class WorkGoatPresenter : BasePresenter() {

    /**
     * picBeans must not be empty, because last() throws on an empty list.
     */
    fun pickImages(
        activity: FragmentActivity, picBeans: List<WorkMsgFileItem>, maxCount: Int
    ) {
        var canSelectCount = picBeans.size
        // The trailing "add" placeholder is not a picture
        if (picBeans.last().itemType == EditConsts.ADD_TYPE) {
            canSelectCount--
        }

        // The picker is started only from onGranted, after the camera and storage permissions are
        // requested with a rationale text.
        PermissionDialog.request(
            activity,
            PermissionDialog.PermissionRationale(
                activity,
                activity.getString(R.string.app_name) + "需要使用您的相机权限和文件存储权限，用于图片上传"
            ),
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            object : PermissionDialog.PermissionCallback() {
                override fun onGranted() {
                    // The limit is maxCount minus the pictures already present. For example,
                    // maxCount = 9 with four pictures plus the add placeholder gives size 5 and
                    // count 4, so 5 more may be picked.
                    SystemMediaPickerActivity.start(
                        activity,
                        null,
                        maxCount - canSelectCount,
                        false,
                        SystemMediaPickerActivity.MEDIA_TYPE_IMAGE,
                        null,
                        object : MediaPicker.PickerCallback {
                            // Only the multiple-result callback is overridden, so
                            // choose_media_success is the one outcome this picker reports to the
                            // view.
                            override fun onMultipleResult(
                                chooseType: Int,
                                uris: MutableList<Uri?>?, paths: MutableList<String?>?
                            ) {
                                super.onMultipleResult(chooseType, uris, paths)
                                val apiResponse = ApiResponse("choose_media_success")

                                // arg2 echoes maxCount from the call. obj holds the picked uris,
                                // which may be null.
                                apiResponse.arg1 = chooseType
                                apiResponse.arg2 = maxCount
                                apiResponse.obj = uris
                                view.onSuccess(apiResponse)
                            }
                        })
                }
            })
    }

    /**
     * Loading is shown here and hidden in onFinish. There is no onError override, so a failure
     * sends no key to the view beyond what BusCallback itself does.
     */
    fun submitBatch(params: BatchParams) {
        view?.showLoading()

        // Send a copy in which locally created items carry their id as tempId
        val clonedParams = JsonUtils.fromJson(JsonUtils.toJson(params), BatchParams::class.java)
        clonedParams.paramList?.forEach { item ->
            if (OfflineWorkStore.isInvalidId(item.id)) {
                item.tempId = item.id
                item.id = null
            }
        }

        OkGo.post<BaseResp<List<SubmitGoatResp>>>(
            HttpConstants.BASE_URL + "workProgress/batchAddWordProcessOjb"
        ).tag(tag).upJson(JsonUtils.toJson(clonedParams)).execute(object : BusCallback<BaseResp<List<SubmitGoatResp>>>() {
            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onBusinessSuccess(
                response: Response<BaseResp<List<SubmitGoatResp>>>,
                isCacheResult: Boolean
            ) {
                super.onBusinessSuccess(response, isCacheResult)
                // Each response entry pairs a tempId with objId and objKey, and
                // saveProjectIdMapping records that link for the offline store. A null data field
                // skips this step.
                val rsp = response.body().data
                rsp?.forEach { r ->
                    OfflineWorkStore.saveProjectIdMapping(
                        r.tempId,
                        r.objId,
                        r.objKey
                    )
                }
                val apiResponse = ApiResponse(
                    "project_submit_success"
                )

                // The view receives the original params, whose items still hold their local ids,
                // not the rewritten copy.
                apiResponse.obj = params
                view?.onSuccess(apiResponse)
            }

        })
    }

    /**
     * Sends one item with the same flow as submitBatch: loading on, project_update_success
     * carrying the sent params, and loading off in onFinish. The Boolean data in the response is
     * not read.
     */
    fun updateGoat(params: BatchParams.GoatParamItem) {
        view?.showLoading()
        OkGo.post<BaseResp<Boolean?>>(HttpConstants.BASE_URL + "workProgress/updateWordProcessObj")
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<Boolean?>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>>,
                    isCacheResult: Boolean
                ) {
                    super.onBusinessSuccess(response, isCacheResult)
                    val apiResponse = ApiResponse(
                        "project_update_success"
                    )

                    apiResponse.obj = params
                    view?.onSuccess(apiResponse)
                }

                override fun onFinish() {
                    super.onFinish()

                    view.hideLoading()
                }
            })
    }

    fun uploadImages(activity: Context, items: List<WorkMsgFileItem>, callback: ((Boolean) -> Unit)? = null) {
        // Each item's localUrl is parsed as a Uri and given an object key under
        // OssUpload.chatImagesDir. The beans keep the same order as items.
        val ossBeans = items.map { item ->
            OssBean(null, null, Uri.parse(item.localUrl))
                .apply { key = OssUpload.buildObjectKey(OssUpload.chatImagesDir, this) }
        }

        (view as? WriteGoatActivity)?.showUploadProgress()

        // Progress is shown only when the view is a WriteGoatActivity. Other views see just
        // hideLoading and the final result.
        OssUpload(ossBeans, object : OssUpload.UploadListener {
            override fun onProgress(finishedCount: Int, totalCount: Int) {
                (view as? WriteGoatActivity)?.updateUploadProgress(finishedCount, totalCount)
            }

            override fun onUploadComplete(
                paths: List<Pair<String, String>>,
                uploadUrls: List<String>
            ) {
                view?.hideLoading()
                val apiResponse = ApiResponse(
                    "oss_media_success"
                )
                // Match each uploaded local path back to its item
                items.forEach { item ->
                    paths.forEach { pair ->
                        if (item.localUrl == pair.first) {
                            // Every matching pair is applied, so if two pairs share a local path,
                            // the later pair's remote url is the one that stays.
                            item.url = pair.second
                        }
                    }
                }
                // The callback runs before the view gets oss_media_success, so a caller can use
                // the filled urls first.
                callback?.invoke(true)
                view?.onSuccess(apiResponse)
            }

            // On failure the items keep their current url and only the callback hears false. No
            // error key is sent to the view.
            override fun onUploadError() {
                view?.hideLoading()
                callback?.invoke(false)
            }
        }).fetchOssToken(activity)
    }

}
