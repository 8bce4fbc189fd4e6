/*
 * Shows cash detail rows for one expense department at two levels, chosen by whether a
 * classificationItem extra is present. start packs the department DTO, dateType, fundDate and
 * optional classificationItem into the intent, and initViews reads them back before initData uses
 * the same field to pick the presenter request. Without a classificationItem the adapter runs in
 * mode 1 and tapping a row opens this screen again for that row; with one it runs in mode 2 and
 * taps do nothing.
 */
package com.lk.produce.function.financial

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.financial.adapter.CashDetailAdapter
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.FundParam
import com.lk.produce.function.financial.presenter.CashDetailPresenter
import com.lk.produce.widget.StateRecyclerView
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.LoadingDialog
import app.common2.dp
import app.common2.isAdapterEmpty

/**
 * 现金明细列表
 */
class CashDetailActivity : BaseMvpActivity<CashDetailPresenter>() {

    /**
     * Department DTO from start; its expenseDepartment titles the screen and goes into every
     * request.
     */
    private lateinit var data: CashDTO
    private var dateType: Int = 0
    private var fundDate: String? = null
    /**
     * Null on the first level and set on the drilled level; it selects the adapter mode, the click
     * handling and the request in initData.
     */
    private var classificationItem: String? = null
    private lateinit var adapter: CashDetailAdapter
    /**
     * Rows received so far; each success appends to it and the whole list is handed to the view.
     */
    private val items: MutableList<CashDTO> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.layout_financial_data_cash_detail

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        // The !! throws if the activity was started without a "data" extra, so launch it through
        // start, which refuses a null DTO.
        data = intent.getParcelableExtra("data")!!
        dateType = intent.getIntExtra("dateType", 0)
        fundDate = intent.getStringExtra("fundDate")
        findViewById<TextView>(R.id.depart_tv).text = "${data.expenseDepartment}明细数据"
        classificationItem = intent.getStringExtra("classificationItem")

        adapter = CashDetailAdapter(if (classificationItem == null) 1 else 2).apply {
            // A tap on a first-level row opens a new screen with the same dateType and fundDate,
            // the row as its DTO and the row's classificationItem as the second-level key; that
            // copy runs in mode 2 only when the row's classificationItem is non-null.
            setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as? CashDTO ?: return@setOnItemClickListener

                // On the second level rows are leaves, so taps are ignored.
                if (classificationItem != null) {
                    return@setOnItemClickListener
                }

                //明细
                CashDetailActivity.start(
                    context = this@CashDetailActivity,
                    dateType = dateType,
                    fundDate = fundDate,
                    dto = item,
                    item.classificationItem
                )
            }
        }
        findViewById<StateRecyclerView>(R.id.refresh_lay)
            .setAdapterWithDecoration(
                adapter,
                LinearItemDecoration(
                    0,
                    0,
                    0,
                    this.dp(10f),
                    false
                )
            )
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        // The same field that chose the adapter mode picks the request: requestDetail2 adds the
        // classification to the date and department filters.
        if (classificationItem != null) {
            presenter.requestDetail2(
                dateType,
                FundParam(
                    fundDate,
                    data.expenseDepartment,
                    classificationItem
                )
            )
        } else {
            presenter.requestDetail(dateType, FundParam(fundDate, data.expenseDepartment))
        }
    }

    override fun createPresenter(): CashDetailPresenter = CashDetailPresenter()

    override fun onError(errMsg: Any?) {
        super.onError(errMsg)
        // Only an empty list is switched to the empty state, so a failure keeps rows already
        // shown.
        if (adapter.isAdapterEmpty()) {
            findViewById<StateRecyclerView>(R.id.refresh_lay).setData(mutableListOf())
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            when (result.status) {
                "cash-detail-success" -> {
                    // Unchecked cast: results under this status must be a list of CashDTO, and
                    // other statuses are ignored.
                    val list = (result.data as MutableList<CashDTO>)
                    items.addAll(list)
                    findViewById<StateRecyclerView>(R.id.refresh_lay).setData(items as MutableList<Nothing>)
                }
            }
        }
    }

    companion object {
        fun start(
            context: Context,
            dateType: Int,
            fundDate: String?,
            dto: CashDTO?,
            classificationItem: String? = null
        ) {
            // A null DTO starts nothing, which keeps the non-null read of "data" in initViews
            // valid.
            dto ?: return
            val intent = Intent(context, CashDetailActivity::class.java)
            intent.putExtra("dateType", dateType)
            intent.putExtra("data", dto)
            intent.putExtra("fundDate", fundDate)
            intent.putExtra("classificationItem", classificationItem)
            context.startActivity(intent)
        }
    }
}
