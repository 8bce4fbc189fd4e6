/*
 * Lets the user edit an existing project record's name and description and returns the edited
 * record to the screen that opened it. The launcher passes the record as the "data" extra, and
 * initViews fills the two text fields from it. The submit button posts the trimmed values as JSON
 * to the project/updateProjectDetail endpoint, behind a loading dialog the user cannot cancel.
 * Only on business success are the new values written onto the same record object, which is then
 * returned as the "data" extra with RESULT_OK before the screen closes.
 */
package com.lk.produce.function.projectManage

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.function.projectManage.entity.ProjectRecordEntity
import com.lk.produce.function.projectManage.entity.UpdateProjectInfoParam
import com.lzy.okgo.model.Response
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.bindMaxLength
import app.common2.setSafeClickListener

class ProjectRecordEdtActivity : BaseMvpActivity<BasePresenter?>() {

    /**
     * Assigned from the intent extra in initViews. updateProject reads its id and overwrites its
     * name and description after a successful save.
     */
    private lateinit var record: ProjectRecordEntity

    override fun getLayoutId(): Int {
        return R.layout.activity_project_record_edt
    }

    override fun initViews() {
        val data: ProjectRecordEntity = intent.getParcelableExtra("data") ?: return
        record = data
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelEnabled(false)

        // The description is capped at 250 characters, and content_num_tv shows the running count.
        findViewById<EditText>(R.id.project_desc_edt).bindMaxLength(250, findViewById<TextView>(R.id.content_num_tv))

        findViewById<EditText>(R.id.project_name_edt).setText(record.name)
        findViewById<EditText>(R.id.project_desc_edt).setText(record.description)
        findViewById<TextView>(R.id.submit_project_tv).setSafeClickListener {
            updateProject()
        }

        // 状态栏样式
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    private fun updateProject() {
        loadingDialog.showLoading()

        // Both values are captured once here, so the success callback writes back exactly what was
        // sent, even if the fields change while the request is in flight.
        val name = findViewById<EditText>(R.id.project_name_edt).text.trim().toString()
        val desc = findViewById<EditText>(R.id.project_desc_edt).text.trim().toString()

        val param = UpdateProjectInfoParam(record.id, name, desc)

        // The request is tagged with this activity, so OkGo can look it up or cancel it by that
        // tag.
        com.lzy.okgo.OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "project/updateProjectDetail").tag(this).upJson(JsonUtils.toJson(param)).execute(object :
            BusCallback<BaseResp<Boolean>>() {

            override fun onError(response: Response<BaseResp<Boolean>>) {
                super.onError(response)
            }

            // onFinish runs after both success and error, so the dialog is dismissed on either
            // path.
            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismissLoading()
            }

            // The record is changed only here, after the server confirms. On error the caller's
            // copy keeps its old name and description.
            override fun onBusinessSuccess(response: Response<BaseResp<Boolean>>, fromCache: Boolean) {
                super.onBusinessSuccess(response, fromCache)

                val intent = Intent().apply {
                    record.name = name
                    record.description = desc
                    putExtra("data", record)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    companion object ProjectRecordEdtLauncher {

        fun start(
            activityLauncher: ActivityResultLauncher<Intent>,
            context: Context,
            entity: ProjectRecordEntity?
        ) {
            // When entity is null, nothing is launched and no result comes back to
            // activityLauncher.
            if (entity == null) return

            val intent = Intent(context, ProjectRecordEdtActivity::class.java).apply {
                putExtra("data", entity)
            }
            activityLauncher.launch(intent)
        }
    }
}
