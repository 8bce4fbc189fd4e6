/*
 * Screen for creating, viewing, editing or deleting one visit record. If a record arrives in the
 * "info" extra, it opens read-only with a delete button. The first tap on the action button
 * unlocks the fields, and the second sends an update. With no record, the action button validates
 * the form and saves a new record. Requests go through the presenter's submitVisit and
 * deleteVisit. Its onSuccess callback sets RESULT_OK, adds deleteId after a delete, and finishes,
 * so the Activity that called start gets the result under request code 100.
 */
package com.lk.produce.function.visit

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import app.picker.DateTimePickerHelper
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.visit.entity.AddVisitParam
import com.lk.produce.function.visit.entity.VisitRecordResp
import com.lk.produce.function.visit.presenter.AddVisitPresenter
import kotlinx.android.synthetic.main.activity_edit_visit_record.*
import com.jaeger.library.StatusBarUtil

//拜访记录
class EditVisitRecordActivity : BaseMvpActivity<AddVisitPresenter>() {
    /**
     * Null means create mode; otherwise this is the record being viewed, and its id is sent with
     * updates and deletes.
     */
    private var visitRecord: VisitRecordResp.ListDTO? = null // 要编辑的信息
    /**
     * Becomes true only in edit mode, on the first action-button tap; onSuccess also reads it to
     * choose the edit or save message.
     */
    private var editing: Boolean = false //是否在编辑状态
    override fun getLayoutId(): Int = R.layout.activity_edit_visit_record

    override fun initViews() {
        // Cast to a nullable type, so a missing extra gives null and the screen opens in create
        // mode.
        visitRecord =
            intent.getSerializableExtra("info") as VisitRecordResp.ListDTO?
        loadingDialog = LoadingDialog(this)
        common_title.run {
            backIv.setSafeClickListener {
                resetInputState()
                finish()
            }
        }
        arrive_time_tv.setSafeClickListener {
            resetInputState()
            arriveTimePicker.show()
        }
        arrive_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                arrive_time_close_iv.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
            }
        })
        // Arrival time starts as the picker's current formatted value; in edit mode fillFields
        // replaces it. Leave time starts empty.
        arrive_time_tv.text = arriveTimePicker.formatDateTime()
        // Clearing the time also hides its clear icon at once; the text watcher hides it too when
        // the length drops to zero.
        arrive_time_close_iv.setSafeClickListener {
            arrive_time_tv.text = null
            arrive_time_close_iv.visibility = View.GONE
        }

        leave_time_tv.setSafeClickListener {
            resetInputState()
            leaveTimePicker.show()
        }
        leave_time_tv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                leave_time_close_iv.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
            }
        })
        leave_time_close_iv.setSafeClickListener {
            leave_time_tv.text = null
            leave_time_close_iv.visibility = View.GONE
        }


        // Edit mode: fields are disabled before they are filled, so the record is shown read-only
        // until the user taps edit.
        if (visitRecord != null) { //编辑信息
            common_title.setTitle(getString(R.string.detailed))
            del_status.visibility = View.VISIBLE
            edit_status.text = getString(R.string.hint_edit)
            setEditable(false)
            fillFields();
        } else { //新增信息
            edit_status.text = getString(R.string.save)
        }
        // Three outcomes: create mode validates then submits as new (false); edit mode submits as
        // an update (true) once editing is on; otherwise the tap only switches on editing.
        edit_status.setSafeClickListener {
            if (visitRecord == null) { //提交新增的信息
                if (checkInput()) {
                    resetInputState()
                    presenter.submitVisit(false, buildParam())
                }
            } else { //处理编辑事件
                if (editing) { //提交修改后的信息
                    resetInputState()
                    presenter.submitVisit(true, buildParam())
                } else { //进入编辑状态
                    editing = true
                    setEditable(true)
                    edit_status.text = getString(R.string.save)
                }
            }
        }

        del_status.setSafeClickListener {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.hint_delete_record))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(
                    R.string.sure
                ) { _, _ ->
                    val deleteParam = AddVisitParam()
                    // The delete request carries a one-element list holding the viewed record's
                    // id.
                    deleteParam.ids = arrayListOf(visitRecord?.id);
                    resetInputState()
                    presenter.deleteVisit(deleteParam) //提交删除事件
                }
                .create().show()
        }
        // The action row shows in create mode, or when the record's userId equals the logged-in
        // user's id; a record made by another user hides edit and delete.
        if (visitRecord!=null) {
            val userId = LoginHelper.userId
            if (userId != visitRecord?.userId) {
                //不是当前用户创建的
                ll_status.visibility  = View.GONE
            }else{
                ll_status.visibility  = View.VISIBLE
            }
        }else{
            ll_status.visibility  = View.VISIBLE
        }
        // Attached to the root content view so the layout reacts when the soft keyboard opens.
        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
        StatusBarUtil.setTranslucentForImageView(this, android.graphics.Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Property initializers run at construction, before initViews uses the pickers; each callback
     * ignores the six picked values and rereads the picker through updateTime.
     */
    private val arriveTimePicker: DateTimePickerHelper =
        DateTimePickerHelper(this) { _, _, _, _, _, _ -> updateTime(0) }
    private val leaveTimePicker: DateTimePickerHelper =
        DateTimePickerHelper(this) { _, _, _, _, _, _ -> updateTime(1) }

    override fun createPresenter(): AddVisitPresenter {
        return AddVisitPresenter()
    }

    /**
     * Type 0 writes the arrival field; any other value writes the leave field.
     */
    private fun updateTime(type: Int) {
        if (type == 0) {
            arrive_time_tv.text = arriveTimePicker.formatDateTime()
        } else {
            leave_time_tv.text = leaveTimePicker.formatDateTime()
        }
    }

    /**
     * Back leaves with RESULT_CANCELED, so the caller gets no deleteId and no success result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Every field is trimmed before it is sent. The id is null for a new record, and the record's
     * id when updating.
     */
    private fun buildParam(): AddVisitParam {
        val param = AddVisitParam()
        param.arriveTm = arrive_time_tv.text.toString().trim()
        param.livingTm = leave_time_tv.text.toString().trim()
        param.customerName = custom_name_tv.text.toString().trim()
        param.vehicleCode = car_num_tv.text.toString().trim()
        param.interfacePerson = docking_person_tv.text.toString().trim()
        param.interfaceTel = docking_call_tv.text.toString().trim()
        param.interfaceDepartment = docking_department_tv.text.toString().trim()
        param.kind = custom_type_tv.text.toString().trim()
        param.customerCompanyName = company_name_tv.text.toString().trim()
        param.meetingRoom = v_name_tv.text.toString().trim()
        param.id = visitRecord?.id
        return param
    }

    /**
     * Enables or disables all ten inputs together. On enable, focus goes to the customer name with
     * the caret at the end of its text, and the keyboard opens.
     */
    private fun setEditable(editable: Boolean) {
        arrive_time_tv.isEnabled = editable
        leave_time_tv.isEnabled = editable
        custom_name_tv.isEnabled = editable
        car_num_tv.isEnabled = editable
        docking_person_tv.isEnabled = editable
        docking_call_tv.isEnabled = editable
        docking_department_tv.isEnabled = editable
        custom_type_tv.isEnabled = editable
        company_name_tv.isEnabled = editable
        v_name_tv.isEnabled = editable
        if (editable) {
            custom_name_tv.requestFocus()
            custom_name_tv.setSelection(custom_name_tv.text.length)
            AppUtils.setKeyboardVisible(true, custom_name_tv)
        }
    }

    /**
     * Checks four required fields in order: arrival time, customer name, contact person, contact
     * phone. It stops at the first empty one and shows a single message. The text is not trimmed,
     * so a value of only spaces passes.
     */
    private fun checkInput(): Boolean {
        if (TextUtils.isEmpty(arrive_time_tv.text.toString())) {
            AppFacade.showMessageRes(this, R.string.select_arrive_time)
            return false
        }

        if (TextUtils.isEmpty(custom_name_tv.text.toString())) {
            AppFacade.showMessageRes(this, R.string.input_company_name)
            return false
        }
        if (TextUtils.isEmpty(docking_person_tv.text.toString())) {
            AppFacade.showMessageRes(this, R.string.input_docking_people)
            return false
        }
        if (TextUtils.isEmpty(docking_call_tv.text.toString())) {
            AppFacade.showMessageRes(this, R.string.input_dock_people_phone)
            return false
        }
        return true
    }

    /**
     * The result string "delete" marks a finished delete. Any other result counts as a save, and
     * editing picks the message. Both paths return RESULT_OK and close.
     */
    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        val intent = Intent()
        if (result == "delete") {
            AppFacade.showCenteredMessage(this, getString(R.string.hint_delete_success))
            intent.putExtra("deleteId", visitRecord?.id)
        } else {
            AppFacade.showCenteredMessage(this, getString(if (editing) R.string.edit_success else R.string.save_success))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A null error becomes a null string, which TextUtils.isEmpty treats as empty, so nothing is
     * shown.
     */
    override fun onError(error: Any?) {
        super.onError(error)
        if (!TextUtils.isEmpty(error?.toString())) {
            AppFacade.showCenteredMessage(this, error?.toString())
        }
    }

    /**
     * Copies the record into the views; with a null record each field gets null. The time text
     * watchers then show the clear icons for non-empty times.
     */
    private fun fillFields() {
        arrive_time_tv.text = visitRecord?.arriveTm
        leave_time_tv.text = visitRecord?.livingTm
        custom_name_tv.setText(visitRecord?.customerName)
        car_num_tv.setText(visitRecord?.vehicleCode)
        docking_person_tv.setText(visitRecord?.interfacePerson)
        docking_call_tv.setText(visitRecord?.interfaceTel)
        docking_department_tv.setText(visitRecord?.interfaceDepartment)
        custom_type_tv.setText(visitRecord?.kind)
        company_name_tv.setText(visitRecord?.customerCompanyName)
        v_name_tv.setText(visitRecord?.meetingRoom)
    }

    /**
     * Hides the keyboard for all eight text inputs; it is called before the pickers open, before
     * submits, deletes and back-arrow exits.
     */
    private fun resetInputState() {
        AppUtils.setKeyboardVisible(false, custom_name_tv, car_num_tv, docking_person_tv,
            docking_call_tv, docking_department_tv, custom_type_tv, company_name_tv, v_name_tv)
    }

    companion object {
         /**
          * Pass null to open in create mode. The caller's onActivityResult receives request code
          * 100.
          */
         fun start(context: Activity, dto: VisitRecordResp.ListDTO?) {
            val intent = Intent(context, EditVisitRecordActivity::class.java)
            intent.putExtra("info", dto)
            context.startActivityForResult(intent, REQUEST_CODE)
        }

        private const val REQUEST_CODE = 100
    }
}
