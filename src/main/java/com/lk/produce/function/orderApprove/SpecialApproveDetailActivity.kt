/*
 * Shows one product's special-supply change approval record, lets the user edit its two remarks,
 * and drives the approval through the presenter. onRefresh loads the detail and, when it has an
 * id, chains a request for its approval process. refreshFinally then either binds both into the
 * views or shows the error state. Every user action first saves the remarks through
 * saveRemarksThen and continues only if that save succeeds. Presenter successes in onSuccess and
 * an OK result from the approve dialog set needRefresh and reload, so onBackPressed can return
 * RESULT_OK to the caller.
 */
package com.lk.produce.function.orderApprove

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.commonsdk.LinearItemDecoration
import com.example.commonsdk.widget.CommonTitleView
import mvp.ApiResponse
import com.lk.produce.R
import com.lk.produce.core.BasicRefreshActivity
import com.lk.produce.function.orderApprove.adapter.ApproveFileAdapter
import com.lk.produce.function.orderApprove.adapter.NameAdapter
import com.lk.produce.function.orderApprove.adapter.SpecialApproveAdapter
import com.lk.produce.function.orderApprove.entity.AddApproveProcessParam
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import com.lk.produce.function.orderApprove.entity.QueryProcessParam
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO
import com.lk.produce.function.orderApprove.entity.SpecialDetailDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import com.lk.produce.widget.SwipeRefreshLayout
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener
import files.FileOpener
import io.reactivex.Observable

class SpecialApproveDetailActivity : BasicRefreshActivity<ApprovePresenter>(), View.OnClickListener {


    /**
     * Stays null until a load succeeds and is reset to null on a load error; refreshFinally treats
     * null as the error state.
     */
    var detail: SpecialDetailDTO? = null
    private var salesCompanyId: Int? = null
    /**
     * Assigned only when a response tagged approve-process-success arrives, and read by bindViews
     * and buildApproveParam.
     */
    var approveProcess: ApproveProcessDTO? = null
    override fun getContentLayoutId(): Int {
        return R.layout.activity_order_approve_special_detail
    }

    private lateinit var processAdapter: SpecialApproveAdapter
    /**
     * Set after any successful action so the launching screen learns, through onBackPressed, that
     * it should reload.
     */
    private var needRefresh: Boolean = false
    /**
     * Defaults to -1 when the extra is absent; saveRemarksThen copies it into the detail if that
     * has no prodId.
     */
    var prodId = -1
    override fun initViews() {
        super.initViews()
        loadingDialog = LoadingDialog(this)
        prodId = intent.getIntExtra("prodId", -1)
        salesCompanyId = intent.getIntExtra("salesCompanyId", -1)
        val titleView = findViewById<CommonTitleView>(R.id.common_title)
        titleView.setTitle("特供内容更改审批表${intent.getStringExtra("orderNo")}")
        val startApproveTv = findViewById<TextView>(R.id.start_approve_tv)
        startApproveTv.setSafeClickListener(this)
        val updateInfoTv = findViewById<TextView>(R.id.update_info_tv)
        updateInfoTv.setSafeClickListener(this)
        processAdapter = SpecialApproveAdapter(null)
        // A tap on iv_add advances the row's requirement node. A click reported by a nested
        // NameAdapter saves the remarks first and opens the approve dialog only if the save
        // succeeds.
        processAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_add) {
                val data = processAdapter.getItem(position)
                val nodeId = data?.requirementNode?.id
                presenter.moveToNextNode(nodeId)
            } else if (adapter is NameAdapter) {
                saveRemarksThen {
                    openApproveDialog()
                }
            }
        }
        val processRv = findViewById<RecyclerView>(R.id.special_process_rv)
        processRv.layoutManager = LinearLayoutManager(this)
        val dp10 = resources.getDimensionPixelOffset(R.dimen.dp_10)
        processRv.addItemDecoration(LinearItemDecoration(0, dp10, 0, 0, false))
        processRv.adapter = processAdapter
    }

    override fun initData() {
        super.initData()
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        // flatMap stores the detail as a side effect, so the subscriber receives only the process
        // response. With no detail id, Observable.empty() completes the chain and just the detail
        // is shown.
        addDisposable(presenter.selectApproveUpdateDetailFlow(prodId).flatMap {
            detail = it
            if (it.id != null) {
                presenter.selectProdShipmentApproveProcessByIdFlow(
                    QueryProcessParam(it.id, 1)
                )
            } else {
                Observable.empty()
            }
        }.doOnSubscribe {
            findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showLoading()
        }.doFinally {
            refreshFinally()
        }
            .subscribe({
                if (it.tag == "approve-process-success") {
                    approveProcess = it.obj as ApproveProcessDTO
                }
            }, {
                it.printStackTrace()
                // Clearing detail here makes refreshFinally show the error state even if the
                // detail request itself had succeeded.
                detail = null
            })
        )
    }

    private fun refreshFinally() {
        if (detail != null) {
            bindViews()
            findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showContentAndFinish()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.refresh_lay).showError(true, null)
        }
    }

    /**
     * All three ids come from the same lkApprovalRequirement, and nodeId takes its nextNodeId. If
     * any link in the chain is null, the matching fields stay null.
     */
    private fun buildApproveParam(): ApproveProcessParam {
        val param = ApproveProcessParam()
        param.proShipApproveId = detail?.prodId
        param.processId = approveProcess?.specialMachineProcess?.lkApprovalRequirement?.processId
        param.nodeId = approveProcess?.specialMachineProcess?.lkApprovalRequirement?.nextNodeId
        param.requirementId = approveProcess?.specialMachineProcess?.lkApprovalRequirement?.requirementId
        return param
    }

    private fun bindViews() {
        // Uses let rather than ?.let, so the block runs even when detail is null and every field
        // falls back to null.
        detail.let {
            findViewById<TextView>(R.id.machine_name_tv).text = it?.seriesName
            findViewById<TextView>(R.id.machine_code_tv).text = it?.serinalNo
            findViewById<TextView>(R.id.origin_output_time_tv).text = it?.originalShipmentDate
            findViewById<TextView>(R.id.custom_name_tv).text = it?.customerName
            findViewById<TextView>(R.id.order_no_tv).text = it?.orderNo
            findViewById<EditText>(R.id.special_remark_edt).setText(it?.updateReason)
            val approveProcessLayout = findViewById<LinearLayout>(R.id.approve_process_ll)
            val process = approveProcess?.specialMachineProcess
            // With no specialMachineProcess the process section is hidden and the adapter keeps
            // its previous rows.
            approveProcessLayout.visibility = if (process == null) View.GONE else View.VISIBLE
            if (approveProcessLayout.visibility == View.VISIBLE) {
                processAdapter.specialDetail = it
                processAdapter.approvalRequirement =
                    approveProcess?.specialMachineProcess?.lkApprovalRequirement
                processAdapter.setNewData(approveProcess?.specialMachineProcess?.requirementNodeList)
            }
            findViewById<EditText>(R.id.process_remark_edt).setText(it?.remark)
            // Status 2 locks both remarks and hides both buttons. Status 1 hides only start
            // approve, so a status-1 record can still be edited and saved, while status 0 shows
            // both buttons.
            findViewById<EditText>(R.id.process_remark_edt).isEnabled = it?.status != 2
            findViewById<EditText>(R.id.special_remark_edt).isEnabled = it?.status != 2
            findViewById<TextView>(R.id.update_info_tv).visibility =
                if (it?.status == 2) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.start_approve_tv).visibility =
                if (it?.status == 2 || it?.status == 1) View.GONE else View.VISIBLE
            val list = detail?.fileList ?: arrayListOf()
            val rv = findViewById<RecyclerView>(R.id.product_annox_rv)
            // Later refreshes reuse the existing file adapter, so the click listener and spacing
            // decoration are attached only on the first bind and do not stack.
            if (rv.adapter is ApproveFileAdapter) {
                val adapter = rv.adapter as ApproveFileAdapter
                adapter.setNewData(list)
            } else {
                val adapter = ApproveFileAdapter()
                adapter.setOnItemClickListener { _, _, position ->
                    val item = adapter.getItem(position) as? ShipmentDetailDTO.FileListDTO
                    FileOpener.openFile(this, item?.fileUrl)
                }
                rv.layoutManager = LinearLayoutManager(this)
                addTopSpacing(rv, list)
                rv.adapter = adapter
                adapter.setNewData(list)
            }
            findViewById<LinearLayout>(R.id.annox_ll).visibility =
                if (list.isNotEmpty()) View.VISIBLE else View.GONE

        }
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }

    private fun addTopSpacing(view: RecyclerView, list: MutableList<*>) {
        // Sets the top offset of every row, including the first, to ds_0_5.
        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                outRect.top = resources.getDimensionPixelSize(R.dimen.ds_0_5)

            }
        })
    }

    override fun onBackPressed() {
        if (needRefresh) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.update_info_tv -> {
                // If the save fails, saveRemarksThen hides the loading itself. On success the
                // callback hides it and shows a message.
                showLoading()
                saveRemarksThen {
                    hideLoading()
                    AppFacade.showCenteredMessage(this, "提交信息成功")
                }
            }

            R.id.start_approve_tv -> {
                // Starting an approval needs confirmation. After confirming, the remarks are saved
                // first and addApproveProcess runs only if that save succeeds.
                AlertDialog.Builder(this).setMessage("确认提交并发起审批").setNegativeButton("取消", null)
                    .setPositiveButton("确认") { _, _ ->
                        showLoading()
                        saveRemarksThen {
                            addApproveProcess()
                        }
                    }.show()
            }
        }
    }

    private fun addApproveProcess() {
        val param = AddApproveProcessParam()
        param.type = 9
        // The record is identified by prodId, the id this screen was launched with, not by the
        // detail's id.
        param.id = prodId
        param.salesCompanyId = salesCompanyId
        presenter.addApproveProcess(param)
    }

    private fun openApproveDialog() {
        ApproveDialogActivity.start(this, buildApproveParam(), launcher)
    }

    /**
     * Assumes every success payload is an ApiResponse. Both handled tags mark the screen changed
     * and reload it through initData, which calls onRefresh.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        val response = data as ApiResponse<*>
        if (response.tag == "add-approve-success") {
            AppFacade.showCenteredMessage(this, "发起审批成功")
            needRefresh = true
            initData()
        } else if (response.tag == "move-to-next-node-success") {
            needRefresh = true
            initData()
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, which the
     * Activity Result API needs before the activity is started.
     */
    val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an OK result from ApproveDialogActivity triggers a reload. A cancelled dialog
            // leaves the screen as it is.
            needRefresh = true
            initData()
        }
    }

    // Saves the edited remarks first; runs action only when saving succeeded.
    private fun saveRemarksThen(action: (() -> Unit)?) {
        // Writes the trimmed text of both remarks into the loaded detail before it is sent, so the
        // saved values match what is on screen.
        detail?.updateReason = findViewById<EditText>(R.id.special_remark_edt).text.toString().trim()
        detail?.remark = findViewById<EditText>(R.id.process_remark_edt).text.toString().trim()
        if (detail?.prodId == null) {
            detail?.prodId = prodId
        }
        presenter.editApproveUpdateInfo(detail) {
            // The callback receives whether the save succeeded. On failure the action is skipped
            // and the loading indicator is hidden here.
            if (it) action?.invoke() else hideLoading()
        }
    }

    companion object Starter {
        fun start(
            context: Context,
            prodId: Int?,
            orderNo: String?,
            salesCompanyId: Int?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            // Returns without opening anything if either id is missing, so the screen is never
            // started without them.
            if (prodId == null || salesCompanyId == null) return
            val intent = Intent(context, SpecialApproveDetailActivity::class.java)
                .putExtra("prodId", prodId)
                .putExtra("orderNo", orderNo)
                .putExtra("salesCompanyId", salesCompanyId)
            // With a launcher, the caller gets the RESULT_OK set in onBackPressed. With a plain
            // startActivity, that result is not delivered.
            if (launcher != null) launcher.launch(intent)
            else context.startActivity(intent)
        }
    }
}
