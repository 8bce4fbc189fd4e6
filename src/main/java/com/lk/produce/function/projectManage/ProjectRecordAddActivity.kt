/*
 * Form that creates a new record under the project id passed in the intent. On start it asks
 * projectPresenter for a new code, stored when the "create-no-success" response arrives, and that
 * code is sent both with scan requests and with the final submit. The participant list always ends
 * with one ADD_TYPE placeholder; tapping it opens person selection, whose result replaces the list
 * and re-appends the placeholder. Submit checks name and description, sends the ids of type-0
 * participants joined with commas, and on "add-project-detail-success" returns RESULT_OK so the
 * list screen refreshes.
 */
package com.lk.produce.function.projectManage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import mvp.ApiResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.projectManage.adapter.AddProjectPersonAdapter
import com.lk.produce.function.projectManage.entity.AddProjectRecordParam
import com.lk.produce.function.projectManage.entity.BaseProjectPerson
import com.lk.produce.function.projectManage.entity.ScanParam
import com.lk.produce.function.projectManage.presenter.ProjectPresenter
import com.lk.produce.function.projectManage.presenter.ProjectRecordPresenter
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.bindMaxLength
import app.common2.setSafeClickListener
import app.common.QrScanHelper
import com.jaeger.library.StatusBarUtil
import java.util.ArrayList

class ProjectRecordAddActivity : BaseMvpActivity<ProjectRecordPresenter>(), View.OnClickListener {
    private lateinit var projectPresenter: ProjectPresenter
    /**
     * Read from the "projectId" extra; the list screen passes the projectCode or an empty string.
     */
    private var projectId: String? = null
    /**
     * Null until the create-no response arrives, so a scan or submit sent before then carries
     * null.
     */
    private var createdCode: String? = null
    override fun getLayoutId(): Int {
        return R.layout.atc_add_project_record
    }

    override fun initViews() {
        projectId = intent.getStringExtra("projectId")

        projectPresenter = ProjectPresenter()
        projectPresenter.bindView(this)
        loadingDialog = LoadingDialog(this)
        // The user cannot dismiss the loading dialog while a request runs.
        loadingDialog.setDismissible(false)

        // Description is capped at 250 characters, with the count shown in content_num_tv.
        findViewById<EditText>(R.id.project_desc_edt).bindMaxLength(
            250,
            findViewById(R.id.content_num_tv)
        )

        findViewById<LinearLayout>(R.id.bt_zx).setSafeClickListener(this)
        findViewById<TextView>(R.id.submit_project_tv).setSafeClickListener(this)
        // The list starts with only the placeholder entry.
        participants.clear()
        participants.add(BaseProjectPerson(EditConsts.ADD_TYPE))
        userAdapter = AddProjectPersonAdapter()
        userAdapter.setOnItemClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val userDTO = baseQuickAdapter.getItemOrNull(position)
            // Only the placeholder opens selection; taps on chosen persons do nothing.
            if (userDTO is BaseProjectPerson && userDTO.type == EditConsts.ADD_TYPE) {
                // Passes false and resultLauncher, so the picked persons come back to this screen.
                ProjectPersonSelectActivity.start(this, projectId, false, resultLauncher)
            }
        }

        findViewById<RecyclerView>(R.id.participants_rv).layoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(R.id.participants_rv).adapter = userAdapter
        userAdapter.setList(participants)

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun initData() {
        super.initData()
        projectPresenter.createProjectNo()
    }

    override fun createPresenter(): ProjectRecordPresenter {
        return ProjectRecordPresenter()
    }

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result?.resultCode == Activity.RESULT_OK) {
                val data = result.data;
                data?.let {
                    val pickedPersons =
                        it.getParcelableArrayListExtra<BaseProjectPerson>("data")
                    // If no "data" list comes back, the current participants are kept.
                    pickedPersons?.let {
                        participants.clear()
                        participants.addAll(pickedPersons)
                        // The placeholder is re-added at the end so it stays the last item.
                        participants.add(BaseProjectPerson(EditConsts.ADD_TYPE))
                        userAdapter.setList(participants)
                    }
                }

            }
        }

    private lateinit var userAdapter: AddProjectPersonAdapter
    /**
     * Backing list handed to userAdapter with setList after each change.
     */
    private val participants = ArrayList<BaseProjectPerson>()
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_zx -> {
                QrScanHelper.startScan(this@ProjectRecordAddActivity)
            }

            R.id.submit_project_tv -> {
                // Trimmed first, so a name of only spaces counts as empty.
                val projectName = findViewById<EditText>(R.id.project_name_edt).text.toString().trim()
                if (TextUtils.isEmpty(projectName)) {
                    AppFacade.showMessageRes(null, R.string.inputProjectDetailName)
                    return
                }

                val description = findViewById<EditText>(R.id.project_desc_edt).text.toString().trim()
                if (TextUtils.isEmpty(description)) {
                    AppFacade.showCenteredMessage(
                        null,
                        getString(R.string.project_des_not_empty)
                    )
                    return
                }

                val selectedIds = ArrayList<Int>()
                participants.forEach {
                    // Only entries with type 0 are sent; the placeholder carries
                    // EditConsts.ADD_TYPE. Ids 3 and 7 become "3,7", and no selected persons give
                    // "".
                    if (it.type == 0) {
                        selectedIds.add(it.id)
                    }
                }

                getPresenter().addProjectRecord(
                    AddProjectRecordParam(
                        projectName,
                        description,
                        projectId,
                        createdCode,
                        selectedIds.joinToString(",")
                    )
                )
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        QrScanHelper.onScanResult(requestCode, resultCode, data) { text: String? ->
            if (TextUtils.isEmpty(text)) {
                AppFacade.showCenteredMessage(
                    null,
                    getString(R.string.scan_qr_hint)
                )
                return@onScanResult
            }
            // Third argument is 1 here against 0 in the list screen; the scan is tied to the newly
            // created code.
            projectPresenter.projectScan(ScanParam(text, createdCode, 1))
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            if ("create-no-success" == result.tag) {
                // Data that is not a String leaves createdCode null.
                createdCode = result.data as? String
            } else if ("add-project-detail-success" == result.tag) {
                // Returns RESULT_OK with no data; the list screen started this with request code
                // 100 and reloads on it.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
