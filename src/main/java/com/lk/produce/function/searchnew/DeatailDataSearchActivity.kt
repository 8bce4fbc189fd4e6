/*
 * Shows one search-result record, passed in as JSON, with its title, videos, documents, category
 * parameters and labels, and lets the user play, open, cache or decrypt-then-view each file.
 * initViews parses the "detail" extra and sets up the edit action and pull-to-refresh. initData
 * builds every section from detail, and runs again when onSuccess receives a reloaded record. Each
 * file is tied to an OkDownload task keyed by FileKeyResolver, and the task's extra1 holds a
 * trimmed copy of the record, which is how later lookups find the downloaded local path. hasResult
 * makes finish hand the updated record back to the caller, and QR scanning for a selected file
 * goes through the detail presenter.
 */
package com.lk.produce.function.searchnew

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.db.DownloadManager
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.core.adapter.CommonLabelAdapter
import com.lk.produce.core.base.video.GsyVideoBaseActivity
import com.lk.produce.core.http.CommonParam
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.datasearch.entity.CaptureParams
import com.lk.produce.function.datasearch.entity.FlushPptParams
import com.lk.produce.function.datasearch.presenter.DetailDataSearchPresenter
import com.lk.produce.function.searchnew.adapter.ResourceAdapter
import com.lk.produce.function.searchnew.adapter.SearchResultAdapter
import com.lk.produce.function.searchnew.entity.DataSearchDTO.ListItem
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.lk.produce.function.searchnew.entity.DataSearchParam
import com.lk.produce.function.searchnew.entity.FilesDTO
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import app.common.QrScanHelper
import app.common2.withReferer
import com.lzy.okgo.OkGo
import mvp.ApiResponse
import files.FileOpener
import com.lzy.okgo.model.Progress
import com.lzy.okgo.request.GetRequest
import com.jaeger.library.StatusBarUtil
import download.FileKeyResolver
import com.lzy.okserver.download.DownloadTask
import app.common2.ActivityUtils
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.SplitRuleManager
import app.common2.ThreadUtils
import app.common2.UrlUtil
import app.common2.setSafeClickListener
import java.io.File
import java.util.ArrayList

/**
 * Takes its player settings from getVideoBuilder and uses two presenters: the one from
 * createPresenter for the scan and refresh-code calls, and searchPresenter, bound to this view,
 * for reloading the record.
 */
class DeatailDataSearchActivity : GsyVideoBaseActivity<StandardGSYVideoPlayer, DetailDataSearchPresenter>(), View.OnClickListener {

    private val tag = "DeatailDataSearchActivity"

    /**
     * Set in initViews from the intent and replaced in onSuccess; reading it before initViews
     * throws because it is lateinit.
     */
    private lateinit var detail: ListItem

    /**
     * Copied from the record. When true, only files with a localUrl are listed, the player and
     * file opener use localUrl, and the edit action is hidden.
     */
    private var isCache = false

    private var hasEditPermission: Boolean = false

    /**
     * Used only by reloadDetail; its responses reach onSuccess through the bindView call in
     * initViews.
     */
    private var searchPresenter = DataSearchPresenter()

    /**
     * 标记是否有数据更新，返回时通知上一个界面刷新数据状态
     */
    private var hasResult = false

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires. It
     * is handed to the edit screen, and an OK result from there triggers a refresh.
     */
    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onEditResult(it)
    }

    /**
     * File loaded in the player. getVideoBuilder reads it to choose the URL, so it must be set
     * before initVideoBuilderMode. The video list also uses it to clear the old highlight.
     */
    private var currentFile: FilesDTO? = null
    /**
     * Row whose scan or download button was tapped last. The scan flow does nothing while it is
     * null, and onCodeScanned sends its id.
     */
    private var selectedFile: FilesDTO? = null
    private var videoAdapter: ResourceAdapter? = null
    private var fileAdapter: ResourceAdapter? = null
    /**
     * Last scanned result; null until a scan succeeds. The get_current_iv button sends it as is.
     */
    private var scannedCode: String? = null
    /**
     * Tasks that carry a "preview" listener; onDestroy unregisters that listener from each of
     * them.
     */
    private val previewTasks = ArrayList<DownloadTask>()

    override fun getVideoPlayer(): StandardGSYVideoPlayer {
        return findViewById(R.id.detail_player)
    }

    override fun createPresenter(): DetailDataSearchPresenter {
        return DetailDataSearchPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_relay_search_detial_layout
    }

    override fun getVideoBuilder(): GSYVideoOptionBuilder {
        // 用来模拟添加封面的
        val imageView = ImageView(this)

        // A cached record or an encrypted file plays from the local decrypted copy; anything else
        // streams fileUrl. A missing value gives an empty URL. For example, encryped 1 with
        // localUrl set plays localUrl even when the record is not cached.
        val url = if (isCache || (currentFile?.encryped == 1)) {
            currentFile?.localUrl ?: ""
        } else {
            currentFile?.fileUrl ?: ""
        }

        val videoOptionBuilder = GSYVideoOptionBuilder().setThumbImageView(imageView).setUrl(url)
        // Caches while playing, keeps touch gestures, adds the referer header via withReferer, and
        // turns off auto-rotation, orientation utils, the wifi tip and the fullscreen animation.
        return videoOptionBuilder.setCacheWithPlay(true).setIsTouchWiget(true)
                .withReferer().setRotateViewAuto(false).setLockLand(false).setNeedOrientationUtils(false).setNeedShowWifiTip(false)
                .setShowFullAnimation(false).setNeedLockFull(false).setSeekRatio(1f)
    }

    private fun onEditClick(view: View) {
        // If the record cannot be serialised, the edit screen is not opened.
        val json = JsonUtils.toJson(detail) ?: return
        DataEditActivity.start(this, json, refreshLauncher)
    }

    private fun onRefresh() {
        // The pull-to-refresh listener waits 300 ms before reloading. The refresh indicator is
        // stopped in hideLoading, not here.
        ThreadUtils.postDelayed({
            reloadDetail()
        }, 300)
    }

    private fun reloadDetail() {
        // Queries this record by id with a page size of 1, so a successful answer is a one-item
        // list and onSuccess takes item 0.
        val param = DataSearchParam().apply {
            pageNum = 1
            pageSize = 1
            ids = mutableListOf(detail.id)
        }
        searchPresenter.searchData(param)
    }

    private fun onEditResult(result: ActivityResult?) {
        // Only RESULT_OK triggers a reload. autoRefresh fires the refresh listener, which leads
        // through onRefresh to reloadDetail.
        if (result?.resultCode == Activity.RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.refresh_lay).autoRefresh()
        }
    }

    override fun initViews() {
        searchPresenter.bindView(this)
        val json = intent.getStringExtra("detail")
        // Expects the record as JSON under "detail", which is what start puts there.
        detail = JsonUtils.fromJson(json, ListItem::class.java)
        isCache = detail.isCache

        // True when editPermission contains this entry; indexOf returns -1 when it is absent.
        hasEditPermission = LoginHelper.editPermission.indexOf("APP:enterpriseBase:database:edit") > -1
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setSize(resources.getDimensionPixelSize(2131099867),
                resources.getDimensionPixelSize(2131101132),
                resources.getDimensionPixelSize(2131100132))
        // The edit action appears only with permission and only for a record that is not cached.
        if (hasEditPermission && !isCache) {
            val titleTv = findViewById<CommonTitleView>(R.id.common_title).getRightTextTv()
            titleTv.setText("编辑")
            titleTv.setTextColor(resources.getColor(R.color.blue_547CFA))
            titleTv.setSafeClickListener(this::onEditClick)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_lay).setOnRefreshListener {
            onRefresh()
        }
        // Sends the refresh-by-code button to the shared onClick handler.
        findViewById<View>(R.id.get_current_iv).setSafeClickListener(this::onClick)
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setTransparent(this)
    }

    /**
     * Also runs from onSuccess after a reload, so it must tolerate repeats. Decorations are added
     * only when none exist yet, and the adapters are created anew each time.
     */
    override fun initData() {
        val titleTv = findViewById<TextView>(R.id.tv_title)
        // nameZh may contain HTML markup, so it is rendered with Html.fromHtml.
        titleTv.text = Html.fromHtml(detail.nameZh)
        val videoList = ArrayList<FilesDTO>()
        val fileList = ArrayList<FilesDTO>()
        // fileType 1 goes to the document list, 2 to the video list, and any other type is
        // ignored. In cache mode a file without a localUrl is dropped: for example, a cached
        // record with two videos, one lacking localUrl, shows a single row.
        detail.files?.forEach {
            if (it.fileType == 1) {
                if (isCache && (it.localUrl != null)) {
                    fileList.add(it)
                } else if (!isCache) {
                    fileList.add(it)
                }
            } else if (it.fileType == 2) {
                if (isCache && (it.localUrl != null)) {
                    videoList.add(it)
                } else if (!isCache) {
                    videoList.add(it)
                }
            }
        }
        if (videoList.size > 0) {
            findViewById<View>(R.id.video_player_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.video_ll).visibility = View.VISIBLE
            // The first video is loaded at once (an encrypted one not yet decrypted shows the
            // decrypt dialog instead). The row is highlighted only when there are several to
            // choose from.
            playVideo(videoList[0])
            if (videoList.size > 1) {
                videoList[0].isLocalSelected = true
            }
            findViewById<RecyclerView>(R.id.video_list_rv).run {
                layoutManager = LinearLayoutManager(this@DeatailDataSearchActivity)
                itemAnimator = null
                if (itemDecorationCount == 0) addItemDecoration(LinearItemDecoration(0, this@DeatailDataSearchActivity.resources.getDimensionPixelSize(R.dimen.dp12), 0, 0, false))
            }
            videoAdapter = ResourceAdapter(isCache).also {
                it.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.getItemOrNull(position) as? FilesDTO ?: return@setOnItemClickListener
                    // Tapping the row already playing does nothing. Otherwise the old highlight is
                    // cleared, the new row is marked and its video is played.
                    if (item != currentFile) {
                        if (currentFile != null) {
                            currentFile?.isLocalSelected = false
                            // After a reload the old currentFile instance may not be in the new
                            // list. indexOf then returns -1 and the old row is not redrawn.
                            val index = adapter.data.indexOf(currentFile)
                            if (index != -1) {
                                adapter.notifyItemChanged(index)
                            }
                        }
                        item.isLocalSelected = true
                        adapter.notifyItemChanged(position)
                        playVideo(item)
                    }
                }
                // selectedFile is set before onClick, because the scan branch there returns early
                // while it is null.
                it.setOnItemChildClickListener { adapter, view, position ->
                    val item = adapter.getItemOrNull(position) as? FilesDTO ?: return@setOnItemChildClickListener
                    selectedFile = item
                    if (view.id == R.id.bt_zx) {
                        onClick(view)
                    } else if (view.id == R.id.btn_item_resource_download) {
                        openOrDownloadFile(item)
                    }
                }
            }
            findViewById<RecyclerView>(R.id.video_list_rv).adapter = videoAdapter
            videoAdapter?.setList(videoList)
        }

        if (fileList.size > 0) {
            findViewById<View>(R.id.file_ll).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.file_list_rv).run {
                layoutManager = LinearLayoutManager(this@DeatailDataSearchActivity)
                itemAnimator = null
                if (itemDecorationCount == 0) addItemDecoration(LinearItemDecoration(0, this@DeatailDataSearchActivity.resources.getDimensionPixelSize(R.dimen.dp12), 0, 0, false))
            }
            fileAdapter = ResourceAdapter(isCache).also {
                it.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.getItemOrNull(position) as? FilesDTO ?: return@setOnItemClickListener
                    // Tapping a document row opens the file instead of playing it.
                    openFile(item)
                }
                it.setOnItemChildClickListener { adapter, view, position ->
                    val item = adapter.getItemOrNull(position) as? FilesDTO ?: return@setOnItemChildClickListener
                    selectedFile = item
                    if (view.id == R.id.bt_zx) {
                        onClick(view)
                    } else if (view.id == R.id.btn_item_resource_download) {
                        openOrDownloadFile(item)
                    }
                }
            }
            findViewById<RecyclerView>(R.id.file_list_rv).adapter = fileAdapter
            fileAdapter?.setList(fileList)
        }

        // The categories section appears only when paramZhEns is non-empty, and its chips wrap
        // across rows.
        findViewById<View>(R.id.category_ll).visibility = if (detail.paramZhEns?.isNotEmpty() == true) View.VISIBLE else View.GONE
        if (findViewById<View>(R.id.category_ll).visibility == View.VISIBLE) {
            val layoutManager = FlexboxLayoutManager(this)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            findViewById<RecyclerView>(R.id.category_rv).layoutManager = layoutManager
            val categoryAdapter = SearchResultAdapter.SearchCategoryAdapter()
            findViewById<RecyclerView>(R.id.category_rv).adapter = categoryAdapter
            categoryAdapter.setList(detail.paramZhEns)
        }
        // The labels section is shown only for a non-empty labels list, in the same wrapping
        // layout.
        findViewById<View>(R.id.tag_ll).visibility = if (detail.labels?.isNotEmpty() == true) View.VISIBLE else View.GONE
        if (findViewById<View>(R.id.tag_ll).visibility == View.VISIBLE) {
            val layoutManager = FlexboxLayoutManager(this)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            findViewById<RecyclerView>(R.id.tag_rv).layoutManager = layoutManager
            val categoryAdapter = CommonLabelAdapter<LabelDTO>(R.layout.common_category_tag_item)
            findViewById<RecyclerView>(R.id.tag_rv).adapter = categoryAdapter
            categoryAdapter.setList(detail.labels)
        }
    }

    override fun isRotationEnabled(): Boolean {
        // Rotation is turned off whenever SplitRuleManager reports support.
        return !SplitRuleManager.supported
    }

    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val response = data as? ApiResponse<*> ?: return
        // Only responses typed "list-success" change the screen. An empty list returns without
        // changes; otherwise the first item replaces detail, hasResult makes finish return it, and
        // initData rebuilds the sections.
        if (response.type == "list-success") {
            val list = response.data as? MutableList<ListItem> ?: return
            val item = list.getOrNull(0) ?: return
            detail = item
            hasResult = true
            initData()
        }
    }

    private fun playVideo(dto: FilesDTO) {
        // An encrypted file plays only if its task has finished and the first file in the task's
        // extra exists on disk. Its path is copied into dto so getVideoBuilder picks localUrl. A
        // null path makes File throw, which is caught, and flow falls through to the dialog.
        if (dto.encryped == 1) {
            val task: DownloadTask? = getDownloadTask(dto)
            val progress = task?.progress
            if (task != null && progress != null && progress.status == Progress.FINISH) {
                val extra = progress.extra1
                if (extra is ListItem) {
                    val videoFile = extra.files?.getOrNull(0)
                    try {
                        if (videoFile != null && File(videoFile.localUrl).exists()) {
                            dto.localUrl = videoFile.localUrl
                            currentFile = dto
                            initVideoBuilderMode()
                            getVideoPlayer().startPlayLogic()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Confirming starts a preview download (isCache false, preview true); its finish
            // callback starts playback.
            val msgDialog = AlertDialog.Builder(this).setMessage("当前文件需要先解密才能查看，这可能花费一段时间").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok) { dialog, which ->
                downloadFile(dto, false, null, true)
            }.create()
            msgDialog.show()
            return
        }
        // Plain files set currentFile before the player settings are rebuilt, so getVideoBuilder
        // sees the new URL.
        currentFile = dto
        initVideoBuilderMode()
        getVideoPlayer().startPlayLogic()
    }

    /**
     * The task key comes from FileKeyResolver. If the manager doesn't hold that key, a record
     * saved in DownloadManager is restored first, so tasks from earlier sessions are still found.
     * Returns null when neither has it.
     */
    private fun getDownloadTask(dto: FilesDTO): DownloadTask? {
        val tag = FileKeyResolver.resolve(dto)
        Log.i(this.tag, "downloadFile: $tag")
        if (!OkDownload.getInstance().hasTask(tag)) {
            val loaded = DownloadManager.getInstance().get(tag)
            if (loaded != null) {
                OkDownload.restore(loaded)
            }
        }
        return OkDownload.getInstance().getTask(tag)
    }

    override fun finish() {
        // The record is returned only after a reload, so a screen that was only viewed returns no
        // result.
        if (hasResult) {
            val intent = Intent()
            intent.putExtra("detail", JsonUtils.toJson(detail))
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    override fun onDestroy() {
        // Removes the preview callbacks so unfinished downloads no longer call into this activity.
        previewTasks.forEach { it.unRegister("preview") }
        super.onDestroy()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Also stops the pull-to-refresh animation, both when a request completes and when the
        // preview listener finishes.
        findViewById<SmartRefreshLayout>(R.id.refresh_lay).finishRefresh()
    }

    private fun openOrDownloadFile(dto: FilesDTO) {
        if (dto.fileUrl.isNullOrEmpty() || arrayOf("http://", "https://").any { dto.fileUrl?.startsWith(it, true) == true }.not()) {
            AppFacade.showCenteredMessage(null, "无效的下载链接-> " + dto.fileUrl)
            return
        }
        val task: DownloadTask? = getDownloadTask(dto)
        if (task != null) {
            val progress = task.progress
            when (progress.status) {
                Progress.ERROR -> {
                    // A failed task is removed along with its file, and a fresh cache download
                    // starts.
                    task.remove(true)
                    downloadFile(dto, true, null)
                }
                // 任务完成
                Progress.FINISH -> {
                    // A task left by a preview decryption has isCache false in its extra. Here it
                    // is switched to true and saved with replace, so the finished file counts as
                    // cached without downloading again.
                    val itemData = progress.extra1 as? ListItem
                    if (itemData?.isCache == true) {
                        AppFacade.showCenteredMessage(null, "该文件已缓存完毕")
                    } else if (progress.extra1 as? ListItem != null) {
                        (progress.extra1 as? ListItem)?.isCache = true
                        DownloadManager.getInstance().replace(task.progress)
                        AppFacade.showCenteredMessage(null, "该文件已缓存完毕")
                    }
                }
                Progress.PAUSE -> {
                    if (dto.encryped == 1) {
                        task.pause()
                    } else {
                        task.start()
                    }
                }
                Progress.LOADING -> {
                    task.start()
                }
                else -> {
                    // In any other state the task already exists, and the user is pointed to the
                    // cache page.
                    AppFacade.showCenteredMessage(null, "该文件已经在缓存列表中，可在缓存页编辑")
                }
            }
            return
        }
        // Without an existing task, a new download is started as a cache entry.
        downloadFile(dto, true, null)
    }

    /**
     * url overrides dto.fileUrl only for plain downloads; the encrypted path always uses
     * dto.fileUrl. dto.localUrl is set before the download starts, so rows and the player see the
     * target path at once.
     */
    fun downloadFile(dto: FilesDTO, isCache: Boolean = false, url: String?, preview: Boolean = false) {
        val fileUrl = url ?: dto.fileUrl
        val key = FileKeyResolver.resolve(dto)
        // The suffix comes from the last dot of the URL's last path segment, so
        // ".../report.v2.pdf" gives ".pdf". The fallback is the first dot of the name, so
        // "clip.final.mp4" gives ".final.mp4". With no dot in either, there is no suffix.
        val urlName = Uri.parse(dto.fileUrl).lastPathSegment ?: ""
        val index = urlName.lastIndexOf(".")
        var suffix: String? = if (index != -1) urlName.substring(index) else null
        if (TextUtils.isEmpty(suffix)) {
            val nameIndex = dto.name.indexOf(".")
            if (nameIndex != -1) {
                suffix = dto.name.substring(nameIndex)
            }
        }
        // Starts with the file id, so two files with the same name still get different names in
        // the cache folder.
        val nameWithoutExtension = "${dto.id}_${UrlUtil.encode(dto.name)}${suffix ?: ""}"
        val cacheDir = AppUtils.getCacheDirectory(this, "data_search_res_cache").absolutePath
        dto.localUrl = File(File(cacheDir), nameWithoutExtension).absolutePath
        // The JSON round trip gives a separate copy, so setting isCache and trimming files never
        // touches detail. Only dto is kept, which is why readers of the task's extra take files[0].
        val itemData = JsonUtils.fromJson(JsonUtils.toJson(detail), ListItem::class.java).apply { this.isCache = isCache }
        // Keeps only the entry with dto's id in the copy, so the saved task describes this single
        // file.
        itemData.files.removeIf { it.id != dto.id }
        if (dto.encryped == 1) {
            try {
                val uri = Uri.parse(dto.fileUrl)
                // 加密用OSS自带的下载
                val postRequest = OkGo.post<File>(HttpConstants.BASE_URL + "aliCloudOss/ossMultipartDownloadFile?fileName=" + uri.path?.substring(1))
                postRequest.headers(CommonParam.getCommonHeaders(postRequest))
                // save stores the task record, so getDownloadTask can restore it in a later
                // session.
                val task: DownloadTask = OkDownload.request(key, postRequest).extra1(itemData).fileName(nameWithoutExtension).folder(cacheDir).save()
                if (preview) {
                    // The preview callback unregisters itself on finish or error, and at destroy,
                    // so it fires for this one request and doesn't keep the activity referenced.
                    previewTasks.add(task)
                    task.register(object : DownloadListener("preview") {
                        override fun onStart(progress: Progress?) {
                            super.onStart(progress)
                            loadingDialog?.show()
                        }

                        override fun onProgress(progress: Progress?) {
                            super.onProgress(progress)
                            if (progress != null) {
                                // fraction runs from 0 to 1 and is shown as a whole percent, so
                                // 0.437 shows 43%.
                                loadingDialog?.setMessage("解密中" + (progress.fraction * 100).toInt() + "%")
                            }
                        }

                        override fun onError(progress: Progress?) {
                            super.onError(progress)
                            hideLoading()
                            try {
                                task.unRegister(this)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFinish(file: File?, progress: Progress?) {
                            super.onFinish(file, progress)
                            hideLoading()
                            try {
                                task.unRegister(this)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The download can outlive the activity; a finished file is opened
                            // only while the activity is alive.
                            if (!ActivityUtils.isAlive(this@DeatailDataSearchActivity)) {
                                return
                            }
                            try {
                                if (file != null && file.exists()) {
                                    if (dto.fileType != 2) {
                                        FileOpener.open(this@DeatailDataSearchActivity, file.absolutePath, dto.fileType == 2)
                                    } else {
                                        currentFile = dto
                                        initVideoBuilderMode()
                                        getVideoPlayer().startPlayLogic()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
                // Started only after the listener is registered, so onStart and the loading dialog
                // are not missed.
                task.start()
            } catch (e: Exception) {
                e.printStackTrace()
                AppFacade.showCenteredMessage(null, "无效的下载链接")
            }
        } else {
            // A plain GET download runs only when encryped is exactly 0; any other value is
            // rejected with a message.
            if (dto.encryped == 0) {
                val request: GetRequest<File> = OkGo.get(fileUrl)
                OkDownload.request(key, request).extra1(itemData).fileName(nameWithoutExtension).folder(cacheDir).save().start()
            } else {
                AppFacade.showCenteredMessage(null, "无效的下载链接")
                return
            }
        }
        // Redraws the list the file belongs to, so its row reflects the new task and the localUrl
        // just assigned.
        if (dto.fileType == 2) {
            videoAdapter?.notifyDataSetChanged()
        } else if (dto.fileType == 1) {
            fileAdapter?.notifyDataSetChanged()
        }
    }

    private fun openFile(dto: FilesDTO) {
        // A remote, unencrypted file opens from its URL. An encrypted one uses its finished
        // decrypted copy, or asks before decrypting. A cached record opens localUrl.
        if (!isCache) {
            if (dto.encryped != 1) {
                if (ActivityUtils.isAlive(this)) {
                    FileOpener.open(this, dto.fileUrl, dto.fileType == 2, dto.name)
                }
            } else {
                val task: DownloadTask? = getDownloadTask(dto)
                val progress = task?.progress
                if (task != null && progress != null && progress.status == Progress.FINISH) {
                    val extra = progress.extra1
                    if (extra is ListItem) {
                        val cachedFile = extra.files?.getOrNull(0)
                        try {
                            if (cachedFile != null && File(cachedFile.localUrl).exists()) {
                                FileOpener.open(this, cachedFile.localUrl, false, cachedFile.name)
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                val msgDialog = AlertDialog.Builder(this).setMessage("当前文件需要先解密才能查看，这可能花费一段时间").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok) { dialog, which ->
                    downloadFile(dto, false, null, true)
                }.create()
                msgDialog.show()
            }
        } else {
            FileOpener.open(this, dto.localUrl, dto.fileType == 2, dto.name, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scan results are handled only when a row's scan button started the scan.
        selectedFile ?: return
        QrScanHelper.onScanResult(requestCode, resultCode, data) {
            onCodeScanned(it)
        }
    }

    private fun onCodeScanned(result: String?) {
        scannedCode = result
        Log.i("code", "" + scannedCode)

        val captureParams = CaptureParams().apply {
            code = scannedCode
            fileId = selectedFile?.id
        }
        // Sends the scanned code together with the selected file's id.
        getPresenter().addFileUrlByCode(captureParams)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_zx -> {
                // Scanning needs a selected row to attach the code to.
                selectedFile ?: return
                QrScanHelper.startScan(this)
            }

            R.id.get_current_iv -> {
                val flushPptParams = FlushPptParams().apply {
                    // Uses the last scanned code, which stays null if nothing has been scanned on
                    // this screen.
                    qrCode = scannedCode
                }
                getPresenter().refreshQrCode(flushPptParams)
            }
        }
    }

    companion object {
        fun start(context: Context, detail: String, launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(context, DeatailDataSearchActivity::class.java).putExtra("detail", detail)
            // With a launcher, the caller receives the result that finish sets. A plain start gets
            // no result back.
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivity(intent)
            }
        }
    }

}
