/*
 * Shows a form for a hotel stay record and submits it as a new check-in, a new check-out
 * application, an edit, or a check-out. initViews reads the HotelEntity passed under "info" and
 * derives two mode flags from it. These flags choose the title, the hints, which sections are
 * visible and which presenter call submitApply makes. Picking a person starts PersonSelectActivity
 * through personSelectLauncher. The presenter then looks that person up, and onSuccess fills the
 * form from the "check-in-info-success" response. On submit, a newly picked attachment is uploaded
 * first and its URL goes to submitApply. A success tag from the presenter shows a message, returns
 * RESULT_OK with the entity, and closes the screen.
 */
package com.lk.produce.function.logistics.ui.hotel

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import mvp.ApiResponse
import com.bumptech.glide.Glide
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.logistics.entity.GoCheckoutParam
import com.lk.produce.function.logistics.entity.HotelApplyParam
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.entity.UserInfoEntity
import com.lk.produce.function.logistics.presenter.HotelApplyPresenter
import com.lk.produce.function.user.PersonSelectActivity
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import filepicker.FilePicker
import files.FileOpener
import java.io.File
import java.util.Calendar
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import pickerlistener.ImageLoader
import pickerlistener.OnFilePickListener
import pickermodel.PickedFile
import pickermodel.PickerConfig
import com.jaeger.library.StatusBarUtil

class HotelEditActivity : BaseMvpActivity<HotelApplyPresenter>(), View.OnClickListener {
    /**
     * Set once in initViews from the intent extra. Any use before initViews runs throws an
     * uninitialized-property error.
     */
    private lateinit var info: HotelEntity
    /**
     * Holds the person whose userId is submitted. It starts as info.user and is replaced when a
     * person is picked. It is cleared when the lookup fails or the person already has a bed, and
     * outside check-out mode a null value blocks submit.
     */
    private var selectedUser: UserInfoDTO? = null
    /**
     * The flags are mutually exclusive but can both be false. With status 1, only isCheckOut is
     * true. With status 0 and no checkOutType, only isCheckIn is true. With status null and
     * checkOutType 4, both are false: a check-out application that still shows the person fields.
     */
    private var isCheckIn = false
    private var isCheckOut = false

    /**
     * Local path of a file picked on this screen, or null. Only this path is uploaded on submit,
     * never the stored info.filePath shown at start.
     */
    private var filePath: String? = null

    override fun getLayoutId() = R.layout.activity_hotel_edit
    override fun createPresenter() = HotelApplyPresenter()

    /**
     * The label order matters. submitApply maps index 0 to sex code 1 and any other index to 2,
     * which mirrors the 1/2 mapping used when filling sex_tv.
     */
    private val checkTypeNames = arrayListOf("入住", "退宿")
    private val sexNames = arrayListOf("男", "女")

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The !! and the cast make the screen fail at start if the extra is missing or is not a
        // HotelEntity; launch always supplies one.
        info = intent.getParcelableExtra<Parcelable>("info")!! as HotelEntity
        selectedUser = info.user
        isCheckIn = info.checkOutType == null && (info.status == null || info.status != 1)
        isCheckOut = info.status != null && info.status == 1

        // Check-out mode hides the person fields. They are then neither prefilled nor validated on
        // submit.
        findViewById<LinearLayout>(R.id.person_info_ll).visibility = if (isCheckOut) View.GONE else View.VISIBLE

        loadingDialog = LoadingDialog(this).apply { cancelable(false) }
        findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(if (isCheckIn) R.string.check_in_add else R.string.check_out_apply))
        findViewById<TextView>(R.id.arrive_time_tv).hint = getString(if (isCheckIn) R.string.check_in_tm else R.string.check_out_tm)
        findViewById<TextView>(R.id.time_title_tv).text = getString(if (isCheckIn) R.string.check_in_tm_2 else R.string.check_out_tm_2)

        // The attachment section exists only outside check-in mode. It first shows the file path
        // already stored on the entity, if any.
        findViewById<LinearLayout>(R.id.upload_file_ll).visibility = if (isCheckIn) View.GONE else View.VISIBLE
        if (findViewById<LinearLayout>(R.id.upload_file_ll).visibility == View.VISIBLE) {
            refreshFileView(info.filePath)
        }

        // The latest date the picker offers is ten years from now, and every picked date is routed
        // to onDateSet.
        dateDialog = DatePickerHelper(
            this,
            0,
            endData = Calendar.getInstance().apply { add(Calendar.YEAR, 10) }.time,
            listener = OnDatePickedListener { year, month, day -> onDateSet(year, month, day) }
        )

        findViewById<TextView>(R.id.arrive_time_tv).setSafeClickListener(this)
        // Keeps the clear icon in step with the time field: visible only while it holds text,
        // including text set in code.
        findViewById<TextView>(R.id.arrive_time_tv).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                findViewById<ImageView>(R.id.arrive_time_close_iv).visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
            }
        })
        // Prefills the form from the entity. The time field shows checkInTm when no checkOutType
        // is set, otherwise checkOutTm.
        if (!isCheckOut) {
            findViewById<TextView>(R.id.person_tv).text = info.user?.userName
            findViewById<EditText>(R.id.position_tv).setText(info.user?.position)
            findViewById<TextView>(R.id.sex_tv).text = when (info.user?.sex) { 1 -> "男"; 2 -> "女"; else -> null }
            findViewById<EditText>(R.id.company_tv).setText(info.user?.companyName)
            findViewById<EditText>(R.id.department_tv).setText(info.user?.departMent)
            findViewById<EditText>(R.id.tel_tv).setText(info.user?.userTel)
            findViewById<EditText>(R.id.remark_tv).setText(info.remark)
            findViewById<TextView>(R.id.arrive_time_tv).text = if (info.checkOutType == null) info.checkInTm else info.checkOutTm
        }
        // If nothing was prefilled (always the case in check-out mode), the field gets whatever
        // dateDialog.formatDate() returns, so submit is not blocked by an empty time.
        if (findViewById<TextView>(R.id.arrive_time_tv).text.toString().isEmpty()) {
            findViewById<TextView>(R.id.arrive_time_tv).text = dateDialog.formatDate()
        }

        findViewById<TextView>(R.id.person_tv).setSafeClickListener(this)
        findViewById<ImageView>(R.id.arrive_time_close_iv).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.type_ll).setSafeClickListener(this)
        findViewById<LinearLayout>(R.id.sex_ll).setSafeClickListener(this)
        findViewById<TextView>(R.id.upload_file_btn).setSafeClickListener(this)
        findViewById<TextView>(R.id.re_edit_btn).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(findViewById<View>(android.R.id.content))
    }

    /**
     * A non-empty path shows the file row and hides the upload button; a null or empty path does
     * the reverse. The preview and remove listeners are rebound on each call, so they always act
     * on the latest path.
     */
    private fun refreshFileView(path: String?) {
        if (!path.isNullOrEmpty()) {
            findViewById<TextView>(R.id.upload_file_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.file_select_ll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.file_path).text = path
            findViewById<TextView>(R.id.file_path).setSafeClickListener { previewFile(path, it) }
            findViewById<ImageView>(R.id.file_close_iv).setSafeClickListener { clearFile(it) }
        } else {
            findViewById<TextView>(R.id.upload_file_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.file_select_ll).visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.arrive_time_close_iv -> {
                findViewById<TextView>(R.id.arrive_time_tv).text = null
                findViewById<ImageView>(R.id.arrive_time_close_iv).visibility = View.GONE
            }

            R.id.arrive_time_tv -> {
                dateDialog.show()
            }

            R.id.person_tv -> {
                // The selection comes back through personSelectLauncher, not through
                // onActivityResult.
                PersonSelectActivity.start(this, true, personSelectLauncher)
            }

            R.id.type_ll -> {
                OptionPickerDialog(this, findViewById<TextView>(R.id.type_tv).text.toString(), checkTypeNames) { index, item ->
                    onTypeSelected(index, item)
                }.show()
            }

            R.id.sex_ll -> {
                OptionPickerDialog(this, findViewById<TextView>(R.id.sex_tv).text.toString(), sexNames) { index, item ->
                    onSexSelected(index, item)
                }.show()
            }

            R.id.upload_file_btn -> {
                // Configures the picker for a single file without multi-select. The provider
                // authority string is built from this app's package name.
                val options = PickerConfig.Builder()
                    .setMode(1).setMaxFileSize(4096).setMaxCount(1).setMultiSelect(false).setQuality(50).setCompress(true)
                    .setMaxCountTip("您最多可以选取1个文件").setAuthority(packageName + ".provider")
                    .setFileTypes(emptyArray<String>())
                    .build()
                FilePicker.getInstance().setImageLoader(HotelImageLoader()).setConfig(options).start(this, object : OnFilePickListener {
                    override fun onPicked(resultList: List<PickedFile?>?) {
                        // Only the first picked entry is kept. A null or empty result sets
                        // filePath to null, which puts the upload button back.
                        filePath = resultList?.getOrNull(0)?.path
                        refreshFileView(filePath)
                    }
                })
            }

            // Validation runs in this order: time, then (outside check-out mode) the person label,
            // then selectedUser. A label can be non-empty while selectedUser is null after a
            // rejected lookup, which triggers the third message.
            R.id.re_edit_btn -> {
                val endTime = findViewById<TextView>(R.id.arrive_time_tv).text
                if (endTime.isNullOrEmpty()) {
                    AppFacade.showCenteredMessage(this, "请选择入住时间")
                    return
                }
                if (!isCheckOut) {
                    val user = findViewById<TextView>(R.id.person_tv).text
                    if (user.isNullOrEmpty()) {
                        AppFacade.showCenteredMessage(this, "请选择入住人员")
                        return
                    }
                    if (selectedUser == null) {
                        AppFacade.showCenteredMessage(this, "入住人员未录入系统,请重新选择入住人员")
                        return
                    }
                }

                // The loading dialog stays up through the upload and the presenter call; the
                // upload error path hides it itself.
                showLoading()
                val filesToUpload = mutableListOf<OssBean>()
                filePath?.let { imageUrl ->
                    val ossBean = OssBean(key = null, filePath = imageUrl)
                    // The object key is built under the check-out application directory before the
                    // upload starts.
                    ossBean.key = OssUpload.buildObjectKey(OssUpload.getCheckOutApplyDir(), ossBean)
                    filesToUpload.add(ossBean)
                }
                if (!ListUtils.isEmpty(filesToUpload)) {
                    OssUpload(filesToUpload, object : OssUpload.UploadListener {
                        override fun onUploadComplete(paths: List<Pair<String, String>>, uploadUrls: List<String>) {
                            // At most one file is queued, so the first URL is the only one.
                            submitApply(uploadUrls[0])
                        }

                        // On upload failure the application is not submitted, and the screen is
                        // freed from the loading dialog.
                        override fun onUploadError() {
                            hideLoading()
                            AppFacade.showCenteredMessage(this@HotelEditActivity, "附件上传失败")
                        }
                    }).fetchOssToken(this)
                } else {
                    // With no new file, submitApply gets null and leaves each param's own filePath
                    // value untouched.
                    submitApply(null)
                }
            }
        }
    }

    private fun onDateSet(year: Int, month: Int, day: Int) {
        // Builds the field text from the year and the padded month and day, joined by hyphens.
        val dateStr = "${year}-${DatePickerHelper.DateFormatHelper.pad(month)}-${DatePickerHelper.DateFormatHelper.pad(day)}"
        findViewById<TextView>(R.id.arrive_time_tv).text = dateStr
    }

    private fun onTypeSelected(index: Int, item: Any) {
        // Only changes the displayed label; submitApply reads the type from info, not from this
        // field.
        findViewById<TextView>(R.id.type_tv).text = item.toString()
    }

    private fun onSexSelected(index: Int, item: Any) {
        findViewById<TextView>(R.id.sex_tv).text = item.toString()
    }

    private fun previewFile(path: String, view: View) {
        FileOpener.open(this, path)
    }

    /**
     * Clears both the stored and the newly picked path, so neither is shown and no file is
     * uploaded on the next submit.
     */
    private fun clearFile(view: View) {
        info.filePath = null
        filePath = null
        refreshFileView(null)
    }

    /**
     * Created in initViews before any click listener is registered, so onClick can use it.
     */
    private lateinit var dateDialog: DatePickerHelper

    /**
     * Registering in a field initializer happens during construction, which satisfies the AndroidX
     * rule that launchers be registered before the activity is started.
     */
    private val personSelectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == RESULT_OK) {
            val selectionList = res.data?.getParcelableArrayListExtra<UserInfoDTO>("data")
            selectionList?.let {
                // Only the first selected person counts. A missing list, entry or userId leaves
                // selectedUser unchanged. Otherwise selectedUser is set before the lookup, and the
                // lookup result then confirms or clears it.
                val checkInId = it.getOrNull(0)?.userId ?: return@registerForActivityResult
                selectedUser = it[0]
                presenter.loadCheckInInfo(checkInId)
            }
        }
    }

    /**
     * Picks the request from the entity and the mode flags. A known id in check-out mode sends a
     * check-out. A known id otherwise sends an update. No id sends a new application. The time
     * field goes to checkOutTm unless isCheckIn is true.
     */
    private fun submitApply(imageUrl: String?) {
        if (info.id != null) {
            if (isCheckOut) {
                val param = GoCheckoutParam()
                param.id = info.id
                // A null or empty URL keeps the value the new param already holds; otherwise the
                // uploaded URL is sent.
                param.filePath = imageUrl.isNullOrEmpty().let { if (it) param.filePath else imageUrl }
                param.checkOutTm = findViewById<TextView>(R.id.arrive_time_tv).text.toString()
                param.checkOutRemark = findViewById<EditText>(R.id.remark_tv).text.toString().trim()
                presenter.submitCheckout(param)
            } else {
                val param = HotelApplyParam()
                param.id = info.id
                param.type = info.type
                param.checkOutType = info.checkOutType
                // Prefers the freshly picked person and falls back to the entity's original user.
                param.userId = if (selectedUser != null) selectedUser?.userId else info.user?.userId
                param.position = findViewById<EditText>(R.id.position_tv).text.toString()
                // "男" is at index 0 and gives 1. "女", an empty label or any other text gives index
                // 1 or -1, and therefore 2.
                param.sex = if (sexNames.indexOf(findViewById<TextView>(R.id.sex_tv).text.toString()) == 0) 1 else 2
                param.companyName = findViewById<EditText>(R.id.company_tv).text.toString()
                param.departMent = findViewById<EditText>(R.id.department_tv).text.toString()
                param.userTel = findViewById<EditText>(R.id.tel_tv).text.toString()
                param.remark = findViewById<EditText>(R.id.remark_tv).text.toString().trim()
                param.filePath = imageUrl.isNullOrEmpty().let { if (it) param.filePath else imageUrl }
                if (!isCheckIn) param.checkOutTm = findViewById<TextView>(R.id.arrive_time_tv).text.toString()
                else param.checkInTm = findViewById<TextView>(R.id.arrive_time_tv).text.toString()
                presenter.updateHotelApply(param)
            }
        } else {
            val param = HotelApplyParam()
            if (!isCheckIn) {
                // A new application outside check-in mode gets this fixed checkOutType and carries
                // the attachment. A new check-in copies the type from info and sends no file.
                param.checkOutType = 4
                param.filePath = imageUrl.isNullOrEmpty().let { if (it) param.filePath else imageUrl }
            } else {
                param.type = info.type
            }
            if (!isCheckIn) param.checkOutTm = findViewById<TextView>(R.id.arrive_time_tv).text.toString()
            else param.checkInTm = findViewById<TextView>(R.id.arrive_time_tv).text.toString()
            param.userId = if (selectedUser != null) selectedUser?.userId else info.user?.userId
            param.position = findViewById<EditText>(R.id.position_tv).text.toString()
            param.sex = if (sexNames.indexOf(findViewById<TextView>(R.id.sex_tv).text.toString()) == 0) 1 else 2
            param.companyName = findViewById<EditText>(R.id.company_tv).text.toString()
            param.departMent = findViewById<EditText>(R.id.department_tv).text.toString()
            param.userTel = findViewById<EditText>(R.id.tel_tv).text.toString()
            param.remark = findViewById<EditText>(R.id.remark_tv).text.toString().trim()
            presenter.addHotelApply(param)
        }
    }

    /**
     * Dispatches on the response tag. Lookup success fills the person fields. Add, update and
     * check-out success close the screen. Any other tag is left to the base class.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            if (data.tag == "check-in-info-success") {
                val userInfo = data.data as UserInfoEntity
                // A person already linked to a bed is rejected. selectedUser is cleared, but the
                // person label keeps its earlier text.
                if (userInfo.bed?.id != null) {
                    AppFacade.showCenteredMessage(null, "此用户已经关联床位")
                    selectedUser = null
                    return
                }
                findViewById<TextView>(R.id.person_tv).text = selectedUser?.userName
                findViewById<EditText>(R.id.position_tv).setText(userInfo.position)
                findViewById<TextView>(R.id.sex_tv).text = when (userInfo.sex) { 1 -> "男"; 2 -> "女"; else -> null }
                findViewById<EditText>(R.id.company_tv).setText(userInfo.companyName)
                findViewById<EditText>(R.id.department_tv).setText(userInfo.departMent)
                findViewById<EditText>(R.id.tel_tv).setText(userInfo.userTel)
                return
            }

            if (data.tag == "add-hostel-success" || data.tag == "update-hostel-success" || data.tag == "go-checkout-hostel-success") {
                val msg = when (data.tag) {
                    "add-hostel-success" -> "新增成功"
                    "update-hostel-success", "go-checkout-hostel-success" -> "提交成功"
                    else -> null
                }
                if (msg != null) {
                    AppFacade.showCenteredMessage(null, msg)
                    // "refresh" is true only after an add. The caller also receives, under "data",
                    // the entity object this screen holds.
                    intent.putExtra("refresh", data.tag == "add-hostel-success")
                    intent.putExtra("data", info)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * A lookup failure clears both the selection and the person label, so submit asks for a person
     * again. Add and update failures show a message, and any other tag gets no message from this
     * method.
     */
    override fun onError(msg: Any?) {
        super.onError(msg)
        if (msg is ApiResponse<*>) {
            if (msg.tag == "check-in-info-fail") {
                selectedUser = null
                findViewById<TextView>(R.id.person_tv).text = null
                return
            }

            val errMsg = when (msg.tag) {
                "add-hostel-fail" -> "新增失败"
                "update-hostel-fail" -> "提交失败"
                else -> null
            }
            if (errMsg != null) {
                AppFacade.showCenteredMessage(null, errMsg)
            }
        }
    }

    /**
     * Lets the file picker draw its thumbnails with Glide, straight from the picked file.
     */
    class HotelImageLoader : ImageLoader() {
        override fun loadImage(imageView: ImageView, file: File) {
            Glide.with(imageView).load(file).into(imageView)
        }
    }

    companion object Launcher {
        /**
         * With a launcher, the caller receives the RESULT_OK intent carrying "refresh" and "data".
         * Without one, the screen is started plainly and no result reaches the caller.
         */
        fun launch(context: Context, launcher: ActivityResultLauncher<Intent>?, info: HotelEntity) {
            val intent = Intent(context, HotelEditActivity::class.java)
            intent.putExtra("info", info)
            if (launcher != null) {
                launcher.launch(intent)
            } else
                context.startActivity(intent)
        }
    }
}
