/*
 * Runs a screen that either creates a notice or edits an existing one, chosen by whether an "id"
 * extra arrived. In edit mode, initData asks the presenter for the notice. The presenter's
 * "detail-success" reply stores it in notice and calls showContent(true), which fills the form
 * through bindNotice. On submit, the form is validated, any newly picked file is uploaded first,
 * and saveNotice then calls the presenter's add or update. The presenter answers through onSuccess
 * or onError keyed by tag, and a success message closes the screen with RESULT_OK. The state
 * shared across these steps is notice, noticeType and filePath.
 */
package com.lk.produce.function.logistics.ui.notice

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.logistics.entity.Logistics
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.lk.produce.function.logistics.presenter.NoticePresenter
import com.lk.produce.util.OssBean
import com.lk.produce.util.OssUpload
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog
import files.FileOpener
import imagepicker.ImagePicker
import java.io.File
import mvp.ApiResponse
import pickerlistener.ImageLoader
import pickerlistener.ResultCallback
import pickermodel.MediaItem
import pickermodel.PickerConfig
import com.jaeger.library.StatusBarUtil

class NoticeEditActivity : BaseMvpActivity<NoticePresenter>(), View.OnClickListener {
  
  companion object Launcher {
    /**
     * The "id" extra is added only when noticeId is non-null; without it, initViews reads -1 and
     * the screen opens in add mode.
     */
    fun launch(context: Context, launcher: ActivityResultLauncher<Intent>, noticeId: Int?) {
      val intent = Intent(context, NoticeEditActivity::class.java)
      noticeId?.let {
        intent.putExtra("id", it)
      }
      launcher.launch(intent)
    }
  }
  /**
   * Created in bindNotice only to call isLogisticsAdmin(), whose answer decides whether the form
   * stays editable.
   */
  class LogisticsAdminChecker : Logistics
  
  /**
   * Views found by findCachedView, keyed by id; a failed lookup is not stored, so it is tried
   * again next time.
   */
  private val viewCache = mutableMapOf<Int, View?>()
  private val tag = "NoticeEditActivity"
  /**
   * The order matters: the picker callback maps index 0 to type 1 and index 1 to type 2.
   */
  private val noticeTypes = listOf("宿舍公告", "就餐公告")
  /**
   * Stays null in add mode; set by "detail-success" and sent back as the "data" result extra.
   */
  var notice: NoticeEntity? = null
  private val titleSuggestions = arrayListOf("卫生检查", "水电费", "就餐")
  
  private var noticeId = -1
  /**
   * -1 means no type chosen yet, which makes submit stop with a prompt.
   */
  private var noticeType = -1
  /**
   * Local path of the picked file; it is set by the picker and cleared by the close icon, and it
   * is uploaded at submit when non-null.
   */
  var filePath: String? = null
  
  override fun getLayoutId(): Int {
    return R.layout.activity_notice_edit
  }
  
  override fun initViews() {
    noticeId = intent.getIntExtra("id", -1)
    loadingDialog = LoadingDialog(this)
    loadingDialog.cancelable(false)
    // -1 is the default from getIntExtra when no id was passed.
    if (noticeId == -1) {
      findCachedView<CommonTitleView>(R.id.common_title)!!.setTitle("新增公告")
      // Add mode shows the empty form at once; edit mode waits for the detail to load.
      showContent(true)
    } else {
      findCachedView<CommonTitleView>(R.id.common_title)!!.setTitle("编辑公告")
    }
    StatusBarUtil.setTranslucentForImageView(this, 0, null)
    StatusBarUtil.setLightMode(this)
    SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
  }
  
  override fun initData() {
    super.initData()
    if (noticeId != -1) {
      presenter.loadNoticeDetail(noticeId)
    }
  }
  
  /**
   * Used only to lock the form for non-admins; the hidden icons use INVISIBLE, so they keep their
   * layout space.
   */
  private fun setEditable(editable: Boolean) {
    findCachedView<TextView>(R.id.notice_type_tv)!!.setEnabled(editable)
    findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.setEnabled(editable)
    findCachedView<TextView>(R.id.upload_file_btn)!!.setEnabled(editable)
    findCachedView<ImageView>(R.id.file_close_iv)!!.setEnabled(editable)
    findCachedView<ImageView>(R.id.file_close_iv)!!.visibility = if (editable) View.VISIBLE else View.INVISIBLE
    findCachedView<EditText>(R.id.notice_content_tv)!!.setEnabled(editable)
    findCachedView<ImageView>(R.id.notice_type_arrow_iv)!!.visibility =
      if (editable) View.VISIBLE else View.INVISIBLE
  }
  
  /**
   * The hide branch is used for "detail-fail"; the show branch also binds the current notice, or
   * blanks in add mode.
   */
  private fun showContent(show: Boolean) {
    if (show) {
      findCachedView<NestedScrollView>(R.id.content_ns)!!.visibility = View.VISIBLE
      findCachedView<ViewStub>(R.id.no_data_stub)!!.visibility = View.GONE
      findCachedView<LinearLayout>(R.id.opt_button_ll)!!.visibility = View.VISIBLE
      bindNotice()
    } else {
      findCachedView<NestedScrollView>(R.id.content_ns)!!.visibility = View.GONE
      findCachedView<ViewStub>(R.id.no_data_stub)!!.visibility = View.VISIBLE
    }
  }
  
  fun bindNotice() {
    // Only types 1 and 2 get a label; any other value leaves the field empty.
    findCachedView<TextView>(R.id.notice_type_tv)!!.text = if (this.notice?.type == 1) {
      getString(R.string.common_logistics_notice)
    }else if (this.notice?.type == 2) {
      getString(R.string.common_meal_notice)
    }else{
      null
    }
    // Copies the loaded type, so an edited notice passes the type check without re-picking.
    this.noticeType = this.notice?.type ?: -1
    findCachedView<TextView>(R.id.notice_type_tv)!!.setSafeClickListener {
      // The current label is passed to the picker as its starting selection.
      OptionPickerDialog(this, findCachedView<TextView>(R.id.notice_type_tv)!!.text.toString(), noticeTypes) { index, item ->
        findCachedView<TextView>(R.id.notice_type_tv)!!.text = item.toString()
        // Picker index 0 (dormitory) maps to type 1, index 1 (dining) to type 2
        when (index) {
          0 -> noticeType = 1
          1 -> noticeType = 2
        }
      }.show()
    }
    val adapter = ArrayAdapter(
      this, R.layout.dropdown_menu_popup_item, titleSuggestions
    )
    findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.setAdapter(adapter)
    // The false argument sets the text without filtering, so filling the field does not pop up the
    // suggestions.
    if (notice?.remark?.isNotEmpty() == true) {
      findCachedView<AutoCompleteTextView>(R.id.notice_title_tv)!!
        .setText(notice?.remark, false)
    }
    findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.setOnClickListener {
      findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.showDropDown()
    }
    // The dropdown opens on focus too; the isPopupShowing check avoids reopening one already
    // visible.
    findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.onFocusChangeListener =
      View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus && !findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.isPopupShowing) {
          findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.showDropDown()
        }
      }
    findCachedView<EditText>(R.id.notice_content_tv)!!.setText(notice?.content)
    updateFileState(notice?.filePath)
    // Non-admins get a read-only form with no submit button, although the click listeners below
    // are still attached.
    if (!LogisticsAdminChecker().isLogisticsAdmin()) {
      setEditable(false)
      findCachedView<TextView>(R.id.submit_notice_tv)!!.visibility = View.GONE
    }
    findCachedView<TextView>(R.id.upload_file_btn)!!.setSafeClickListener(this)
    findCachedView<TextView>(R.id.submit_notice_tv)!!.setSafeClickListener(this)
  }
  
  override fun createPresenter(): NoticePresenter {
    return NoticePresenter()
  }
  
  /**
   * filePath is the uploaded URL, or null when nothing new was uploaded. An existing notice is
   * changed in place, so the same object goes back in the result.
   */
  private fun saveNotice(filePath: String?) {
    val existingNotice = this.notice
    if (existingNotice != null) {
      existingNotice.content = findCachedView<EditText>(R.id.notice_content_tv)!!.text.toString().trim()
      existingNotice.remark = findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.text.toString().trim()
      existingNotice.type = noticeType
      // A null argument becomes "" and then falls back to the current path. If the close icon has
      // already set notice.filePath to null, the attachment stays removed.
      existingNotice.filePath = filePath.orEmpty().ifEmpty { existingNotice.filePath }
      presenter.updateNotice(existingNotice)
    } else {
      val newNotice = NoticeEntity()
      newNotice.content = findCachedView<EditText>(R.id.notice_content_tv)!!.text.toString().trim()
      newNotice.remark = findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.text.toString().trim()
      newNotice.type = noticeType
      newNotice.filePath = filePath
      presenter.addNotice(newNotice)
    }
  }
  
  /**
   * Switches between the upload button and the attached-file row. In that row, the path opens the
   * file, and the close icon clears both notice.filePath and filePath before calling this again
   * with null.
   */
  fun updateFileState(filePath: String?) {
    if (!filePath.isNullOrEmpty()) {
      findCachedView<TextView>(R.id.upload_file_btn)!!.visibility = View.GONE
      findCachedView<LinearLayout>(R.id.file_select_ll)!!.visibility = View.VISIBLE
      findCachedView<TextView>(R.id.file_path)!!.text = filePath
      findCachedView<TextView>(R.id.file_path)!!.setSafeClickListener {
        FileOpener.open(this, filePath)
      }
      findCachedView<ImageView>(R.id.file_close_iv)!!.setSafeClickListener {
        this.notice?.filePath = null
        this.filePath = null
        updateFileState(null)
      }
    } else {
      findCachedView<TextView>(R.id.upload_file_btn)!!.visibility = View.VISIBLE
      findCachedView<LinearLayout>(R.id.file_select_ll)!!.visibility = View.GONE
    }
  }
  
  override fun onClick(v: View) {
    when (v.id) {
      R.id.upload_file_btn -> {
        // Only the first returned item is used, so the button attaches at most one file.
        val option = PickerConfig.Builder()
          .mode(1)
          .mediaType(4096)
          .maxCount(1)
          .showCamera(false)
          .maxSize(50)
          .showPreview(true)
          .maxCountTip("您最多可以选取${1}个文件")
          .authority("${packageName}.provider")
          .suffixes(arrayOf<String>())
          .build()
        ImagePicker.getInstance().imageLoader(GlideImageLoader()).config(option).start(this@NoticeEditActivity, object : ResultCallback {
          override fun onResult(data: List<MediaItem>?) {
            // A null or empty result sets filePath to null, and the upload button is shown again.
            filePath = data?.getOrNull(0)?.path
            updateFileState(filePath)
          }
        })
      }
      R.id.submit_notice_tv -> {
        // The checks run in the order type, title, content; the first failure shows a message and
        // returns before the loading dialog appears.
        if (noticeType == -1) {
          AppFacade.showCenteredMessage(this, "请选择公告类型")
          return
        }
        // The emptiness checks use the untrimmed text; saveNotice trims it before storing.
        val title = findCachedView<AppCompatAutoCompleteTextView>(R.id.notice_title_tv)!!.text?.toString()
        if (title.isNullOrEmpty()) {
          AppFacade.showCenteredMessage(this, "请输入公告标题")
          return
        }
        val content = findCachedView<EditText>(R.id.notice_content_tv)!!.text?.toString()
        if (content.isNullOrEmpty()) {
          AppFacade.showCenteredMessage(this, "请输入公告内容")
          return
        }
        showLoading()
        val uploads = mutableListOf<OssBean>()
        // Only a newly picked file is uploaded. A path loaded with the notice lives in
        // notice.filePath, not in this field, so it is kept by saveNotice instead.
        filePath?.let {
          val oss = OssBean(null, it, null)
          oss.key = OssUpload.buildObjectKey(OssUpload.getDormitoryNoticeDir(), oss)
          uploads.add(oss)
        }
        if (!ListUtils.isEmpty(uploads)) {
          OssUpload(uploads, object : OssUpload.UploadListener {
            override fun onUploadComplete(outputPaths: List<Pair<String, String>>, accessUrls: List<String>) {
              // The first access URL becomes the notice's file path.
              saveNotice(accessUrls[0])
            }
            
            override fun onUploadError() {
              hideLoading()
              AppFacade.showCenteredMessage(this@NoticeEditActivity, "附件上传失败")
            }
          }).fetchOssToken(this)
        }else{
          saveNotice(null)
        }
      }
    }
  }
  
  /**
   * "detail-fail" switches to the no-data view without a message. The add, update and delete
   * failures show a message, and unknown tags are ignored.
   */
  override fun onError(error: Any?) {
    super.onError(error)
    if (error is ApiResponse<*>) {
      val message = when (error.tag) {
        "detail-fail" -> {
          showContent(false)
          null
        }
        "add-notice-fail" -> {
          "新增失败"
        }
        "update-notice-fail" -> {
          "更新失败"
        }
        "delete-notice-fail" -> {
          "删除失败"
        }
        else -> {
          null
        }
      }
      message?.let {
        AppFacade.showCenteredMessage(null, it)
      }
    }
  }
  
  /**
   * "detail-success" only binds the loaded notice. The three other known tags show a message and
   * finish the screen.
   */
  override fun onSuccess(response: Any?) {
    super.onSuccess(response)
    if (response is ApiResponse<*>) {
      val message = when (response.tag) {
        "detail-success" -> {
          this.notice = response.data as NoticeEntity
          showContent(true)
          null
        }
        "add-notice-success" -> {
          "新增成功"
        }
        "update-notice-success" -> {
          "更新成功"
        }
        "delete-notice-success" -> {
          "删除成功"
        }
        else -> {
          null
        }
      }
      message?.let {
        AppFacade.showCenteredMessage(null, it)
        // The extras go on the activity's own launch intent, which is reused as the result, so any
        // "id" extra goes back too. "refresh" is true for add and delete and false for update.
        intent.putExtra("refresh", response.tag == "add-notice-success" || response.tag == "delete-notice-success")
        // For an add, this is null, because the new notice is never stored in this field.
        intent.putExtra("data", this.notice)
        setResult(RESULT_OK, intent)
        finish()
      }
    }
  }
  
  /**
   * Passed to ImagePicker so it draws file previews with Glide.
   */
  class GlideImageLoader : ImageLoader() {
    override fun loadImage(imageView: ImageView, imageFile: File) {
      Glide.with(imageView)
        .load(imageFile)
        .into(imageView)
    }
  }
  
  /**
   * The cast is unchecked, so asking for a wrong T fails only where the result is used; the same
   * id can be read as a supertype, as the title field is.
   */
  fun <T : View?> findCachedView(id: Int): T? {
    var v = viewCache[id]
    if (v == null) {
      v = findViewById(id)
      if (v != null) {
        viewCache[id] = v
      }
    }
    @Suppress("UNCHECKED_CAST")
    return v as T?
  }
}
