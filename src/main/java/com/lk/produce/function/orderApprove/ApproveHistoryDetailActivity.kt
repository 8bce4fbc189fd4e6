/*
 * A read-only detail screen shows one approved version. initData asks ApprovePresenter for it by
 * the id extra. A ShipmentDetailDTO returned with the "history-detail-success" tag goes to
 * bindDetail. bindDetail fills the text fields and splits confList by confType into a standard
 * list and an optional list. It fills the shipment accessory list and hides the configuration,
 * shipment and accessory sections when they have no data. Each of the three RecyclerViews gets a
 * decoration that spaces its items by itemSpacing.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common2.BaseApp
import app.common2.DensityUtils
import app.common2.ListUtils

import com.example.mvpcore.BaseMvpActivity
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.function.orderApprove.adapter.ConfigurationAdapter
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

/**
 * 审批之后的详情
 * */
class ApproveHistoryDetailActivity : BaseMvpActivity<ApprovePresenter>() {
    /**
     * Stays -1 when the intent has no "id" int extra; initData sends this value as it is.
     */
    private var historyId = -1
    /**
     * 8dp is converted to pixels once, when the activity is constructed, through the application
     * instance.
     */
    private var itemSpacing = DensityUtils.dpToPx(BaseApp.instance, 8f)

    override fun initViews() {
        historyId = intent.getIntExtra("id", -1)
        findViewById<CommonTitleView>(R.id.common_title).setTitle(intent.getStringExtra("title") ?: "")
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * All three adapters are created anew inside bindDetail rather than in initViews.
     */
    private lateinit var configAdapter: ConfigurationAdapter
    private lateinit var configMainAdapter: ConfigurationAdapter
    private lateinit var shipmentConfigAdapter: ConfigurationAdapter
    override fun initData() {
        super.initData()
        // Uses the historyId read in initViews, so initViews must have run first; otherwise -1 is
        // requested.
        presenter.loadHistoryApproveDetail(historyId)
    }

    fun bindDetail(dto: ShipmentDetailDTO) {
        findViewById<TextView>(R.id.machine_name_tv).text = dto.itemName
        // A missing pord or qty sets null text, which a TextView shows as empty.
        findViewById<TextView>(R.id.machine_number_tv).text = dto.pord?.qty?.toString()
        // Only the text before the first space is kept; a value without a space is kept whole, and
        // a missing pord gives "".
        findViewById<TextView>(R.id.product_time_tv).text = dto.pord?.productDate?.split(" ")?.getOrNull(0) ?: ""
        findViewById<TextView>(R.id.plan_out_time_tv).text = dto.pord?.estimatedDate?.split(" ")?.getOrNull(0) ?: ""
        findViewById<TextView>(R.id.machine_use_address_edt).text = dto.pord?.customerAddressName
        findViewById<TextView>(R.id.transform_method_edt).text = dto.pord?.shippingCost
        findViewById<TextView>(R.id.machine_code_edt).text = dto.pord?.serialNo
        findViewById<TextView>(R.id.emergency_remark_edt).text = dto.pord?.specialRemark
        // 内部数据
        val standardConfList = ArrayList<ShipmentDetailDTO.ConfListDTO>()
        val optionalConfList = ArrayList<ShipmentDetailDTO.ConfListDTO>()
        dto.confList?.forEach {
            // Only confType 2 goes to the optional list; every other value, null included, counts
            // as standard.
            if (it.confType != 2) {
                standardConfList.add(it)
            } else {
                optionalConfList.add(it)
            }
        }
        configAdapter = ConfigurationAdapter()
        findViewById<RecyclerView>(R.id.config_standard_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.config_standard_rv).apply {
            addSpacingDecoration(this, standardConfList)
            adapter = configAdapter
            configAdapter.setList(standardConfList)
        }
        // configMainAdapter backs the optional list, the confType 2 items.
        configMainAdapter = ConfigurationAdapter()
        findViewById<RecyclerView>(R.id.config_optional_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.config_optional_rv).apply {
            addSpacingDecoration(this, optionalConfList)
            adapter = configMainAdapter
            configMainAdapter.setList(optionalConfList)
        }
        // Visibility follows the whole confList, so the section stays shown when either sublist
        // has items, even if the other is empty.
        findViewById<LinearLayout>(R.id.product_config_ll).visibility = if (ListUtils.isEmpty(dto.confList)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(R.id.machine_remark_edt).text = dto.pord?.remark
        // 发货信息
        findViewById<LinearLayout>(R.id.shipment_ll).visibility = if (dto.shipment == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.shipment_time_tv).text = dto.shipment?.shipmentDate
        findViewById<TextView>(R.id.shipment_date_remark_edt).text = dto.shipment?.estimateArriveDate
        findViewById<TextView>(R.id.lease_company_edt).text = dto.shipment?.leasingCompanyName
        findViewById<TextView>(R.id.shipment_remark_edt).text = dto.shipment?.remark
        // 配件信息
        val shipConfList = dto.shipConfList ?: ArrayList()
        shipmentConfigAdapter = ConfigurationAdapter()
        findViewById<RecyclerView>(R.id.shipment_config_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.shipment_config_rv).apply {
            addSpacingDecoration(this, shipConfList)
            adapter = shipmentConfigAdapter
            shipmentConfigAdapter.setList(shipConfList)
        }
        findViewById<LinearLayout>(R.id.shipment_config_ll).visibility = if (shipConfList.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getLayoutId() = R.layout.activity_history_approve_detail

    override fun createPresenter() = ApprovePresenter()

    /**
     * Each item gets itemSpacing above it, and the last item also gets it below. With 3 items,
     * positions 0, 1 and 2 get top spacing and position 2 also gets bottom spacing. With an empty
     * list, size - 1 is -1, so no item matches. The list passed in is the same one given to the
     * adapter, so its size matches the rows.
     */
    private fun addSpacingDecoration(view: RecyclerView, items: List<*>) {
        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                outRect.top = itemSpacing
                if (itemPosition == items.size - 1) outRect.bottom = itemSpacing
            }
        })
    }

    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        when (o) {
            is ApiResponse<*> -> {
                when (o.tag) {
                    "history-detail-success" -> {
                        val data = o.data
                        // Data of any other type is ignored and the screen stays unfilled.
                        if (data is ShipmentDetailDTO) {
                            bindDetail(data)
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    companion object {
        /**
         * A null title is shown as empty text.
         */
        fun start(context: Context, title: String?, id: Int?) {
            val intent = Intent(context, ApproveHistoryDetailActivity::class.java).putExtra("id", id).putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
