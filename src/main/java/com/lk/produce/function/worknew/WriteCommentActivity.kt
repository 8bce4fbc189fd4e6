/*
 * Lets the user write a new comment or edit an existing one, with picture, video and file
 * attachments. Pictures and videos each sit in a list that ends with an add placeholder item and
 * is shown in a four-column grid; files sit in a plain list. An entity passed under "editInfo"
 * switches the screen to edit mode, and its attachments are sorted into the three lists by type.
 * On submit, the text and the remaining attachments are gathered into the comment, any items that
 * exist only locally are uploaded through the presenter, and then the comment is updated or
 * submitted. The presenter reports back through onSuccess, which either returns the result to the
 * caller or adds newly picked media.
 */
package com.lk.produce.function.worknew

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.AddFileAdapter
import com.lk.produce.function.arrangement.adapter.AddMediaAdapter
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.worknew.entity.CommentEntity
import com.lk.produce.function.worknew.presenter.TargetEditPresenter
import kotlinx.android.synthetic.main.activity_daily_edit.*
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.bindMaxLength
import app.common2.setSafeClickListener

class WriteCommentActivity : BaseMvpActivity<TargetEditPresenter>(), View.OnClickListener {
    /**
     * Character limit for the edit box, bound to the counter view in initListeners.
     */
    private val maxLength = 250
    /**
     * Cap on the picture list and on the video list, each on its own; the file list has no cap.
     */
    private val maxFileCount = 9 // 最大文件数量

    private lateinit var picAdapter: AddMediaAdapter
    private lateinit var videoAdapter: AddMediaAdapter
    private lateinit var fileAdapter: AddFileAdapter
    private lateinit var resDialog: LoadingDialog
    /**
     * Set only when an "editInfo" entity arrives; doSubmit uses it to choose between update and
     * submit.
     */
    private var isEdit = false
    private var isSubmitting = false
    /**
     * The entity that doSubmit receives, including when it runs from the upload callback.
     */
    private var submitEntity: CommentEntity? = null
    /**
     * Called only for RESULT_OK results from activityLauncher; set through setResultCallback.
     */
    private var resultCallback: ((ActivityResult) -> Unit)? = null

    // 图片列表
    private val picItems = ArrayList<WorkMsgFileItem>()

    // 视频列表
    private val videoItems = ArrayList<WorkMsgFileItem>()

    // 文件列表
    private val fileItems = ArrayList<WorkMsgFileItem>()

    // 编辑的评论
    private var commentEntity = CommentEntity()

    /**
     * A blank comment stops here with a message, and nothing is uploaded or sent.
     */
    private val submitClickListener = View.OnClickListener { v ->
        if (TextUtils.isEmpty(daily_edt.text.toString())) {
            AppFacade.showCenteredMessage(this, "请输入评论")
            return@OnClickListener
        }

        commentEntity.comment = daily_edt.text.toString()
        commentEntity.userId = LoginHelper.userId

        val removedFileIds = ArrayList<Long>()
        val mediaList = ArrayList<WorkMsgFileItem>()
        mediaList.addAll(picItems)
        mediaList.addAll(videoItems)
        mediaList.addAll(fileItems)

        // Any attachment from the loaded entity that has a server id but matches no id in the
        // current lists was deleted by the user. For example, if the entity had ids 5 and 7 and
        // the user removed 7, then deleteFileId becomes [7].
        commentEntity.okrFilesList?.forEach { file ->
            if (file.id != null) {
                var isContain = false
                mediaList.forEach { mediaFile ->
                    if (mediaFile.id == file.id) {
                        isContain = true
                        // This returns only from the current lambda call, so the scan goes on, but
                        // isContain stays true once it is set.
                        return@forEach
                    }
                }
                if (!isContain) {
                    removedFileIds.add(file.id.toLong())
                }
            }
        }

        // When nothing was removed, deleteFileId is left as it was.
        if (removedFileIds.isNotEmpty()) {
            commentEntity.deleteFileId = removedFileIds.toMutableList()
        }

        // 移除末尾的添加占位项
        commentEntity.okrFilesList = ArrayList<WorkMsgFileItem>().apply { addAll(picItems) }
        // The list is rebuilt as pictures, then videos, then files. Only the last element is
        // checked, so each placeholder has to be dropped right after its own list is appended.
        commentEntity.okrFilesList.let {
            if (it.last().localItemType == EditConsts.ADD_TYPE) {
                it.removeAt(it.size - 1)
            }
        }
        commentEntity.okrFilesList.addAll(videoItems)
        commentEntity.okrFilesList.let {
            if (it.last().localItemType == EditConsts.ADD_TYPE) {
                it.removeAt(it.size - 1)
            }
        }

        commentEntity.okrFilesList.addAll(fileItems)

        submitEntity = commentEntity

        // Items with no url but with a localUrl still have to be uploaded. If there are none, the
        // comment is sent at once; otherwise the presenter uploads them first and then calls
        // doSubmit.
        val localFiles = filterLocalFiles(commentEntity.okrFilesList)
        if (ListUtils.isEmpty(localFiles)) {
            submitEntity!!.let {
                doSubmit(it)
            }
        } else {
            getPresenter().uploadFiles(this, localFiles) {
                doSubmit(submitEntity!!)
            }
        }

    }

    /**
     * Registered as a field, so the launcher exists before the activity starts, which androidx
     * requires of registerForActivityResult.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                resultCallback?.invoke(result)
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_daily_edit
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun initViews() {
        // loadingDialog is inherited; resDialog is a second, non-cancelable dialog that shows
        // upload progress.
        loadingDialog = LoadingDialog(this).apply { setCancelable(false) }
        resDialog = LoadingDialog(this).apply { setCancelable(false) }

        val loadingDialogHeight = resources.getDimensionPixelSize(R.dimen.dp_104)
        val loadingDialogWidth = resources.getDimensionPixelSize(R.dimen.dp_253)
        val loadingDialogTextSize = resources.getDimensionPixelSize(R.dimen.dp_13)
        resDialog.setSize(loadingDialogHeight, loadingDialogWidth, loadingDialogTextSize)

        // These calls must come before fillExistingFiles. They append the add placeholder that
        // later inserts at size - 1 rely on.
        initMediaAdapter(daily_pic_rv, picItems, 1)
        initMediaAdapter(daily_video_rv, videoItems, 2)

        initFileAdapter()

        initListeners()

        // When the extra is present, the screen runs in edit mode. fillExistingFiles runs in both
        // branches; in new mode it fills from a blank CommentEntity.
        val entity = intent.getSerializableExtra("editInfo") as? CommentEntity
        if (entity != null) {
            common_title.setTitle("编辑评论")

            isEdit = true
            commentEntity = entity

            fillExistingFiles()
        } else {
            fillExistingFiles()
        }

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    /**
     * Sorts the entity's attachments by type: 1 for pictures, 2 for videos, 3 for files. Pictures
     * and videos are inserted before their placeholder. If a list ends up with more than
     * maxFileCount entries, the placeholder is dropped. For example, 9 existing pictures plus the
     * placeholder make 10, so the add cell disappears and 9 pictures remain.
     */
    private fun fillExistingFiles() {
        daily_edt.setText(commentEntity.comment)

        if (!ListUtils.isEmpty(commentEntity.okrFilesList)) {
            commentEntity.okrFilesList?.forEach {
                if (it.type == 1) {
                    picItems.add(picItems.size - 1, it)
                }
            }

            if (picItems.size > maxFileCount) {
                if (picItems.last().localItemType == EditConsts.ADD_TYPE) {
                    picItems.removeAt(picItems.size - 1)
                }
            }
            picAdapter.setList(picItems)
        }

        if (!ListUtils.isEmpty(commentEntity.okrFilesList)) {
            commentEntity.okrFilesList?.forEach {
                if (it.type == 2) {
                    videoItems.add(videoItems.size - 1, it)
                }
            }

            if (videoItems.size > maxFileCount) {
                if (videoItems.last().localItemType == EditConsts.ADD_TYPE) {
                    videoItems.removeAt(videoItems.size - 1)
                }
            }
            videoAdapter.setList(videoItems)
        }

        if (!ListUtils.isEmpty(commentEntity.okrFilesList)) {
            commentEntity.okrFilesList?.forEach {
                if (it.type == 3) {
                    fileItems.add(it)
                }
            }
            fileAdapter.setList(fileItems)
        }
    }

    /**
     * An item counts as local when its url is null or empty and its localUrl is not null; only
     * those items are passed on for upload.
     */
    private fun filterLocalFiles(fileList: List<WorkMsgFileItem>): List<WorkMsgFileItem> {
        val localFiles = ArrayList<WorkMsgFileItem>()
        fileList.forEach {
            if (TextUtils.isEmpty(it.url)) {
                if (it.localUrl != null) {
                    localFiles.add(it)
                }
            }
        }
        return localFiles
    }

    private fun initFileAdapter() {
        daily_file_rv.layoutManager = LinearLayoutManager(this)
        fileAdapter = AddFileAdapter()
        daily_file_rv.adapter = fileAdapter
        fileAdapter.setList(fileItems)

        // Deletion happens only after confirmation and uses the position captured at click time;
        // the file list has no placeholder to restore.
        fileAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_file_del) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.confirm_delete))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        fileItems.removeAt(position)
                        fileAdapter.setList(fileItems)
                    }
                    .create()
                    .show()
            }
        }
    }

    private fun initListeners() {
        // Ties the edit box to the counter view with the 250-character limit.
        daily_edt.bindMaxLength(maxLength, daily_content_num_tv)
        // Both views send their clicks to onClick.
        submit_daily_tv.setSafeClickListener(this)
        file_choose_lay.setSafeClickListener(this)
    }

    /**
     * Type 1 creates picAdapter; any other type creates videoAdapter with the true flag. The
     * placeholder is appended to the list before it is bound, so a new grid shows just the add
     * cell.
     */
    private fun initMediaAdapter(
        recyclerView: RecyclerView,
        fileItems: MutableList<WorkMsgFileItem>,
        type: Int
    ) {
        val dp_16 = resources.getDimensionPixelSize(R.dimen.dp_16)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, dp_16, dp_16, false))
        fileItems.add(WorkMsgFileItem(EditConsts.ADD_TYPE))

        val adapter = if (type == 1) {
            picAdapter = AddMediaAdapter()
            picAdapter
        } else {
            videoAdapter = AddMediaAdapter(true)
            videoAdapter
        }

        recyclerView.adapter = adapter
        adapter.setList(fileItems)

        // After a confirmed deletion, the placeholder is added back if the list is under
        // maxFileCount and does not already end with it. For example, 9 pictures with no add cell,
        // less one, leave 8, and the placeholder returns, making 9 entries.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.image_delete_iv) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.confirm_delete))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        fileItems.removeAt(position)
                        // 未满时补回末尾的添加项
                        if (fileItems.size < maxFileCount) {
                            if (fileItems.lastOrNull()?.localItemType != EditConsts.ADD_TYPE) {
                                fileItems.add(WorkMsgFileItem(EditConsts.ADD_TYPE))
                            }
                        }
                        adapter.setList(fileItems)
                    }
                    .create()
                    .show()
            } else if (view.id == R.id.add_lay) {
                // Free slots equal maxFileCount minus the picked count, and the count leaves out
                // the last item when its itemType is ADD_TYPE. For example, 3 pictures plus the
                // placeholder give size 4 and count 3, so the picker allows 6.
                if (type == 1) {
                    val count = if (picItems.last().itemType == EditConsts.ADD_TYPE) picItems.size - 1 else picItems.size
                    (getPresenter() as TargetEditPresenter).openMediaPicker(this, type, maxFileCount - count)
                } else if (type == 2) {
                    val count = if (videoItems.last().itemType == EditConsts.ADD_TYPE) videoItems.size - 1 else videoItems.size
                    (getPresenter() as TargetEditPresenter).openMediaPicker(this, type, maxFileCount - count)
                }
            }
        }
    }

    override fun createPresenter(): TargetEditPresenter {
        return TargetEditPresenter()
    }

    /**
     * currentFile is zero-based and shown one-based; progress is shown with a percent sign.
     */
    fun updateProgress(currentFile: Int, progress: Int) {
        resDialog.setMessage(
            getString(
                R.string.task_upload_files_progress_text,
                currentFile + 1,
                "${progress}%"
            )
        )
    }

    fun setResultCallback(callback: (ActivityResult) -> Unit) {
        this.resultCallback = callback
    }

    fun dismissResDialog() {
        resDialog.dismiss()
    }

    /**
     * Hides resDialog as well, so an upload progress dialog does not stay open after loading ends.
     */
    override fun hideLoading() {
        super.hideLoading()
        resDialog.hide()
    }

    /**
     * In new mode, the entity's id is set to the "projectId" extra, or -1 if that extra is
     * missing.
     */
    private fun doSubmit(localCommentEntity: CommentEntity) {
        if (isEdit) {
            getPresenter().updateComment(localCommentEntity)
        } else {
            localCommentEntity.id = intent.getIntExtra("projectId", -1)
            getPresenter()?.submitComment(localCommentEntity)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.file_choose_lay -> {
                getPresenter().chooseMedia(this, activityLauncher, 3)
            }

            R.id.submit_daily_tv -> {
                isSubmitting = true
                submitClickListener.onClick(v)
            }
        }
    }

    /**
     * Handles each response by its action string; any other action is ignored here.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.action == "update-comment-success"
                || data.action == "submit-comment-success"
            ) {
                val prompt = if (data.action == "submit-comment-success") {
                    getString(R.string.submit_success)
                } else {
                    getString(R.string.update_success)
                }
                AppFacade.showCenteredMessage(
                    this@WriteCommentActivity,
                    prompt
                )

                // The caller gets the action under "str" and the returned entity under "data";
                // "data" is null when the payload is not a CommentEntity.
                val intent = Intent()
                intent.putExtra("str", data.action)
                intent.putExtra("data", data.data as? CommentEntity)
                setResult(RESULT_OK, intent)
                finish()
            } else if (data.action == "choose_media_success") {
                val listData = data.data as List<Uri>
                listData.forEach {
                    val item = WorkMsgFileItem(EditConsts.NORMAL_TYPE)
                    item.source = 1
                    item.type = data.arg1
                    item.localUrl = it.toString()

                    if (data.arg1 == 1) {
                        // The item goes in before the placeholder, and any overflow is cut from
                        // the end, so the placeholder is removed first. For example, 8 pictures
                        // plus the placeholder plus a new one make 10; one removal leaves 9
                        // pictures and no add cell. The counter text leaves out the placeholder.
                        picItems.add(picItems.size - 1, item)
                        if (picItems.size > maxFileCount) {
                            val removeCount = picItems.size - maxFileCount
                            for (index in 0 until removeCount) {
                                picItems.removeAt(picItems.size - 1)
                            }
                        }
                        picAdapter.setList(picItems)
                        pic_count_tv.text = "${picItems.count { it.localItemType != EditConsts.ADD_TYPE }}/$maxFileCount"
                    } else if (data.arg1 == 2) {
                        videoItems.add(videoItems.size - 1, item)
                        if (videoItems.size > maxFileCount) {
                            val removeCount = videoItems.size - maxFileCount
                            for (index in 0 until removeCount) {
                                videoItems.removeAt(videoItems.size - 1)
                            }
                        }
                        videoAdapter.setList(videoItems)
                        video_count_tv.text = "${videoItems.count { it.localItemType != EditConsts.ADD_TYPE }}/$maxFileCount"
                    } else if (data.arg1 == 3) {
                        // Files get one item per URI, with no cap and no placeholder.
                        val uriList = data.data as List<Uri>
                        if (!ListUtils.isEmpty(uriList)) {
                            val workMsgFileItem = WorkMsgFileItem(EditConsts.NORMAL_TYPE)
                            workMsgFileItem.type = 3
                            workMsgFileItem.source = 1
                            workMsgFileItem.localUrl = it.toString()
                            fileItems.add(workMsgFileItem)
                            fileAdapter.setList(fileItems)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Does nothing when projectId is null; "editInfo" is put only when an entity is given, and
         * that is what turns on edit mode.
         */
        fun start(
            context: Activity,
            projectId: Int?,
            entity: CommentEntity?,
            launcher: ActivityResultLauncher<Intent>
        ) {
            if (projectId == null) return
            val intent = Intent(context, WriteCommentActivity::class.java)
            if (entity != null) {
                intent.putExtra("editInfo", entity)
            }
            intent.putExtra("projectId", projectId)
            launcher.launch(intent)
        }
    }
}
