/*
 * Provides a form for writing or editing one goat record: a project name, a description, up to
 * four pictures and a list of tasks. initViews sets up both lists, each with an add row kept last,
 * then loads a stored copy on an IO thread and fills the form on the main thread. Save and submit
 * share one click handler. It validates the fields, builds a BatchParams.GoatParamItem and works
 * out which picture and task ids were deleted compared with the loaded record. An online submit
 * goes through WorkGoatPresenter, uploading local pictures first; otherwise the item is written as
 * JSON to a local draft or submit table, and onSuccess removes it from both tables once the server
 * accepts it.
 */
package com.lk.produce.function.arrangement

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.AddMediaAdapter
import com.lk.produce.function.arrangement.adapter.AddTaskAdapter
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.arrangement.entity.WorkProjectItem
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import com.lk.produce.function.arrangement.entity.WorkTaskItem
import com.lk.produce.function.arrangement.presenter.WorkGoatPresenter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import mvp.ApiResponse
import com.lk.produce.AppConstants
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.NetworkUtils2
import app.common2.SoftKeyboardAdjuster
import app.common2.StockLog
import app.common2.setSafeClickListener
import app.offline.LocalDatabase
import app.offline.OfflineWorkStore
import app.offline.UniqueIdGenerator
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * Keeps the form state that the lists, the loaded record and the click handler share. Presenter
 * results arrive in onSuccess, showLoading and hideLoading.
 */
class WriteGoatActivity : BaseMvpActivity<BasePresenter?>() {
    /**
     * Data for the picture grid. While it holds fewer than maxPics pictures, the last entry is an
     * ADD_TYPE slot. A full grid has no slot, because trimming to maxPics drops it.
     */
    private val picList: MutableList<WorkMsgFileItem> = ArrayList<WorkMsgFileItem>()
    private lateinit var picAdapter: AddMediaAdapter
    /**
     * Data for the task list: NORMAL_TYPE tasks followed by an ADD_TYPE row kept last. The
     * decoration, fillForm and the click handler all rely on that last position.
     */
    private val taskItems: MutableList<WorkTaskItem> = ArrayList<WorkTaskItem>()
    private lateinit var taskAdapter: AddTaskAdapter
    /**
     * Caps real pictures, not counting the add slot, and also sets the grid column count and the
     * denominator of the picture counter.
     */
    private val maxPics = 4

    /**
     * Progress dialog shown by showResDialog and updated by updateResProgress; hideLoading
     * dismisses it along with loadingDialog.
     */
    private lateinit var resDialog: LoadingDialog

    //已删除的任务id
    private val deleteIds: MutableList<Int> = mutableListOf<Int>()

    //已删除的图片id
    private val deleteFileIds: MutableList<Long> = mutableListOf<Long>()

    /**
     * Built by the click handler and kept afterwards, because the oss_media_success branch of
     * onSuccess submits this same item once the upload finishes.
     */
    private var paramItem: BatchParams.GoatParamItem? = null
    /**
     * Set when an editInfo extra is present. It selects update versus batch submit, work_status 1
     * versus 0, and which draft row is removed after queueing.
     */
    private var isEdit = false
    /**
     * Set by onSaveClick or onSubmitClick just before the shared click handler runs. It chooses
     * the online path, the id rule and the target table.
     */
    private var isSubmit = false
    /**
     * The record the form was filled from, replaced on the IO thread by a stored copy when one
     * exists. The click handler compares its msgFiles and taskList with the current lists to find
     * deleted ids.
     */
    private var goatResp: WorkGoatResp = WorkGoatResp()


    override val layoutId: Int
        get() = R.layout.activity_write_goat

    @SuppressLint("CheckResult")
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        resDialog = LoadingDialog(this)
        resDialog.setCancelable(false)
        resDialog.setSize(
            resources.getDimensionPixelSize(R.dimen.dimen_50),
            resources.getDimensionPixelSize(R.dimen.dimen_220),
            resources.getDimensionPixelSize(R.dimen.dimen_80)
        )

        // One column per allowed picture, so a full set fits in a single row.
        findViewById<RecyclerView>(R.id.pic_rv).setLayoutManager(GridLayoutManager(this, maxPics))
        findViewById<RecyclerView>(R.id.pic_rv).setItemAnimator(null)
        findViewById<RecyclerView>(R.id.pic_rv).addItemDecoration(
            GridSpacingItemDecoration(
                maxPics,
                resources.getDimensionPixelSize(R.dimen.dimen_30),
                0,
                false
            )
        )

        // Starts with only the add slot, so an empty form shows just the picker tile.
        picList.add(WorkMsgFileItem(EditConsts.ADD_TYPE))
        picAdapter = AddMediaAdapter()
        findViewById<RecyclerView>(R.id.pic_rv).setAdapter(picAdapter)
        picAdapter.setList(picList)
        picAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val id = view.id
            if (id == R.id.del_iv) {
                // After a removal, an add slot is appended only when the list is under the cap and
                // does not already end with one. For example, four pictures and no slot minus one
                // leaves three, so a slot is appended, giving four entries again.
                picList.removeAt(position)
                if (picList.size < maxPics) {
                    val last = picList.lastOrNull()
                    if (!(last != null && last.localItemType == EditConsts.ADD_TYPE)) {
                        picList.add(WorkMsgFileItem(EditConsts.ADD_TYPE))
                    }
                }
                picAdapter.setList(picList)
            } else if (view.id == R.id.choose_iv) {
                ((presenter as? WorkGoatPresenter)?.pickImages(this, picList, maxPics))
            }
        }

        findViewById<RecyclerView>(R.id.task_rv).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.task_rv).setItemAnimator(null)
        // Every task row gets top spacing. The row at the last index of taskItems, the add row,
        // also gets extra bottom space.
        findViewById<RecyclerView>(R.id.task_rv).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                if (itemPosition != RecyclerView.NO_POSITION) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dimen_30)
                    if (itemPosition == taskItems.size - 1) {
                        outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dimen_80)
                    }
                }
            }
        })
        // Adds the add row first, then inserts one blank task before it, so the form opens with a
        // single task to fill in.
        taskItems.add(WorkTaskItem(EditConsts.ADD_TYPE))
        taskItems.add(taskItems.size - 1, WorkTaskItem(EditConsts.NORMAL_TYPE))
        taskAdapter = AddTaskAdapter()
        findViewById<RecyclerView>(R.id.task_rv).setAdapter(taskAdapter)
        taskAdapter.setList(taskItems)
        taskAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val id = view.id
            if (id == R.id.task_del_iv) {
                // Size 2 means one task plus the add row, so this check keeps at least one task.
                if (taskItems.size <= 2) {
                    AppFacade.showCenteredMessage(this, getString(R.string.text_task_one_least))
                    return@setOnItemChildClickListener
                }
                // Removal waits for confirmation and uses the position captured when the delete
                // icon was tapped.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cancel_task_title))
                    .setMessage(getString(R.string.title_operate_cannot))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(
                        R.string.dialog_confirm
                    ) { dialog: DialogInterface?, which: Int -> this.removeTask(position) }
                    .create().show()
            } else if (view.id == R.id.task_add_tv) {
                // New tasks are inserted just before the add row. The scroll is posted so it runs
                // after the list update rather than before it.
                taskItems.add(taskItems.size - 1, WorkTaskItem(EditConsts.NORMAL_TYPE))
                taskAdapter.setList(taskItems)
                findViewById<NestedScrollView>(R.id.scroll_view).post(Runnable {
                    this.scrollToBottom()
                })
            }
        }

        // The start helper puts the record under editInfo; its presence switches the screen to
        // edit mode.
        val resp = getIntent().getSerializableExtra("editInfo") as? WorkGoatResp
        if (resp != null) {
            findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.edit_goat))
            isEdit = true
            // load the saved draft in the background, then fill the form on the main thread
            Observable.just(1)
                .doOnSubscribe {
                    // A copy queued in the submit table wins over a draft, and a draft wins over
                    // the passed record. Both lookups use the record id, or an empty string when
                    // it has none.
                    var saveResp =
                        loadSavedResp(resp.obj?.id?.toString() ?: "", "work_plan_offline_submit")
                    if (saveResp == null) {
                        saveResp = loadSavedResp(resp.obj?.id?.toString() ?: "")
                    }
                    goatResp = saveResp ?: resp
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    fillForm()
                }
        } else {
            Observable.just(1)
                .doOnSubscribe {
                    // New records look for a draft stored under -100000, the id the save path
                    // gives unsaved new records; if none is found, an empty WorkGoatResp fills the
                    // form.
                    goatResp = loadSavedResp("-100000") ?: WorkGoatResp()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    fillForm()
                }
        }

        // Both buttons end in the same handler; only the isSubmit flag each sets differs.
        setSafeClickListener(
            findViewById<TextView>(R.id.save_goat_tv), this::onSaveClick
        )
        setSafeClickListener(
            findViewById<TextView>(R.id.submit_goat_tv), this::onSubmitClick
        )

        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun createPresenter(): BasePresenter {
        return WorkGoatPresenter()
    }

    /**
     * Copies goatResp into the views. Stored pictures go ahead of the add slot and the list is cut
     * from the end to maxPics. For example, five stored pictures plus the slot make six entries;
     * the last two are removed, leaving four pictures and no slot.
     */
    private fun fillForm() {
        val resp = goatResp
        findViewById<EditText>(R.id.project_edt).setText(resp.parentProject?.item?.itemName)
        findViewById<EditText>(R.id.goat_edt).setText(resp.obj?.objDesc)
        //图片
        if (!ListUtils.isEmpty(resp.msgFiles)) {
            picList.addAll(0, resp.msgFiles)
            if (picList.size > maxPics) {
                val delNum = picList.size - maxPics
                for (i in 0..<delNum) {
                    picList.removeLast()
                }
            }
            picAdapter.setList(picList)
        }

        //任务
        if (!ListUtils.isEmpty(resp.taskList)) {
            // Takes off the add row kept last, clears the initial blank task, then puts the stored
            // tasks before the add row.
            val addTask = taskItems.removeLast()
            taskItems.clear()
            taskItems.addAll(0, resp.taskList)
            taskItems.add(addTask)
            taskAdapter.setList(taskItems)
        }
    }

    /**
     * Marks the click as a draft save; the handler then writes to the save table unless validation
     * fails.
     */
    private fun onSaveClick(v: View?) {
        isSubmit = false
        clickListener.onClick(v)
    }

    /**
     * Marks the click as a submit, so the handler tries the network first and otherwise queues the
     * item in the submit table.
     */
    private fun onSubmitClick(v: View?) {
        isSubmit = true
        clickListener.onClick(v)
    }

    private fun scrollToBottom() {
        findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Called only from the confirm dialog, after the at-least-one-task check has passed.
     */
    private fun removeTask(pos: Int) {
        taskItems.removeAt(pos)
        taskAdapter.setList(taskItems)
    }

    /**
     * Shows the progress dialog whose text updateResProgress sets; hideLoading closes it.
     */
    fun showResDialog() {
        resDialog.show()
    }


    /**
     * Validates the form, builds paramItem, and then either submits online or writes a local row.
     * Any failed check shows a message and returns before paramItem is built.
     */
    @SuppressLint("SimpleDateFormat")
    private val clickListener = View.OnClickListener { view: View? ->
        val projectName =
            findViewById<EditText>(R.id.project_edt).getText().toString().trim()
        if (TextUtils.isEmpty(projectName)) {
            AppFacade.showCenteredMessage(this, getString(R.string.text_input_nonnull_hint))
            return@OnClickListener
        }
        val goatDesc = findViewById<EditText>(R.id.goat_edt).getText().toString().trim()
        if (TextUtils.isEmpty(goatDesc)) {
            AppFacade.showCenteredMessage(this, getString(R.string.text_input_nonnull_hint))
            return@OnClickListener
        }
        // Only NORMAL_TYPE tasks are checked; the add row is skipped. Each task needs a
        // description and a doDays that is neither null nor 0.
        for (taskItem in taskItems) {
            if (taskItem.itemType == EditConsts.NORMAL_TYPE) {
                if (TextUtils.isEmpty(taskItem.taskDesc)) {
                    AppFacade.showCenteredMessage(
                        this,
                        getString(R.string.please_enter_daily_tasks)
                    )
                    return@OnClickListener
                }
                if (taskItem.doDays == null || taskItem.doDays == 0f) {
                    AppFacade.showCenteredMessage(
                        this,
                        getString(R.string.please_enter_workload)
                    )
                    return@OnClickListener
                }
            }
        }

        // Starts from the loaded obj so its other fields carry over, then overwrites the project
        // id, name and description with form values.
        paramItem = BatchParams.GoatParamItem(goatResp.obj)
        paramItem!!.itemId = goatResp.parentProject?.item?.id
        paramItem!!.itemName = projectName
        paramItem!!.objDesc = goatDesc

        //图片
        if (!OfflineWorkStore.isInvalidId(goatResp.obj?.id, 0)) {
            // Deletions are tracked only when the record id passes isInvalidId(…, 0). Each stored
            // picture whose id no longer appears in picList is added to deleteFileIds. For
            // example, stored ids 7 and 9 with only 9 left adds 7.
            if (goatResp.msgFiles != null) {
                for (picItem in goatResp.msgFiles) {
                    if (picItem.id != null) {
                        val has = picList.any { it.id == picItem.id }
                        if (!has) {
                            deleteFileIds.add(picItem.id.toLong())
                        }
                    }
                }
            }
            if (deleteFileIds.size > 0) {
                paramItem!!.deleteFileIds = deleteFileIds
            }
        }
        // Sends a copy of picList without its trailing add slot. A full grid has no slot, so
        // nothing is dropped then.
        paramItem!!.msgFiles = ArrayList<WorkMsgFileItem>(picList)
        val addWorkMsgFileItem = paramItem!!.msgFiles.last()
        if (addWorkMsgFileItem.localItemType == EditConsts.ADD_TYPE) {
            paramItem!!.msgFiles.removeLast()
        }

        //任务
        if (!OfflineWorkStore.isInvalidId(goatResp.obj?.id, 0)) {
            // Same comparison as for pictures: stored task ids missing from taskItems are
            // collected in deleteIds.
            if (goatResp.taskList != null) {
                for (taskItem in goatResp.taskList) {
                    if (taskItem.id != null) {
                        val has = taskItems.any { it.id == taskItem.id }
                        if (!has) {
                            deleteIds.add(taskItem.id)
                        }
                    }
                }
            }
            if (deleteIds.size > 0) {
                paramItem!!.deleteIds = deleteIds
            }
        }
        // Sends a copy of taskItems with the add row kept last removed, so only real tasks are
        // sent.
        paramItem!!.taskList = ArrayList<WorkTaskItem>(taskItems)
        val addWorkTaskItem = paramItem!!.taskList.last()
        if (addWorkTaskItem.itemType == EditConsts.ADD_TYPE) {
            paramItem!!.taskList.removeLast()
        }


        //有网直接提交，有本地图片时先上传
        if (isSubmit && NetworkUtils2.isNetworkConnected(this)) {
            // If getLocalFiles returns nothing, the item is submitted now. Otherwise the pictures
            // are uploaded first and submitItem runs later from the oss_media_success branch. On
            // this path no local table is written.
            val localFiles = OfflineWorkStore.getLocalFiles(paramItem!!.msgFiles)
            if (ListUtils.isEmpty(localFiles)) {
                submitItem(paramItem!!)
            } else {
                (presenter as WorkGoatPresenter).uploadMedia(this, localFiles)
            }
            return@OnClickListener
        }

        //否则保存草稿箱
        LoginHelper.userId?.toString() ?: return@OnClickListener
        // An existing id is kept when submitting, except the new-draft id -100000, which is replaced
        // by a generated id. Saving an edit as a draft is refused when
        // isInvalidId rejects the id. A new record gets a generated id when queued for submit, or
        // -100000 when saved as a draft.
        val projectId: Int =
            if (paramItem?.id != null) {
                if (isSubmit) {
                    if (paramItem!!.id == -100000) UniqueIdGenerator.nextUniqueId(0) else paramItem!!.id
                } else {
                    if (isEdit) {
                        if (!OfflineWorkStore.isInvalidId(paramItem?.id)) {
                            paramItem!!.id
                        } else {
                            AppFacade.showCenteredMessage(
                                this,
                                getString(R.string.modify_offline_tip)
                            )
                            return@OnClickListener
                        }
                    } else {
                        paramItem!!.id
                    }
                }
            } else {
                if (isSubmit) {
                    UniqueIdGenerator.nextUniqueId(0)
                } else {
                    -100000
                }
            }
        // The chosen id is written back into paramItem so it is stored in both the JSON data and
        // the _id column. For example, a new record saved as a draft keeps -100000 and is found
        // again by initViews.
        paramItem?.id = projectId

        // Records whose id isInvalidId rejects with 0 are stamped with the current time as
        // modifyTm and given a fixed objKey.
        if (OfflineWorkStore.isInvalidId(paramItem?.id, 0)) {
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            paramItem?.modifyTm = df.format(Date())
            paramItem?.objKey = "O1"
        }

        // The whole paramItem, including deleteIds and deleteFileIds, goes into the data column;
        // loadSavedResp restores those lists from it.
        val data = JsonUtils.toJson(paramItem)
        if (TextUtils.isEmpty(data)) {
            AppFacade.showCenteredMessage(this, getString(R.string.text_offline_save_failed))
            return@OnClickListener
        }
        // Rows are matched by _id together with userID and work_type 0, the same three values
        // loadSavedResp and the delete calls filter on.
        val values = ContentValues()
        values.put("_id", projectId)
        values.put("userID", LoginHelper.userId?.toString())
        values.put("work_type", 0)
        values.put("work_status", if (isEdit) 1 else 0)
        values.put("data", data)
        // Submit requests go to the submit table even when offline; plain saves go to the draft
        // table.
        val tableName = if (isSubmit)
            "work_plan_offline_submit"
        else
            "work_plan_offline_save"
        // A result of -1 means the insert failed, and the failure message is shown below.
        val lastRowId = LocalDatabase.getInstance(BaseApp.instance).insert(tableName, values, true)

        StockLog.logInfo(
            AppConstants.TAG,
            "save表格 userID ->" + LoginHelper.userId + " projectId -> " + paramItem?.id + " rowId -> " + lastRowId
        )
        // Only a successful insert closes the screen; a failed one leaves the form open for
        // another try.
        if (lastRowId != -1L) {
            if (isSubmit) {
                // Once a record is queued in the submit table, the draft it was made from is
                // removed so the record is not in both tables.
                val rows = LocalDatabase.getInstance(this).delete(
                    "work_plan_offline_save",
                    "work_type=0 and userID=? and _id=?",
                    arrayOf(LoginHelper.userId?.toString(), (if (isEdit) projectId else -100000).toString())
                )
                StockLog.logInfo(
                    AppConstants.TAG,
                    "提交之后删除save表对应数据 userID ->" + LoginHelper.userId + " projectId -> " + projectId + " 删除个数-> " + rows
                )
                AppFacade.showMessage(this, getString(R.string.offline_submit_success))
                // Only the submit path returns RESULT_OK; a draft save just finishes.
                setResult(RESULT_OK)
                finish()
            } else {
                AppFacade.showCenteredMessage(this, getString(R.string.offline_save_sucess))
                finish()
            }
        } else {
            AppFacade.showCenteredMessage(this, getString(R.string.text_offline_save_failed))
        }
    }

    /**
     * An edit whose id passes isInvalidId is sent as an update. New records and edits with a
     * rejected id are wrapped as a one-item BatchParams and batch submitted.
     */
    fun submitItem(paramItem: BatchParams.GoatParamItem) {
        if (isEdit && !OfflineWorkStore.isInvalidId(paramItem.id)) {
            (presenter as? WorkGoatPresenter)?.updateGoat(paramItem)
        } else {
            val params = BatchParams()
            params.paramList = mutableListOf(paramItem)
            (presenter as? WorkGoatPresenter)?.submitBatch(params)
        }
    }


    /**
     * Dispatches on ApiResponse.type. Other types, and data that is not an ApiResponse, get only
     * the base handling.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.type == "project_submit_success" || data.type == "project_update_success") {
                val checkInItem = data.data
                // The returned data is either a BatchParams, whose first item supplies the id, or
                // the GoatParamItem itself. That id is then removed from both local tables.
                val projectId = if (checkInItem is BatchParams)
                    checkInItem.paramList[0].id
                else (checkInItem as BatchParams.GoatParamItem).id
                //成功之后，干掉草稿表以及提交表
                val tables = arrayOf<String>(
                    "work_plan_offline_save",
                    "work_plan_offline_submit"
                )
                for (table in tables) {
                    val removeRow = LocalDatabase.getInstance(this).delete(
                        table,
                        "work_type=0 and userID=? and _id=?",
                        arrayOf(LoginHelper.userId?.toString(), projectId.toString())
                    )
                    if (removeRow > 0) {
                        StockLog.logInfo(AppConstants.TAG, "$table 删除一条数据 -> $projectId")
                    }
                }
                AppFacade.showCenteredMessage(
                    this,
                    resources.getString(if (isEdit) R.string.edit_success else R.string.add_success)
                )
                setResult(RESULT_OK)
                finish()
            } else if (data.type == "choose_media_success") {
                // Each chosen picture is inserted before the last entry, then the list is cut to
                // maxPics. For example, three pictures plus the slot and one new pick make five
                // entries; trimming drops the slot, leaving four pictures.
                val medias = data.data as List<Uri>
                for (media in medias) {
                    val picItem = WorkMsgFileItem(EditConsts.NORMAL_TYPE)
                    picItem.source = 2
                    picItem.type = 1
                    picItem.localUrl = media.toString()
                    picList.add(picList.size - 1, picItem)
                    if (picList.size > maxPics) {
                        val delNum = picList.size - maxPics
                        for (i in 0..<delNum) {
                            picList.removeLast()
                        }
                    }
                    picAdapter.setList(picList)
                }
                // The counter leaves out the add slot, so three pictures show as 3/4.
                findViewById<TextView>(R.id.pic_count_tv).setText(picList.count { it.localItemType != EditConsts.ADD_TYPE }.toString() + "/" + maxPics)
            } else if (data.type == "oss_media_success") {
                // Reached once uploadMedia reports success; it submits the paramItem kept from the
                // click handler.
                submitItem(paramItem!!)
            }
        }
    }

    override fun showLoading() {
        super.showLoading()
        loadingDialog.setMessage(null)
        loadingDialog.show()
    }

    override fun hideLoading() {
        super.hideLoading()
        loadingDialog.dismiss()
        // Closes both dialogs, so the upload progress dialog closes together with the ordinary
        // one.
        resDialog.dismiss()
    }

    /**
     * Reads the first row for this user and id from the given table and rebuilds a WorkGoatResp
     * from its JSON, making the parent project from itemName and itemId. Returns null when no row
     * matches. It also appends the stored deleteIds and deleteFileIds to this activity's lists, so
     * deletions recorded earlier are sent again.
     */
    private fun loadSavedResp(
        projectId: String,
        tableName: String = "work_plan_offline_save"
    ): WorkGoatResp? {
        val rawQuery = LocalDatabase.getInstance(this).query(
            tableName,
            null,
            "work_type=0 and userID=? and _id=?",
            arrayOf(
                LoginHelper.userId?.toString(), projectId
            )
        )
        StockLog.logInfo(
            AppConstants.TAG,
            "save表里面是否存在数据 userID ->" + LoginHelper.userId + " projectId -> " + projectId + " ->" + rawQuery.count
        )
        // The cursor is closed on both the found and the not-found path before returning.
        if (rawQuery.moveToNext()) {
            val jsonData = rawQuery.getString(rawQuery.getColumnIndex("data"))
            rawQuery.close()
            val goatParamItem = JsonUtils.fromJson(
                jsonData, BatchParams.GoatParamItem::class.java
            )
            val resp = WorkGoatResp()
            resp.obj = goatParamItem
            val itemResp = WorkProjectResp()
            val workProjectItem = WorkProjectItem()
            workProjectItem.itemName = goatParamItem.itemName
            workProjectItem.id = goatParamItem.itemId
            itemResp.item = workProjectItem
            resp.parentProject = itemResp
            resp.msgFiles = goatParamItem.msgFiles
            resp.taskList = goatParamItem.taskList

            if (!ListUtils.isEmpty(goatParamItem.deleteIds)) {
                deleteIds.addAll(goatParamItem.deleteIds)
            }
            if (!ListUtils.isEmpty(goatParamItem.deleteFileIds)) {
                deleteFileIds.addAll(goatParamItem.deleteFileIds)
            }
            return resp
        }
        rawQuery.close()
        return null
    }


    /**
     * The first format argument is current + 1. For example, current 2 and progress 50 show 3 and
     * "50%".
     */
    fun updateResProgress(current: Int, progress: Int) {
        resDialog.setMessage(
            getString(
                R.string.text_submit_progress,
                current + 1,
                progress.toString() + "%"
            )
        )
    }

    companion object {
        /**
         * A non-null resp is passed as the editInfo extra, which opens edit mode. With a launcher,
         * the result goes to its callback; otherwise startActivityForResult is used with request
         * code 1000.
         */
        fun start(
            context: Activity,
            resp: WorkGoatResp?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(
                context, WriteGoatActivity::class.java
            )
            if (resp != null) {
                intent.putExtra("editInfo", resp)
            }
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivityForResult(intent, 1000)
            }
        }
    }
}
