/*
 * Lets the user pick one customer from a paged, searchable list and returns the choice to the
 * caller's ActivityResultLauncher. launch passes the current selection as a JSON extra, and
 * initViews restores it into selectedItems so the base picker can show it as chosen. Each page
 * request goes to QuotationPresenter.loadCustomers with the base class's page, page size and
 * search keyword.
 */
package com.lk.produce.function.quotation

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.common2.JsonUtils
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.quotation.adapter.CustomAdapter
import com.lk.produce.function.quotation.entity.CustomerInfoDTO
import com.lk.produce.function.quotation.presenter.QuotationPresenter

class QueryCustomActivity : BasicPickerActivity<QuotationPresenter, CustomerInfoDTO, CustomAdapter>() {
    companion object Starter {
        /**
         * selectDatas must be a JSON list of CustomerInfoDTO, because that is how initViews parses
         * it.
         */
        fun launch(context: Context, selectDatas: String, resultLauncher: ActivityResultLauncher<Intent>) {
            val intent = Intent(context, QueryCustomActivity::class.java)
            intent.putExtra("select", selectDatas)
            resultLauncher.launch(intent)
        }
    }

    override fun isSingleSelect(): Boolean {
        return true
    }

    override fun initViews() {
        // Runs before super.initViews so the base picker already sees the preselected items; a
        // missing or unparsable extra gives an empty list.
        selectedItems.addAll(JsonUtils.fromJsonList(intent.getStringExtra("select"), CustomerInfoDTO::class.java)?: ArrayList())
        findViewById<CommonTitleView>(R.id.common_title).setTitle("选择客户")
        super.initViews()
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        if (this.page == 1) {
            showLoading()
        }
        // Sends the page held by the base class after super.loadPage, so the keyword search and
        // paging stay in step with the picker.
        presenter.loadCustomers(CommonPageParam(this.page, pageSize).apply { keyword = searchKeyword })
    }

    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter()
    }

    override fun createAdapter(): CustomAdapter {
        return CustomAdapter()
    }
}
