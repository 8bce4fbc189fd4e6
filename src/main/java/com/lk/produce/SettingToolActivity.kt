/*
 * A developer-tools screen for this app. It switches the stored test/production flag and restarts
 * the process, and it runs a hard-wired binary-patch install. It also runs a publish flow: pick a
 * document, copy it into app-private storage, upload it, then post an update record that points at
 * the uploaded file. The flow's state lives in fields. `apkFile` is set by the background copy
 * after the picker result. `uploadSucceeded` is cleared on each new pick and at upload start, set
 * only on business success, and checked before the record is posted. `baseUrl` is picked once in
 * `initViews` and prefixes every request, including the read-back check that parses the stored
 * record.
 */
package com.lk.produce

import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonConfigDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.update.UpdateModel
import com.lk.produce.update.entity.UpdateVersion
import com.lk.produce.util.BsPatchUtil
import com.yl.lib.privacy_proxy.PrivacyProxyResolver
import app.prefs.Prefs
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import org.json.JSONObject
import app.common2.ActivityTracker
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import app.common2.setSafeClickListener
import app.net.HttpClientFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class SettingToolActivity : BaseMvpActivity<BasePresenter>() {
    /**
     * Log tag used by every log call in this activity.
     */
    val tag = SettingToolActivity::class.java.simpleName

    /**
     * Overwritten in `initViews` from `HttpConstants.isTest` before any button can be clicked;
     * endpoint paths such as `lkCommon/insert` are appended directly, so the value must end with a
     * slash.
     */
    private var baseUrl = "http://test-server.example/resource-alios/"

    /**
     * Null until a picked document has been fully copied into `filesDir`; written from the
     * background copy thread and read by the upload and config buttons.
     */
    var apkFile: File? = null

    /**
     * Gate for the config button: false after a new pick, at upload start and on upload error,
     * true only after the server reports business success.
     */
    private var uploadSucceeded = false

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_tool
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)

        // The label offers the opposite of the current environment, so a stored true shows the
        // "switch to production" text.
        val isTest = Prefs.getBoolean("isTest", false)
        findViewById<TextView>(R.id.current_env_tv).text =
            "当前是${if (isTest) "测试" else "生产"}环境"
        findViewById<Button>(R.id.net_btn).text =
            if (!isTest) "切换到测试环境" else "切换到正式环境"
        findViewById<Button>(R.id.net_btn).setSafeClickListener {
            // Stores the negation of `isTest` as captured when `initViews` ran, then reads it back
            // so the label shows the environment now stored.
            Prefs.commitBoolean("isTest", !isTest)

            val isTargetTest = Prefs.getBoolean("isTest", false)

            findViewById<Button>(R.id.net_btn).text =
                if (isTargetTest) "切换到正式环境" else "切换到测试环境"

            // The 300 ms delay lets the new label draw before every tracked activity is finished
            // and the process is killed, so the next launch starts from scratch with the new
            // preference.
            ThreadUtils.mainHandler.postDelayed({
                ActivityTracker.getInstance().finishAllActivities()
                Process.killProcess(Process.myPid())
            }, 300L)
        }


        // Logs the size and path of the installed APK, the base a diff patch is applied against.
        val path = applicationInfo.sourceDir
        Log.i(tag, "initView: ${File(path).length()}   $path")

        findViewById<Button>(R.id.diff_update_btn).setSafeClickListener {
            val updateModel = UpdateModel(this, null)

            val patchUrl = "http://www.baidu/patch.diff"
            val apkUrl = "http://www.baidu.com/lkworld_android.apk"

            // `patchFile!!` throws if `getPatchFile` returns null; the patch callback receives the
            // resulting APK path, which is passed straight to `startInstall`.
            val patchFile = updateModel.getPatchFile(patchUrl, false)
            val apkFile = updateModel.getApkFile(apkUrl, false)
            BsPatchUtil.applyPatch(patchFile!!, apkFile) { newApk ->
                updateModel.startInstall(File(newApk))
            }
        }

        baseUrl =
            if (HttpConstants.isTest) "http://test-server.example/resource-alios/" else "https://prod-server.example/resource-alios/"

        findViewById<Button>(R.id.pick_apk_file_btn).setSafeClickListener {
            pickApkFile()
        }

        findViewById<Button>(R.id.upload_btn).setSafeClickListener {
            uploadApkFile()
        }

        findViewById<Button>(R.id.update_config_info).setSafeClickListener {
            // Posting a record before the upload has succeeded would publish a URL with no file
            // behind it, so the click is refused with a message instead.
            if (!uploadSucceeded) {
                AppFacade.showCenteredMessage(this, "请先上传apk文件")
                return@setSafeClickListener
            }

            // Any base other than the test one maps to the production host. For example, a copied
            // file named `lkworld_2.1.0.apk` becomes `<host>/app/lkworld_2.1.0.apk`, built from
            // the local copy's name.
            val prefix =
                if (baseUrl == "http://test-server.example/resource-alios/") "http://test-server.example" else "https://prod-server.example"

            val url = "$prefix/app/${apkFile!!.name}"

            Log.i(tag, "onBusinessSuccess: $url")

            submitUpdateInfo(url)
        }

        findViewById<Button>(R.id.check_update_info).setSafeClickListener {
            getInternalUpdateConfig()
        }
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
    }

    /**
     * Opens the system document picker for any MIME type, limited to openable documents; the
     * chosen URI comes back in `onActivityResult` under request code 102.
     */
    fun pickApkFile() {
        val pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        pickIntent.setType("*/*")
        pickIntent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(pickIntent, 102)
    }

    fun uploadApkFile() {
        // The copy runs in the background, so until it finishes `apkFile` is still null or still
        // the previously copied file.
        if (apkFile == null || !apkFile!!.exists()) {
            AppFacade.showCenteredMessage(this, "文件不存在，先选择文件")
            return
        }
        loadingDialog.showLoading()
        // Multipart upload of the file under part name `file`, using a client built with three
        // 120-second timeouts; `onFinish` hides the loading dialog shown above.
        com.lzy.okgo.OkGo.post<BaseResp<Any?>?>(baseUrl + "lkCommon/uploadApkFile")
            .client(HttpClientFactory.createClient(120_000L, 120_000L, 120_000L))
            .params("file", apkFile)
            .execute(object : BusCallback<BaseResp<Any?>?>() {
                override fun onFinish() {
                    super.onFinish()
                    loadingDialog.hideLoading()
                }

                override fun onError(response: Response<BaseResp<Any?>?>?) {
                    super.onError(response)
                    Log.i(tag, "onError: 文件上传失败")
                    uploadSucceeded = false
                }

                override fun onStart(request: com.lzy.okgo.request.base.Request<BaseResp<Any?>?, out com.lzy.okgo.request.base.Request<*, com.lzy.okgo.request.base.Request<*, *>>>) {
                    super.onStart(request)
                    uploadSucceeded = false
                    Log.i(tag, "onStart: 开始上传文件")
                }

                override fun uploadProgress(progress: Progress) {
                    super.uploadProgress(progress)
                    // Percent uploaded, truncated. For example, 1.5 MB of 6 MB gives 0.25 × 100 =
                    // 25, shown on the pick button as "…25%".
                    Log.i(tag, "uploadProgress: ${(progress.currentSize * 1f / progress.totalSize * 100).toInt()} ")
                    val progressString =
                        (progress.currentSize * 1f / progress.totalSize * 100).toInt().toString()
                    findViewById<Button>(R.id.pick_apk_file_btn).text = "选择上传apk文件$progressString%"
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Any?>?>,
                    fromCache: Boolean,
                ) {
                    super.onBusinessSuccess(response, fromCache)
                    uploadSucceeded = true

                    Log.i(tag, "文件上传成功")
                }
            })
    }

    /**
     * Builds an `UpdateVersion` for the given download URL and stores it as a JSON string under
     * config type `internal_update`.
     */
    fun submitUpdateInfo(url: String) {
        val updateVersion = UpdateVersion()
        updateVersion.dowloadUrl = url
        // Fixed update id 1 with local patching disabled, so clients are pointed at the full APK.
        updateVersion.updateId = 1
        updateVersion.localEnablePatch = false
        updateVersion.content = "1.档案管理改版\n2.针对平板ui适配修改"
        val fileName = Uri.parse(url).lastPathSegment
        // Version is the text between `lkworld_` and `.apk` in the last path segment;
        // `…/lkworld_2.1.0.apk` gives "2.1.0". A name without either marker leaves that part of
        // the string unchanged.
        updateVersion.version = fileName?.substringAfter("lkworld_")?.substringBefore(".apk")

        val param = JSONObject().apply {
            put("type", "internal_update")
            put("json", JsonUtils.toJson(updateVersion))
        }

        com.lzy.okgo.OkGo.post<BaseResp<Boolean?>?>(baseUrl + "lkCommon/insert")
            .upJson(param)
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onFinish() {
                    super.onFinish()
                    loadingDialog.hideLoading()
                }

                override fun onStart(request: com.lzy.okgo.request.base.Request<BaseResp<Boolean?>?, out com.lzy.okgo.request.base.Request<*, com.lzy.okgo.request.base.Request<*, *>>>) {
                    super.onStart(request)
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean?>?>,
                    fromCache: Boolean,
                ) {
                    super.onBusinessSuccess(response, fromCache)

                    Log.i(tag, "调用更新信息接口: ${response.body()?.data}")
                    AppFacade.showCenteredMessage(
                        this@SettingToolActivity,
                        "调用更新信息接口: ${response.body()?.data}"
                    )
                }
            })
    }


    /**
     * Resolves a display name from the first row of a content query made through
     * `PrivacyProxyResolver`. It prefers `DISPLAY_NAME` and falls back to the last segment of the
     * `DATA` path. It returns null for a null URI, a null or empty cursor, or any exception.
     */
    private fun queryDisplayName(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        var result: String?
        try {
            val cursor = PrivacyProxyResolver.Proxy.query(
                BaseApp.instance.getContentResolver(), uri, null, null, null, null
            )
            if (cursor != null) cursor.use {
                // Returning inside `use` still closes the cursor.
                if (!cursor.moveToFirst()) return null
                result =
                    if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    ) else null
                if (cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) != -1) {
                    val mimeType =
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                    Log.i(tag, "mineTYpe: $mimeType")
                }
                val filePath: String? =
                    if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) cursor.getString(
                        cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    ) else null
                Log.i(tag, "getRealFileName: $result   $filePath")
                if (result == null) {
                    result = Uri.parse(filePath).lastPathSegment
                }
            } else {
                result = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = null
        }
        return result
    }

    /**
     * Only request 102 (document picker) does work; 101 and 100 just log the returned URI.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            102 -> {

                val documentUri = data?.getData()
                if (documentUri == null) {
                    return
                }
                // Falls back to the current epoch milliseconds as the file name when no name can
                // be queried.
                val fileName =
                    queryDisplayName(documentUri) ?: System.currentTimeMillis().toString()

                Log.i(tag, "pick apk file: $fileName")

                findViewById<TextView>(R.id.pick_file_tv).text = fileName
                // A new pick invalidates any earlier upload, so the config button stays blocked
                // until this file is uploaded.
                uploadSucceeded = false

                val inputStream =
                    contentResolver.openInputStream(documentUri)
                if (inputStream == null) return
                Log.i(tag, "开始文件复制: $fileName")
                // The stream is opened on the main thread but read and closed on a background
                // thread; `apkFile` changes only once that copy completes.
                ThreadUtils.runInBackground {
                    copyStreamToFile(fileName, inputStream)
                }
            }

            101 -> {
                val uri = data?.getData()
                Log.i(tag, " take photo onActivityResult: $uri")
            }

            100 -> {
                if (data != null) {
                    val uriSelected = data.getData()
                    if (uriSelected != null) {
                        Log.i(tag, "onActivityResult: $uriSelected")
                    }
                }
            }
        }
    }

    /**
     * Copies the picked stream into `filesDir/<fileName>`. A name that resolves outside `filesDir`
     * closes the stream and copies nothing. On a failed copy `apkFile` keeps its previous value.
     */
    private fun copyStreamToFile(fileName: String, inputStream: InputStream) {
        val outputFile =
            File(filesDir, fileName)
        if (!isInsideDir(filesDir, outputFile)) {
            Log.i(tag, "文件名无效: $fileName")
            inputStream.close()
            return
        }
        try {
            inputStream.use {
                val outputStream: OutputStream = FileOutputStream(outputFile)
                outputStream.use {
                    // The 4 KB buffer is reused each loop; each write uses only the `read` bytes
                    // actually filled, so a short final read does not append stale data.
                    val sharedBuffer = ByteArray(4 * 1024)
                    var read: Int

                    while (inputStream.read(sharedBuffer, 0, 4 * 1024).also {
                            read = it
                        } != -1) {
                        outputStream.write(sharedBuffer, 0, read)
                    }
                    outputStream.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(tag, "文件复制失败: $fileName")
            return
        }
        // Set only after a successful copy, so a failed copy never replaces the previous
        // `apkFile`.
        apkFile = File(filesDir, fileName)

        Log.i(tag, "文件复制结束，文件是否存在：${apkFile?.exists()} 文件大小 ${apkFile?.length()}")
    }

    /**
     * Compares canonical paths, so `..` segments and symlinks are resolved first. The separator
     * suffix requires a real child: `files/a.apk` passes, while `files2/a.apk` and `filesDir`
     * itself fail.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Starts the gallery picker for images; its result arrives under request code 100, which only
     * logs the URI.
     */
    fun pickPhoto(view: View) {
        val intentToPickPic =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intentToPickPic.setType("image/*")
        startActivityForResult(intentToPickPic, 100)
    }


    /**
     * Reads back the stored `internal_update` record and tries to parse its `json` string into
     * `UpdateVersion`. It reports "parsed" only when `dowloadUrl` is present; a missing record or
     * bad JSON shows the failure message.
     */
    private fun getInternalUpdateConfig() {
        loadingDialog.showLoading()
        val param = JSONObject().apply {
            put("type", "internal_update")
        }
        com.lzy.okgo.OkGo.post<BaseResp<CommonConfigDTO?>?>(baseUrl + "lkCommon/loadByType")
            .upJson(param)
            .execute(object : BusCallback<BaseResp<CommonConfigDTO?>?>() {
                override fun onFinish() {
                    super.onFinish()
                    loadingDialog.hideLoading()
                }

                override fun onSuccess(response: Response<BaseResp<CommonConfigDTO?>?>?) {
                    super.onSuccess(response)
                    val json = response?.body()?.data?.json
                    val versionBean = JsonUtils.fromJson(json, UpdateVersion::class.java)
                    if (versionBean?.dowloadUrl != null) {
                        AppFacade.showCenteredMessage(this@SettingToolActivity, "解析成功")
                    } else {
                        AppFacade.showCenteredMessage(
                            this@SettingToolActivity,
                            "解析失败，请检测更新接口信息是否正确"
                        )
                    }
                }
            })
    }
}
