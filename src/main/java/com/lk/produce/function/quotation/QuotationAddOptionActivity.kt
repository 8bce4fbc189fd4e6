/*
 * Lets the user add or replace one optional-equipment line on a quotation, then returns RESULT_OK
 * to the launching screen. start opens the screen only when a toneId is given. initViews reads the
 * extras, fills the fields when editing an existing line, and wires the autocomplete fields and
 * the quantity and price steppers. initData asks the presenter for the option groups, and
 * onSuccess stores them in filters and fills the category suggestions. Choosing a category lets
 * loadProductsThen fetch and cache that group's products in productsByGroup, which feed the option
 * suggestions and the price lock in onAutoTextChanged. Save checks four fields; in edit mode it
 * removes the old line first and only then calls addLineAction.
 */
package com.lk.produce.function.quotation

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.quotation.entity.AddLineParam
import com.lk.produce.function.quotation.entity.DraftsDTO.LinesDTO
import com.lk.produce.function.quotation.entity.FilterDTO
import com.lk.produce.function.quotation.entity.FilterParam
import com.lk.produce.function.quotation.entity.LineRemoveParam
import com.lk.produce.function.quotation.entity.ProductItemDTO
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import java.math.BigDecimal

/**
 * The activity is its own click listener, but only for the cancel and save buttons; every other
 * control gets a lambda in initViews.
 */
class QuotationAddOptionActivity : BaseMvpActivity<QuotationPresenter>(), View.OnClickListener {

    /**
     * Non-null means edit mode; it fills the fields on open and makes save remove this line before
     * adding the new one.
     */
    private var selectedLine: LinesDTO? = null
    /**
     * Set from the "type" extra in createPresenter, default 1, and passed both to the presenter
     * and into every add and remove request.
     */
    private var type: Int = 1
    /**
     * Stays -1 until initViews reads the "toneId" extra, and is sent in the option-group request.
     */
    private var toneId: Int = -1
    /**
     * Read from the "id" extra with -1 as the default, and sent as the id of both the add and
     * remove requests.
     */
    private var lineId: Int? = null
    /**
     * Option groups from the last "pick-list-success" response; the category text is turned into a
     * group id by an exact groupName match against this list.
     */
    private val filters = mutableListOf<FilterDTO>()
    /**
     * Product lists cached by group id, written only in onProductsLoaded; a category with no
     * matching group looks up the null key and finds nothing.
     */
    private val productsByGroup = mutableMapOf<Int?, MutableList<ProductItemDTO>>()

    companion object Navigator {
        fun start(context: Context, type: Int, lineId: Int?, toneId: Int?, line: LinesDTO?, launcher: ActivityResultLauncher<Intent>) {
            // Without a toneId the screen is never launched, so the caller's launcher gets no
            // result at all.
            if (toneId == null) {
                return
            }

            val intent = Intent(context, QuotationAddOptionActivity::class.java)
                .putExtra("id", lineId)
                .putExtra("type", type)
                .putExtra("toneId", toneId)
            // The "selected" extra is only sent when editing, and initViews reads it back with
            // getSerializableExtra.
            if (line != null) {
                intent.putExtra("selected", line)
            }
            launcher.launch(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_quotation_add_option

    override fun initViews() {
        loadingDialog = LoadingDialog(this)

        lineId = intent.getIntExtra("id", -1)
        toneId = intent.getIntExtra("toneId", -1)
        // The safe cast gives null when the extra is absent, which puts the screen in add mode.
        selectedLine = intent.getSerializableExtra("selected") as? LinesDTO

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))

        // 初始化设置已有数据（如果即为编辑）
        if (selectedLine != null) {
            // These fields are filled before any text watcher is attached, so filling the category
            // does not clear the option field or its suggestions.
            findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv).setText(selectedLine?.optionGroup)
            // The option is shown as "name/model", or just "name" when the model is empty (name
            // Pump, model A1 gives "Pump/A1"), the same form that updateOptionAdapter builds and
            // addLineAction splits on "/".
            findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv).setText("${selectedLine?.optionName}${if (TextUtils.isEmpty(selectedLine?.model)) "" else "/${selectedLine?.model}"}")
            findViewById<EditText>(R.id.specs_tv).setText(selectedLine?.model)
            findViewById<EditText>(R.id.number_edt).setText(selectedLine?.optionQty.toString())
            // toPlainString keeps large values out of exponent form (1E+3 shows as "1000"), and a
            // missing or unparsable price shows as "0".
            findViewById<EditText>(R.id.unit_price_edt).setText(selectedLine?.optionUnitPrice?.toString()?.toBigDecimalOrNull()?.toPlainString() ?: "0")
        }

        // 系统类别下拉搜索
        val categoryAdapter = ArrayAdapter<String>(this, R.layout.item_simple_text, ArrayList())
        val categoryTv = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv)
        categoryTv.setAdapter(categoryAdapter)
        categoryTv.setOnClickListener { showCategoryDropdown(it) }
        categoryTv.setOnFocusChangeListener { v, hasFocus -> showCategoryDropdownOnFocus(v, hasFocus) }
        // Any change to the category clears the chosen option and its suggestions through
        // onAutoTextChanged.
        categoryTv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)

                onAutoTextChanged(s.toString().trim(), categoryTv)
            }
        })

        // 选配项下拉搜索
        val optionAdapter = ArrayAdapter<String>(this, R.layout.item_simple_text, ArrayList())
        val optionTv = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)
        optionTv.setAdapter(optionAdapter)
        optionTv.setOnClickListener {
            onOptionClick(it)
        }
        // Focus changes load the group's products whether focus is gained or lost; the dropdown
        // opens only on gain.
        optionTv.setOnFocusChangeListener { v, hasFocus -> onOptionFocusChange(v, hasFocus) }
        optionTv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                onAutoTextChanged(s.toString().trim(), optionTv)
            }
        })

        // 规格输入监听
        val specsTv = findViewById<EditText>(R.id.specs_tv)
        specsTv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                onAutoTextChanged(s.toString().trim(), specsTv)
            }
        })
        //数量减少
        findViewById<ImageView>(R.id.number_minus_iv).setSafeClickListener { decrementNumber(it) }
        //数量增加
        findViewById<ImageView>(R.id.number_add_iv).setSafeClickListener { incrementNumber(it) }
        //单价减少
        findViewById<ImageView>(R.id.unit_minus_iv).setSafeClickListener { decrementUnitPrice(it) }
        //单价增加
        findViewById<ImageView>(R.id.unit_add_iv).setSafeClickListener { incrementUnitPrice(it) }
        //取消
        findViewById<Button>(R.id.cancel_btn).setSafeClickListener(this)
        //保存
        findViewById<Button>(R.id.save_btn).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setTransparent(this)
    }

    /**
     * The group list arrives later in onSuccess with status "pick-list-success".
     */
    override fun initData() {
        super.initData()
        // 获取系统类别列表
        presenter.loadMachineGroups(FilterParam(3, toneId, null))
    }

    override fun createPresenter(): QuotationPresenter {
        // The presenter is built with the type extra, so that extra must be read here rather than
        // in initViews.
        type = intent.getIntExtra("type", 1)
        return QuotationPresenter(type)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.cancel_btn) {
            finish()
        } else if (v.id == R.id.save_btn) {
            // 先验证，再判断 selected 是否为空
            if (TextUtils.isEmpty(findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv).text.toString().trim())) {
                AppFacade.showCenteredMessage(this@QuotationAddOptionActivity, "系统类别不能为空")
                return
            }

            // Each check trims the text and stops at the first empty field, so one tap shows at
            // most one message; number and price are only checked for being non-empty here, and
            // addLineAction falls back to 1 and 0 when they don't parse.
            if (TextUtils.isEmpty(findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv).text.toString().trim())) {
                AppFacade.showCenteredMessage(this@QuotationAddOptionActivity, "选配项不能为空")
                return
            }

            if (TextUtils.isEmpty(findViewById<EditText>(R.id.number_edt).text.toString().trim())) {
                AppFacade.showCenteredMessage(this@QuotationAddOptionActivity, "数量不能为空")
                return
            }

            if (TextUtils.isEmpty(findViewById<EditText>(R.id.unit_price_edt).text.toString().trim())) {
                AppFacade.showCenteredMessage(this@QuotationAddOptionActivity, "单价不能为空")
                return
            }

            // In edit mode the old line is removed by its optionId first, and the new line is
            // added only if the remove callback reports true; on false nothing is saved and the
            // screen stays open.
            if (selectedLine != null) {
                val param = LineRemoveParam()
                param.optionId = selectedLine?.optionId
                param.type = type
                param.id = lineId
                presenter.removeLine(param) { removed: Boolean -> onRemoveLineResult(removed) }
            } else {
                addLineAction()
            }
        }
    }

    /**
     * Results are told apart only by their status string; any other status is ignored here.
     */
    override fun onSuccess(result: Any?) {
        super.onSuccess(result)

        if (result is ApiResponse<*>) {
            if ("pick-list-success" == result.status) {
                @Suppress("UNCHECKED_CAST")
                val filters = (result.data as? MutableList<FilterDTO>) ?: ArrayList()

                // 如果没有数据，显示 no_data_ll
                findViewById<View>(R.id.no_data_ll).visibility = if (filters.isEmpty()) View.VISIBLE else View.GONE
                // Returns early on a destroyed activity before the stored groups and views are
                // replaced.
                if (isDestroyed) return
                // The list is replaced rather than appended, so a repeated response does not
                // duplicate groups.
                this.filters.clear()
                this.filters.addAll(filters)
                //configure machine and tonnage name
                val firstType = filters.firstOrNull()
                // Machine and tonnage come from the first group only, and addLineAction reads them
                // back from these text views.
                if (firstType != null) {
                    findViewById<TextView>(R.id.machine_name_tv).text = firstType.machineName
                    findViewById<TextView>(R.id.tonage_name_tv).text = firstType.tonnage
                }
                // The labels keep the order of filters, and this adapter replaces the empty one
                // set in initViews.
                val groups = mutableListOf<String>()
                for (f in filters) groups.add(f.groupName)
                val adapter = ArrayAdapter<String>(this, R.layout.item_simple_text, groups)
                findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv).setAdapter(adapter)
            } else if ("add-line-success" == result.status) {
                // RESULT_OK goes back to the ActivityResultLauncher that start used.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun showCategoryDropdown(view: View) {
        val categoryTv = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv)

        // showDropDown is only called while the popup is closed.
        if (!categoryTv.isPopupShowing) {
            categoryTv.showDropDown()
        }
    }

    private fun showCategoryDropdownOnFocus(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val categoryTv = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv)

            if (!categoryTv.isPopupShowing) {
                categoryTv.showDropDown()
            }
        }
    }

    /**
     * Adds 1 to the price (12.5 becomes 13.5); text that is not a number leaves the field
     * unchanged.
     */
    private fun incrementUnitPrice(view: View) {
        val unitPriceEdt = findViewById<EditText>(R.id.unit_price_edt)

        val priceStr = unitPriceEdt.text.toString()
        val priceBd = priceStr.toBigDecimalOrNull() ?: return

        unitPriceEdt.setText(priceBd.add(BigDecimal.valueOf((1).toLong())).toString())
    }

    /**
     * The dropdown opens only after the group's products are in the adapter; if the category
     * matches no group, nothing happens.
     */
    private fun onOptionClick(view: View) {
        loadProductsThen {
            showOptionDropdown()
        }
    }

    private fun showOptionDropdown() {
        val optionTv = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)

        if (!optionTv.isPopupShowing) {
            optionTv.showDropDown()
        }
    }

    private fun onOptionFocusChange(view: View, hasFocus: Boolean) {
        loadProductsThen {
            showOptionDropdownOnFocus(hasFocus)
        }
    }

    private fun showOptionDropdownOnFocus(hasFocus: Boolean) {
        if (hasFocus) {
            val optionTv = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)

            if (!optionTv.isPopupShowing) {
                optionTv.showDropDown()
            }
        }
    }

    /**
     * Quantity stops at 1: "3" becomes "2", while "1" or less stays as it is, and text that is not
     * a number is ignored.
     */
    private fun decrementNumber(view: View) {
        val numberEdt = findViewById<EditText>(R.id.number_edt)

        val qtyStr = numberEdt.text.toString()
        val qtyBd = qtyStr.toBigDecimalOrNull() ?: return

        //数量不能小于1
        if (qtyBd.compareTo(BigDecimal.valueOf((1).toLong())) <= 0) return

        numberEdt.setText(BigDecimal(numberEdt.text.toString()).subtract(BigDecimal.valueOf((1).toLong())).toString())
    }

    /**
     * There is no upper limit; "4" becomes "5".
     */
    private fun incrementNumber(view: View) {
        val numberEdt = findViewById<EditText>(R.id.number_edt)

        val qtyBd = numberEdt.text.toString().toBigDecimalOrNull() ?: return
        numberEdt.setText(qtyBd.add(BigDecimal.valueOf((1).toLong())).toString())
    }

    /**
     * Price stops at 0: "3.2" becomes "2.2", "0.5" is clamped to "0", and "0" stays as it is.
     */
    private fun decrementUnitPrice(view: View) {
        val unitPriceEdt = findViewById<EditText>(R.id.unit_price_edt)
        val priceStr = unitPriceEdt.text.toString()
        val priceBd = priceStr.toBigDecimalOrNull() ?: return

        // 价格不能小于0
        if (priceBd.compareTo(BigDecimal.valueOf((0).toLong())) <= 0) return

        unitPriceEdt.setText(priceBd.subtract(BigDecimal.valueOf((1).toLong())).max(BigDecimal.ZERO).toString())
    }

    /**
     * Builds the request entirely from the current field texts, not from selectedLine.
     */
    private fun addLineAction() {
        val addLineParam = AddLineParam()
        addLineParam.id = lineId
        addLineParam.type = type
        addLineParam.model = findViewById<EditText>(R.id.specs_tv).getText().toString().trim()
        addLineParam.optionGroup = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv).getText().toString().trim()
        // A quantity that is not a whole integer, such as "2.5" or empty text, is sent as 1.
        addLineParam.optionQty = findViewById<EditText>(R.id.number_edt).getText().toString().toIntOrNull() ?: 1
        addLineParam.optionUnitPrice = findViewById<EditText>(R.id.unit_price_edt).getText().toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Only the text before the first "/" is kept, so "Pump/A1" is sent as "Pump".
        addLineParam.optionName = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv).getText().toString().trim().split("/")[0]
        addLineParam.categoryMachineName = findViewById<TextView>(R.id.machine_name_tv).getText().toString()
        addLineParam.categoryTonnageName = findViewById<TextView>(R.id.tonage_name_tv).getText().toString()

        // 价格小计
        addLineParam.optionAmount = addLineParam.optionUnitPrice!!.multiply(BigDecimal(addLineParam.optionQty!!))

        // 补传 optionId：根据上面选择的 optionGroup 与 optionName + model 找到已加载的产品项
        val groupId = filters.firstOrNull { it.groupName == addLineParam.optionGroup }?.id
        // When the category matches no group, or its products were never loaded, no list is found
        // and optionId is left unset.
        val allProducts = productsByGroup[groupId]
        if (allProducts != null) {
            // If several products share the name and model, the last one in the list sets
            // optionId.
            for (p in allProducts) {
                if (p.optionName == addLineParam.optionName && p.model == addLineParam.model) {
                    addLineParam.optionId = p.id
                }
            }
        }
        // On success the presenter's response comes back to onSuccess as "add-line-success".
        presenter.addLine(addLineParam)
    }

    private fun onRemoveLineResult(removed: Boolean) {
        // A failed removal ends the save here, with no add request sent.
        if (removed) {
            // 删除成功，继续执行保存（添加）
            addLineAction()
        }
    }

    /**
     * Builds "name/model" labels, or just "name" when the model is empty; the adapter set on the
     * last pass holds every label, and an empty list leaves the current adapter in place.
     */
    private fun updateOptionAdapter(list: MutableList<ProductItemDTO>) {
        val strs: MutableList<String> = ArrayList<String>()
        for (p in list) {
            strs.add("${p.optionName}${if (TextUtils.isEmpty(p.model)) "" else "/${p.model}"}")

            val optAdapter = ArrayAdapter<String>(this, R.layout.item_simple_text, strs)
            val optionTv = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)
            optionTv.setAdapter(optAdapter)
        }
    }

    /**
     * Dispatches on the view whose text changed: category, option or specs.
     */
    private fun onAutoTextChanged(input: String, source: View) {
        val categoryTv = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv)
        // Changing the category empties the option field and its suggestions, so options from the
        // old group can't be picked; the option watcher then sees empty text and unlocks the
        // price.
        if (source == categoryTv) {
            val optionTv = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)
            optionTv.setText(null)

            val empty = ArrayList<String>()
            val adapter = ArrayAdapter<String>(this, R.layout.item_simple_text, empty)
            optionTv.setAdapter(adapter)
        } else if (source == findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv)) {
            val selectedGroupName = categoryTv.getText().toString().trim()
            val selectedGroup = filters.firstOrNull { it.groupName == selectedGroupName }
            val groupId = selectedGroup?.id

            var hasMatchedPrice = false
            val products = productsByGroup.get(groupId)
            if (products != null) {
                for (p in products) {
                    // match by optionName
                    if (p.optionName == input.split("/")[0] && (input == p.optionName || input == "${p.optionName}/${p.model}")) {
                        // A match fills the model and catalog price and locks the price field and
                        // its steppers, so catalog items keep their catalog price.
                        findViewById<EditText>(R.id.specs_tv).setText(p.model)
                        val unitPriceEdt = findViewById<EditText>(R.id.unit_price_edt)
                        unitPriceEdt.setText(p.price?.toString()?.toBigDecimalOrNull()?.toPlainString() ?: "0")
                        findViewById<ImageView>(R.id.unit_minus_iv).isEnabled = false
                        findViewById<ImageView>(R.id.unit_add_iv).isEnabled = false
                        unitPriceEdt.isEnabled = false
                        unitPriceEdt.isSelected = true
                        hasMatchedPrice = true
                    }
                }
            }
            // Without a catalog match the price can be edited again by hand and with the steppers.
            if (!hasMatchedPrice) {
                findViewById<ImageView>(R.id.unit_minus_iv).isEnabled = true
                findViewById<ImageView>(R.id.unit_add_iv).isEnabled = true
                val unitPriceEdt = findViewById<EditText>(R.id.unit_price_edt)
                unitPriceEdt.isEnabled = true
                unitPriceEdt.isSelected = false
            }
        } else if (source == findViewById<EditText>(R.id.specs_tv)) {
            val selectedGroupName = categoryTv.getText().toString().trim()
            val selectedOptionStr = findViewById<AppCompatAutoCompleteTextView>(R.id.option_tv).getText().toString().trim()
            val selectedGroup = filters.firstOrNull { it.groupName == selectedGroupName }
            val groupId = selectedGroup?.id
            val products = productsByGroup.get(groupId)
            if (products != null) {
                for (p in products) {
                    // Changing the model away from a catalog model of the chosen option unlocks
                    // the price; with product Pump/A1, typing "A2" unlocks it.
                    if (p.optionName == selectedOptionStr.split("/")[0] && p.model != input) {
                        findViewById<ImageView>(R.id.unit_minus_iv).isEnabled = true
                        findViewById<ImageView>(R.id.unit_add_iv).isEnabled = true
                        val unitPriceEdt = findViewById<EditText>(R.id.unit_price_edt)
                        unitPriceEdt.isEnabled = true
                        unitPriceEdt.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * Resolves the group id from the category text. A cached non-empty list is used at once;
     * otherwise a request is sent and runnable runs only after the response fills the adapter. If
     * no group matches, neither happens.
     */
    private fun loadProductsThen(runnable: Runnable) {
        // 根据用户选择的系统类别找到对应的 groupId
        val categoryTvView = findViewById<AppCompatAutoCompleteTextView>(R.id.category_tv)
        val selectedGroupName = categoryTvView.getText().toString().trim()
        val selectedGroup = filters.firstOrNull { it.groupName == selectedGroupName }
        val groupId = selectedGroup?.id
        if (groupId != null) {
            val cached = productsByGroup.get(groupId)
            if (!ListUtils.isEmpty(cached)) {
                updateOptionAdapter(cached!!)
                runnable.run()
            } else {
                showLoading()
                presenter.loadProductOptions(groupId) { response: ApiResponse<*> -> onProductsLoaded(groupId, runnable, response) }
            }
        }
    }

    private fun onProductsLoaded(groupId: Int, onLoaded: Runnable, resp: ApiResponse<*>) {
        // Only "list-success" caches the list and runs the callback; any other status leaves the
        // cache unchanged and the dropdown closed.
        if ("list-success" == resp.status) {
            @Suppress("UNCHECKED_CAST")
            val products = resp.data as MutableList<ProductItemDTO>
            productsByGroup[groupId] = products
            updateOptionAdapter(products)
            onLoaded.run()
        }
    }
}
