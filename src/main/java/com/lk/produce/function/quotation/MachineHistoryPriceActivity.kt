/*
 * Lists history sale prices for one machine and tonnage passed in the launch intent, filtered by
 * chosen customers and a domestic or abroad option. The search view cannot be typed in; tapping it
 * opens QueryCustomer2Activity with the current selection as JSON. The picker's result comes back
 * through customerPickLauncher to onCustomersPicked, which replaces selectedCustomers and shows
 * their names. The inflated filter row sets or clears abroadFilter. Every change reloads page 1
 * through loadPage, which builds a HistoryPriceParam from this state and hands it to
 * QuotationPresenter.loadHistoryPrice.
 */
package com.lk.produce.function.quotation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.picker.OptionPickerDialog
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.JsonUtils
import app.common2.ViewBindings
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonFilter2
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.quotation.adapter.HistoryPriceAdapter
import com.lk.produce.function.quotation.entity.CustomerInfoDTO2
import com.lk.produce.function.quotation.entity.HistoryPriceDTO
import com.lk.produce.function.quotation.entity.HistoryPriceParam
import com.lk.produce.function.quotation.presenter.QuotationPresenter
import com.lk.produce.widget.KeyWordSearchView

/**
 * 产品历史售价列表（仅供查看）
 */
class MachineHistoryPriceActivity : BasicListActivity<QuotationPresenter, HistoryPriceDTO, HistoryPriceAdapter>() {

    companion object Starter {
        /**
         * Both values travel as extras and are read back in initViews.
         */
        fun launch(context: Context, machineName: String, tone: String) {
            context.startActivity(Intent(context, MachineHistoryPriceActivity::class.java)
                .putExtra("machineName", machineName)
                .putExtra("tone", tone))
        }
    }

    private var machineName: String? = null
    private var tone: String? = null
    private var abroadFilter: CommonFilter2? = null
    private lateinit var filterView: View
    private lateinit var abordTv: TextView
    /**
     * The ids 0 and 1 are what loadPage sends as isAbroad.
     */
    private val abroadOptions = mutableListOf(CommonFilter2(0, "国内"),
        CommonFilter2(1, "国外"))
    /**
     * Source of the customerIds sent with each request; loadPage empties it when the search text
     * is empty.
     */
    private val selectedCustomers = ArrayList<CustomerInfoDTO2>()

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches the started state.
     */
    private val customerPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCustomersPicked)

    override fun initViews() {
        super.initViews()
        loadingDialog = LoadingDialog(this)
        findViewById<CommonTitleView>(R.id.common_title).setTitle("产品历史售价")
        machineName = intent.getStringExtra("machineName")
        tone = intent.getStringExtra("tone")
        findViewById<ImageView>(R.id.add_iv).visibility = View.GONE
        findViewById<LinearLayout>(R.id.filter_container).visibility = View.VISIBLE
        // Editing is turned off so the search view acts only as a button that opens the customer
        // picker.
        findViewById<KeyWordSearchView>(R.id.search_view).setEditEnable(false)
        ViewBindings.setOnDebouncedClickListener(findViewById<KeyWordSearchView>(R.id.search_view)) { openCustomerPicker(it) }

        // Inflated with attachToRoot false so it can be added explicitly on the next line.
        filterView = LayoutInflater.from(this)
            .inflate(R.layout.include_filter_single, findViewById<LinearLayout>(R.id.filter_container), false)
        findViewById<LinearLayout>(R.id.filter_container).addView(filterView)
        abordTv = filterView.findViewById(R.id.abord_tv)
        ViewBindings.setOnDebouncedClickListener(findViewById<ImageView>(R.id.close_tv)) { onClearFilterClick(it) }
        // The clear icon follows the filter label, visible only while the label has text.
        abordTv.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                findViewById<ImageView>(R.id.close_tv).visibility =
                    if (TextUtils.isEmpty(s.toString())) View.INVISIBLE else View.VISIBLE
            }
        })
        abordTv = filterView.findViewById(R.id.abord_tv)
        // abroadFilter is still null here, so the label starts empty.
        abordTv.text = abroadFilter?.provideText()
        ViewBindings.setOnDebouncedClickListener(abordTv) { showAbroadFilterPicker(it) }
    }

    private fun openCustomerPicker(view: View) {
        QueryCustomer2Activity.start(this, JsonUtils.toJson(selectedCustomers), customerPickLauncher)
    }

    /**
     * Clearing drops the abroad option and reloads from the first page with no isAbroad value.
     */
    private fun onClearFilterClick(view: View) {
        abordTv.text = null
        abroadFilter = null
        loadPage(1)
    }

    private fun showAbroadFilterPicker(view: View) {
        OptionPickerDialog(this, abroadFilter, abroadOptions, ::onAbroadFilterPicked).show()
    }

    private fun onAbroadFilterPicked(index: Int, item: Any?) {
        // The cast relies on abroadOptions holding only CommonFilter2 items.
        val filter = item as CommonFilter2
        abordTv.text = filter.provideText()
        abroadFilter = filter
        loadPage(1)
    }

    private fun onCustomersPicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing or unparsable "result" extra yields an empty list, which clears the
            // customer filter.
            val data = JsonUtils.fromJsonList(result.data?.getStringExtra("result"), CustomerInfoDTO2::class.java)
                ?: ArrayList<CustomerInfoDTO2>()
            selectedCustomers.clear()
            selectedCustomers.addAll(data)
            val names = ArrayList<String>()
            // joinToString uses ", " by default, so customers A and B show as "A, B".
            selectedCustomers.forEach { names.add(it.provideText()) }
            findViewById<KeyWordSearchView>(R.id.search_view).text = names.joinToString()
            loadPage(1)
        }
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        // Checks the page stored by the base class after super.loadPage, so the loading dialog
        // shows only for the first page.
        if (this.page == 1) {
            showLoading()
        }
        // An empty search text means no customer filter, so the stale selection is dropped and
        // customerIds goes out empty.
        if (TextUtils.isEmpty(findViewById<KeyWordSearchView>(R.id.search_view).text)) {
            selectedCustomers.clear()
        }
        val filter = HistoryPriceParam()
        // Stays null when no abroad option is chosen.
        filter.isAbroad = abroadFilter?.id
        val ids = ArrayList<Int>()
        selectedCustomers.forEach { ids.add(it.id) }
        filter.customerIds = ids
        // Always exactly one machine and tonnage pair, taken from the launch intent.
        filter.machineAndTonnages = mutableListOf(
            HistoryPriceParam.MachineAndTonnagesDTO(machineName, tone))
        presenter.loadHistoryPrice(filter)
    }

    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter()
    }

    override fun createAdapter(): HistoryPriceAdapter {
        return HistoryPriceAdapter()
    }
}
