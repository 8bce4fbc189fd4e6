/*
 * Edits one goal: a project name, a summary, ordered lists of goals, key results and conclusions,
 * and participants, then sends it as a save, send or confirm. With no id the screen starts blank.
 * With an id, details load from TargetOfflineStore or from the presenter, and both routes reach
 * onSuccess as "project-info-success", which fills the lists and keeps copies as originals. Each
 * list keeps a trailing ADD_TYPE row, and new, loaded or picked entries are inserted just before
 * it. On submit, a new or offline goal is built fresh; a loaded goal also gets the ids of deleted
 * rows, worked out against the originals, and with no network the goal goes to the offline store
 * instead.
 */
package com.lk.produce.function.worknew

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.projectManage.ProjectPersonSelectActivity
import com.lk.produce.function.projectManage.adapter.AddProjectPersonAdapter
import com.lk.produce.function.worknew.adapter.AddGoatAdapter
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.lk.produce.function.worknew.entity.GoatListDTO
import com.lk.produce.function.worknew.entity.OKRConclusionListDTO
import com.lk.produce.function.worknew.entity.OKRResultListDTO
import com.lk.produce.function.worknew.entity.ProjectEntity
import com.lk.produce.function.worknew.presenter.TargetEditPresenter
import com.lk.produce.function.worknew.presenter.TargetPresenter
import mvp.ApiResponse
import com.lk.produce.AppConstants
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.ClipboardUtils
import app.common2.EmptyItemCallback
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.NetworkUtils2
import app.common2.SimpleTextWatcher
import app.common2.SoftKeyboardAdjuster
import app.common2.ThreadUtils
import app.common2.vibrate
import app.common2.ViewBindings
import app.common2.StockLog
import app.common2.myApplication
import app.offline.TargetOfflineStore
import app.net.RefreshType

/**
 * Implements View.OnClickListener so that the save, send, confirm and copy buttons all reach
 * onClick.
 */
class TargetManageEditActivity : BaseMvpActivity<TargetEditPresenter>(), View.OnClickListener {
    companion object {
        /**
         * Puts "id" in the intent only when it is given, so a null id falls to the -1 default in
         * initViews and opens a blank goal. With a launcher, the result goes to that launcher's
         * callback; without one, it falls back to startActivityForResult with request code 1000.
         */
        fun start(context: Activity, id: Int?, launcher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(context, TargetManageEditActivity::class.java)
            if (id != null) {
                intent.putExtra("id", id)
            }
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                context.startActivityForResult(intent, 1000)
            }
        }
    }

    private val TAG = "NewGoatEditActivity"
    /**
     * -1 marks a new goal. It is set from the "id" extra in initViews and read by initData and by
     * the offline checks in onClick.
     */
    private var goatId = -1 // 目标id
    /**
     * Null until a "project-info-success" load. onClick takes the update branch only when this
     * object and its id are non-null and the goal is not held offline.
     */
    private var goatBrief: GoatBriefListDTO? = null // 目标概述信息
    /**
     * Copy of the loaded goals. onClick compares its ids with goats to find rows the user removed.
     */
    private val originalGoats = ArrayList<GoatListDTO>() // 原始的数据的目标
    /**
     * Backing list for goatAdapter. New entries are inserted at size - 1, which keeps the ADD_TYPE
     * row at the end.
     */
    private val goats = ArrayList<GoatListDTO>()         // 目标
    private lateinit var goatAdapter: AddGoatAdapter

    /**
     * Loaded key results, kept to work out deleteOkrKeyResultIds.
     */
    private val originalResults = ArrayList<OKRResultListDTO>() // 原始的关键结果
    /**
     * Backing list for resultAdapter, with the same trailing ADD_TYPE row as goats.
     */
    private val results = ArrayList<OKRResultListDTO>()         // 关键结果
    private lateinit var resultAdapter: AddGoatAdapter

    /**
     * Loaded conclusions, kept to work out deleteOkrObjConclusionIds.
     */
    private val originalConclusions = ArrayList<OKRConclusionListDTO>() // 原始的结论
    /**
     * Backing list for conclusionAdapter, with the same trailing ADD_TYPE row.
     */
    private val conclusions = ArrayList<OKRConclusionListDTO>()         // 结论
    private lateinit var conclusionAdapter: AddGoatAdapter

    private val originalUsers = ArrayList<UserInfoDTO>() // 原始的用户列表
    /**
     * Starts with a single ADD_TYPE entry from initParticipants. Picked and loaded users go in
     * front of it.
     */
    private val users = ArrayList<UserInfoDTO>()         // 用户列表
    private lateinit var userAdapter: AddProjectPersonAdapter
    /**
     * Second presenter, used in this class only for project searches. It is bound in initViews and
     * is separate from the one createPresenter supplies.
     */
    private val targetPresenter = TargetPresenter()

    /**
     * Dropdown suggestions, cleared and refilled on each accepted search reply.
     */
    private val projectNames = ArrayList<String>()
    private lateinit var arrayAdapter: ArrayAdapter<String>
    /**
     * Trimmed text of the latest search. The text watcher sets it before the delayed search runs,
     * and onSuccess compares it with a reply's extra to drop stale results.
     */
    private var projectKeyword: String? = null
    /**
     * Set when a dropdown item is picked. Picking fills the field, which schedules a search; the
     * next refreshTrigger then clears this flag and skips the request instead of searching for the
     * exact chosen name.
     */
    private var projectSelected = false  // 是否是选中的,不需要调用搜索
    /**
     * Makes the first click on the project field, or the first time it gains focus, load
     * suggestions once, before anything is typed.
     */
    private var firstFocus = true  // 是否第一次获得焦点

    /**
     * Stays null for a new goal, so the name-change check on success applies only to goals that
     * were loaded.
     */
    private var initialProjectName: String? = null // 初始的项目名称,在提交或是确认的时候需要判断是否修改了项目名称如果没有就是原来的项目名称

    /**
     * Registered in a field initializer, which runs before the activity starts, as this API
     * requires. Picker results go to handleUserPickResult.
     */
    private val userPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleUserPickResult(result)
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        // A missing extra gives -1, the new-goal marker.
        goatId = intent.getIntExtra("id", -1)
        // Made non-cancelable, so it cannot be dismissed while a request is running.
        loadingDialog = LoadingDialog(this).apply { setCancelable(false) }
        // 强制清除焦点
        val titleView = findViewById<CommonTitleView>(R.id.common_title)
        // Gives focus to the title, so the project field does not start focused and fire its
        // first-focus load on open.
        titleView.requestFocus()

        // Must be bound before refreshTrigger can use targetPresenter for searches.
        targetPresenter.bindView(this)
        initProjectField()
        initRecyclerViews()
        initParticipants()
        // All four buttons share this activity as their listener; onClick tells them apart by view
        // id.
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.save_goat_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.submited_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.confirmed_tv), this)
        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.copy_tv), this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

        // 监听键盘
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        // A new goal has nothing to load.
        if (goatId != -1) {
            if (TargetOfflineStore.instance.isOffline(goatId)) {
                // 离线目标从本地数据库读取详情
                ThreadUtils.runOnMainThread {
                    val info = TargetOfflineStore.instance.getTarget(goatId)
                    if (info != null) {
                        ThreadUtils.runOnMainThread {
                            // Wrapped as a "project-info-success" response so that an offline goal
                            // fills the screen through the same onSuccess path as a network load.
                            val response = ApiResponse("project-info-success")
                            response.data = info
                            onSuccess(response)
                        }
                    }
                }
            } else {
                // Online goals are fetched by the presenter.
                presenter.requestGoatInfo(goatId)
            }
        }
    }

    override fun createPresenter(): TargetEditPresenter {
        return TargetEditPresenter()
    }

    // 初始化项目字段
    private fun initProjectField() {
        val projectEdt: AppCompatAutoCompleteTextView = findViewById(R.id.project_edt)
        projectEdt.addTextChangedListener(projectTextWatcher)
        // Click and focus can each start the first load. Picking an item only sets a flag, which
        // the next search consumes.
        projectEdt.setOnClickListener(::onProjectFieldClick)
        projectEdt.setOnItemClickListener { _, _, _, _ -> onProjectItemSelected() }
        projectEdt.setOnFocusChangeListener { _, hasFocus -> onProjectFocusChanged(hasFocus) }
    }

    /**
     * Loads once on the first click, then opens the dropdown if it is closed. Later clicks show
     * the last results again without a new request.
     */
    private fun onProjectFieldClick(v: View?) {
        // 只在第一次拉取数据
        if (firstFocus) {
            refreshTrigger()
            firstFocus = false
        }
        val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
        if (!projectEdt.isPopupShowing) {
            projectEdt.showDropDown()
        }
    }

    private fun onProjectItemSelected() {
        projectSelected = true
    }

    private fun onProjectFocusChanged(hasFocus: Boolean) {
        // 获得焦点的时候,第一次拉取数据
        if (hasFocus && firstFocus) {
            refreshTrigger()
            firstFocus = false
        }
    }

    // 项目名称输入监听,延迟搜索项目
    private val projectTextWatcher = object : SimpleTextWatcher() {
        // Text that begins with the app's package name is ignored. Otherwise, when the trimmed
        // keyword changes, any pending search is cancelled and a new one is posted 250 ms later.
        // For example, typing "a" then "b" within 250 ms sends a single request for "ab". Adding
        // only spaces leaves the keyword unchanged, so no search is scheduled.
        override fun afterTextChanged(editable: Editable) {
            if (editable.toString().startsWith(myApplication.packageName)) {
                return
            }
            val keyword = editable.toString().trim()
            if (keyword != projectKeyword) {
                val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                projectEdt.removeCallbacks(refreshRunnable)
                projectKeyword = keyword
                findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt).postDelayed(refreshRunnable, 250L)
            }
        }
    }

    /**
     * Asks for page 1 with 8 rows for the logged-in user, filtered by projectKeyword, which is
     * still null if nothing has been typed.
     */
    private val refreshTrigger: () -> Unit = {
        if (projectSelected) {
            // 如果是选中的，则不需要再去请求数据
            projectSelected = false
        } else {
            val commonPageParam = CommonPageParam(1, 8, LoginHelper.userId)
            commonPageParam.keyword = projectKeyword
            targetPresenter.requestProjectInfo(RefreshType.REFRESH, commonPageParam, 0)
        }
    }

    // 同一个 Runnable 实例,才能取消之前延迟的搜索
    private val refreshRunnable = Runnable { refreshTrigger() }

    /**
     * Sets up the goal, key result and conclusion lists the same way: a linear layout, no item
     * animator, spacing, a drag-sortable AddGoatAdapter with delete and add child clicks, and a
     * starting list of one blank row followed by the ADD_TYPE row. Each branch picks its adapter
     * field and backing list by comparing the view with findViewById results.
     */
    private fun initRecyclerViews() {
        val recyclerViews = arrayOf<RecyclerView>(
            findViewById(R.id.goat_rv),
            findViewById(R.id.result_rv),
            findViewById(R.id.conclusion_rv)
        )

        for (recyclerView in recyclerViews) {
            recyclerView.setLayoutManager(LinearLayoutManager(this))

            recyclerView.setItemAnimator(null)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                    super.getItemOffsets(outRect, position, parent)
                    // Every row gets the default top spacing. Only the last row of its list also
                    // gets bottom spacing, and in the conclusion list that bottom spacing uses a
                    // separate dimension resource.
                    if (position != -1) {
                        val defaultDimenId = 2131099800
                        outRect.top = resources.getDimensionPixelSize(defaultDimenId)

                        // 添加底部
                        when {
                            recyclerView === findViewById<RecyclerView>(R.id.goat_rv) -> {
                                // The last index, size - 1, is the ADD_TYPE row while it stays at
                                // the end.
                                if (position == goats.size - 1) {
                                    outRect.bottom = resources.getDimensionPixelOffset(
                                        if (recyclerView === findViewById<RecyclerView>(R.id.conclusion_rv)) {
                                            2131100132
                                        } else {
                                            defaultDimenId
                                        }
                                    )
                                }
                            }

                            recyclerView === findViewById<RecyclerView>(R.id.result_rv) -> {
                                if (position == results.size - 1) {
                                    outRect.bottom = resources.getDimensionPixelOffset(
                                        if (recyclerView === findViewById<RecyclerView>(R.id.conclusion_rv)) {
                                            2131100132
                                        } else {
                                            defaultDimenId
                                        }
                                    )
                                }
                            }

                            else -> {
                                if (position == conclusions.size - 1) {
                                    outRect.bottom = resources.getDimensionPixelOffset(
                                        if (recyclerView === findViewById<RecyclerView>(R.id.conclusion_rv)) {
                                            2131100132
                                        } else {
                                            defaultDimenId
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            })

            val listAdapter = when {
                recyclerView === findViewById<RecyclerView>(R.id.goat_rv) -> {
                    AddGoatAdapter().also {
                        setupDragSort(it)
                        goatAdapter = it
                    }
                }

                recyclerView === findViewById<RecyclerView>(R.id.result_rv) -> {
                    AddGoatAdapter().also {
                        setupDragSort(it)
                        resultAdapter = it
                    }
                }

                else -> {
                    AddGoatAdapter().also {
                        setupDragSort(it)
                        conclusionAdapter = it
                    }
                }
            }

            // Child-view clicks on a row either delete it or add a new row above the ADD_TYPE row.
            listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                    // Ignores positions the adapter holds no item for.
                    if (adapter.getItemOrNull(pos) != null) {
                        // Delete removes the same position from the backing list and from the
                        // adapter, so their indices stay aligned.
                        if (view.id ==  R.id.ccdItemDel) {
                            when (adapter) {
                                goatAdapter -> {
                                    goats.removeAt(pos)
                                }
                                resultAdapter -> {
                                    results.removeAt(pos)
                                }
                                else -> {
                                    conclusions.removeAt(pos)
                                }
                            }
                            adapter.removeAt(pos)
                        } else if (view.id == R.id.ccdItemAdd) {
                            // Add inserts a blank NORMAL_TYPE row one before the end of both the
                            // list and the adapter data. For example, [A, add] becomes [A, new,
                            // add].
                            if (adapter == goatAdapter) {
                                val goatListDTO = GoatListDTO(EditConsts.NORMAL_TYPE)
                                goats.add(goats.size - 1, goatListDTO)
                                goatAdapter.addData(adapter.data.size - 1, goatListDTO)
                            } else if (adapter == resultAdapter) {
                                val resultListDTO = OKRResultListDTO(EditConsts.NORMAL_TYPE)
                                results.add(results.size - 1, resultListDTO)
                                resultAdapter.addData(adapter.data.size - 1, resultListDTO)
                            } else {
                                val conclusionListDTO = OKRConclusionListDTO(EditConsts.NORMAL_TYPE)
                                conclusions.add(conclusions.size - 1, conclusionListDTO)
                                conclusionAdapter.addData(adapter.data.size - 1, conclusionListDTO)
                            }
                        }
                    }
                }
            })

            when {
                recyclerView === findViewById<RecyclerView>(R.id.goat_rv) -> {
                    // Seeds the list as [blank NORMAL_TYPE row, ADD_TYPE row]: the ADD row goes in
                    // first, then the blank row is inserted at size - 1, in front of it.
                    goats.add(GoatListDTO(EditConsts.ADD_TYPE))
                    val goatListDTO = GoatListDTO(EditConsts.NORMAL_TYPE)
                    goats.add(goats.size - 1, goatListDTO)
                    recyclerView.setAdapter(goatAdapter)
                    goatAdapter.setList(goats)
                }

                recyclerView === findViewById<RecyclerView>(R.id.result_rv) -> {
                    results.add(OKRResultListDTO(EditConsts.ADD_TYPE))
                    val resultListDTO = OKRResultListDTO(EditConsts.NORMAL_TYPE)
                    results.add(results.size - 1, resultListDTO)
                    recyclerView.setAdapter(resultAdapter)
                    resultAdapter.setList(results)
                }

                else -> {
                    conclusions.add(OKRConclusionListDTO(EditConsts.ADD_TYPE))
                    val conclusionListDTO = OKRConclusionListDTO(EditConsts.NORMAL_TYPE)
                    conclusions.add(conclusions.size - 1, conclusionListDTO)
                    recyclerView.setAdapter(conclusionAdapter)
                    conclusionAdapter.setList(conclusions)
                }
            }
        }
    }

    /**
     * Starts users with only the ADD_TYPE entry. Tapping that entry opens the person picker
     * through userPickerLauncher. A child click on an entry removes every user with the same
     * userId from users, and that one row from the adapter.
     */
    private fun initParticipants() {
        users.clear()
        users.add(UserInfoDTO(EditConsts.ADD_TYPE))
        userAdapter = AddProjectPersonAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, pos: Int) {
                    // Only the ADD_TYPE entry responds to a plain tap; tapping a person does
                    // nothing here.
                    val userInfoDTO = adapter.getItemOrNull(pos) as? UserInfoDTO ?: return
                    if (userInfoDTO.type == EditConsts.ADD_TYPE) {
                        ProjectPersonSelectActivity.start(this@TargetManageEditActivity, null, false, userPickerLauncher)
                    }
                }
            })
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, pos: Int) {
                    val userInfoDTO = adapter.getItemOrNull(pos) as? UserInfoDTO ?: return
                    users.removeAll { userInfoDTO.userId == it.userId }
                    adapter.removeAt(pos)
                }
            })
        }
        findViewById<RecyclerView>(R.id.participants_rv).apply {
            layoutManager = FlexboxLayoutManager(this@TargetManageEditActivity)
            adapter = userAdapter
        }
        userAdapter.setList(users)
    }

    // 无网络时把目标保存到本地数据库
    private fun saveOffline(okrObjBriefListDTO: GoatBriefListDTO) {
        val result = TargetOfflineStore.instance.saveTarget(okrObjBriefListDTO)
        if (result == -1L) {
            Log.i(TAG, "离线目标保存数据库失败")
            AppFacade.showMessage(this, getString(2131755609))
            return
        }

        AppFacade.showMessage(null, getString(2131755890))
        val data = Intent()
        data.putExtra("str", "add-project-success")
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // All three buttons share the same checks and build steps. Only the status differs:
            // save sets 1, send sets 2, confirm sets 3.
            R.id.confirmed_tv,
            R.id.save_goat_tv,
            R.id.submited_tv -> {
                val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                // Checks the raw text. Trimming happens only when the values are copied into the
                // goal.
                if (TextUtils.isEmpty(projectEdt.text.toString())) {
                    AppFacade.showMessage(this, "请输入项目")
                    return
                }

                val goatBriefEdt = findViewById<EditText>(R.id.goat_brief_edt)
                if (TextUtils.isEmpty(goatBriefEdt.text.toString())) {
                    AppFacade.showMessage(this, "请输入目标概述")
                    return
                }

                // Builds a fresh goal when nothing was loaded or when the goal is in the offline
                // store. An offline goal keeps its id in the new object.
                val isLocalOffline = TargetOfflineStore.instance.isOffline(goatId)
                if (goatBrief?.id == null || isLocalOffline) {
                    val okrObjBriefListDTO = GoatBriefListDTO()
                    if (isLocalOffline) {
                        okrObjBriefListDTO.id = goatBrief?.id
                    }

                    okrObjBriefListDTO.objName = goatBriefEdt.text.toString().trim()
                    // Each list is copied and then filtered: the trailing ADD_TYPE row and rows
                    // with blank text are dropped, and the screen lists are left as they are. For
                    // example, goats [A, " ", B, add] becomes [A, B].
                    okrObjBriefListDTO.okrObjSecondList = mutableListOf(*goats.toTypedArray()).apply {
                        removeAll { it.itemType == EditConsts.ADD_TYPE || it.objName.trim().isEmpty() }
                    }
                    okrObjBriefListDTO.okrKeyResultList = mutableListOf(*results.toTypedArray()).apply {
                        removeAll { it.itemType == EditConsts.ADD_TYPE || it.keyResult.trim().isEmpty() }
                    }
                    okrObjBriefListDTO.okrProject = ProjectEntity().apply {
                        this.projectName = projectEdt.text.toString().trim()
                    }
                    // Users are filtered only on the ADD_TYPE entry; no text check applies.
                    okrObjBriefListDTO.userList = mutableListOf(*users.toTypedArray()).apply {
                        removeAll { it.itemType == EditConsts.ADD_TYPE }
                    }
                    okrObjBriefListDTO.okrObjConclusionList = mutableListOf(*conclusions.toTypedArray()).apply {
                        removeAll { it.itemType == EditConsts.ADD_TYPE || it.conclusion.trim().isEmpty() }
                    }
                    okrObjBriefListDTO.status = when (v.id) {
                        R.id.save_goat_tv -> 1  // 保存
                        R.id.submited_tv -> 2  // 发送
                        else -> 3 // 确认
                    }
                    okrObjBriefListDTO.creator = LoginHelper.nickName

                    // With no connection the goal goes to saveOffline. Otherwise the button id is
                    // passed along, and showResultToast later matches result.arg1 against the same
                    // button ids.
                    if (!NetworkUtils2.isNetworkConnected(this)) {
                        saveOffline(okrObjBriefListDTO)
                    } else {
                        presenter.saveInfo(v.id, okrObjBriefListDTO)
                    }
                } else {
                    // Updates the loaded goalBrief in place. The project name is written only if
                    // okrProject already exists.
                    goatBrief!!.okrProject?.projectName = projectEdt.text.toString().trim()
                    goatBrief!!.objName = goatBriefEdt.text.toString().trim()
                    // Any original goal whose id no longer appears in goats is added to the delete
                    // list, which stays null if nothing was removed. For example, original ids 4,
                    // 5 and 6 with current ids 4 and 6 give [5].
                    var deleteOkrObjSecondIds: ArrayList<Int>? = null
                    for (g in originalGoats) {
                        var isExistsGoat = false
                        for (rd in goats) {
                            if (g.id == rd.id) {
                                isExistsGoat = true
                            }
                        }
                        if (!isExistsGoat) {
                            if (deleteOkrObjSecondIds == null) {
                                deleteOkrObjSecondIds = ArrayList()
                            }
                            deleteOkrObjSecondIds.add(g.id)
                        }
                    }
                    goatBrief!!.deleteOkrObjSecondIds = deleteOkrObjSecondIds

                    // Same id comparison for key results, against results.
                    var deleteOkrKeyResultIds: ArrayList<Int>? = null
                    for (r in originalResults) {
                        var isExistsResult = false
                        for (rd in results) {
                            if (r.id == rd.id) {
                                isExistsResult = true
                            }
                        }
                        if (!isExistsResult) {
                            if (deleteOkrKeyResultIds == null) {
                                deleteOkrKeyResultIds = ArrayList()
                            }
                            deleteOkrKeyResultIds.add(r.id)
                        }
                    }
                    goatBrief!!.deleteOkrKeyResultIds = deleteOkrKeyResultIds

                    // Same id comparison for conclusions, against conclusions.
                    var deleteOkrConclusionIds: ArrayList<Int>? = null
                    for (c in originalConclusions) {
                        var isExistsConclusion = false
                        for (rd in conclusions) {
                            if (c.id == rd.id) {
                                isExistsConclusion = true
                            }
                        }
                        if (!isExistsConclusion) {
                            if (deleteOkrConclusionIds == null) {
                                deleteOkrConclusionIds = ArrayList()
                            }
                            deleteOkrConclusionIds.add(c.id)
                        }
                    }
                    goatBrief!!.deleteOkrObjConclusionIds = deleteOkrConclusionIds

                    // 目标
                    val goatsTemp = mutableListOf(*goats.toTypedArray())
                    // Drops blank and ADD_TYPE rows, then renumbers sort from 1 in screen order,
                    // so a row's position after a drag is what gets sent.
                    goatsTemp.removeAll { it.itemType == EditConsts.ADD_TYPE || it.objName.trim().isEmpty() }
                    goatBrief!!.okrObjSecondList = goatsTemp
                    for (i in goatBrief!!.okrObjSecondList.indices) {
                        goatBrief!!.okrObjSecondList[i].sort = i + 1
                    }

                    // 关键结果
                    val resultTemp = mutableListOf(*results.toTypedArray())
                    resultTemp.removeAll { it.itemType == EditConsts.ADD_TYPE || it.keyResult.trim().isEmpty() }
                    goatBrief!!.okrKeyResultList = resultTemp
                    for (i in goatBrief!!.okrKeyResultList.indices) {
                        goatBrief!!.okrKeyResultList[i].sort = i + 1
                    }

                    // 结论
                    val conclusionTemp = mutableListOf(*conclusions.toTypedArray())
                    conclusionTemp.removeAll { it.itemType == EditConsts.ADD_TYPE || it.conclusion.trim().isEmpty() }
                    goatBrief!!.okrObjConclusionList = conclusionTemp
                    for (i in goatBrief!!.okrObjConclusionList.indices) {
                        val conclusion = goatBrief!!.okrObjConclusionList[i]
                        // Each kept conclusion is also linked to this goal through firstObjId.
                        conclusion.firstObjId = goatId
                        conclusion.sort = i + 1
                    }

                    // 用户列表
                    val userTemp = mutableListOf(*users.toTypedArray())
                    userTemp.removeAll { it.itemType == EditConsts.ADD_TYPE }
                    goatBrief!!.userList = userTemp

                    // 设置状态，1保存，2发送，3确认
                    goatBrief!!.status = when (v.id) {
                        R.id.save_goat_tv -> 1
                        R.id.submited_tv -> 2
                        else -> 3
                    }

                    // Same choice as for a new goal: no network means saveOffline, otherwise
                    // presenter.updateInfo with the button id.
                    if (!NetworkUtils2.isNetworkConnected(this)) {
                        saveOffline(goatBrief!!)
                    } else {
                        presenter.updateInfo(v.id, goatBrief!!)
                    }
                }
            }

            // 复制
            R.id.copy_tv -> {
                // Builds plain text from the current fields: the project name, the summary, then
                // numbered goals, key results and conclusions. The index counts every entry,
                // including skipped blank ones, so numbers can have gaps: [A, blank, B, add]
                // prints "1. A" and "3. B".
                val builder = StringBuilder()
                val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                builder.append(projectEdt.text.toString().trim() + "\n")
                builder.append("目标概述：\n")
                val goatBriefEdt = findViewById<EditText>(R.id.goat_brief_edt)
                builder.append(goatBriefEdt.text.toString().trim() + "\n")

                builder.append("目标：\n")
                var index = 0
                for (dto in goats) {
                    ++index
                    if (dto.itemType != EditConsts.ADD_TYPE && !TextUtils.isEmpty(dto.objName.trim())) {
                        builder.append("$index. ${dto.objName}\n")
                    }
                }

                builder.append("关键结果：\n")
                index = 0
                for (dto in results) {
                    ++index
                    if (dto.itemType != EditConsts.ADD_TYPE && !TextUtils.isEmpty(dto.keyResult.trim())) {
                        builder.append("$index. ${dto.keyResult}\n")
                    }
                }

                builder.append("结论：\n")
                index = 0
                for (dto in conclusions) {
                    ++index
                    if (dto.itemType != EditConsts.ADD_TYPE && !TextUtils.isEmpty(dto.conclusion.trim())) {
                        builder.append("$index. ${dto.conclusion}\n")
                    }
                }

                ClipboardUtils.copyToClipboard(builder.toString(), "已复制")
            }
            else -> {}
        }
    }


    /**
     * A failed save or update shows the failure text for the action given by arg1. A
     * "delete-project-success" arriving here reports success, returns that type in "str" and
     * closes the activity.
     */
    override fun onError(result: Any?) {
        super.onError(result)
        if (result is ApiResponse<*>) {
            when {
                result.type == "update-project-fail" || result.type == "add-project-fail" -> {
                    showResultToast(result.arg1, false)
                }
                result.type == "delete-project-success" -> {
                    AppFacade.showMessage(this, "删除成功")
                    val data = Intent()
                    data.putExtra("str", result.type)
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            // Handles three reply types: a loaded goal, a finished save or update, and a page of
            // project search results.
            when {
                result.type == "project-info-success" -> {
                    // A reply whose data is not a GoatBriefListDTO returns early and leaves the
                    // screen as it was.
                    goatBrief = result.data as? GoatBriefListDTO ?: return
                    val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                    // The watcher is detached while the text is set, so filling in the loaded name
                    // does not schedule a search.
                    projectEdt.removeTextChangedListener(projectTextWatcher)
                    projectEdt.setText(goatBrief?.okrProject?.projectName)
                    projectEdt.addTextChangedListener(projectTextWatcher)
                    // Recorded trimmed, after setText, for the name-change check on success.
                    initialProjectName = projectEdt.text.toString().trim()
                    val goatBriefEdt = findViewById<EditText>(R.id.goat_brief_edt)
                    goatBriefEdt.setText(goatBrief?.objName)

                    // Each non-empty loaded list replaces the NORMAL_TYPE rows (at first only the
                    // blank row), puts the loaded rows before the ADD_TYPE entry, refreshes the
                    // adapter and adds them to the originals. For the three goal lists, an empty
                    // loaded list leaves the blank row in place.
                    if (!ListUtils.isEmpty(goatBrief!!.userList)) {
                        users.removeAll { it.itemType == EditConsts.NORMAL_TYPE }
                        users.addAll(users.size - 1, goatBrief!!.userList)
                        userAdapter.setList(users)
                        originalUsers.addAll(goatBrief!!.userList)
                    } else {
                        users.removeAll { it.itemType == EditConsts.NORMAL_TYPE }
                        originalUsers.clear()
                    }

                    if (!ListUtils.isEmpty(goatBrief!!.okrObjSecondList)) {
                        goats.removeAll { it.itemType == EditConsts.NORMAL_TYPE }
                        goats.addAll(goats.size - 1, goatBrief!!.okrObjSecondList)
                        goatAdapter.setList(goats)
                        originalGoats.addAll(goatBrief!!.okrObjSecondList)
                    }

                    if (!ListUtils.isEmpty(goatBrief!!.okrKeyResultList)) {
                        results.removeAll { it.itemType == EditConsts.NORMAL_TYPE }
                        results.addAll(results.size - 1, goatBrief!!.okrKeyResultList)
                        resultAdapter.setList(results)
                        originalResults.addAll(goatBrief!!.okrKeyResultList)
                    }

                    if (!ListUtils.isEmpty(goatBrief!!.okrObjConclusionList)) {
                        conclusions.removeAll { it.itemType == EditConsts.NORMAL_TYPE }
                        conclusions.addAll(conclusions.size - 1, goatBrief!!.okrObjConclusionList)
                        conclusionAdapter.setList(conclusions)
                        originalConclusions.addAll(goatBrief!!.okrObjConclusionList)
                    }
                }
                result.type == "update-project-success" || result.type == "add-project-success" -> {
                    // Shows the success text for the action given by arg1. If the returned goal
                    // has an id, the offline copy stored under that id is deleted.
                    showResultToast(result.arg1, true)
                    val okrObjBriefListDTO = result.data as? GoatBriefListDTO
                    if (okrObjBriefListDTO?.id != null) {
                        TargetOfflineStore.instance.deleteTarget(okrObjBriefListDTO.id ?: -300000)
                    }
                    val data = Intent()
                    data.putExtra("str", result.type)
                    // When a loaded goal's project name was edited, "str" is overwritten with
                    // "add-project-success", even for an update. For a new goal initialProjectName
                    // is null, so the reply type is kept.
                    if (initialProjectName != null) {
                        val projectEdt = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                        if (projectEdt.text.toString().trim() != initialProjectName) {
                            data.putExtra("str", "add-project-success")
                        }
                    }
                    // Sent even when null, that is, when the reply had no GoatBriefListDTO.
                    data.putExtra("data", okrObjBriefListDTO)
                    setResult(RESULT_OK, data)
                    finish()
                }
                result.type == "project-list-success" -> {
                    // Drops a reply whose keyword (extra) differs from the latest typed keyword,
                    // so a slow earlier search cannot replace newer suggestions.
                    if (result.extra != projectKeyword) {
                        return
                    }
                    projectNames.clear()
                    // The data is cast to a list of ProjectEntity, and each project's name is
                    // collected for the dropdown.
                    for (projectEntity in result.data as (MutableList<ProjectEntity>)) {
                        projectNames.add(projectEntity.projectName)
                    }
                    // A new ArrayAdapter is set on every accepted reply, then the dropdown opens
                    // if it is closed.
                    arrayAdapter = ArrayAdapter(this@TargetManageEditActivity, 2131427692, projectNames)
                    val projectEdt = findViewById<AutoCompleteTextView>(R.id.project_edt)
                    projectEdt.setAdapter(arrayAdapter)
                    val pe = findViewById<AppCompatAutoCompleteTextView>(R.id.project_edt)
                    if (!pe.isPopupShowing) {
                        pe.showDropDown()
                    }
                }
            }
        }
    }

    /**
     * Enables long-press drag on the given adapter. Its listener records the start position. When
     * a drag ends somewhere else, the adapter's current order is copied back into the matching
     * backing list, because onClick and the copy action read goats, results and conclusions rather
     * than adapter data.
     */
    private fun setupDragSort(adapter: AddGoatAdapter) {
        adapter.draggableModule.isDragOnLongPressEnabled = true
        adapter.draggableModule.isDragEnabled = true
        adapter.draggableModule.setOnItemDragListener(object : EmptyItemCallback() {
            var dragFrom = 0

            override fun onItemDragStart(holder: RecyclerView.ViewHolder, pos: Int) {
                super.onItemDragStart(holder, pos)
                Log.i(TAG, "onItemDragStart: $pos")
                dragFrom = pos
                adapter.context.vibrate()
            }

            override fun onItemDragEnd(holder: RecyclerView.ViewHolder, pos: Int) {
                super.onItemDragEnd(holder, pos)
                val dragTo = pos
                Log.i(TAG, "onItemDragEnd 移动之前位置:$dragFrom 移动之后位置 $dragTo")
                // A drag that ends where it began changes nothing.
                if (dragFrom == dragTo) {
                    StockLog.logInfo(AppConstants.TAG, "移动前后位置相同不在渲染")
                    return
                }

                // 更新数据
                if (adapter == resultAdapter) {
                    results.clear()
                    results.addAll(adapter.data as MutableList<OKRResultListDTO>)
                } else if (adapter == goatAdapter) {
                    goats.clear()
                    goats.addAll(adapter.data as MutableList<GoatListDTO>)
                } else if (adapter == conclusionAdapter) {
                    conclusions.clear()
                    conclusions.addAll(adapter.data as MutableList<OKRConclusionListDTO>)
                }
            }
        })
    }

    private fun showResultToast(textId: Int, isSuccess: Boolean) {
        // textId is matched against the three button ids; any other value gives the generic
        // success or failure text.
        val tip = when (textId) {
            R.id.submited_tv -> if (isSuccess) "发送成功" else "发送失败"
            R.id.save_goat_tv -> if (isSuccess) "保存成功" else "保存失败"
            R.id.confirmed_tv -> if (isSuccess) "确认成功" else "确认失败"
            else -> if (isSuccess) "成功" else "失败"
        }
        AppFacade.showMessage(this, tip)
    }

    // 页面布局
    override fun getLayoutId(): Int {
        return 2131427776
    }

    /**
     * Does nothing when the picker was cancelled or returned no data. Each picked user other than
     * the logged-in one is inserted before the ADD_TYPE entry, unless a user with the same
     * non-null userId is already in users. A picked user with a null userId is never treated as a
     * duplicate. The adapter is refreshed once, after the loop.
     */
    private fun handleUserPickResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        val data = result.data ?: return
        val userInfos = data.getParcelableArrayListExtra<UserInfoDTO>("data")
        if (userInfos != null) {
            for (userInfo in userInfos) {
                if (userInfo.userId != LoginHelper.userId) {
                    var isContains = false
                    for (dto in users) {
                        if (userInfo.userId != null && dto.userId == userInfo.userId) {
                            isContains = true
                            break
                        }
                    }
                    if (!isContains) {
                        users.add(users.size - 1, userInfo)
                    }
                }
            }
            userAdapter.setList(users)
        }
    }
}
