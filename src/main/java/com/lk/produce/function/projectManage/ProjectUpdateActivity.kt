/*
 * Creates a new project or edits an existing one, choosing the mode by whether a ProjectEntity
 * arrived as the "data" extra. In create mode, initData asks ProjectPresenter for a new project
 * code. The screen keeps a participant list whose last entry opens the picker, and it can scan a
 * QR code whose text is sent together with the current code. In edit mode the participant section
 * is hidden, the fields are prefilled, and the entity's stored code is reused. Submit checks the
 * name, plus participants in create mode, then calls the presenter from createPresenter. onSuccess
 * routes each reply by its tag string and closes the screen with RESULT_OK.
 */
package com.lk.produce.function.projectManage

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.projectManage.adapter.AddProjectPersonAdapter
import com.lk.produce.function.projectManage.entity.AddProjectParam
import com.lk.produce.function.projectManage.entity.ProjectEntity
import com.lk.produce.function.projectManage.entity.ScanParam
import com.lk.produce.function.projectManage.entity.SelectPersonEntity
import com.lk.produce.function.projectManage.entity.UpdateProjectParam
import com.lk.produce.function.projectManage.presenter.ProjectManagePresenter
import com.lk.produce.function.projectManage.presenter.ProjectPresenter
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import app.common.QrScanHelper
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.bindMaxLength
import app.common2.setSafeClickListener

/**
 * 新增或修改项目
 */
class ProjectUpdateActivity : BaseMvpActivity<ProjectManagePresenter>(), View.OnClickListener {
    /**
     * A null value means create mode. isEditMode tests nothing else, so every mode branch depends
     * on this field.
     */
    private var project: ProjectEntity? = null
    private lateinit var projectPresenter: ProjectPresenter
    private lateinit var personAdapter: AddProjectPersonAdapter
    /**
     * Backs personAdapter. After initViews and after each picker result, the ADD_TYPE entry is the
     * last element.
     */
    private val persons: ArrayList<SelectPersonEntity> = ArrayList<SelectPersonEntity>()
    /**
     * In create mode this is filled asynchronously by the "create-no-success" reply. Until that
     * reply arrives it stays null, and a scan or submit sends it as null.
     */
    private var projectCode: String? = null

    /**
     * 参与人选择页面返回结果处理
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The picked list replaces the current participants wholesale, so deselected
                // people drop out. The add entry is appended again so it stays last.
                result.data?.getParcelableArrayListExtra<SelectPersonEntity>("data")
                    ?.let { picked ->
                        this.persons.clear()
                        this.persons.addAll(picked)
                        this.persons.add(SelectPersonEntity(EditConsts.ADD_TYPE))
                        personAdapter.setList(this.persons)
                    }
            }
        }

    companion object ProjectUpdateLauncher {

        /**
         * launcher.launch(...) 方式启动
         */
        fun start(
            context: Context, launcher: ActivityResultLauncher<Intent>,
            entity: ProjectEntity?
        ) {
            val intent = Intent(context, ProjectUpdateActivity::class.java).apply {
                putExtra("data", entity)
            }
            launcher.launch(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_update
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelEnabled(false)
        this.project = intent.getParcelableExtra("data")
        // Only editing hides participants. The participant list is neither shown nor sent on
        // update.
        if (isEditMode()) {
            findViewById<LinearLayout>(R.id.participants_ll).visibility = View.GONE
            findViewById<TextView>(R.id.project_name_edt).text = project?.name
            findViewById<TextView>(R.id.project_desc_edt).text = project?.description
            findViewById<TextView>(R.id.cancel_project_tv).visibility = View.VISIBLE

            findViewById<CommonTitleView>(R.id.common_title).setTitle("编辑项目")

            findViewById<TextView>(R.id.cancel_project_tv).setSafeClickListener {
                finish()
            }
        }

        // presenter
        projectPresenter = ProjectPresenter()
        // This second presenter is separate from the one returned by createPresenter. It handles
        // code creation and scanning, and is bound to this view here.
        projectPresenter.bindView(this)

        findViewById<EditText>(R.id.project_desc_edt).bindMaxLength(
            250,
            findViewById<TextView>(R.id.content_num_tv)
        )
        findViewById<LinearLayout>(R.id.bt_zx).setSafeClickListener(this)

        // adapter
        persons.clear()
        // Before anything is picked, the list holds only the add entry.
        persons.add(SelectPersonEntity(EditConsts.ADD_TYPE))
        personAdapter = AddProjectPersonAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A tap on a position with no item, or a non-SelectPersonEntity item, is
                    // ignored.
                    val person = adapter.getItemOrNull(position) as? SelectPersonEntity ?: return

                    val type = person.type

                    // Only the add entry (ADD_TYPE) opens the participant picker; tapping any other
                    // entry does nothing.
                    if (type == EditConsts.ADD_TYPE) {
                        ProjectPersonSelectActivity.start(
                            this@ProjectUpdateActivity,
                            null,
                            false,
                            resultLauncher
                        )
                    }
                }
            })
        }

        findViewById<RecyclerView>(R.id.participants_rv).apply {
            // The flexbox layout wraps participant entries onto new rows as they fill the width.
            layoutManager = FlexboxLayoutManager(this@ProjectUpdateActivity)
            adapter = personAdapter
        }
        personAdapter.setList(persons)

        findViewById<TextView>(R.id.submit_project_tv).setSafeClickListener(this)
        // 状态栏样式
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        // 新增状态，需先生成编码
        if (!isEditMode()) {
            projectPresenter.createProjectNo()
        } else {
            projectCode = project?.projectCode
        }
    }

    override fun createPresenter(): ProjectManagePresenter {
        return ProjectManagePresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The lambda receives the scanned text. An empty result shows a message and sends nothing.
        QrScanHelper.onScanResult(requestCode, resultCode, data) { scanResult: String ->

            if (TextUtils.isEmpty(scanResult)) {
                AppFacade.showCenteredMessage(null, getString(R.string.tip_scan_result_empty))
                return@onScanResult
            }

            projectPresenter.projectScan(ScanParam(scanResult, projectCode, 1))
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            // Replies are told apart by their tag strings. Any other tag, or a result that is not
            // an ApiResponse, is ignored here.
            when (result.tag) {
                "create-no-success" -> {
                    // Data that is not a String leaves projectCode null.
                    this.projectCode = result.data as? String
                }
                "update-project-success" -> {
                    // Without an UpdateProjectParam payload, the screen stays open and no result
                    // is set.
                    val param = result.data as? UpdateProjectParam ?: return
                    val intent = Intent()
                    // The entity passed in is updated in place and sent back, so the caller
                    // receives the new name and description.
                    project?.apply {
                        name = param.name
                        description = param.description
                    }
                    intent.putExtra("data", project)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                "add-project-success" -> {
                    // The create path returns RESULT_OK with no intent data.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_zx -> {
                QrScanHelper.startScan(this)
            }
            R.id.submit_project_tv -> {
                // Trimming means a name made only of spaces counts as empty and is rejected.
                val name = findViewById<EditText>(R.id.project_name_edt).text.toString().trim()

                if (TextUtils.isEmpty(name)) {
                    AppFacade.showCenteredMessage(null, "请输入项目名称")
                    return
                }

                val description = findViewById<EditText>(R.id.project_desc_edt).text.toString().trim()
                // This stays null in edit mode, because participants are collected only when
                // creating.
                var userIds: MutableList<Int>? = null

                if (!isEditMode()) {
                    userIds = ArrayList()
                    for (person in persons) {
                        // Only entries whose type is 0 contribute a userId. Entries of any other
                        // type are skipped.
                        if (person.type == 0) {
                            userIds.add(person.userId)
                        }
                    }

                    if (ListUtils.isEmpty(userIds)) {
                        AppFacade.showCenteredMessage(this, "请选择项目参与人员")
                        return
                    }
                }
                // 新增状态，提交项目编码
                if (isEditMode()) {
                    // The arguments are ordered description, id, name, status. The status is
                    // copied unchanged from the entity, so an edit changes only the name and
                    // description.
                    presenter.updateProjectState(
                        UpdateProjectParam(
                            description,
                            project?.id,
                            name,
                            project?.status
                        )
                    )
                } else {
                    // Sends projectCode as it stands, which is null if the create-no reply has not
                    // come back yet.
                    presenter.addProject(AddProjectParam(name, description, projectCode, userIds))
                }
            }
        }
    }

    private fun isEditMode(): Boolean {
        return project != null
    }
}
