/*
 * Drives a screen for auditing a stay request held in a HotelEntity: approve, reject or finish,
 * with an optional bed pick when approving. start launches it with "type" and "info" extras, and
 * initViews reads them, links the radio group to auditType and wires the click handlers. Tapping
 * room_tv asks the presenter for floors, and the "floor-list-success" reply opens a four-level
 * picker whose choice becomes selectedBed. The send button builds an AuditParam from auditType,
 * selectedBed, info and the two text fields, and a "hostel-audit-success" reply returns RESULT_OK.
 * All view lookups go through findViewCached, which keeps each found view by id.
 */
package com.lk.produce.function.logistics.ui.hotel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.ResultCallback
import app.common2.SoftKeyboardAdjuster
import app.common2.ViewBindings
import app.picker.FourLevelPickerHelper
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.AuditParam
import com.lk.produce.function.logistics.entity.BuildDataDTO
import com.lk.produce.function.logistics.entity.FloorLinkageProvider
import com.lk.produce.function.logistics.entity.FloorParam
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.presenter.HotelSubmitPresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import com.github.gzuliyujiang.wheelview.contract.TextProvider

class HotelAuditActivity : BaseMvpActivity<HotelSubmitPresenter>(), View.OnClickListener {

    private val TAG = "HotelSubmitActivity"
    /**
     * The radio group sets this to 1 (agree), 2 (disagree) or 3 (finish box); before any check it
     * holds the launch "type" extra, defaulting to 0.
     */
    private var auditType = 0 //审核类型
    /**
     * Only updateRoomText assigns this; it stays null until the picker's fourth value is a bed.
     */
    private var selectedBed: BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO? = null // 选中的床位
    /**
     * Assigned in initViews; refreshVisibility and onClick read it, so neither may run before
     * initViews.
     */
    private lateinit var info: HotelEntity
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Cleared and refilled on each floor list reply; the picker's provider is built on this same
     * list.
     */
    private val floors: MutableList<BuildDataDTO> = ArrayList()

    companion object {
        // Static, so only one pending callback exists across all instances; onDestroy may cancel
        // it and always clears it.
        @JvmField
        var pendingCallback: ResultCallback<Any>? = null

        fun start(context: Activity, entity: HotelEntity?, type: Int, launchResult: ActivityResultLauncher<Intent>) {
            // A null entity means nothing is launched and the launcher is never called.
            if (entity == null) return
            val intent = Intent(context, HotelAuditActivity::class.java).apply {
                putExtra("type", type)
                putExtra("info", entity)
            }
            context.overridePendingTransition(0, 0)
            launchResult.launch(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hotel_audit
    }

    override fun initViews() {
        auditType = intent.getIntExtra("type", 0)
        // The !! throws if the "info" extra is absent; start always puts it.
        info = intent.getParcelableExtra<Parcelable>("info")!! as HotelEntity

        loadingDialog = LoadingDialog(this)
        loadingDialog.setDismissible(false)

        // A checked id outside these three leaves auditType and the visibility unchanged.
        findViewCached<RadioGroup>(R.id.audit_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.agree_check -> {
                    auditType = 1
                    refreshVisibility()
                }
                R.id.disagree_check -> {
                    auditType = 2
                    refreshVisibility()
                }
                R.id.finish_box_check -> {
                    auditType = 3
                    refreshVisibility()
                }
            }
        }

        ViewBindings.setSafeClickListener(findViewCached(R.id.comment_root) as LinearLayout) {
            finish()
        }

        // start never sets "hint" or "btn", so these apply only when a launch supplies them.
        val hint = intent.getStringExtra("hint")
        if (hint != null) {
            findViewCached<EditText>(R.id.comment_edt).hint = hint
        }
        val button = intent.getStringExtra("btn")
        if (button != null) {
            findViewCached<TextView>(R.id.comment_send_btn).text = button
        }
        findViewCached<EditText>(R.id.comment_edt).requestFocus()
        ViewBindings.setSafeClickListener(findViewCached(R.id.comment_send_btn), this)

        ViewBindings.setSafeClickListener(findViewCached(R.id.room_tv) as TextView, this)
        ViewBindings.setSafeClickListener(findViewCached(R.id.cancel_tv) as TextView, this)

        // Applies the rule once using the launch type, before any radio button is checked.
        refreshVisibility()

        // 设置透明状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    private fun refreshVisibility() {
        // The bed and item rows show only when approving a request whose status is not 1; status 0
        // with agree shows them, while status 1 hides them for every choice.
        if (auditType == 1 && info.status != 1) {
            findViewCached<LinearLayout>(R.id.collection_ll).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.room_ll).visibility = View.VISIBLE
        } else {
            findViewCached<LinearLayout>(R.id.collection_ll).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.room_ll).visibility = View.GONE
        }
    }

    override fun finish() {
        // Hides the soft keyboard while the edit view is still attached.
        AppUtils.setKeyboardVisible(false, findViewCached(R.id.comment_edt) as EditText)
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun createPresenter(): HotelSubmitPresenter {
        return HotelSubmitPresenter()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancel_tv -> finish()
            R.id.room_tv -> {
                presenter.loadBuildingFloors(FloorParam())
            }
            R.id.comment_send_btn -> {
                // 未入住且审核通过时必须选择床位
                if ((info.status != 1 && auditType == 1) && selectedBed?.id == null) {
                    AppFacade.showCenteredMessage(this, "请选择床位")
                    return
                }
                val param = AuditParam().apply {
                    val reason = findViewCached<EditText>(R.id.comment_edt).text.toString().trim()
                    // A blank or whitespace-only reason is sent as null, not as an empty string.
                    approveReason = if (reason.isEmpty()) null else reason

                    dromBedId = selectedBed?.id

                    id = info.id
                    // Status 1 sends checkOutType; any other status sends the request type.
                    type = if (info.status != 1) info.type else info.checkOutType

                    val items = findViewCached<EditText>(R.id.collection_edt).text.toString().trim()
                    issueItems = if (items.isEmpty()) null else items

                    status = auditType    // 审核类型
                }

                presenter.submitHotelAudit(param)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 未填写内容时视为取消
        val edit = findViewCached<EditText>(R.id.comment_edt).text.toString().trim()
        if (TextUtils.isEmpty(edit)) {
            pendingCallback?.onCancel()
        }
        pendingCallback = null
    }

    @SuppressLint("SetTextI18n")
    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            if (response.action == "floor-list-success") {
                // Unchecked cast; data of another shape fails when the list is read, not at this
                // line.
                val list = response.data as MutableList<BuildDataDTO>
                floors.clear()
                floors.addAll(list)
                FourLevelPickerHelper(this, FloorLinkageProvider(floors)) { value1: Any?, value2: Any?, value3: Any?, value4: Any? -> updateRoomText(value1, value2, value3, value4) }.show()
            } else if (response.action == "hostel-audit-success") {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onError(error: Any?) {
        super.onError(error)

        if (error is ApiResponse<*>) {
            // Other error actions fall through with no message beyond what super.onError shows.
            if (error.action == "hostel-audit-fail") {
                AppFacade.showCenteredMessage(this, "审核失败")
            } else if (error.action == "floor-list-fail") {
                AppFacade.showCenteredMessage(this, "床位查询失败")
            }

        }
    }

    private fun updateRoomText(value1: Any?, value2: Any?, value3: Any?, value4: Any?) {
        // For picks A, B, C and D the label reads "A / B / C / D ", and any value that is not a
        // TextProvider gives an empty segment.
        findViewCached<TextView>(R.id.room_tv).text =
                ((value1 as? TextProvider)?.provideText() ?: "") + " / " +
                ((value2 as? TextProvider)?.provideText() ?: "") + " / " +
                ((value3 as? TextProvider)?.provideText() ?: "") + " / " +
                ((value4 as? TextProvider)?.provideText() ?: "") + " "
        // If the fourth value is not a bed, selectedBed becomes null, which blocks an approval
        // that needs a bed.
        selectedBed = value4 as? BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO
    }

    // 缓存 findViewById 的结果
    private fun <T : View> findViewCached(id: Int): T {
        // Unchecked generic cast; a wrong type T fails where the caller uses the view.
        var v = viewCache[id] as? T
        if (v == null) {
            v = findViewById<T>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        // Throws when the id is not in the layout, because null results are never cached or
        // returned.
        return v!!
    }
}
