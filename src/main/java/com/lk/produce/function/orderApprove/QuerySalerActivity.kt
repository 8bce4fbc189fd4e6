/*
 * Lets the user pick several salespeople from a searchable, paged list, with OrderFilterPresenter
 * supplying the data. The caller passes the entries already chosen as a JSON array in the "select"
 * extra. These entries are loaded into selectedItems before the base class sets up its views. Each
 * page load builds a CommonPageParam from the current page, page size and keyword.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.bean.CommonPageParam
import com.lk.produce.core.BasicPickerActivity
import com.lk.produce.function.contract.presenter.OrderFilterPresenter
import com.lk.produce.function.orderApprove.adapter.SalerAdapter
import com.lk.produce.function.orderApprove.entity.SaleDTO
import app.common2.JsonUtils

class QuerySalerActivity : BasicPickerActivity<OrderFilterPresenter, SaleDTO, SalerAdapter>() {

    override fun initViews() {
        val queryStr = intent.getStringExtra("select")
        // Parsing happens before super.initViews so that the base setup already sees the earlier
        // selection, and a null parse result adds nothing.
        selectedItems.addAll(JsonUtils.fromJsonList(queryStr, SaleDTO::class.java) ?: mutableListOf())
        findViewById<CommonTitleView>(R.id.common_title).setTitle("选择客户")
        super.initViews()
    }

    override fun loadPage(newPage: Int) {
        super.loadPage(newPage)
        // The loading indicator is shown only for the first page and not when later pages load.
        if (page == 1)
            showLoading()
        // page is read after super.loadPage, so it reflects whatever the base class set for
        // newPage.
        val param = CommonPageParam(page, pageSize)
        param.keyword = searchKeyword
        presenter.selectErpSalesByPage(param)
    }

    override fun isSingleSelect(): Boolean {
        return false
    }

    override fun createAdapter(): SalerAdapter {
        return SalerAdapter()
    }

    override fun createPresenter(): OrderFilterPresenter {
        return OrderFilterPresenter()
    }

    companion object QuerySalerStarter {
        fun start(
            context: Context,
            selectDatas: String,
            resultLauncher: ActivityResultLauncher<Intent>
        ) {
            resultLauncher.launch(
                Intent(context, QuerySalerActivity::class.java)
                    .apply { putExtra("select", selectDatas) }
            )
        }
    }
}
