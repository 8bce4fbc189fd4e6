/*
 * Shows a paged, searchable list of customers that allows picking several at once, starting from
 * the customers the caller has already chosen. The caller passes its current selection as a JSON
 * string through start. initViews decodes it into the inherited selectedItems before the base
 * setup runs. Each loadPage call then asks QuotationPresenter for authorized customers, using the
 * inherited page, pageSize and searchKeyword.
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

/**
 * 选择客户列表页面
 *
 */
class QueryCustomer2Activity : BasicPickerActivity<QuotationPresenter, CustomerInfoDTO, CustomAdapter>() {
    companion object {
        fun start(
            context: Context,
            selectDatas: String,
            resultLauncher: ActivityResultLauncher<Intent>
        ) {
            val starter = Intent(context, QueryCustomer2Activity::class.java)
            starter.putExtra("select", selectDatas)
            // Launching through the caller's ActivityResultLauncher delivers whatever result this
            // activity sets to that launcher's callback.
            resultLauncher.launch(starter)
        }
    }


    override fun createPresenter(): QuotationPresenter {
        return QuotationPresenter()
    }

    override fun createAdapter(): CustomAdapter {
        return CustomAdapter()
    }

    override fun initViews() {
        val select = intent.getStringExtra("select")
        val selectedCustomers = JsonUtils.fromJsonList(select, CustomerInfoDTO::class.java)
        // A null decode result is replaced by an empty list, so the picker simply starts with
        // nothing preselected.
        selectedItems.addAll(selectedCustomers ?: mutableListOf())

        findViewById<CommonTitleView>(R.id.common_title).setTitle("选择客户")
        // The preselection is filled before the base initViews runs, so any base setup that reads
        // selectedItems already sees the caller's choices.
        super.initViews()

    }

    override fun isSingleSelect(): Boolean {
        return false
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)

        // It checks this.page after the base call rather than the argument, and only the first
        // page shows the loading indicator.
        if (this.page == 1) showLoading()
        presenter.loadAuthorizedCustomers(CommonPageParam(this.page, pageSize).also { it.keyword=searchKeyword })
    }

}
