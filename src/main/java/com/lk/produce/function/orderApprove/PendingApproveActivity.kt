/*
 * Lists the current user's pending approval orders, grouped under header rows, and opens the
 * matching detail screen when an order is tapped. ApprovePresenter.loadCurrentUserPendingOrders is
 * called on startup and on pull-to-refresh. Its "list-success" response is a map from group name
 * to orders, which onSuccess flattens into pendingList. Detail screens are opened through
 * resultLauncher, and an OK result from any of them sets hasChanged and refreshes the list. On
 * back, that flag becomes RESULT_OK for whoever launched this screen, so the caller can reload in
 * turn.
 */
package com.lk.produce.function.orderApprove

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.orderApprove.adapter.PendingOrderAdapter
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.lk.produce.function.orderApprove.entity.PendingOrderDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import app.common2.JsonUtils
import app.common2.LoadingDialog

class PendingApproveActivity : BaseMvpActivity<ApprovePresenter>() {
    private lateinit var pendingAdapter: PendingOrderAdapter
    /**
     * Holds the flattened rows shown by the adapter: header rows have localType 1, and order rows
     * come straight from the response.
     */
    private val pendingList = mutableListOf<PendingOrderDTO>()
    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        pendingAdapter = PendingOrderAdapter()
        pendingAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItemOrNull(position) as? PendingOrderDTO ?: return
                // Only rows with localType 0 open a detail screen, so taps on header rows do
                // nothing.
                if (item.localType == 0) {
                    // Orders tied to a special machine go to SpecialApproveDetailActivity with
                    // their ids passed directly. All other orders go to ApproveDetailActivity with
                    // a JSON entity.
                    if (item.specialMachineId != null) {
                        SpecialApproveDetailActivity.start(
                            this@PendingApproveActivity,
                            item.prodId,
                            item.orderNo,
                            item.salesCompanyId,
                            resultLauncher
                        )
                    } else {
                        val entity = ApproveListItemDTO().apply {
                            orderNo = item.orderNo
                            orderId = item.orderId
                            // The entity's id is the approval id, while the order id is carried in
                            // its own field.
                            id = item.approveId
                            salesCompanyId = item.salesCompanyId
                        }
                        ApproveDetailActivity.start(
                            this@PendingApproveActivity,
                            JsonUtils.toJson(entity),
                            0,
                            resultLauncher
                        )
                    }
                }
            }
        })
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            pendingAdapter,
            LinearItemDecoration(0, resources.getDimensionPixelSize(R.dimen.spacingNormal), 0, 0, true)
        ) {
            // Pull-to-refresh reuses the same request as the initial load, so both paths land in
            // onSuccess.
            presenter.loadCurrentUserPendingOrders()
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        presenter.loadCurrentUserPendingOrders()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pending_approve
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        val res = response as? ApiResponse<*> ?: return
        if (res.tag == "list-success") {
            val data = res.data as LinkedHashMap<String, List<PendingOrderDTO>>
            // The list is rebuilt on each response, so a refresh replaces rows rather than
            // appending them. LinkedHashMap keeps groups in insertion order, so {A: [o1, o2], B:
            // [o3]} becomes header A, o1, o2, header B, o3.
            pendingList.clear()
            // each group: a header row carrying the group name, followed by its orders
            data.forEach { groupName, orders ->
                val item = PendingOrderDTO()
                item.approveName = groupName
                item.localType = 1
                pendingList.add(item)
                pendingList.addAll(orders)
            }
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(pendingList as List<Any>)
        }
    }

    /**
     * Records whether any detail screen reported a change during this visit.
     */
    private var hasChanged = false
    /**
     * This is registered as a property initializer so that it exists before the activity starts,
     * which registerForActivityResult requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            hasChanged = true
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
        }
    }

    override fun onBackPressed() {
        if (hasChanged)
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it.
            setResult(RESULT_OK)
        super.onBackPressed()
    }

    companion object PendingApproveStarter {
        fun start(context: Context, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(Intent(context, PendingApproveActivity::class.java))
        }
    }
}
