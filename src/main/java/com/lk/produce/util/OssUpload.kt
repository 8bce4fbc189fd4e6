/*
 * Uploads a list of local files or content Uris to an OSS bucket one at a time, reporting
 * progress, completion or failure through UploadListener. fetchOssToken requests temporary
 * credentials, initClientAndUpload builds an OSSClient from them, and uploadResource starts at
 * index 0. Each successful upload records its URL and starts the next index, so uploads never
 * overlap. The last success delivers the collected lists once, and the first failure reports an
 * error and ends the chain. The companion supplies folder prefixes and builds timestamped object
 * keys for OssBean.key.
 */
package com.lk.produce.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.yl.lib.privacy_proxy.PrivacyProxyResolver
import app.common2.BaseApp
import app.common2.ThreadUtils
import com.lzy.okgo.model.Response
import java.io.File
import com.lzy.okgo.OkGo

/**
 * results, urlList and currentIndex belong to one instance and are never cleared, so starting
 * another run on the same object appends to the earlier lists.
 */
data class OssUpload(private val resources: List<OssBean>, val listener: UploadListener?) {

    companion object {

        private const val AVATAR_DIR = "LKAdmin/personalCenter/avatar"
        private const val CHAT_IMAGES_DIR = "LKAdmin/OKR/chatImages"
        private const val CHAT_VIDEOS_DIR = "LKAdmin/OKR/chatVideos"
        private const val CHAT_FILES_DIR = "LKAdmin/OKR/chatFiles"
        private const val DORMITORY_NOTICE_DIR = "LKAdmin/logisticsSystem/dormitoryNotice"
        private const val CHECK_OUT_APPLY_DIR = "LKAdmin/logisticsSystem/checkOutApply"
        private const val OBJECTIVES_IMAGES_DIR = "LKAdmin/objectivesManage/images"
        private const val OBJECTIVES_VIDEOS_DIR = "LKAdmin/objectivesManage/videos"
        private const val OBJECTIVES_FILES_DIR = "LKAdmin/objectivesManage/files"

        @JvmStatic
        fun getAvatarDir(): String = AVATAR_DIR

        fun getDormitoryNoticeDir(): String = DORMITORY_NOTICE_DIR

        fun getCheckOutApplyDir(): String = CHECK_OUT_APPLY_DIR

        fun getObjectivesFilesDir(): String = OBJECTIVES_FILES_DIR

        fun getObjectivesImagesDir(): String = OBJECTIVES_IMAGES_DIR

        fun getObjectivesVideosDir(): String = OBJECTIVES_VIDEOS_DIR

        fun getChatFilesDir(): String = CHAT_FILES_DIR

        fun getChatImagesDir(): String = CHAT_IMAGES_DIR

        fun getChatVideosDir(): String = CHAT_VIDEOS_DIR

        /**
         * Builds "<key>/<millis>_<name>" for a resource. With a file path, the name is the last
         * path element: key LKAdmin/personalCenter/avatar, path /sdcard/DCIM/a.jpg and time
         * 1700000000000 give LKAdmin/personalCenter/avatar/1700000000000_a.jpg, so the same name
         * uploaded at different milliseconds gets different keys.
         */
        fun buildObjectKey(key: String, resource: OssBean): String {

            // In the Uri case the name comes from the content provider. If it is null or empty,
            // the current time is used again as the name, e.g. 1700000000000_1700000000002.
            if (resource.filePath == null) {

                val timestamp = System.currentTimeMillis()
                val queriedName = resource.filePathUri.queryFileName() ?: ""
                val fileName =
                    "$timestamp" + "_" + (if (queriedName.isEmpty()) System.currentTimeMillis().toString() else queriedName)

                return key + File.separator + fileName
            }

            val timeMillis = System.currentTimeMillis()
            val fileName = "$timeMillis" + "_" + File(resource.filePath!!).name

            return key + File.separator + fileName
        }

        /**
         * Looks up a readable name for a content Uri, trying DISPLAY_NAME first and then the last
         * segment of the DATA column path. It returns null for a null Uri, a null cursor, an empty
         * result or any exception.
         */
        fun Uri?.queryFileName(): String? {

            if (null == this) return null

            return try {

                val cursor =
                    PrivacyProxyResolver.Proxy.query(BaseApp.instance.contentResolver, this, null, null, null, null)
                        ?: return null

                cursor.use {
                    if (!cursor.moveToFirst()) return null
                    val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    // getColumnIndex returns -1 when the provider lacks a column, so each column
                    // is read only when present.
                    val fileName = if (nameIndex != -1) cursor.getString(nameIndex) else null


                    val mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                    if (mimeIndex != -1)
                        Log.i("oss-file", "getMimeIndex: ${cursor.getString(mimeIndex)}")

                    val pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    val filePath = if (pathIndex != -1) cursor.getString(pathIndex) else null

                    Log.i("oss-file", "getRealFileName: $fileName   $filePath")


                    // If DATA is also absent, Uri.parse(null) throws and the catch below turns
                    // that into null.
                    fileName ?: Uri.parse(filePath).lastPathSegment
                }

            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

    }

    private val tag = OssUpload::class.java.simpleName
    private var uploadTask: OSSAsyncTask<PutObjectResult>? = null
    /**
     * Shared by every request and reports the percent done of the current file, tagged with
     * currentIndex. For example, 512 of 2048 bytes gives 512*1.0f/2048*100 = 25.
     */
    private val progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
        listener?.onProgress(currentIndex, (currentSize * 1.0f / totalSize * 100).toInt())
        Log.d("上传进度", "totalSize: $totalSize  currentSize -> $currentSize")
    }

    /**
     * Pairs each local path or Uri string with its public URL, in upload order; urlList holds the
     * same URLs alone.
     */
    private val results = mutableListOf<Pair<String, String>>()
    private val urlList = mutableListOf<String>()
    private var currentIndex = 1
    private var totalCount = resources.size

    interface UploadListener {

        /**
         * The default body makes progress optional for implementers; current is the zero-based
         * resource index and progress is 0 to 100.
         */
        fun onProgress(current: Int, progress: Int) {

        }


        fun onUploadComplete(results: List<Pair<String, String>>, urlList: List<String>)

        fun onUploadError()

    }

    /**
     * Timeouts are in milliseconds (120 s each), with up to 5 concurrent requests and 3 retries,
     * although this class sends one request at a time. The STS provider signs with the temporary
     * key, secret and token, which lapse at the logged expiration.
     */
    fun initClientAndUpload(ossEntity: OssEntity) {

        val conf = ClientConfiguration()
        conf.connectionTimeout = 120000
        conf.socketTimeout = 120000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 3

        Log.e(tag, "upload: expiration=${ossEntity.expiration}")

        val credentialProvider = OSSStsTokenCredentialProvider(
            ossEntity.accessKeyId,
            ossEntity.accessKeySecret,
            ossEntity.securityToken
        )

        uploadResource(
            OSSClient(
                BaseApp.instance,
                "https://oss.example",
                credentialProvider,
                conf
            ), 0
        )

    }

    /**
     * Entry point: posts to the token endpoint, tagged with context so OkGo can cancel by that
     * tag. An HTTP error or a body without data reports onUploadError; otherwise uploading starts
     * with the returned credentials.
     */
    fun fetchOssToken(context: Context) {
        OkGo.post<BaseResp<OssEntity>>(HttpConstants.BASE_URL + "andriodIos/getAppOssToken")
            .tag(context)
            .execute(object :BusCallback<BaseResp<OssEntity>>(){

                override fun onError(response: Response<BaseResp<OssEntity>>?) {
                    super.onError(response)
                    listener?.onUploadError()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<OssEntity>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)

                    val data = response.body()?.data ?: run {
                        listener?.onUploadError()
                        return
                    }

                    Log.e(tag, "LK_getAppOssToken: expiration=${data.expiration}")
                    initClientAndUpload(data)
                }
            })
    }

    private fun uploadResource(oss: OSS, index: Int) {

        // Stored in a field so the shared progressCallback can tag its reports; onProgress(index,
        // 0) marks the start of each file.
        currentIndex = index
        listener?.onProgress(index, 0)
        val resource = resources[index]
        val path: String
        val request: PutObjectRequest

        // filePath wins when set; otherwise the Uri is uploaded and its string form becomes the
        // path recorded in results.
        if (resource.filePath == null) {
            path = resource.filePathUri.toString()
            request = PutObjectRequest("miniapp-szljkj", resource.key, resource.filePathUri)
        } else {
            path = resource.filePath!!
            request = PutObjectRequest("miniapp-szljkj", resource.key, resource.filePath)
        }

        // 异步上传时可以设置进度回调
        request.progressCallback = progressCallback

        uploadTask = oss.asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    Log.d("PutObject", "UploadSuccess")
                    // The public URL is assembled from endpoint, bucket and object key, not read
                    // from the result.
                    results.add(path to "https://oss.example/miniapp-szljkj/${resource.key}")
                    urlList.add("https://oss.example/miniapp-szljkj/${resource.key}")

                    val newIndex = index + 1
                    // With 3 resources the indexes are 0, 1 and 2; after index 2, newIndex 3 >= 3,
                    // so onUploadComplete fires once with all three entries.
                    if (newIndex >= totalCount) {
                        ThreadUtils.postDelayed({ listener?.onUploadComplete(results, urlList) }, 0)
                    } else {
                        uploadResource(oss, newIndex)
                    }

                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // 请求异常
                    clientException?.printStackTrace()
                    if (null != serviceException) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                    // No later index is started, so resources after the failed one are not
                    // uploaded and partial results are not reported.
                    ThreadUtils.postDelayed({ listener?.onUploadError() }, 0)
                }

            })


    }

}
