/*
 * Edits one search-result item. The item arrives as JSON in the "detail" extra; its titles are
 * shown with highlight markup stripped, and its grades and labels are shown preselected in two
 * picker views. Tapping either picker opens a pick screen, passing the current list as JSON, and a
 * returned list replaces the old one. Commit checks the input, builds a DataEditParam from the
 * item plus the edited fields, and sends it through the presenter. An ApiResponse tagged
 * "edit-success" returns the item id and closes the screen.
 */
package com.lk.produce.function.searchnew

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import mvp.ApiResponse
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.searchnew.entity.CategoryDTO
import com.lk.produce.function.searchnew.entity.DataEditParam
import com.lk.produce.function.searchnew.entity.DataSearchDTO
import com.lk.produce.function.searchnew.entity.LabelDTO
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.widget.FilterMulPickView
import com.jaeger.library.StatusBarUtil

class DataEditActivity : BaseMvpActivity<DataSearchPresenter>(), View.OnClickListener {
  private val viewCache = mutableMapOf<Int, View>()

  companion object {
    // Starts through the caller's launcher, so the caller gets the RESULT_OK intent with the "id"
    // extra set in onSuccess.
    fun start(context: Context, detail: String, launcher: ActivityResultLauncher<Intent>) {
      val intent = Intent(context, DataEditActivity::class.java)
      intent.putExtra("detail", detail)
      launcher.launch(intent)
    }
  }

  private lateinit var detail: DataSearchDTO.ListItem
  private val categories: MutableList<CategoryDTO> = mutableListOf()
  private val labels: MutableList<LabelDTO> = mutableListOf()
  /**
   * Registered as a property initializer, so it exists before the activity starts, as the result
   * API requires.
   */
  private val categoryPickLauncher: ActivityResultLauncher<Intent> =
      registerForActivityResult(
          ActivityResultContracts.StartActivityForResult(),
      ) { result ->
        if (result.resultCode == RESULT_OK) {
          // A returned list replaces the current categories instead of merging with them; JSON
          // that parses to null leaves the list empty.
          result.data?.getStringExtra("result")?.let { json ->
            this.categories.clear()
            this.categories.addAll(JsonUtils.fromJsonList(json, CategoryDTO::class.java) ?: mutableListOf())
            findCachedView<FilterMulPickView>(R.id.category_ll).setData(this.categories)
          }
        }
      }

  /**
   * Sends the picker view itself to onClick, so its id matches the category_ll branch there.
   */
  private fun onCategoryViewClick(view: View) {
    onClick(findCachedView<FilterMulPickView>(R.id.category_ll))
  }

  private fun onTagViewClick(view: View) {
    onClick(findCachedView<FilterMulPickView>(R.id.tag_ll))
  }

  private val tagPickLauncher: ActivityResultLauncher<Intent> =
      registerForActivityResult(
          ActivityResultContracts.StartActivityForResult(),
      ) { result ->
        if (result.resultCode == RESULT_OK) {
          result.data?.getStringExtra("result")?.let { json ->
            this.labels.clear()
            this.labels.addAll(JsonUtils.fromJsonList(json, LabelDTO::class.java) ?: mutableListOf())
            findCachedView<FilterMulPickView>(R.id.tag_ll).setData(this.labels)
          }
        }
      }

  override fun initViews() {
    // Missing or unparsable JSON falls back to an empty item, so detail is always set before the
    // views below read it.
    detail =
        JsonUtils.fromJson(
            intent.getStringExtra("detail"),
            DataSearchDTO.ListItem::class.java,
        ) ?: DataSearchDTO.ListItem()
    loadingDialog = LoadingDialog(this)
    // Strips search highlighting, for example "<b style='color:red'>abc</b>" becomes "abc".
    findCachedView<EditText>(R.id.title_chinese_edt).setText(
        detail.nameZh?.replace("<b style='color:red'>", "")?.replace("</b>", ""),
    )
    findCachedView<EditText>(R.id.title_en_edt).setText(
        detail.nameEn?.replace("<b style='color:red'>", "")?.replace("</b>", ""),
    )
    // Grades already on the item count as chosen, so each starts with isSelect true.
    categories.addAll(detail.grades ?: mutableListOf())
    categories.forEach { item -> item.isSelect = true }
    // The view's own dialog is turned off; the click callback set below opens the pick screen
    // instead.
    findCachedView<FilterMulPickView>(R.id.category_ll).setShowDialogOnClick(false)
    findCachedView<FilterMulPickView>(R.id.category_ll).setData(categories)
    findCachedView<FilterMulPickView>(R.id.category_ll).setOnClickCallBack { onCategoryViewClick(it) }
    labels.addAll(detail.labels ?: mutableListOf())
    labels.forEach { item -> item.isSelect = true }
    findCachedView<FilterMulPickView>(R.id.tag_ll).setShowDialogOnClick(false)
    findCachedView<FilterMulPickView>(R.id.tag_ll).setData(labels)
    findCachedView<FilterMulPickView>(R.id.tag_ll).setOnClickCallBack { onTagViewClick(it) }
    findCachedView<Button>(R.id.bt_commit).setSafeClickListener(this)

    StatusBarUtil.setTranslucentForImageView(this, 0, null)
    StatusBarUtil.setLightMode(this)
  }

  override fun getLayoutId(): Int {
    return 2131427396
  }

  override fun createPresenter(): DataSearchPresenter {
    return DataSearchPresenter()
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.category_ll -> {
        CategoryPickActivity.start(this, JsonUtils.toJson(categories), categoryPickLauncher)
      }

      R.id.tag_ll -> {
        TagPickActivity.start(this, JsonUtils.toJson(labels), tagPickLauncher)
      }

      R.id.bt_commit -> {
        // The Chinese title is checked first, then the categories; the English title may be empty.
        if (TextUtils.isEmpty(findCachedView<EditText>(R.id.title_chinese_edt).text.toString())) {
          AppFacade.showCenteredMessage(this, "请输入中文标题")
          return
        }
        if (categories.isEmpty()) {
          AppFacade.showCenteredMessage(this, "请选择分类")
          return
        } else {
          // Serializing detail and parsing it as DataEditParam copies every field the two types
          // share, before the edited fields overwrite theirs.
          val param: DataEditParam = JsonUtils.fromJson(JsonUtils.toJson(detail), DataEditParam::class.java)
          param.nameZh = findCachedView<EditText>(R.id.title_chinese_edt).text.toString().trim()
          param.nameEn = findCachedView<EditText>(R.id.title_en_edt).text.toString().trim()
          val gradeIds = mutableListOf<Int>()
          // Ids keep the picker's order, and a null picker list gives an empty id list.
          @Suppress("UNCHECKED_CAST")
          val categoryData = findCachedView<FilterMulPickView>(R.id.category_ll).getData<CategoryDTO>()
          if (categoryData != null) {
            for (model in categoryData) {
              gradeIds.add(model.id)
            }
          }
          param.gradeIds = gradeIds
          val labelsIds = mutableListOf<Int>()
          @Suppress("UNCHECKED_CAST")
          val labelData = findCachedView<FilterMulPickView>(R.id.tag_ll).getData<LabelDTO>()
          if (labelData != null) {
            for (model in labelData) {
              labelsIds.add(model.id)
            }
          }
          param.labelIds = labelsIds
          presenter.submitEdit(param)
        }
      }
    }
  }

  override fun onSuccess(data: Any?) {
    super.onSuccess(data)
    // Results that are not an ApiResponse are ignored, and only the "edit-success" tag closes the
    // screen.
    val response = data as? ApiResponse<*> ?: return
    if (response.tag == "edit-success") {
      val intent = Intent()
      // The id is converted to Int because the caller reads the "id" extra as an Int.
      intent.putExtra("id", detail.id.toInt())
      setResult(RESULT_OK, intent)
      finish()
    }
  }

  // Looks up a view by id once and caches it for later calls.
  @Suppress("UNCHECKED_CAST")
  private fun <T : View> findCachedView(id: Int): T {
    // Only non-null lookups are cached, so a missing id is looked up again on the next call.
    var v = viewCache[id]
    if (v == null) {
      v = findViewById(id)
      if (v != null) viewCache[id] = v
    }
    return v as T
  }
}
