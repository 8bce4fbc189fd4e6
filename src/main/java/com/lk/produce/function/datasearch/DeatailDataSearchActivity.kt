/*
 * Shows one search result passed in the intent, with either a file-open button or an embedded
 * video player, a label list, an edit entry and a download icon in the title bar. initData reads
 * the entity and derives sourceUrl and cacheKey before setupRightIcon and the player builder use
 * them. The download icon either restarts a stored OkDownload task or builds a new one through
 * downloadRunnable, which attaches a copy of the entity marked as cached with its local path.
 * downloadListener reports progress and refreshes the icon. A QR scan sends a capture request, and
 * presenter messages "scan-finish" and "flush-code-finish" show and hide the flush button, which
 * sends the scanned code back.
 */
package com.lk.produce.function.datasearch

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okserver.download.DownloadListener
import app.common.QrScanHelper
import app.common2.withReferer
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.base.video.GsyVideoBaseActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.datasearch.adapter.SearchLabelCategoryAdapter
import com.lk.produce.function.datasearch.entity.CaptureParams
import com.lk.produce.function.datasearch.entity.DataSearchEntity
import com.lk.produce.function.datasearch.entity.FlushPptParams
import com.lk.produce.function.datasearch.entity.PdfTransformEntity
import com.lk.produce.function.datasearch.presenter.DetailDataSearchPresenter
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.lzy.okgo.db.DownloadManager
import java.io.File
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import mvp.ApiResponse
import com.lzy.okgo.model.Progress
import com.jaeger.library.StatusBarUtil
import com.lzy.okserver.OkDownload
import files.FileOpener
import app.common2.ActivityUtils
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import com.lzy.okgo.OkGo
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * Handles clicks on the scan, flush and file-open buttons itself through onClick.
 */
class DeatailDataSearchActivity : GsyVideoBaseActivity<StandardGSYVideoPlayer, DetailDataSearchPresenter>(),
        View.OnClickListener {

    override fun initViews() {

        // The dismiss callback does nothing; the dialog is only used while the presenter converts
        // a file in setupRightIcon.
        loadingDialog = LoadingDialog(this) { dialog: DialogInterface -> }
        // Width, height and the third size are pixel values read from dimension resources.
        loadingDialog.setSize(resources.getDimensionPixelSize(R.dimen.dp_300), resources.getDimensionPixelSize(R.dimen.dp_220),
                resources.getDimensionPixelSize(2131100132))

        // Makes the status bar fully translucent with no offset view, then switches it to light
        // mode.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }




    /**
     * Last code returned by the QR scanner; null until a scan completes, then sent with both
     * capture and flush requests.
     */
    private var scanCode: String? = null

    private lateinit var entity: DataSearchEntity.ListDTO
    /**
     * Defaults to false when the caller omits the extra, which keeps the edit entry hidden.
     */
    private var hasEditOpt = false

    /**
     * Local path for cached entities, remote URL otherwise; the conversion path in setupRightIcon
     * replaces it with the converted URL.
     */
    private var sourceUrl: String? = null

    private var downloading = false


    override fun initData() {
        // The caller must put a DataSearchEntity.ListDTO under "searchDetail"; without it the
        // non-null cast throws.
        entity = intent.getSerializableExtra("searchDetail") as DataSearchEntity.ListDTO
        hasEditOpt = intent.getBooleanExtra("hasEditOpt", false)
        sourceUrl = if (entity.isCache) entity.localUrl else entity.fileUrl
        // Hashed from fileUrl even for cached entities, so a remote file always maps to the same
        // download task id.
        cacheKey = ActivityUtils.hashKeyForDisk(entity.fileUrl)
        // Must follow the assignments above, since it reads entity, sourceUrl and cacheKey.
        setupRightIcon()
        // The name is parsed as HTML, so markup inside it is rendered rather than shown as text.
        findViewById<TextView>(R.id.tv_title).text = Html.fromHtml(entity.fileName)
        findViewById<LinearLayout>(R.id.edit_lay).visibility = if (hasEditOpt) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.edit_lay).setSafeClickListener {
            // Without a fileId the tap is ignored.
            if (entity.fileId == null) return@setSafeClickListener
            val intent = Intent(this, SearchEditActivity::class.java)
            intent.putExtra("complie", "资料搜索")
            intent.putExtra("fileid", entity.fileId)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.rv_all_table).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_all_table).addItemDecoration(
            LinearItemDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.dp_6),
                0,
                0,
                false
            )
        )
        val labelAdapter = SearchLabelCategoryAdapter(false)
        findViewById<RecyclerView>(R.id.rv_all_table).adapter = labelAdapter
        labelAdapter.setList(entity.labelDtos)

        // fileType 1 hides the player and shows the open button; any other value shows the player
        // and starts playback at once, using the sourceUrl set above.
        if (entity.fileType == 1) {
            findViewById<StandardGSYVideoPlayer>(R.id.detail_player).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bt_file_open).visibility = View.VISIBLE
        } else {
            findViewById<StandardGSYVideoPlayer>(R.id.detail_player).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bt_file_open).visibility = View.GONE
            initVideo2()
            videoPlayer.startPlayLogic()
        }
        findViewById<LinearLayout>(R.id.bt_zx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_flush).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_file_open).setOnClickListener(this)
    }

    override val layoutId: Int
        get() = R.layout.activity_search_details
    /**
     * Looks the view up on every access rather than caching it.
     */
    override val videoPlayer: StandardGSYVideoPlayer
        get() = findViewById<StandardGSYVideoPlayer>(R.id.detail_player)

    /**
     * Builds a new option set on each access with a fresh thumbnail view and the current
     * sourceUrl; withReferer wraps the builder before the remaining setters run.
     */
    override val videoBuilder: GSYVideoOptionBuilder
        get() {
            val thumbImageView = ImageView(this)
            return withReferer(
                GSYVideoOptionBuilder()
                    .setThumbImageView(thumbImageView)
                    .setUrl(sourceUrl)
                    .setCacheWithPlay(true)
                    .setIsTouchWiget(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
            )
                .setNeedShowWifiTip(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1f)
        }

    override fun createPresenter(): DetailDataSearchPresenter? {
        return DetailDataSearchPresenter()
    }

    override fun initListener() {}

    /**
     * The base class handles every response first; only the two scan-related types change the
     * flush button.
     */
    override fun handleMessage(response: ApiResponse<*>) {
        super.handleMessage(response)
        if ("scan-finish" == response.type) {
            findViewById<LinearLayout>(R.id.bt_flush).visibility = View.VISIBLE
        } else if ("flush-code-finish" == response.type) {
            findViewById<LinearLayout>(R.id.bt_flush).visibility = View.GONE
        }
    }

    private fun setupRightIcon() {
        // Cached entities get no status check and no click handler, so the icon stays inert.
        if (entity.isCache) return
        // Sets downloaded and the icon from the stored Progress before the click handler can read
        // them.
        refreshDownloadStatus(cacheKey)
        val rightIconIv: ImageView = findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
        // A null permission object or permit list counts as no permission and hides the icon,
        // though the handler is still attached.
        if (LoginHelper.getPermission()?.permitList?.contains("APP:enterpriseBase:database:downloadFile") != true) {
            rightIconIv.visibility = View.GONE //无下载权限
        }
        rightIconIv.setOnClickListener {
            // downloaded is false only after refreshDownloadStatus saw stored status 5; that case
            // asks for confirmation and restarts the stored task, while the default true case
            // builds a new download below.
            if (!downloaded) {
                AlertDialog.Builder(this@DeatailDataSearchActivity)
                    .setMessage(getString(R.string.check_res) + getString(if (entity.fileType == 2) R.string.select_op else R.string.asset) + getString(
                        R.string.cache
                    ))
                    .setPositiveButton(R.string.understand) { _, _ ->
                        try {
                            // If the manager does not hold the task, it is restored from
                            // DownloadManager so that getTask below can find it. Any exception here
                            // is only logged, and the icon stays unchanged.
                            if (!OkDownload.getInstance().hasTask(cacheKey)) {
                                val progress = DownloadManager.getInstance().get(cacheKey)
                                if (progress != null) OkDownload.restore(progress)
                            }
                            OkDownload.getInstance().getTask(cacheKey).start()
                            AppFacade.showMessageRes(null, R.string.string_download_add_task_success)
                            downloaded = true
                            rightIconIv.setImageResource(R.drawable.ic_download_finish)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .show()
            }
            else {
                // fileType 1 files that FileOpener.needTransform flags are converted by the
                // presenter first, and the download uses the converted URL.
                if (entity.fileType == 1 && FileOpener.needTransform(entity.fileUrl)) {
                    loadingDialog.showLoading()
                    loadingDialog.setLoadingText("资源转换中...")
                    presenter.transformPdf(entity.fileUrl) { pdfTransformEntity: PdfTransformEntity? ->
                        loadingDialog.dismissLoading()
                        // A null conversion result just ends the flow after the dialog closes.
                        if (pdfTransformEntity == null) return@transformPdf
                        try {
                            // The suffix lands at the end of the URL, so a FileUrl ending in
                            // ?format=a.pdf yields the file name a.pdf_download.
                            sourceUrl = pdfTransformEntity.FileUrl + "_download"
                            fileName = Uri.parse(sourceUrl).getQueryParameter("format") ?: ""
                            // An empty derived name is replaced by a timestamp name, e.g.
                            // "12345_downloadFileName".
                            if (TextUtils.isEmpty(fileName)) fileName = System.currentTimeMillis().toString() + "_downloadFileName"
                            // A name that is still empty aborts through the catch block, which closes the
                            // loading dialog and shows the error toast.
                            if (TextUtils.isEmpty(fileName)) throw Exception()
                            downloadRunnable.run()
                        } catch (e: Exception) {
                            loadingDialog.dismissLoading()
                            e.printStackTrace()
                            AppFacade.showMessageRes(this, R.string.download_res_toast)
                        }
                    }
                    return@setOnClickListener
                }
                try {
                    // Uses the last path segment, so a URL ending in /files/b.mp4 yields b.mp4.
                    fileName = Uri.parse(sourceUrl).lastPathSegment ?: ""
                    if (TextUtils.isEmpty(fileName)) fileName = System.currentTimeMillis().toString() + "_downloadFileName"
                    if (TextUtils.isEmpty(fileName)) throw Exception()
                    downloadRunnable.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppFacade.showMessageRes(this@DeatailDataSearchActivity, R.string.download_res_toast)
                }
            }
        }
    }

    /**
     * Task id shared by OkDownload and DownloadManager; empty until initData sets it.
     */
    private var cacheKey: String = ""
    /**
     * Starts true; only refreshDownloadStatus sets it false and only the confirm dialog sets it
     * back to true.
     */
    private var downloaded = true
    /**
     * Set right before each run of downloadRunnable and used both as the saved file name and in
     * the copy's localUrl.
     */
    private var fileName = ""
    /**
     * Reads cacheKey, sourceUrl, fileName and entity at run time, so callers set them first.
     */
    private val downloadRunnable = Runnable {
        val progress = OkDownload.getInstance().getTask(cacheKey)
            ?.progress
        // An existing task with status 2 only gets a notice and the listener re-registered; no
        // second task is created.
        if (progress?.status == 2) {
            AppFacade.showCenteredMessage(
                this,
                "该资源已经在缓存列表中..."
            )
            OkDownload.getInstance().getTask(cacheKey)
                .register(downloadListener)
            return@Runnable
        }
        if (sourceUrl?.startsWith("http://", true) != true && sourceUrl?.startsWith("https://", true) != true) {
            AppFacade.showCenteredMessage(null, "无效的下载链接-> $sourceUrl")
            return@Runnable
        }
        val rootFile = AppUtils.getCacheDirectory(this, "data_search_res_cache").absolutePath
        // save() stores the task so DownloadManager.get(cacheKey) can later return its Progress to
        // refreshDownloadStatus and the restore path.
        val downloadTask = OkDownload.request(cacheKey, OkGo.get(sourceUrl))
        downloadTask
            .extra1(copyEntity(entity).apply {
                localUrl = File(
                    File(
                        rootFile
                    ), fileName
                ).absolutePath
                isCache = true
            })
            .fileName(fileName)
            .folder(rootFile) //dir
            .save()
            .register(downloadListener)
            .start()
    }

    /**
     * Deep copy through Java serialization: the writer's bytes are read straight back, so the
     * result shares no mutable objects with source; any non-serializable field makes writeObject
     * throw.
     */
    private fun copyEntity(source: DataSearchEntity.ListDTO): DataSearchEntity.ListDTO {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(source) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as DataSearchEntity.ListDTO
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QrScanHelper decides whether the result belongs to the scanner and passes the code on.
        QrScanHelper.onScanResult(requestCode, resultCode, data) { code: String? ->
            onScanResult(
                code
            )
        }
    }

    /**
     * The code is kept so bt_flush can send it later; a "scan-finish" reply to capture then shows
     * that button.
     */
    private fun onScanResult(code: String?) {
        scanCode = code
        Log.i("code", "" + scanCode)
        val params = CaptureParams()
        params.setCode(scanCode)
        params.setFileId(entity.fileId)
        presenter.capture(params)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_file_open -> {
                // Cached entities open localUrl directly; others need a file suffix in sourceUrl
                // first.
                if (!entity.isCache) {
                    val suffix =
                        if (sourceUrl.isNullOrEmpty()) {
                            AppFacade.showMessageRes(null, R.string.string_download_no_task)
                            return
                        }else if (sourceUrl!!.lastIndexOf(".") < sourceUrl!!.length - 1) sourceUrl!!.substring(
                            sourceUrl!!.lastIndexOf(".") + 1
                        ) else ""
                    if (TextUtils.isEmpty(suffix)) {
                        AppFacade.showMessageRes(null, R.string.string_sorry)
                        return
                    }
                    // The third argument is true only for fileType 2.
                    FileOpener.openFile(this, sourceUrl,
                        entity.fileType == 2
                    )
                } else {
                    FileOpener.openFile(this, entity.localUrl, false)
                }
            }

            R.id.bt_flush -> {
                val flushParams = FlushPptParams()
                // The button is shown only after a "scan-finish" response, which follows a capture
                // that set scanCode.
                flushParams.setQrCode(scanCode)
                presenter.flushPpt(flushParams)
            }

            R.id.bt_zx -> QrScanHelper.startScan(this)
        }
    }

    override fun onDestroy() {
        // The task can outlive this screen, so the listener is removed to stop callbacks into it;
        // a null task means none was created.
        val task = OkDownload.getInstance().getTask(cacheKey)
        task?.unRegister(downloadListener)
        super.onDestroy()
    }

    /**
     * Callbacks check that the activity is alive before touching its state, since a task keeps
     * running after the screen closes; onFinish shows its completion message either way.
     */
    private val downloadListener: DownloadListener = object : DownloadListener() {
        override fun onStart(progress: Progress) {
            super.onStart(progress)
            if (!ActivityUtils.isActivityAlive(this@DeatailDataSearchActivity)) return
            downloading = false
            AppFacade.showCenteredMessage(
                this@DeatailDataSearchActivity,
                "后台资源下载中,可在缓存列表查看进度详情..."
            )
        }

        override fun onError(progress: Progress) {
            super.onError(progress)
            if (!ActivityUtils.isActivityAlive(this@DeatailDataSearchActivity)) return
            downloading = true
            AppFacade.showMessageRes(null, R.string.download_wait)
        }

        override fun onProgress(progress: Progress) {
            super.onProgress(progress)
        }

        override fun onFinish(file: File, progress: Progress) {
            super.onFinish(file, progress)
            if (ActivityUtils.isActivityAlive(this@DeatailDataSearchActivity)) {
                downloading = true
                refreshDownloadStatus(cacheKey)
            }
            AppFacade.showCenteredMessage(null, getString(R.string.string_download_completed))
        }
    }

    /**
     * Never sets downloaded back to true; status 5 makes it false, which selects
     * ic_download_finish, otherwise ic_download_arrow. The returned Progress is ignored by both
     * callers.
     */
    private fun refreshDownloadStatus(cacheKey: String): Progress? {
        val progress =
            DownloadManager.getInstance().get(cacheKey)
        if (progress?.status == 5) downloaded = false
        val rightIconIv = findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
        val padding = resources.getDimensionPixelSize(R.dimen.dp_9)
        // Applies 9dp padding on every side each time the icon is refreshed.
        rightIconIv.setPadding(padding, padding, padding, padding)
        rightIconIv.setImageResource(if (downloaded) R.drawable.ic_download_arrow else R.drawable.ic_download_finish)
        return progress
    }


}
