/*
 * Lets the user edit a search filter and returns it to the caller as JSON. The caller's
 * `DataSearchParam` arrives as JSON in the "filter" extra and is parsed into `filter` in
 * `initViews`. That method must run before any handler, because every handler reads and changes
 * that one object. `initData` fetches the company list through `BasicPresenter` and caches it on
 * `filter`. Categories are chosen in `CategoryPickActivity` and kept as a JSON string. Query and
 * reset both write `filter` back as JSON in the "filter" extra with `RESULT_OK`.
 */
package com.lk.produce.function.searchnew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter
import com.lk.produce.core.BasicPresenter
import com.lk.produce.function.searchnew.entity.CategoryDTO
import com.lk.produce.function.searchnew.entity.DataSearchParam
import com.lk.produce.function.searchnew.presenter.DataSearchPresenter
import com.lk.produce.login.Invitation.entity.CompanyEntity
import com.lk.produce.login.Invitation.entity.CompanyParams
import com.lk.produce.widget.FilterSinglePickView
import com.jaeger.library.StatusBarUtil
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ViewBindings

class DataSearchFilterActivity : BaseMvpActivity<DataSearchPresenter?>() {
    companion object{
        /**
         * The caller must read the edited filter from the result of its own launcher, because this
         * screen answers only through `setResult`.
         */
        fun start(context: Context, json: String, launcher: ActivityResultLauncher<Intent?>) {
            var intent: Intent? = Intent(context, DataSearchFilterActivity::class.java)
            intent!!.putExtra("filter", json)
            launcher.launch(intent)

        }
    }

    private val basicPresenter = BasicPresenter()
    /**
     * Holds all the state this screen edits and returns, including the cached company list and the
     * raw category JSON.
     */
    private lateinit var filter: DataSearchParam

    public override fun getLayoutId(): Int {
        return R.layout.activity_data_search_filter
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, which
     * `registerForActivityResult` requires.
     */
    private val categoryLauncher =
        registerForActivityResult<Intent?, ActivityResult?>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            onCategoryResult(
                result!!
            )
        }

    override fun initViews() {
        filter = JsonUtils.fromJson(
            getIntent().getStringExtra("filter"),
            DataSearchParam::class.java
        )
        loadingDialog = LoadingDialog(this)
        basicPresenter.bindView(this)
        val companyView = findViewById<FilterSinglePickView>(R.id.company_view)
        // Shows any cached companies at once; otherwise the picker starts empty until the fetch in
        // `initData` fills it.
        companyView.setData(if (filter.localCompany != null) filter.localCompany else ArrayList<CompanyEntity>())
        companyView.setOnClickCallBack(View.OnClickListener { view: View? -> onCompanyClick(view) })

        // "1" preselects 文件 and "2" preselects 视频. Any other `fileType`, including null, leaves
        // both unselected; `onQueryClick` maps the texts back to these codes.
        val typeList = ArrayList<CommonFilter>()
        typeList.add(CommonFilter("文件", filter.fileType == "1"))
        typeList.add(CommonFilter("视频", filter.fileType == "2"))
        findViewById<FilterSinglePickView>(R.id.file_type_view).setData(typeList)

        updateCategoryText()
        val categoryLl = findViewById<LinearLayout>(R.id.category_ll)
        ViewBindings.setSafeClickListener(categoryLl, View.OnClickListener {
            view: View? ->
            onCategoryClick(
                view
            )
        })
        val clearBt = findViewById<Button>(R.id.clear_filter_bt)
        ViewBindings.setSafeClickListener(clearBt, View.OnClickListener { view: View? ->
            onResetClick(
                view
            )
        })
        val queryBt = findViewById<Button>(R.id.query_filter_bt)
        ViewBindings.setSafeClickListener(queryBt, View.OnClickListener { view: View? ->
            onQueryClick(
                view
            )
        })
        StatusBarUtil.setTranslucentForImageView(this,Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this);
    }

    override fun initData() {
        super.initData()
        loadCompaniesThen(Runnable { this.loadCompanyPicker() })
    }


    // 企业列表为空时请求一次并缓存到 filter.localCompany；已有缓存时直接使用，不重复请求
    private fun loadCompaniesThen(then: Runnable?) {
        // A null or empty cache triggers one fetch of page 1 with size 1000, so at most 1000
        // companies are loaded.
        if (filter.localCompany == null || filter.localCompany.isEmpty()) {
            val params = CompanyParams()
            params.setPageNum(1)
            params.setPageSize(1000)
            // The callback runs only when the fetched list is non-empty. An empty result leaves
            // the cache empty, so the next call fetches again.
            basicPresenter.getCompanyList(params, { entities ->
                filter.localCompany = entities
                if (filter.localCompany != null && !filter.localCompany.isEmpty() && then != null) {
                    then.run()
                }
            })
        } else {
            if (then != null) {
                then.run()
            }
        }
    }

    private fun loadCompanyPicker() {
        val companyView = findViewById<FilterSinglePickView>(R.id.company_view)
        companyView.setData(filter.localCompany)
    }

    /**
     * Loads the companies first if needed, then opens the picker on the cached list.
     */
    private fun onCompanyClick(view: View?) {
        loadCompaniesThen(Runnable {
            val companyView = findViewById<FilterSinglePickView>(R.id.company_view)
            companyView.setDataAndPick(filter.localCompany)
        })
    }

    private fun onCategoryClick(view: View?) {
        CategoryPickActivity.start(this, filter.localSelectCategory, categoryLauncher)
    }

    /**
     * Clears every filter field and deselects each cached company while keeping the list itself.
     * The caller is told through the "reset" flag, and the screen closes without reading the
     * pickers.
     */
    private fun onResetClick(view: View?) {
        filter.fileType = null
        filter.gradeIds = ArrayList<Int?>()
        filter.localSelectCategory = null
        filter.companyId = null
        // 清除企业选择状态，但保留本地缓存
        if (filter.localCompany != null) {
            for (entity in filter.localCompany) {
                entity.isSelect = false
            }
        }
        val intent = Intent()
        intent.putExtra("filter", JsonUtils.toJson(filter))
        intent.putExtra("reset", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onQueryClick(view: View?) {
        // 从 CompanyView 获取选中的企业
        val companyView = findViewById<FilterSinglePickView>(R.id.company_view)
        // Any selection that is not a `CompanyEntity`, such as no selection, makes `companyId`
        // null.
        val selectedCompany = companyView.selectData
        filter.companyId = if (selectedCompany is CompanyEntity) selectedCompany.id else null

        // 从 CommonFilter 获取文件类型
        val typeView = findViewById<FilterSinglePickView>(R.id.file_type_view)
        val selectedType = typeView.selectData
        var fileType: String? = null
        // Maps the picked display text back to its code: 文件 becomes "1", 视频 becomes "2", and
        // anything else becomes null.
        if (selectedType != null && "文件" == selectedType.provideText()) {
            fileType = "1"
        } else if ("视频" == typeView.selectData?.provideText()) {
            fileType = "2"
        }
        filter.fileType = fileType


        // `localSelectCategory` holds a JSON array of `CategoryDTO`. For example, two entries with
        // ids 3 and 7 give `gradeIds` [3, 7]. When parsing yields no list, `gradeIds` becomes
        // empty.
        val dtoList: MutableList<CategoryDTO?>? =
            JsonUtils.fromJsonList(filter.localSelectCategory, CategoryDTO::class.java)
        if (dtoList != null) {
            val ids: MutableList<Int?> = ArrayList<Int?>()
            for (categoryDTO in dtoList) {
                ids.add(categoryDTO!!.id)
            }

            filter.gradeIds = ids
        } else {
            filter.gradeIds = ArrayList<Int?>()
        }

        val intent = Intent()
        intent.putExtra("filter", JsonUtils.toJson(filter))
        setResult(RESULT_OK, intent)
        // Sets the result before closing, so the caller receives the updated filter.
        onBackPressed()
    }

    private fun onCategoryResult(result: ActivityResult) {
        // Only an OK result carrying a "result" string replaces the selection. Cancelling keeps
        // the previous categories.
        if (result.getResultCode() == RESULT_OK) {
            val data = result.getData()
            if (data != null) {
                val res = data.getStringExtra("result")
                if (res != null) {
                    filter.localSelectCategory = res
                    updateCategoryText()
                }
            }
        }
    }

    /**
     * Joins the category names with `joinToString`'s default ", " separator. For example, names A
     * and B show as "A, B", and no categories show as empty text.
     */
    private fun updateCategoryText() {
        val list = JsonUtils.fromJsonList<CategoryDTO?>(
            filter.localSelectCategory,
            CategoryDTO::class.java
        )
        val names = ArrayList<String>()
        if (list != null) {
            for (categoryDTO in list) {
                names.add(categoryDTO!!.name)
            }
        }
        val textView = findViewById<TextView>(R.id.category_tv)
        textView.setText(names.joinToString())
    }
}
