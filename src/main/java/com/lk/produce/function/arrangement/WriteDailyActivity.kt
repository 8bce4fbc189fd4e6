/*
 * Lets the user write or edit one daily work entry, made of text, related goats, pictures, videos,
 * files and a date from the current week, and then either save it as a local draft or submit it.
 * initViews sets up the three attachment lists, then loads the entry on an IO thread (submit
 * table, then save table, then the passed-in item) and calls fillData on the main thread to copy
 * it into the views. onSaveOrSubmit rebuilds dailyItem from the views and either writes it to one
 * of two offline tables or, when submitting with a network, uploads pending files and sends it
 * through the presenter. onSuccess deletes the matching offline rows after a successful submit or
 * update, and also appends newly picked media. picList, videoList and fileList are the same
 * objects the adapters display, and each media list ends with an add placeholder while it holds
 * fewer than maxCount real items.
 */
package com.lk.produce.function.arrangement

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.lk.produce.AppConstants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.AddFileAdapter
import com.lk.produce.function.arrangement.adapter.AddMediaAdapter
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.arrangement.presenter.WorkDailyPresenter
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.NetworkUtils2
import app.common2.SoftKeyboardAdjuster
import app.common2.StockLog
import app.common2.ViewBindings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import app.offline.LocalDatabase
import app.offline.OfflineWorkStore
import app.offline.UniqueIdGenerator
import app.picker.OptionPickerDialog
import com.jaeger.library.StatusBarUtil

class WriteDailyActivity : BaseMvpActivity<BasePresenter>(), View.OnClickListener {

    companion object LAUNCHER {
        /**
         * Passes editInfo as a Serializable extra only when editing; initViews treats its presence
         * as edit mode. The result goes through the given launcher if there is one, otherwise
         * through startActivityForResult with request code 1001.
         */
        fun start(context: Activity, editInfo: WorkDailyItem?, launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(context, WriteDailyActivity::class.java)
            if (editInfo != null) {
                intent.putExtra("editInfo", editInfo)
            }
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivityForResult(intent, 1001)
            }
        }
    }

    /**
     * Passed to bindInputCounter in initListeners as the limit for the text field and its counter
     * label.
     */
    private val maxContentLength = 2000    // 最大内容长度
    /**
     * Caps pictures and videos separately. Size checks compare it against the raw list size, which
     * includes the placeholder when one is present.
     */
    private val maxCount = 9               // 最大图片数量

    /**
     * Set once in initViews when an editInfo extra exists; it selects update versus batch add in
     * submitDaily and the work_status column in the offline row.
     */
    private var isEdit = false
    /**
     * Set by the save or submit button just before onSaveOrSubmit runs, which reads it to choose
     * the table and the id.
     */
    private var isSubmit = false
    /**
     * Holds the item last built by onSaveOrSubmit; onSuccess uses its id to delete the offline
     * rows once the server accepts the entry.
     */
    private var editItem : WorkDailyItem? = null
    /**
     * Comma-joined ids and keys of the related goats, filled by onGoatSelected or fillData; the
     * keys are shown in daily_goat_tv and the ids are passed back to the goat picker.
     */
    private var relateObjIds: String? = null
    private var relateObjKeys: String? = null
    /**
     * Invoked by dispatchResult with file picker results that came back as RESULT_OK.
     */
    private var resultCallback: ((ActivityResult) -> Unit)? = null

    private val picList = mutableListOf<WorkMsgFileItem>()
    private val videoList = mutableListOf<WorkMsgFileItem>()
    private val fileList = mutableListOf<WorkMsgFileItem>()
    private lateinit var picAdapter: AddMediaAdapter
    private lateinit var videoAdapter: AddMediaAdapter
    private lateinit var fileAdapter: AddFileAdapter

    private lateinit var resDialog: LoadingDialog
    /**
     * Replaced in initViews by a loaded draft or the edit item; the replacement happens on an IO
     * thread before fillData reads it.
     */
    private var dailyItem = WorkDailyItem()
    /**
     * Starts at the current time. The week list built in onClick moves this same object and
     * returns it to the same day it started on.
     */
    private val calendar = Calendar.getInstance()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Labels of the form "yyyy-MM-dd weekday" for this week, built once on the first tap on
     * time_tv.
     */
    private val weekDays = mutableListOf<String>()

    /**
     * Results from SelectGoatActivity are handled by onGoatSelected.
     */
    private val goatLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ::onGoatSelected)

    /**
     * Handed to the presenter's chooseFile; its results are routed to dispatchResult.
     */
    private val fileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ::dispatchResult)

    /**
     * Only the delete icon of a file row is handled; removal happens after the user confirms.
     */
    private fun onFileItemChildClick(adapter: BaseQuickAdapter<*, *>,
                                     view: View,
                                     position: Int) {
        if (view.id == R.id.iv_file_del) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_tips))
                .setMessage(getString(R.string.sure_to_remove_relative_records))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure) { dialog, _ ->
                    removeFileAt(position, dialog)
                }
                .create()
                .show()
        }
    }

    /**
     * fileList is the list given to fileAdapter with setNewData, so removing from it and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private fun removeFileAt(
        position: Int,
        dialog: DialogInterface
    ) {
        fileList.removeAt(position)
        fileAdapter.notifyDataSetChanged()
    }

    /**
     * Type 1 is the picture list and type 2 the video list; datas and mediaAdapter are the
     * matching list and adapter bound in initMediaList.
     */
    private fun onMediaItemChildClick(
        type: Int,
        datas: MutableList<WorkMsgFileItem>,
        mediaAdapter: AddMediaAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (view.id == R.id.image_delete_iv) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_tips))
                .setMessage(getString(R.string.sure_to_remove_relative_records))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure) { dialog, _ ->
                    removeMediaAt(datas, position, mediaAdapter, dialog)
                }
                .create()
                .show()
        } else if (view.id == R.id.add_lay) {
            // Asks the chooser only for the slots still free. Example: 3 pictures plus the
            // placeholder give size 4, existCount 3, so 9 - 3 = 6 can be picked.
            if (type == 1) {
                var existCount = picList.size
                if (picList.last().itemType == EditConsts.ADD_TYPE) {
                    existCount--
                }
                (presenter as WorkDailyPresenter).chooseMedia(
                    this,
                    type,
                    maxCount - existCount
                )
            } else if (type == 2) {
                var existCount = videoList.size
                if (videoList.last().itemType == EditConsts.ADD_TYPE) {
                    existCount--
                }
                (presenter as WorkDailyPresenter).chooseMedia(
                    this,
                    type,
                    maxCount - existCount
                )
            }
        }
    }

    /**
     * After the removal, a placeholder is added back when the list is below maxCount and does not
     * already end with one. Example: 9 pictures without a placeholder, delete one, 8 remain and a
     * placeholder is appended, making size 9.
     */
    private fun removeMediaAt(
        datas: MutableList<WorkMsgFileItem>,
        position: Int,
        mediaAdapter: AddMediaAdapter,
        dialog: DialogInterface
    ) {
        datas.removeAt(position)
        if (datas.size < maxCount) {
            val last = datas.lastOrNull()
            if (!(last != null && last.localItemType == EditConsts.ADD_TYPE)) {
                datas.add(
                    WorkMsgFileItem(EditConsts.ADD_TYPE)
                )
            }
        }
        mediaAdapter.setList(datas)
    }

    /**
     * Shows the chosen "date weekday" label. The date part before the first space is what
     * onSaveOrSubmit and submitDaily later store as msgDate.
     */
    private fun showTimeSelection(index: Int, item: Any) {
        findViewById<TextView>(R.id.time_tv).text = item.toString()
    }

    /**
     * Lets a caller receive the file picker results that dispatchResult forwards.
     */
    fun setResultCallback(callback: (ActivityResult) -> Unit) {
        resultCallback = callback
    }

    private fun dispatchResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            resultCallback?.invoke(result)
        }
    }

    /**
     * Reads the objIds, objKeys and json extras. The JSON list of SelectGoatResp replaces
     * relationObjs, and the keys are shown in the goat text view.
     */
    private fun onGoatSelected(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            relateObjIds = result.data?.getStringExtra("objIds")
            relateObjKeys = result.data?.getStringExtra("objKeys")

            val json = result.data?.getStringExtra("json")
            dailyItem.relationObjs = JsonUtils.fromJsonList(json, SelectGoatResp::class.java)

            findViewById<TextView>(R.id.daily_goat_tv).text = relateObjKeys
        }
    }


    /**
     * Rejects empty text before anything else is touched, so a cancelled save leaves dailyItem
     * unchanged.
     */
    private fun onSaveOrSubmit(v: View) {
        val content = findViewById<EditText>(R.id.daily_edt).text.toString()
        if (TextUtils.isEmpty(content)) {
            AppFacade.showMessage(this, getString(R.string.input_write_content))
            return
        }
        dailyItem.msg = findViewById<EditText>(R.id.daily_edt).text.toString()
        dailyItem.relateObjIds = relateObjIds
        dailyItem.relateObjKeys = relateObjKeys

        //添加关联对象
        dailyItem.relationObjs = dailyItem.relationObjs
        dailyItem.userId = LoginHelper.userId

        // 原有附件中不在当前列表里的，记为删除
        val deleteIds = mutableListOf<Long>()
        val currentFiles = mutableListOf<WorkMsgFileItem>()
        currentFiles.addAll(picList)
        currentFiles.addAll(videoList)
        currentFiles.addAll(fileList)

        // Runs only for ids that isInvalidId does not flag. Each earlier attachment whose id
        // matches no item in the three current lists is sent for deletion. Example: the old
        // msgFiles hold ids 5 and 7 and the lists still hold 7, giving deleteIds [5].
        if (!OfflineWorkStore.isInvalidId(dailyItem.id, 1)) {
            if (dailyItem.msgFiles != null) {
                for (mediaItem in dailyItem.msgFiles) {
                    if (mediaItem.id != null) {
                        val exist = currentFiles.any { it.id == mediaItem.id }
                        if (!exist) deleteIds.add(mediaItem.id.toLong())
                    }
                }
            }
            dailyItem.deleteIds = deleteIds.toMutableList()
        }

        // msgFiles is rebuilt as pictures, then videos, then files. Each media list's trailing
        // placeholder is dropped right after that list is appended, so only real items remain.
        dailyItem.msgFiles = mutableListOf<WorkMsgFileItem>()
        dailyItem.msgFiles.addAll(picList)
        if (dailyItem.msgFiles.last().localItemType == EditConsts.ADD_TYPE) dailyItem.msgFiles.removeLast()
        dailyItem.msgFiles.addAll(videoList)
        if (dailyItem.msgFiles.last().localItemType == EditConsts.ADD_TYPE) dailyItem.msgFiles.removeLast()
        dailyItem.msgFiles.addAll(fileList)
        // Keeps only the date part of the label, so "yyyy-MM-dd 周一" becomes "yyyy-MM-dd".
        dailyItem.msgDate = findViewById<TextView>(R.id.time_tv).text.toString().split(" ").getOrNull(0)
        editItem = dailyItem

        // Saving always goes to the local tables. Submitting goes there only when there is no
        // network connection.
        if (!(isSubmit && NetworkUtils2.isNetworkConnected(this))) {
            // 保存，或无网络时提交：写入本地离线表
            LoginHelper.userId?.toString() ?: return
            // A new entry that is submitted gets a generated id, also when it was loaded from the
            // -200000 draft. A new entry that is saved always
            // uses the fixed slot -200000, so there is one unfinished new draft per user, and it
            // is the one reloaded when a new entry is opened. Existing entries keep their id.
            val localId: Int = if (editItem?.id == null) {
                if (isSubmit) {
                    UniqueIdGenerator.nextUniqueId(1)
                } else {
                    -200000
                }
            } else if (isSubmit) {
                if (!isEdit && editItem!!.id == -200000) UniqueIdGenerator.nextUniqueId(1) else editItem!!.id
            } else {
                // Saving an edited entry whose id isInvalidId flags is refused with a message, and
                // nothing is written.
                if (isEdit && OfflineWorkStore.isInvalidId(editItem?.id, 1)) {
                    AppFacade.showMessage(null, getString(2131755624))
                    return
                }
                editItem!!.id
            }
            editItem?.id = localId
            // Entries whose id isInvalidId flags get a creation time, creator name and portrait
            // filled in locally before they are stored.
            if (OfflineWorkStore.isInvalidId(editItem?.id, 1)) {
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                editItem?.createTm = format.format(Date())
                editItem?.creator = LoginHelper.nickName
                editItem?.portraitUrl = LoginHelper.headIcon
            }
            val json = JsonUtils.toJson(editItem)
            if (TextUtils.isEmpty(json)) {
                AppFacade.showMessage(this, getString(2131755323))
                return
            }
            // A row stores the chosen id, the user, work_type 1, work_status 1 for edits or 0 for
            // new entries, and the entry as JSON in data.
            val values = ContentValues()
            values.put("_id", localId)
            values.put("userID", LoginHelper.userId?.toString())
            values.put("work_type", 1)
            values.put("work_status", if (isEdit) 1 else 0)
            values.put("data", json)
            val tableName = if (isSubmit) "work_plan_offline_submit" else "work_plan_offline_save"
            val rowId = LocalDatabase.getInstance(BaseApp.instance).insert(tableName, values, true)
            StockLog.logInfo(
                AppConstants.TAG,
                "看看submit表提交了数据没有 userID ->" + LoginHelper.userId + " projectId -> " + editItem?.id + " ->" + rowId
            )
            // A row id of -1 means the insert failed; the screen stays open with an error message.
            if (rowId == -1L) {
                AppFacade.showMessage(this, getString(2131755323))
                return
            }
            // The entry is now queued in the submit table, so the draft it was made from is
            // deleted from the save table. This keeps one entry from sitting in both tables.
            if (isSubmit) {
                // For a new entry, the draft to drop is the fixed -200000 slot it may have been
                // loaded from. For an edit, it is the row with the entry's own id.
                val count = LocalDatabase.getInstance(this).delete(
                    "work_plan_offline_save",
                    "work_type=1 and userID=? and _id=?",
                    arrayOf(LoginHelper.userId?.toString(), (if (isEdit) localId else -200000).toString())
                )
                StockLog.logInfo(
                    AppConstants.TAG,
                    "提交之后把save表里面对应的数据删掉 userID ->" + LoginHelper.userId + " projectId -> " + localId + " 删除记录个数-> " + count
                )
                AppFacade.showMessage(null, getString(2131755320))
                setResult(RESULT_OK)
                finish()
            } else {
                AppFacade.showMessage(this, getString(2131755812))
                finish()
            }
        } else {
            // Online submit: pending local files are uploaded first, and the entry is submitted
            // from the upload callback only when the upload succeeded. If files are pending and
            // canSubmitDaily fails, nothing is sent.
            val offlineMediaFiles = OfflineWorkStore.filterPendingFiles(editItem!!.msgFiles)
            // Only attachments that filterPendingFiles returns need uploading; if there are none,
            // the entry is sent at once.
            if (ListUtils.isEmpty(offlineMediaFiles)) {
                // 无待上传的媒体文件，直接提交
                submitDaily(editItem!!)
            } else if (OfflineWorkStore.canSubmitDaily(editItem!!)) {
                // 先上传媒体文件，完成后再提交
                (presenter as WorkDailyPresenter).uploadFiles(this, offlineMediaFiles) {
                    if (it) submitDaily(editItem!!)
                }
            }
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun initViews() {
        // loadingDialog belongs to the base activity. resDialog shows upload progress through
        // showResDialog and showUploadProgress, and hideLoading dismisses both.
        loadingDialog = LoadingDialog(this@WriteDailyActivity).apply { setDismissible(false) }
        resDialog = LoadingDialog(this@WriteDailyActivity).apply { setDismissible(false) }
        resDialog.setDimensions(
                resources.getDimensionPixelSize(R.dimen._65dp),
                resources.getDimensionPixelSize(R.dimen._5_33dp),
                resources.getDimensionPixelSize(R.dimen._2dp)
            )
        // The media lists must get their placeholders before fillData runs, because fillData
        // inserts items at size - 1 to keep the placeholder at the end.
        initMediaList(findViewById<RecyclerView>(R.id.daily_pic_rv), this.picList, 1)
        initMediaList(findViewById<RecyclerView>(R.id.daily_video_rv), this.videoList, 2)
        initFileList()
        initListeners()

        // 判断是编辑还是新建模式
        val editInfo = intent.getSerializableExtra("editInfo") as? WorkDailyItem
        if (editInfo != null) {
            findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.edit_daily))
            isEdit = true
            // doOnSubscribe sits above subscribeOn, so the database reads run on the IO scheduler,
            // while fillData runs on the main thread after the load has finished.
            Observable.just(1)
                .doOnSubscribe {
                    // 编辑模式：依次尝试从提交表、保存表加载离线草稿
                    val projectId = editInfo.id?.toString() ?: ""
                    // A queued submit row wins over a saved draft, and both win over the item
                    // passed in. A null id looks up the empty key.
                    val submitDraft = loadLocalDraft(projectId, "work_plan_offline_submit")
                    dailyItem = submitDraft
                        ?: loadLocalDraft(editInfo.id?.toString() ?: "")
                        ?: editInfo
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fillData() }
        } else {
            Observable.just(1)
                .doOnSubscribe {
                    // 新建模式：尝试从保存表加载未完成的草稿
                    val saveDraft = loadLocalDraft("-200000")
                    dailyItem = saveDraft ?: WorkDailyItem()
                }
                .subscribeOn(Schedulers.io()) // 指定执行线程（耗时操作）
                .observeOn(AndroidSchedulers.mainThread()) // 指定回调线程（UI更新）
                .subscribe { fillData() }
        }

        // 初始化日期
        calendar.time = Date()

        // In edit mode the label comes from editInfo.msgDate even when a local draft was loaded.
        // DateFormat.parse ignores text after the date, so a value with a time also parses. If
        // parsing fails, the label is left unchanged.
        if (isEdit) {
            try {
                val parseDate = dateFormat.parse(editInfo?.msgDate ?: "")
                if (parseDate != null) {
                    val calendar = Calendar.getInstance()
                    calendar.time = parseDate
                    findViewById<TextView>(R.id.time_tv).text = editInfo?.msgDate?.split(" ")?.getOrNull(0) + " " + getWeekName(calendar)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // For a new entry the label shows today's date plus its weekday.
            val formattedDate = dateFormat.format(calendar.time)
            findViewById<TextView>(R.id.time_tv).text = formattedDate + " " + getWeekName(calendar)
        }

        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.time_tv), this@WriteDailyActivity)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))

    }

    override fun createPresenter() = WorkDailyPresenter()

    override fun getLayoutId(): Int = 2131427490

    /**
     * Also closes the upload progress dialog whenever the base class hides its loading dialog.
     */
    override fun hideLoading() {
        super.hideLoading()
        resDialog.dismissDialog()
    }


    /**
     * Copies dailyItem into the text field, the goat label and the three attachment lists. It runs
     * once, after the draft has been loaded.
     */
    private fun fillData() {
        findViewById<EditText>(R.id.daily_edt).setText(dailyItem.msg)

        // Process relationObjs
        val objIds = mutableListOf<String>()
        val objKeys = mutableListOf<String>()
        if (dailyItem.relationObjs != null) {
            // Only goats nested under each relation's objs are collected; relations without objs
            // add nothing.
            for (project in dailyItem.relationObjs) {
                if (project.objs != null) {
                    for (goat in project.objs!!) {
                        objIds.add(goat.id.toString())
                        objKeys.add(goat.objKey)
                    }
                }
            }
        }
        if (!ListUtils.isEmpty(objIds)) {
            // Ids and keys are collected from every nested goat and joined with commas. Values set
            // earlier are replaced only when at least one id was found.
            relateObjIds = objIds.joinToString(",")
            relateObjKeys = objKeys.joinToString(",")
        }
        findViewById<TextView>(R.id.daily_goat_tv).text = relateObjKeys

        // Process media files
        if (!ListUtils.isEmpty(dailyItem.msgFiles)) {
            for (mediaItem in dailyItem.msgFiles) {
                // Type 1 items go to pictures, type 2 to videos and type 3 to files. Media are
                // inserted before the placeholder.
                if (mediaItem.type == 1) {
                    picList.add(picList.size - 1, mediaItem)
                }
            }
            // Removes the placeholder once the list is full. Example: 9 pictures plus the
            // placeholder give size 10, so the placeholder is removed and 9 remain.
            if (picList.size > maxCount && picList.last().localItemType == EditConsts.ADD_TYPE) {
                picList.removeLast()
            }
            picAdapter.setList(picList)
        }

        if (!ListUtils.isEmpty(dailyItem.msgFiles)) {
            for (mediaItem in dailyItem.msgFiles) {
                if (mediaItem.type == 2) {
                    videoList.add(videoList.size - 1, mediaItem)
                }
            }
            if (videoList.size > maxCount && videoList.last().localItemType == EditConsts.ADD_TYPE) {
                videoList.removeLast()
            }
            videoAdapter.setList(videoList)
        }

        // Process file items
        if (!ListUtils.isEmpty(dailyItem.msgFiles)) {
            for (mediaItem in dailyItem.msgFiles) {
                if (mediaItem.type == 3) {
                    fileList.add(mediaItem)
                }
            }
            fileAdapter.setList(fileList)
        }
    }

    /**
     * Maps DAY_OF_WEEK to Chinese short weekday labels; any value not matched, which covers
     * Sunday, gives 周日.
     */
    private fun getWeekName(calendar: Calendar): String {
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> "周日"
        }
    }

    /**
     * Files are shown in a plain vertical list with no add placeholder; files are added through
     * file_choose_lay instead.
     */
    private fun initFileList() {
        findViewById<RecyclerView>(R.id.daily_file_rv).layoutManager = LinearLayoutManager(this)
        fileAdapter = AddFileAdapter()
        findViewById<RecyclerView>(R.id.daily_file_rv).adapter = fileAdapter
        fileAdapter.setNewData(fileList)
        fileAdapter.setOnItemChildClickListener { adapter, view, position ->
            onFileItemChildClick(adapter, view, position)
        }
    }

    /**
     * The counter label follows the text field up to maxContentLength. The four tap targets all go
     * to onClick through safe click listeners.
     */
    private fun initListeners() {
        ViewBindings.bindInputCounter(findViewById<EditText>(R.id.daily_edt), maxContentLength, findViewById<TextView>(R.id.daily_content_num_tv))
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.daily_goat_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.save_daily_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.submit_daily_tv), this)
        ViewBindings.setSafeClickListener(findViewById<LinearLayout>(R.id.file_choose_lay), this)
    }

    /**
     * Sets up a four-column grid with equal spacing in both directions.
     */
    private fun initMediaList(
        recyclerView: RecyclerView,
        datas: MutableList<WorkMsgFileItem>,
        type: Int
    ) {
        val padding = resources.getDimensionPixelSize(R.dimen._8dp)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, padding, padding, false))
        // Each media list starts with exactly one add placeholder. The adapter is given this same
        // list, so later changes to the list are followed by setList (setNewData ignores the same list).
        datas.add(WorkMsgFileItem(EditConsts.ADD_TYPE))

        // Type 1 builds the picture adapter; any other type builds the video adapter with the true
        // flag. Both share onMediaItemChildClick with their own list.
        if (type == 1) {
            picAdapter = AddMediaAdapter()
            recyclerView.adapter = picAdapter
            picAdapter.setNewData(datas)
            picAdapter.setOnItemChildClickListener { adapter, view, position ->
                onMediaItemChildClick(type, datas, picAdapter, adapter, view, position)
            }
        } else {
            videoAdapter = AddMediaAdapter(true)
            recyclerView.adapter = videoAdapter
            videoAdapter.setNewData(datas)
            videoAdapter.setOnItemChildClickListener { adapter, view, position ->
                onMediaItemChildClick(type, datas, videoAdapter, adapter, view, position)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the goat picker with -1, the current user id and the goats chosen so far; the
            // result returns through goatLauncher.
            R.id.daily_goat_tv -> {
                SelectGoatActivity.start(
                    this@WriteDailyActivity,
                    -1,
                    LoginHelper.userId,
                    relateObjIds,
                    goatLauncher
                )
            }

            R.id.time_tv -> {
                // Show time picker
                try {
                    // 固定本周从周一到当天的日期
                    if (weekDays.isEmpty()) {
                        val currentDate = calendar
                        val weekDay = currentDate[Calendar.DAY_OF_WEEK]
                        val daysToMonday = if (weekDay == Calendar.SUNDAY) 6 else weekDay - 2
                        currentDate.add(Calendar.DAY_OF_YEAR, -daysToMonday)
                        val daysToAdd = if (weekDay == Calendar.SUNDAY) 7 else weekDay - 1
                        for (i in 0 until daysToAdd) {
                            currentDate.add(Calendar.DAY_OF_YEAR, if (i == 0) 0 else 1)
                            val formattedDate = dateFormat.format(currentDate.time)
                            val week = getWeekName(currentDate)
                            weekDays.add("$formattedDate $week")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

               // The picker receives the current label as its starting choice along with the week
               // list.
               OptionPickerDialog(
                    this,
                    findViewById<TextView>(R.id.time_tv).text.toString(),
                    this.weekDays
                ) { dataIndex, data ->
                   // 返回结果处理
                    showTimeSelection(dataIndex, data)
                }.show()

            }

            // Type 3 asks for documents; the pick comes back either through fileLauncher or as
            // choose_media_success in onSuccess.
            R.id.file_choose_lay -> (presenter as WorkDailyPresenter).chooseFile(
                this,
                fileLauncher,
                3
            )

            // isSubmit must be set before onSaveOrSubmit, which reads it to choose between saving
            // and submitting.
            R.id.save_daily_tv -> {
                isSubmit = false
                onSaveOrSubmit(v)
            }

            R.id.submit_daily_tv -> {
                isSubmit = true
                onSaveOrSubmit(v)
            }

            else -> {}
        }
    }

    /**
     * Handles presenter results, told apart by the response type string.
     */
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            // Both tables are cleared for this user and editItem's id, so neither a draft nor a
            // queued submit is left behind for an entry the server has accepted.
            if (response.type == "daily_submit_success" || response.type == "daily_update_success") {
                // 保存或提交成功，删除本地离线数据
                val tables = arrayOf("work_plan_offline_save", "work_plan_offline_submit")
                for (table in tables) {
                    val count = LocalDatabase.getInstance(this@WriteDailyActivity)
                        .delete(
                            table,
                            "work_type=1 and userID=? and _id=?",
                            arrayOf(LoginHelper.userId?.toString(), this.editItem?.id?.toString())
                        )
                    if (count > 0L) {
                        StockLog.logInfo(AppConstants.TAG, table + " 删除一条数据 ->" + editItem?.id)
                    }
                }
                AppFacade.showMessage(this@WriteDailyActivity, getString(if ("daily_submit_success" == response.type) R.string.submit_success else R.string.save_success))
                setResult(RESULT_OK)
                finish()
            } else if (response.type == "choose_media_success") {
                // 媒体选择成功
                val files = response.data as List<Uri>
                for (uri in files) {
                    val item = WorkMsgFileItem(EditConsts.NORMAL_TYPE)
                    item.source = 1
                    item.type = response.mediaType
                    item.localUrl = uri.toString()

                    if (response.mediaType == 1) {
                        // 图片
                        picList.add(picList.size - 1, item)
                        // Trims the end of the list back to maxCount. Example: 8 pictures plus the
                        // placeholder, and one new pick, give size 10; one item, the placeholder,
                        // is removed, leaving 9 pictures.
                        if (picList.size > maxCount) {
                            val removeCount = picList.size - maxCount
                            for (i in 0 until removeCount) {
                                picList.removeLast()
                            }
                        }
                        picAdapter.setList(picList)
                        // The counter shows only real items, because placeholders are excluded
                        // from the count.
                        findViewById<TextView>(R.id.pic_count_tv).text = picList.count { it.localItemType != EditConsts.ADD_TYPE }.toString() + "/$maxCount"
                    } else if (response.mediaType == 2) {
                        // 视频
                        videoList.add(videoList.size - 1, item)
                        if (videoList.size > maxCount) {
                            val removeCount = videoList.size - maxCount
                            for (i in 0 until removeCount) {
                                videoList.removeLast()
                            }
                        }
                        videoAdapter.setList(videoList)
                        findViewById<TextView>(R.id.video_count_tv).text = videoList.count { it.localItemType != EditConsts.ADD_TYPE }.toString() + "/$maxCount"
                    } else if (response.mediaType == 3) {
                        // 文件
                        val pdfFiles = response.data as List<Uri>
                        if (!ListUtils.isEmpty(pdfFiles)) {
                            val fileItem = WorkMsgFileItem(EditConsts.NORMAL_TYPE)
                            fileItem.type = 3
                            fileItem.source = 1
                            fileItem.localUrl = uri.toString()
                            fileList.add(fileItem)
                            fileAdapter.notifyDataSetChanged()
                        }
                    }
                }
            } else if (response.type == "oss_media_success") {
            } else if (response.type == "oss_file_success") {
            }
        }
    }

    /**
     * current is zero-based, so the first file is shown as 1, next to its percentage.
     */
    fun showUploadProgress(current: Int, progress: Int) {
        resDialog.setProgressText(getString(R.string.upload_uploading, current + 1, "$progress%"))
    }

    fun showResDialog() {
        resDialog.showDialog()
    }

    // 从本地数据库加载草稿数据
    private fun loadLocalDraft(projectId: String, tableName: String = "work_plan_offline_save") : WorkDailyItem? {
        val db = LocalDatabase.getInstance(this)
        val cursor = db.query(
            tableName, null,
            "work_type=1 and userID=? and _id=?",
            arrayOf(
                LoginHelper.userId?.toString(),
                projectId
            )
        )
        StockLog.logInfo(
            AppConstants.TAG,
            "save表里面是否存在数据 userID ->" + LoginHelper.userId + " projectId -> " + projectId + " ->" + cursor.count
        )
        if (cursor.moveToNext()) {
            val json = cursor.getString(cursor.getColumnIndex("data"))
            cursor.close()
            return JsonUtils.fromJson(json, WorkDailyItem::class.java)
        }
        cursor.close()
        return null
    }

    /**
     * An edit with an id that isInvalidId accepts goes to updateDaily. Anything else must pass
     * canSubmitDaily and is sent as a one-item batch to batchAdd. Both paths take msgDate from the
     * current date label.
     */
    private fun submitDaily(item: WorkDailyItem) {
        if (isEdit && !OfflineWorkStore.isInvalidId(item.id, 1)) {
            item.msgDate = findViewById<TextView>(R.id.time_tv).text.toString().split(" ").getOrNull(0)
            (presenter as? WorkDailyPresenter)?.updateDaily(item)
        } else {
            if (!OfflineWorkStore.canSubmitDaily(item)) return
            val batchParams = BatchParams()
            item.msgDate = findViewById<TextView>(R.id.time_tv).text.toString().split(" ").getOrNull(0)
            batchParams.params = mutableListOf(item)
            (presenter as? WorkDailyPresenter)?.batchAdd(batchParams)
        }
    }
}
