/*
 * Shows and edits one machine's production and shipment approval record: it parses a
 * ShipmentDetailDTO from the "data" argument, binds it into form views, and asks ApprovePresenter
 * for the approval process, the standard dictionary and stock data. Presenter replies arrive in
 * onSuccess, keyed by event name. The process reply decides which fields unlock, which process
 * nodes show and which options appear. Submit and approve actions back the data up first, then
 * saveAndSubmit copies the form into shipmentDetail, saves it, and runs the follow-up only after a
 * success reply; child activities report back through two result launchers.
 */
package com.lk.produce.function.orderApprove.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.GridSpacingItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.bean.orders.OrderFilterDTO
import com.lk.produce.function.orderApprove.ApproveDetailActivity
import com.lk.produce.function.orderApprove.ApproveDialogActivity
import com.lk.produce.function.orderApprove.ApproveHistoryActivity
import com.lk.produce.function.orderApprove.ApproveRecordActivity
import com.lk.produce.function.orderApprove.MachineCodePickActivity
import com.lk.produce.function.orderApprove.adapter.ApproveFileAdapter
import com.lk.produce.function.orderApprove.adapter.ApproveOptAdapter
import com.lk.produce.function.orderApprove.adapter.ConfigurationAdapter
import com.lk.produce.function.orderApprove.adapter.NameAdapter
import com.lk.produce.function.orderApprove.adapter.ProductProcessAdapter
import com.lk.produce.function.orderApprove.entity.AddApproveProcessParam
import com.lk.produce.function.orderApprove.entity.ApproveOptDTO
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import com.lk.produce.function.orderApprove.entity.ProductStockDTO
import com.lk.produce.function.orderApprove.entity.ProductStockParam
import com.lk.produce.function.orderApprove.entity.QueryProcessParam
import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO
import com.lk.produce.function.orderApprove.entity.SplitApproveParam
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.orderApprove.presenter.ApprovePresenter
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.DensityUtils
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SimpleTextWatcher
import app.common2.SplitRuleManager
import app.common2.ValueCallback2
import app.common2.ViewBindings
import files.FileOpener
import mvp.ApiResponse
import app.picker.DatePickerHelper
import app.picker.OptionPickerDialog
import popup.SplitDialog
import popup.TipPopup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * State lives in shipmentDetail and the flags derived from it in initView; bindShipmentView reads
 * shipmentMode and cancelled, so it must run after they are set.
 */
@SuppressLint("SimpleDateFormat")
class ApproveShipmentFragment : BaseMvpFragment<ApprovePresenter>() {

    /**
     * Parsed in initView before any other method touches it. saveAndSubmit writes form values into
     * its pord and shipment parts, so after a save attempt it carries the edited values even when
     * a validation check stopped the save.
     */
    private lateinit var shipmentDetail: ShipmentDetailDTO

    /**
     * Cleared and refilled by updateStatusFlags on every call; the same list instance is handed to
     * the option adapter each time.
     */
    private var approveOptions: ArrayList<ApproveOptDTO> = ArrayList()

    /**
     * Created on the first approve-process reply and kept; later replies only swap its currentNode
     * and list. It is null until then, so its safe calls do nothing before that reply.
     */
    private var productProcessAdapter: ProductProcessAdapter? = null
    private var shipProcessAdapter: ProductProcessAdapter? = null

    /**
     * Null until the first approve-process reply. Until then buildApproveParam leaves process,
     * node and requirement ids null, and updateStatusFlags finds no shipment submit nodes.
     */
    private var approveProcess: ApproveProcessDTO? = null


    /**
     * 生产公司
     */
    private var productCompany: OrderFilterDTO? = null


    //- 生产日期
    private lateinit var productDateDialogHelper: DatePickerHelper


    //- 预计出机日期
    private lateinit var planShipmentDateDialogHelper: DatePickerHelper


    //- 出机日期
    private lateinit var shipmentDateDialogHelper: DatePickerHelper


    //- 国标
    private var internalStandard: LkDictionaryDTO? = null
    /**
     * True when a shipment record exists and the production status is 2. statusLabel, field
     * enabling and the admin checks branch on it, so initView sets it before computing statusText.
     */
    private var shipmentMode = false

    /**
     * Derived in initView from statusText. When true, the save button, the cancel button and the
     * option row are hidden, and both process node lists are emptied.
     */
    private var cancelled: Boolean = false

    /**
     * Bottom spacing in pixels for the shipment configuration grid, converted from 10 dp when the
     * fragment is constructed.
     */
    private val spacingPx = DensityUtils.dp2px(BaseApp.instance, 10f)


    /**
     * Parses the stored date strings in yyyy-MM-dd form to seed the date pickers; text that does
     * not match makes parse throw, and each caller then falls back to today.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Filled by the internal_standard_success reply and offered by openInternalStandardDialog; it
     * stays empty until that reply arrives.
     */
    private val internalStandardList = ArrayList<LkDictionaryDTO>()

    /**
     * Label produced by statusLabel; isStatusCancelled compares it with the label statusLabel
     * gives for status 10.
     */
    private var statusText: String = ""

    /**
     * Receives the result of ApproveDialogActivity. It is registered as a field initializer so the
     * launcher exists before the fragment is started, which the Activity Result API requires.
     */
    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onDetailActivityResult(result)
    }


    /**
     * Opens a picker over internalStandardList with the current pick preselected. The choice only
     * updates internalStandard and the view; saveAndSubmit later reads the standard back from the
     * internal_tv text, not from internalStandard.
     */
    private fun openInternalStandardDialog(v: View) {
        OptionPickerDialog(
            activity, internalStandard, internalStandardList,
            OnOptionPickedListener { position, model -> onInternalStandardPicked(position, model) }
        ).show()
    }

    /**
     * The cast holds because the picker is built from internalStandardList, which only contains
     * LkDictionaryDTO entries.
     */
    private fun onInternalStandardPicked(position: Int, data: Any) {
        internalStandard = data as LkDictionaryDTO
        val textView = requireView().findViewById<TextView>(R.id.internal_tv)
        textView.text = internalStandard?.provideText()
    }

    /**
     * Offers the companies carried on localApproveListItem, or an empty list when that is null.
     * The pick is stored in productCompany, whose id saveAndSubmit copies into
     * pord.productCompanyId.
     */
    private fun openProductCompanyDialog(v: View) {
        val data = shipmentDetail.localApproveListItem?.erpProductCompaniesList ?: ArrayList()
        OptionPickerDialog(
            activity, productCompany, data,
            OnOptionPickedListener { position, model -> onProductCompanyPicked(position, model) }
        ).show()
    }

    private fun onProductCompanyPicked(position: Int, data: Any) {
        productCompany = data as OrderFilterDTO
        val textView = requireView().findViewById<TextView>(R.id.product_company_tv)
        textView.text = productCompany?.provideText()
    }

    /**
     * Anchors the tip popup to the production tip icon.
     */
    private fun showProductApproveTip(v: View) {
        TipPopup(activity, requireView().findViewById(R.id.product_approve_tip_iv)).show()
    }


    /**
     * Opens the attachment at the tapped position. getItemOrNull together with the safe cast
     * yields null for an out-of-range position or an unexpected item type, and that null url is
     * passed on to FileOpener.
     */
    private fun onProductFileClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItemOrNull(position) as? ShipmentDetailDTO.FileListDTO
        FileOpener.open(activity, item?.fileUrl)
    }

    /**
     * Writes the picked date into the view as year-month-day text. The view text is the only store
     * for it until saveAndSubmit copies shipment_time_tv into shipment.shipmentDate.
     */
    private fun onShipmentDateSet(year: Int, month: Int, day: Int) {
        val textView = requireView().findViewById<TextView>(R.id.shipment_time_tv)
        textView.text = "$year-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(day)}"
    }

    private fun openShipmentDateDialog(v: View) {
        shipmentDateDialogHelper.show()
    }


    private fun onShipmentFileClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItemOrNull(position) as? ShipmentDetailDTO.FileListDTO
        FileOpener.open(activity, item?.fileUrl)
    }

    private fun showShipmentTip(v: View) {
        TipPopup(activity, requireView().findViewById(R.id.shipment_tip_iv)).show()
    }

    /**
     * Asks for confirmation before cancelling the current machine; only the confirm button reaches
     * cancelCurrentMachine.
     */
    private fun onCancelOrderClick(v: View) {
        AlertDialog.Builder(activity)
            .setMessage("是否取消当前机型")
            .setNegativeButton("取消", null)
            .setPositiveButton("确认") { dialog, which ->
                cancelCurrentMachine(dialog, which)
            }.show()
    }

    /**
     * Backs up the approval data, then sends a status change without reading the form. The payload
     * is shipmentDetail serialized and parsed again, and status 10, which statusLabel shows as
     * cancelled, is set on that parsed object rather than on shipmentDetail, so the fragment's own
     * state keeps its old status.
     */
    private fun cancelCurrentMachine(dialog: DialogInterface, which: Int) {
        presenter.backUpApproveData(
            shipmentDetail.pord?.id,
            shipmentDetail.localApproveListItem?.orderId
        )

        val data = JsonUtils.fromJson(
            JsonUtils.toJson(shipmentDetail),
            ShipmentDetailDTO::class.java
        )
        data.pord?.status = 10
        presenter.updateErpInfo(data)
    }


    /**
     * Saves with no follow-up, so saveAndSubmit hands updateErpInfo a null callback.
     */
    private fun onUpdateResourceClick(v: View) {
        saveAndSubmit()
    }


    /**
     * Returns when the production record has no id, so the record screen never opens with a null
     * id; openApproveHistory uses the same guard.
     */
    private fun openApproveRecord(v: View) {
        shipmentDetail.pord?.id ?: return
        ApproveRecordActivity.start(activity, shipmentDetail.pord?.id)
    }

    private fun openApproveHistory(v: View) {
        shipmentDetail.pord?.id ?: return
        ApproveHistoryActivity.start(activity, shipmentDetail.pord?.id)
    }

    /**
     * Continues only when qty is above 1. A null qty becomes 0 and returns, so the !! below always
     * meets a non-null value. The dialog hands the chosen serial ids to splitApprove.
     */
    private fun openSplitDialog(v: View) {
        (shipmentDetail.pord?.qty ?: 0) > 1 || return
        SplitDialog(
            activity, shipmentDetail.pord?.qty!!,
            ValueCallback2 { splitIds ->
                splitApprove(splitIds)
            }).show()
    }


    /**
     * Sends the production record id with the ids picked in SplitDialog; success arrives as
     * split-approve-success, which refreshes the host activity.
     */
    private fun splitApprove(serialIds: List<Int>) {
        presenter.splitApproveProd(SplitApproveParam(shipmentDetail.pord?.id, serialIds))
    }


    /**
     * Same as onShipmentDateSet, but for the production date; saveAndSubmit later copies it into
     * pord.productDate.
     */
    private fun onProductDateSet(year: Int, month: Int, day: Int) {
        val textView = requireView().findViewById<TextView>(R.id.product_time_tv)
        textView.text = "$year-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(day)}"
    }

    private fun openProductDateDialog(v: View) {
        productDateDialogHelper.show()
    }


    /**
     * Same pattern for the planned shipment date, which the process-node checks require and
     * saveAndSubmit copies into pord.estimatedDate.
     */
    private fun onPlanOutDateSet(year: Int, month: Int, day: Int) {
        val textView = requireView().findViewById<TextView>(R.id.plan_out_time_tv)
        textView.text = "$year-${DatePickerHelper.pad(month)}-${DatePickerHelper.pad(day)}"
    }

    private fun openPlanOutDateDialog(v: View) {
        planShipmentDateDialogHelper.show()
    }


    /**
     * Builds the stock query for MachineCodePickActivity from the item and company ids, and passes
     * the codes already typed so the picker can filter them. Example: text "A1,B2" gives
     * filterCodes ["A1", "B2"]; empty text leaves filterCodes unset.
     */
    private fun openStockImport(v: View) {
        val param = ProductStockParam()
        param.itemId = shipmentDetail.pord?.itemId
        param.companyId = shipmentDetail.pord?.productCompanyId
        val checkSerialNos = requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString().takeIf { !TextUtils.isEmpty(it) }
        checkSerialNos?.let {
            try {
                param.filterCodes = it.split(",")
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
        MachineCodePickActivity.start(activity, JsonUtils.toJson(param), machinePickLauncher)
    }

    /**
     * Registered at construction like refreshLauncher; its result is merged into the machine code
     * field by onMachinePicked.
     */
    private val machinePickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onMachinePicked(result)
    }

    /**
     * Appends the picked stock codes to the existing text, putting a comma before a code only once
     * the text is non-empty. Example: text "A1" plus picks B2 and C3 gives "A1,B2,C3"; empty text
     * plus B2 gives "B2". Setting the text fires machineCodeWatcher, which rechecks the serial
     * numbers.
     */
    private fun onMachinePicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val selectStocks = JsonUtils.fromJsonList(data?.getStringExtra("result"), StockListDTO::class.java)

            val text = requireView().findViewById<EditText>(R.id.machine_code_edt).text
            var codes = text.toString().trim()

            if (!ListUtils.isEmpty(selectStocks)) {
                selectStocks.forEachIndexed { i, stockListDTO ->
                    codes += "${if (!TextUtils.isEmpty(codes)) "," else ""}${stockListDTO.coding}"
                }
            }
            requireView().findViewById<EditText>(R.id.machine_code_edt).setText(codes)
        }
    }

    /**
     * Guards the production approval action. Clicks from adapters other than NameAdapter are
     * ignored. When any node of the next step has roleType 5, both the machine number and the
     * planned shipment date must be filled, and the message names whichever is missing. It then
     * backs up, saves the form, and opens the approval dialog only after the save reply reports
     * success.
     */
    private fun onProductProcessItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter !is NameAdapter) return
        val nextNodeId = approveProcess?.proProcess?.lkApprovalRequirement?.nextNodeId
        // Keeps nodes whose node id equals nextNodeId and whose roleType is 5; an unloaded process
        // gives null, which counts as size 0 and skips the checks.
        val machineInfoNodes = approveProcess?.proProcess?.requirementNodeList?.filter { it.requirementNode.nodeId == nextNodeId && it.roleType == 5 }
        if ((machineInfoNodes?.size ?: 0) > 0) {
            val machineNo = requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString()
            val planDate = requireView().findViewById<TextView>(R.id.plan_out_time_tv).text.toString()
            if (TextUtils.isEmpty(machineNo) && TextUtils.isEmpty(planDate)) {
                AppFacade.showCenteredMessage(activity, "请先更新机身编号和预计出机日期")
                return
            } else if (TextUtils.isEmpty(machineNo)) {
                AppFacade.showCenteredMessage(activity, "请先更新机身编号")
                return
            } else if (TextUtils.isEmpty(planDate)) {
                AppFacade.showCenteredMessage(activity, "请先更新预计出机日期")
                return
            }
        }

        presenter.backUpApproveData(
            shipmentDetail.pord?.id,
            shipmentDetail.localApproveListItem?.orderId
        )
        // The dialog opens from onErpInfoUpdated, so a failed field check, which returns before
        // sending, or a failed save reply never opens it.
        saveAndSubmit {
            openProductApproveDialog()
        }
    }

    /**
     * Uses the production process's current requirement ids; an OK result from the dialog
     * refreshes the host activity through refreshLauncher.
     */
    private fun openProductApproveDialog() {
        ApproveDialogActivity.start(activity, buildApproveParam(true), refreshLauncher)
    }


    /**
     * Same checks and order as onProductProcessItemClick, but it reads the shipment process's next
     * node and opens the shipment approval dialog.
     */
    private fun onShipProcessItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter !is NameAdapter) return
        val nextNodeId = approveProcess?.shipProcess?.lkApprovalRequirement?.nextNodeId
        val machineInfoNodes = approveProcess?.shipProcess?.requirementNodeList?.filter { it.requirementNode.nodeId == nextNodeId && it.roleType == 5 }
        if ((machineInfoNodes?.size ?: 0) > 0) {
            val machineNo = requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString()
            val planDate = requireView().findViewById<TextView>(R.id.plan_out_time_tv).text.toString()
            if (TextUtils.isEmpty(machineNo) && TextUtils.isEmpty(planDate)) {
                AppFacade.showCenteredMessage(activity, "请先更新机身编号和预计出机日期")
                return
            } else if (TextUtils.isEmpty(machineNo)) {
                AppFacade.showCenteredMessage(activity, "请先更新机身编号")
                return
            } else if (TextUtils.isEmpty(planDate)) {
                AppFacade.showCenteredMessage(activity, "请先更新预计出机日期")
                return
            }
        }

        presenter.backUpApproveData(
            shipmentDetail.pord?.id,
            shipmentDetail.localApproveListItem?.orderId
        )
        saveAndSubmit {
            openShipApproveDialog()
        }
    }

    /**
     * Same as openProductApproveDialog, but with the shipment process's requirement ids.
     */
    private fun openShipApproveDialog() {
        ApproveDialogActivity.start(activity, buildApproveParam(false), refreshLauncher)
    }

    /**
     * 保存成功后执行后续操作
     */
    private fun onErpInfoUpdated(action: Runnable, resp: ApiResponse<*>) {
        // Only update-erp-info-success counts as saved. onSuccess runs first and refreshes the
        // host when the data is not false, then the follow-up action runs. Any other event goes to
        // onError, and the action is dropped.
        when (resp.event) {
            "update-erp-info-success" -> {
                onSuccess(resp)
                action.run()
            }

            else -> {
                onError(resp)
            }
        }
    }

    /**
     * True only for status 10 under statusLabel, so statusText must be computed before this is
     * called.
     */
    private fun isStatusCancelled(): Boolean = statusText == "已取消"

    /**
     * Fills every form view from shipmentDetail and sets enabled states and click handlers. Each
     * RecyclerView gets its adapter and decorations only when no adapter of the expected type is
     * attached yet; otherwise the new list goes into the existing adapter, so a repeat call does
     * not stack decorations. Shipment fields start disabled and are unlocked later by the
     * approve-process reply.
     */
    private fun bindShipmentView() {
        // Builds the option row first. While approveProcess is null, the submit-node list is null
        // and only the status and permission checks decide the cancel-order-again option.
        updateStatusFlags()

        requireView().findViewById<TextView>(R.id.update_resource_tv).visibility =
            if (cancelled) GONE else VISIBLE

        requireView().findViewById<TextView>(R.id.machine_name_tv).text = shipmentDetail.itemName
        requireView().findViewById<TextView>(R.id.machine_number_tv).text = shipmentDetail.pord?.qty?.toString()

        val btnSplitNumber = requireView().findViewById<Button>(R.id.split_machine_tv)
        val productApproveStatus = arrayOf(0, 2, 3, 4)
        // Split is offered when the production status is null, 0, 2, 3 or 4 and there is no
        // shipment, or in shipment mode when the shipment status is null or 0, and in both cases
        // only when qty is above 1. The Elvis operator binds tighter than in, so a null status is
        // tested as 0.
        btnSplitNumber.visibility = when {
            (shipmentDetail.pord?.status ?: 0 in productApproveStatus && shipmentDetail.shipment == null) || (shipmentMode && (shipmentDetail.shipment?.status ?: 0) == 0) -> if ((shipmentDetail.pord?.qty ?: 0) > 1) VISIBLE else GONE
            else -> GONE
        }
        ViewBindings.setSafeClickListener(btnSplitNumber) { openSplitDialog(it) }


        val productDateTv = requireView().findViewById<TextView>(R.id.product_time_tv)
        productDateTv.text = shipmentDetail.pord?.productDate
        // Empty or malformed text makes parse throw and yields null, so the picker then preselects
        // today.
        val productStartDate = try {
            dateFormat.parse(productDateTv.text.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val productEndDate = Calendar.getInstance().apply { add(Calendar.YEAR, 10) }
        // The picker preselects the stored date or today and allows dates up to ten years after
        // the current time.
        productDateDialogHelper = DatePickerHelper(
            activity,
            0,
            selectData = productStartDate ?: Date(),
            endData = productEndDate.time,
            listener = OnDatePickedListener { year, month, day ->
                onProductDateSet(year, month, day)
            }
        )
        val productDateRl = requireView().findViewById<RelativeLayout>(R.id.product_time_rl)
        // The production date and planned date layouts are disabled in shipment mode; their click
        // handlers are still attached.
        productDateRl.isEnabled = !shipmentMode
        ViewBindings.setSafeClickListener(productDateRl) { openProductDateDialog(it) }


        requireView().findViewById<RelativeLayout>(R.id.plan_out_rl).isEnabled = !shipmentMode

        val planShipmentTv = requireView().findViewById<TextView>(R.id.plan_out_time_tv)
        planShipmentTv.text = shipmentDetail.pord?.estimatedDate
        val planShipmentStartDate = try {
            dateFormat.parse(planShipmentTv.text.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val planShipmentEndDate = Calendar.getInstance().apply { add(Calendar.YEAR, 10) }
        planShipmentDateDialogHelper = DatePickerHelper(
            activity,
            0,
            selectData = planShipmentStartDate ?: Date(),
            endData = planShipmentEndDate.time,
            listener = OnDatePickedListener { year, month, day ->
                onPlanOutDateSet(year, month, day)
            }
        )
        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.plan_out_rl)) { openPlanOutDateDialog(it) }


        requireView().findViewById<EditText>(R.id.machine_use_address_edt).setText(shipmentDetail.pord?.customerAddressName)
        requireView().findViewById<EditText>(R.id.transform_method_edt).setText(shipmentDetail.pord?.shippingCost)


        val machineCodeEdt = requireView().findViewById<EditText>(R.id.machine_code_edt)
        // The machine code input and import button start disabled and are enabled only when
        // machineNoEditAble holds; the approve-process reply can still enable them for
        // production-department approvers.
        machineCodeEdt.isEnabled = false
        val importInventoryBtn = requireView().findViewById<Button>(R.id.import_inventory_btn)
        importInventoryBtn.isEnabled = false
        // The watcher is detached while the stored serial number is written, so filling the field
        // does not start a serial check; it is attached again so user edits do.
        machineCodeEdt.removeTextChangedListener(machineCodeWatcher)
        machineCodeEdt.setText(shipmentDetail.pord?.serialNo)
        machineCodeEdt.addTextChangedListener(machineCodeWatcher)
        // 机身编号可编辑：生产或出机状态为新建、驳回、撤销，或具备管理员权限
        val editAbleForAdmin = arrayOf(0, 3, 4)
        val shipAbleForAdmin = arrayOf(0, 3, 4)

        // Editable when the production status is null, 0, 3 or 4, or in shipment mode when the
        // shipment status is null, 0, 3 or 4. Otherwise a production approve admin outside
        // shipment mode, or any ERP admin, may edit. Example: production status 1 outside shipment
        // mode, with no admin rights, leaves the field disabled.
        val machineNoEditAble = when {
            shipmentDetail.pord?.status ?: 0 in editAbleForAdmin || (shipmentMode && (shipmentDetail.shipment?.status ?: 0) in shipAbleForAdmin) -> true
            (!shipmentMode && LoginHelper.isProductApproveAdmin()) || LoginHelper.isErpAdmin() -> true
            else -> false
        }

        if (machineNoEditAble) {
            machineCodeEdt.isEnabled = true
            importInventoryBtn.isEnabled = true
        }
        ViewBindings.setSafeClickListener(importInventoryBtn) { openStockImport(it) }

        requireView().findViewById<EditText>(R.id.emergency_remark_edt).setText(shipmentDetail.pord?.specialRemark)

        requireView().findViewById<TextView>(R.id.internal_tv).text = shipmentDetail.pord?.internationalStandard
        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.internal_ll)) {
            openInternalStandardDialog(it)
        }

        // Preselects the company whose id equals pord.productCompanyId; if several match, the last
        // one wins. With no match productCompany stays null, and saveAndSubmit then stops with the
        // missing-company message.
        shipmentDetail.localApproveListItem?.erpProductCompaniesList?.forEach {
            if (it.id == shipmentDetail.pord?.productCompanyId) {
                productCompany = it
                requireView().findViewById<TextView>(R.id.product_company_tv).text = it.nameZh
            }
        }
        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.product_company_ll)) { openProductCompanyDialog(it) }


        val standardDetailList = ArrayList<ShipmentDetailDTO.ConfListDTO>()
        val optionalDetailList = ArrayList<ShipmentDetailDTO.ConfListDTO>()
        // Every entry whose confType is not 2, a null confType included, goes to the standard
        // list; confType 2 goes to the optional list.
        shipmentDetail.confList?.forEach { confList ->
            if (confList.confType != 2) {
                standardDetailList.add(confList)
            } else {
                optionalDetailList.add(confList)
            }
        }
        // Configuration grids use two columns when SplitRuleManager.supported is true and one
        // column otherwise.
        val spanCount = if (SplitRuleManager.supported) 2 else 1
        // 标准配置信息
        val standardRv = requireView().findViewById<RecyclerView>(R.id.config_standard_rv)
        // The adapter is built with pord once; on later binds only the list is replaced.
        if (standardRv.adapter !is ConfigurationAdapter) {
            val standardAdapter = ConfigurationAdapter(shipmentDetail.pord)
            requireView().findViewById<RecyclerView>(R.id.config_standard_rv).apply {
                layoutManager = GridLayoutManager(this@ApproveShipmentFragment.context, spanCount)
            }
            requireView().findViewById<RecyclerView>(R.id.config_standard_rv).adapter = standardAdapter
            standardAdapter.setList(standardDetailList)
        } else {
            standardRv.adapter?.let {
                it as ConfigurationAdapter
                it.setList(standardDetailList)
            }
        }

        // 可选配置信息
        val optionalRv = requireView().findViewById<RecyclerView>(R.id.config_optional_rv)
        if (optionalRv.adapter !is ConfigurationAdapter) {
            val optionalAdapter = ConfigurationAdapter(shipmentDetail.pord)
            requireView().findViewById<RecyclerView>(R.id.config_optional_rv).apply {
                layoutManager = GridLayoutManager(this@ApproveShipmentFragment.context, spanCount)
            }
            requireView().findViewById<RecyclerView>(R.id.config_optional_rv).adapter = optionalAdapter
            optionalAdapter.setList(optionalDetailList)
        } else {
            optionalRv.adapter?.let {
                it as ConfigurationAdapter
                it.setList(optionalDetailList)
            }
        }


        requireView().findViewById<EditText>(R.id.machine_remark_edt).isEnabled = !shipmentMode
        requireView().findViewById<EditText>(R.id.machine_remark_edt).setText(shipmentDetail.pord?.remark)

        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.product_approve_tip_iv)) { showProductApproveTip(it) }
        // A null file list becomes empty, and an empty list also hides the attachment section
        // below.
        val prodFiles = shipmentDetail.fileList ?: ArrayList()
        if (requireView().findViewById<RecyclerView>(R.id.product_annox_rv).adapter !is ApproveFileAdapter) {
            val productAdapter = ApproveFileAdapter(shipmentDetail.pord).apply {
                setOnItemClickListener { adapter, view, position ->
                    onProductFileClick(adapter, view, position)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.product_annox_rv).apply {
                layoutManager = LinearLayoutManager(this@ApproveShipmentFragment.context)
                // The 12 dp bottom spacing is added only when the adapter is first created, so it
                // is never added twice.
                addSpacingDecoration(this, activity.resources.getDimensionPixelSize(R.dimen.dp_12), prodFiles)
            }
            requireView().findViewById<RecyclerView>(R.id.product_annox_rv).adapter = productAdapter
            productAdapter.setList(prodFiles)
        } else {
            (requireView().findViewById<RecyclerView>(R.id.product_annox_rv).adapter as? ApproveFileAdapter)?.let {
                it.setList(prodFiles)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.prod_annox_ll).visibility = if (prodFiles.isEmpty()) GONE else VISIBLE

        // The shipment section shows only when a shipment exists and the production status is 2,
        // the same test that sets shipmentMode.
        requireView().findViewById<LinearLayout>(R.id.shipment_ll).visibility =
            if ((shipmentDetail.shipment != null) && shipmentDetail.pord?.status == 2) VISIBLE else GONE
        val shipmentTimeTv = requireView().findViewById<TextView>(R.id.shipment_time_tv)
        shipmentTimeTv.text = shipmentDetail.shipment?.shipmentDate
        val shipmentStartDate = try {
            dateFormat.parse(shipmentTimeTv.text.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Unlike the other two pickers, no end date is passed here.
        shipmentDateDialogHelper = DatePickerHelper(
            activity,
            0,
            selectData = shipmentStartDate ?: Date(),
            listener = OnDatePickedListener { year, month, day ->
                onShipmentDateSet(year, month, day)
            }
        )
        val realTimeRl = requireView().findViewById<RelativeLayout>(R.id.real_time_rl)
        // The shipment date and the three shipment text fields start disabled; the approve-process
        // reply enables them through abEdit.
        realTimeRl.isEnabled = false
        ViewBindings.setSafeClickListener(realTimeRl) { openShipmentDateDialog(it) }

        requireView().findViewById<EditText>(R.id.shipment_date_remark_edt).isEnabled = false
        requireView().findViewById<EditText>(R.id.shipment_date_remark_edt).setText(shipmentDetail.shipment?.estimateArriveDate)

        requireView().findViewById<EditText>(R.id.lease_company_edt).isEnabled = false
        requireView().findViewById<EditText>(R.id.lease_company_edt).setText(shipmentDetail.shipment?.leasingCompanyName)

        requireView().findViewById<EditText>(R.id.shipment_remark_edt).isEnabled = false
        requireView().findViewById<EditText>(R.id.shipment_remark_edt).setText(shipmentDetail.shipment?.remark)
        //- 出机附件
        val shipFiles = shipmentDetail.shipFiles ?: ArrayList()
        if (requireView().findViewById<RecyclerView>(R.id.shipment_annox_rv).adapter !is ApproveFileAdapter) {
            val shipmentAdapter = ApproveFileAdapter(shipmentDetail.pord).apply {
                setOnItemClickListener { adapter, view, position ->
                    onShipmentFileClick(adapter, view, position)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.shipment_annox_rv).apply {
                layoutManager = LinearLayoutManager(this@ApproveShipmentFragment.context)
                addSpacingDecoration(this, activity.resources.getDimensionPixelSize(R.dimen.dp_12), shipFiles)
            }
            requireView().findViewById<RecyclerView>(R.id.shipment_annox_rv).adapter = shipmentAdapter
            shipmentAdapter.setList(shipFiles)
        } else {
            (requireView().findViewById<RecyclerView>(R.id.shipment_annox_rv).adapter as? ApproveFileAdapter)?.let {
                it.setList(shipFiles)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.shipment_annox_ll).visibility = if (shipFiles.isEmpty()) GONE else VISIBLE

        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.shipment_tip_iv)) { showShipmentTip(it) }


        val shipConfList = shipmentDetail.shipConfList ?: ArrayList()
        // 出机配置信息
        val shipRvDetail = requireView().findViewById<RecyclerView>(R.id.shipment_config_rv)
        if (shipRvDetail.adapter !is ConfigurationAdapter) {
            val shipAdapter = ConfigurationAdapter(shipmentDetail.pord)
            requireView().findViewById<RecyclerView>(R.id.shipment_config_rv).apply {
                layoutManager = GridLayoutManager(this@ApproveShipmentFragment.context, spanCount)
                addSpacingDecoration(this, spacingPx, shipConfList)
            }
            requireView().findViewById<RecyclerView>(R.id.shipment_config_rv).adapter = shipAdapter
            shipAdapter.setList(shipConfList)
        } else {
            shipRvDetail.adapter?.let {
                it as ConfigurationAdapter
                it.setList(shipConfList)
            }
        }


        // Cancel is shown to production approve admins outside shipment mode and to shipment
        // approve admins in shipment mode, and it is hidden whenever cancelled is true.
        if ((!shipmentMode && LoginHelper.isProductApproveAdmin()) || (shipmentMode && LoginHelper.isShipmentApproveAdmin())) {
            requireView().findViewById<TextView>(R.id.cancel_order_tv).visibility = VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.cancel_order_tv).visibility = GONE
        }
        if (cancelled) requireView().findViewById<TextView>(R.id.cancel_order_tv).visibility = GONE

        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.cancel_order_tv)) { onCancelOrderClick(it) }
        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.update_resource_tv)) { onUpdateResourceClick(it) }

        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.approve_record_tv)) {
            openApproveRecord(it)
        }
        ViewBindings.setSafeClickListener(requireView().findViewById(R.id.approve_history_tv)) {
            openApproveHistory(it)
        }
    }

    /**
     * Only an OK result triggers a refresh, and only when the host is an ApproveDetailActivity.
     */
    private fun onDetailActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            (activity as? ApproveDetailActivity)?.refresh()
        }
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_approve_shipment, null)
    }

    /**
     * Order matters: shipmentMode must be set before statusLabel reads it, statusText before
     * cancelled, and all three before bindShipmentView. The loading dialog is assigned before
     * binding.
     */
    override fun initView(view: View) {
        shipmentDetail = JsonUtils.fromJson(arguments?.getString("data") ?: "", ShipmentDetailDTO::class.java)
        shipmentMode = shipmentDetail.shipment != null && shipmentDetail.pord?.status == 2
        statusText = statusLabel(shipmentDetail)
        cancelled = isStatusCancelled()

        loadingDialog = LoadingDialog(activity)
        bindShipmentView()
    }


    /**
     * Each time the fragment becomes visible, it requests both the stock count and the serial
     * check.
     */
    override fun onVisible() {
        super.onVisible()
        queryProductStock()
    }

    override fun createPresenter(): ApprovePresenter {
        return ApprovePresenter()
    }


    /**
     * Reads the shipment status in shipment mode and the production status otherwise; a null
     * status reads as 0. Status 2 gives the shipment label in shipment mode and the production
     * label outside it, and codes not listed give an empty string.
     */
    private fun statusLabel(dto: ShipmentDetailDTO): String {
        val status = if (shipmentMode) dto.shipment?.status else dto.pord?.status
        return when (status ?: 0) {
            0 -> "新建"
            1 -> "审批中"
            2 -> if (shipmentMode) "出机中" else "生产中"
            3 -> "审批驳回"
            4 -> "审批撤销"
            5 -> "删除"
            6 -> "审批中止"
            10 -> "已取消"
            11 -> "出机完成"
            else -> ""
        }
    }


    /**
     * Starts the two initial queries: the approval process, whose reply drives most of the
     * enabling, and the standard dictionary.
     */
    override fun initListeners() {
        super.initListeners()
        presenter.selectProdShipmentApproveProcessById(
            QueryProcessParam(
                shipmentDetail.pord.id
            )
        )
        presenter.loadInternalStandardDict()
    }

    override fun onError(o: Any?) {
        super.onError(o)
    }

    /**
     * Every presenter reply lands here and is dispatched on resp.event; a reply that is not an
     * ApiResponse gets only the base handling.
     */
    override fun onSuccess(o: Any?) {
        super.onSuccess(o)
        (o as? ApiResponse<*>)?.also { resp ->
            when (resp.event) {
                "approve-process-success" -> {
                    // Stores the process and rebuilds the option row, because cancel-order
                    // availability depends on the shipment submit nodes that are now loaded.
                    approveProcess = resp.data as? ApproveProcessDTO
                    updateStatusFlags()

                    requireView().findViewById<LinearLayout>(R.id.product_process_ll).visibility =
                        if (approveProcess?.proProcess != null) VISIBLE else GONE

                    //- 生产部的流程

                    val nonMerge = SplitRuleManager.supported
                    val space = activity.resources.getDimensionPixelSize(R.dimen.dp_12)
                    val processSpanCount = if (nonMerge) 2 else 1

                    // The first reply creates the adapter with the current requirement and
                    // attaches decoration and layout; later replies only swap currentNode, so
                    // decorations do not stack.
                    if (requireView().findViewById<RecyclerView>(R.id.approve_process_rv).adapter == null) {
                        productProcessAdapter = ProductProcessAdapter(approveProcess?.proProcess?.lkApprovalRequirement).apply {
                            setOnItemChildClickListener { adapter, view, position ->
                                onProductProcessItemClick(adapter, view, position)
                            }
                        }
                        requireView().findViewById<RecyclerView>(R.id.approve_process_rv).apply {
                            addItemDecoration(GridSpacingItemDecoration(processSpanCount, space, space, true))
                            adapter = productProcessAdapter
                            layoutManager = GridLayoutManager(this@ApproveShipmentFragment.context, processSpanCount)
                        }
                    } else {
                        productProcessAdapter?.currentNode = approveProcess?.proProcess?.lkApprovalRequirement
                    }
                    // When cancelled, the node list is emptied so no process action can be tapped.
                    productProcessAdapter?.setList(if (cancelled) ArrayList() else (approveProcess?.proProcess?.requirementNodeList ?: ArrayList()))

                    //- 出机中
                    requireView().findViewById<LinearLayout>(R.id.shipment_ll).visibility =
                        if ((shipmentDetail.shipment != null) && shipmentDetail.pord?.status == 2) VISIBLE else GONE

                    // The shipment adapter follows the same create-once rule, using the shipment
                    // process's requirement.
                    if (requireView().findViewById<RecyclerView>(R.id.shipment_process_rv).adapter == null) {
                        shipProcessAdapter = ProductProcessAdapter(approveProcess?.shipProcess?.lkApprovalRequirement).apply {
                            setOnItemChildClickListener { adapter, view, position ->
                                onShipProcessItemClick(adapter, view, position)
                            }
                        }
                        requireView().findViewById<RecyclerView>(R.id.shipment_process_rv).apply {
                            addItemDecoration(GridSpacingItemDecoration(processSpanCount, space, space, true))
                            layoutManager = GridLayoutManager(this@ApproveShipmentFragment.context, processSpanCount)
                            adapter = shipProcessAdapter
                        }
                    } else {
                        shipProcessAdapter?.currentNode = approveProcess?.shipProcess?.lkApprovalRequirement
                    }
                    // A missing shipment process gives an empty list, so both role flags below
                    // stay false and the shipment attachment section hides.
                    val requirementNodeList = approveProcess?.shipProcess?.requirementNodeList ?: ArrayList()


                    // Records whether the current user approves any roleType 1 or roleType 2
                    // shipment node. The attachment section shows only if either holds, which
                    // overrides the file-count visibility set in bindShipmentView.
                    var isCustomerOrHandler = false
                    var isManagerOrGeneralManager = false
                    requirementNodeList.forEach {
                        if (it.roleType == 1) {
                            isCustomerOrHandler = isCustomerOrHandler || (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0
                        }
                        if (it.roleType == 2) {
                            isManagerOrGeneralManager = isManagerOrGeneralManager || (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0
                        }
                    }

                    requireView().findViewById<LinearLayout>(R.id.shipment_annox_ll)?.visibility =
                        if (!(isCustomerOrHandler || isManagerOrGeneralManager)) GONE else VISIBLE

                    // 非出机中不可编辑【状态：驳回、撤销、新建可编辑】
                    var abEdit = if (shipmentMode) {
                        // In shipment mode, shipment fields are editable for a null, 0, 3 or 4
                        // shipment status, for shipment approve admins or holders of the
                        // add/update permission, or for an approver on a roleType 1 shipment node;
                        // outside shipment mode they stay disabled. Example: shipment status 1, no
                        // admin rights, user on a roleType 1 node gives true.
                        when {
                            shipmentDetail.shipment?.status ?: 0 in arrayOf(0, 3, 4) -> true // 出机 状态中【新建、驳回、撤销】 均可编辑
                            (LoginHelper.isShipmentApproveAdmin() || LoginHelper.hasErpApproveAddUpdatePermission()) -> true // 出机维护角色均可编辑
                            else -> {
                                // 当前用户在出机流程的提交节点上
                                approveProcess?.shipProcess?.requirementNodeList?.count { it.roleType == 1 && (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0 } ?: 0 > 0
                            }
                        }
                    } else {
                        false
                    }

                    // Applies abEdit to the shipment date layout and to the three shipment text
                    // fields that bindShipmentView left disabled.
                    requireView().findViewById<RelativeLayout>(R.id.real_time_rl).isEnabled = abEdit
                    requireView().findViewById<EditText>(R.id.shipment_date_remark_edt).isEnabled = abEdit
                    requireView().findViewById<EditText>(R.id.lease_company_edt).isEnabled = abEdit
                    requireView().findViewById<EditText>(R.id.shipment_remark_edt).isEnabled = abEdit

                    shipProcessAdapter?.setList(if (cancelled) ArrayList() else requirementNodeList)


                    // 生产部角色：生产或出机流程中 roleType 为 5 的审批人可编辑机身编号
                    if (!requireView().findViewById<EditText>(R.id.machine_code_edt).isEnabled && LoginHelper.isProductDeptRole()) {
                        // Reached only when the machine code field is still disabled and the user
                        // has the production-department role. The field and the import button
                        // unlock if the user approves a roleType 5 node in either the production
                        // or the shipment process; abEdit is reused here as a temporary.
                        val machineNoParams = approveProcess?.proProcess?.requirementNodeList?.filter {
                            it.roleType == 5 && (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0
                        }
                        val machineDateParams = approveProcess?.shipProcess?.requirementNodeList?.filter {
                            it.roleType == 5 && (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0
                        }
                        abEdit = (machineNoParams?.size ?: 0) > 0 || (machineDateParams?.size ?: 0) > 0
                        requireView().findViewById<EditText>(R.id.machine_code_edt).isEnabled = abEdit
                        requireView().findViewById<Button>(R.id.import_inventory_btn).isEnabled = requireView().findViewById<EditText>(R.id.machine_code_edt).isEnabled
                    }

                }

                "add-approve-success" -> {
                    AppFacade.showCenteredMessage(activity, "发起审批成功")
                    (activity as? ApproveDetailActivity)?.refresh()
                }

                "approve-process-audit-success" -> {
                    AppFacade.showCenteredMessage(activity, "审核通过")
                    (activity as? ApproveDetailActivity)?.refresh()
                }

                "start-product-again-success" -> {
                    (activity as? ApproveDetailActivity)?.refresh()
                }
                "add-shipment-success" -> {
                    AppFacade.showCenteredMessage(activity, "新增出机通知单成功")
                    (activity as? ApproveDetailActivity)?.refresh()
                }
                "update-erp-info-success" -> {
                    // Refreshes unless the data is exactly false; a null or non-Boolean body still
                    // refreshes.
                    if (resp.data as? Boolean != false) {
                        (activity as? ApproveDetailActivity)?.refresh()
                    }
                }
                "internal_standard_success" -> {
                    // Keeps every dictionary entry for the picker and preselects the first whose
                    // name equals the stored standard text; with no match internalStandard becomes
                    // null.
                    val standardDicts = resp.data as MutableList<LkDictionaryDTO>
                    internalStandardList.clear()
                    internalStandardList.addAll(standardDicts)

                    val list = ArrayList<LkDictionaryDTO>()
                    standardDicts.forEach {
                        if (it.name == shipmentDetail.pord?.internationalStandard) {
                            list.add(it)
                        }
                    }
                    internalStandard = list.getOrNull(0)
                }
                "split-approve-success" -> {
                    AppFacade.showCenteredMessage(activity, "拆分成功")
                    (activity as? ApproveDetailActivity)?.refresh()
                }
                "product-stock-success" -> {
                    // 当前机型剩余库存
                    val stockText = SpannableStringBuilder("当前机型剩余库存 ")
                    // Sums the per-key counts and hides the import button when the sum is 0.
                    // Example: {A: 2, B: 3} renders 当前机型剩余库存 5（ A：2 B：3）, with the numbers bold in
                    // the accent colour; a zero total shows only the 0 and no breakdown.
                    val stockData = resp.data as MutableMap<String, Int>
                    var stockTotal = 0
                    stockData.values.forEach { stockTotal += it }
                    requireView().findViewById<Button>(R.id.import_inventory_btn).visibility =
                        if (stockTotal > 0) VISIBLE else GONE

                    val stockTotalString = SpannableString("$stockTotal")
                    stockTotalString.setSpan(ForegroundColorSpan(resources.getColor(R.color.open_button_color)), 0, stockTotalString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    stockTotalString.setSpan(StyleSpan(Typeface.BOLD), 0, stockTotalString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    stockText.append(stockTotalString)

                    if (stockTotal > 0) {
                        stockText.append("（")
                        stockData.forEach { (key, value) ->
                            stockText.append(SpannableString(" ${key}：").apply {
                                setSpan(ForegroundColorSpan(resources.getColor(R.color.black2)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }).append(SpannableString("$value").apply {
                                setSpan(ForegroundColorSpan(resources.getColor(R.color.open_button_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            })
                        }
                        stockText.append("）")
                    }
                    requireView().findViewById<TextView>(R.id.stock_count_tv).text = stockText
                }
                "check-serial-success" -> {
                    // A null body means every entered number is in stock, which hides the tip row.
                    // Otherwise it lists the non-stock numbers and the stock codes, and every code
                    // after the first gets two spaces on each side, so X, Y, Z render as "X  Y
                    // Z  ".
                    val productStockDTO = resp.data as? ProductStockDTO
                    val stockOk = productStockDTO == null
                    try {
                        val mark = SpannableStringBuilder("提示 当前输入非库存机编号：")
                        val serialNos = SpannableString(productStockDTO?.serialNos ?: " ").apply {
                            setSpan(ForegroundColorSpan(resources.getColor(R.color.open_button_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        mark.append(serialNos)
                        requireView().findViewById<TextView>(R.id.non_stock_number_tv).text = mark

                        val stockMark = SpannableStringBuilder("库存机机身编号：")

                        var nos = ""
                        productStockDTO?.stockList?.forEachIndexed { index, data ->
                            nos += if (index == 0) {
                                data.coding
                            } else {
                                "  ${data.coding}  "
                            }
                        }
                        val stockSerialNos = SpannableString(nos).apply {
                            setSpan(ForegroundColorSpan(resources.getColor(R.color.open_button_color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        stockMark.append(stockSerialNos)
                        requireView().findViewById<TextView>(R.id.stock_nums_tv).text = stockMark
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                    requireView().findViewById<LinearLayout>(R.id.serial_tip_ll).visibility =
                        if (stockOk) GONE else VISIBLE
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the six listed titles get a confirmation dialog; any other title, such as
     * cancel_order_approve, does nothing.
     */
    private fun showOptionConfirm(data: ApproveOptDTO) {
        var msg: String? = null
        when (data.title) {
            R.string.add_shipment_approve, R.string.shipment_add_shipment_approve -> msg = "确认提交并发起审批"
            R.string.product_approve_revoke -> msg = "是否撤销【生产】审批流程"
            R.string.shipment_approve_revoke -> msg = "是否撤销【取消】审批流程"
            R.string.update_shipment_notice -> msg = "是否新增出机订单"
            R.string.cancel_order_again -> msg = "是否再次发起生产审批"
        }
        if (msg != null) {
            AlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认") { dialogInterface, which ->
                    onOptionConfirmed(data, dialogInterface, which)
                }.show()
        }
    }

    /**
     * Always backs up first. The three submit-style options save the form and send their request
     * only after a successful save. The two revokes skip saving and send an audit with status "4",
     * which statusLabel shows as revoked, built from the production process for
     * product_approve_revoke and from the shipment process otherwise.
     */
    private fun onOptionConfirmed(data: ApproveOptDTO, dialogInterface: DialogInterface, which: Int) {
        presenter.backUpApproveData(
            shipmentDetail.pord?.id,
            shipmentDetail.localApproveListItem?.orderId
        )
        // cancel_order_again calls startProductAgain, and update_shipment_notice calls
        // addShipmentNotice.
        when (data.title) {
            R.string.add_shipment_approve, R.string.shipment_add_shipment_approve -> {
                // 提交并发起生产审批、出机审批
                saveAndSubmit(Runnable { submitAddApprove(data) })
            }

            R.string.cancel_order_again -> {
                //  再次发起生产审批
                saveAndSubmit(Runnable { startProductAgain() })
            }

            R.string.update_shipment_notice -> {
                // 新增出机通知单
                saveAndSubmit(Runnable { addShipmentNotice() })
            }

            R.string.shipment_approve_revoke, R.string.product_approve_revoke -> {
                // 出机审批撤销、生产审批撤销
                val param = buildApproveParam(data.title == R.string.product_approve_revoke)
                param.status = "4"
                presenter.approveProcessAudit(param)
            }
        }
    }

    /**
     * The production approval option sends type 1 with the production record id; the shipment
     * approval option sends type 2 with the shipment id. Success arrives as add-approve-success.
     */
    private fun submitAddApprove(data: ApproveOptDTO) {
        // 发起审批
        val param = AddApproveProcessParam()
        param.type = if (data.title == R.string.add_shipment_approve) 1 else 2
        param.salesCompanyId = shipmentDetail.localApproveListItem?.salesCompanyId
        param.id = if (data.title == R.string.add_shipment_approve) shipmentDetail.pord?.id else shipmentDetail.shipment?.id
        presenter.addApproveProcess(param)
    }

    /**
     * Success arrives as add-shipment-success, which shows a message and refreshes the host.
     */
    private fun addShipmentNotice() {
        presenter.addShipmentApprove(shipmentDetail.pord?.id)
    }

    /**
     * Success arrives as start-product-again-success, which refreshes the host.
     */
    private fun startProductAgain() {
        presenter.startProductAgain(shipmentDetail.pord?.id)
    }

    /**
     * Recomputes which options apply from the statuses, the permissions and, once loaded, the
     * shipment submit nodes, then rebuilds approveOptions in a fixed order: four entries every
     * time, then each of the three conditional entries only when allowed. Example: production
     * status 1 with the add/update permission adds the production revoke and the
     * cancel-order-again entries.
     */
    private fun updateStatusFlags() {
        // 状态：【新建，撤销，驳回】
        val isCanSubmitApprove = shipmentDetail.pord?.status == null || shipmentDetail.pord?.status in arrayOf(0, 3, 4)
        // 生产中且未新增出机通知单
        val isCanAddShipment = shipmentDetail.pord?.status == 2 && shipmentDetail.shipment == null
        // 生产中且出机通知单为新建、驳回、撤销
        val isCanSubmitShipmentApprove = shipmentDetail.pord?.status == 2 && shipmentDetail.shipment != null && (shipmentDetail.shipment?.status == null || shipmentDetail.shipment?.status in arrayOf(0, 3, 4))
        // 状态为审批中，有权限者可以撤销发起的审批
        val isCanRevokeProductApprove = shipmentDetail.pord?.status == 1 && LoginHelper.hasErpApproveAddUpdatePermission()

        // 出机审批中，有权限者可以撤销出机审批
        val isCanRevokeShipmentApprove = (shipmentDetail.pord?.status == 2) && (shipmentDetail.shipment?.status == 1) && LoginHelper.hasErpApproveAddUpdatePermission()

        // 当前用户所在的出机流程提交节点
        val userSubmitNodes = approveProcess?.shipProcess?.requirementNodeList?.filter { it.roleType == 1 && (it.approverList?.count { it.userId == LoginHelper.userId } ?: 0) > 0 }
        // 审批中或生产中未新增出机通知单时，有权限者可再次发起生产审批
        val isCanCancelOrder = (shipmentDetail.pord?.status == 1 || (shipmentDetail.pord?.status == 2 && shipmentDetail.shipment == null)) && (LoginHelper.hasErpApproveAddUpdatePermission() || LoginHelper.isProductApproveAdmin() || (userSubmitNodes?.size ?: 0) > 0)
        approveOptions.clear()
        approveOptions.add(ApproveOptDTO(R.mipmap.add_shipment, R.string.cancel_order_approve, false, false))
        approveOptions.add(ApproveOptDTO(R.mipmap.submit_resource, R.string.add_shipment_approve, isCanSubmitApprove, true))
        approveOptions.add(ApproveOptDTO(R.mipmap.add_shipment, R.string.update_shipment_notice, isCanAddShipment, true))
        approveOptions.add(ApproveOptDTO(R.mipmap.submit_resource, R.string.shipment_add_shipment_approve, isCanSubmitShipmentApprove, true))
        if (isCanRevokeProductApprove) {
            approveOptions.add(ApproveOptDTO(R.mipmap.revoke, R.string.product_approve_revoke, true, false))
        }
        if (isCanRevokeShipmentApprove) {
            approveOptions.add(ApproveOptDTO(R.mipmap.revoke, R.string.shipment_approve_revoke, true, false))
        }
        if (isCanCancelOrder) {
            approveOptions.add(ApproveOptDTO(R.mipmap.revoke, R.string.cancel_order_again, true, false))
        }


        // Creates the horizontal adapter once, and clicks act only on items whose isSelected is
        // true; later calls just reset the list. The whole row hides when cancelled.
        requireView().findViewById<RecyclerView>(R.id.process_opt_rv).apply {
            if (adapter !is ApproveOptAdapter) {
                val optAdapter = ApproveOptAdapter().apply {
                    setOnItemClickListener { adapter, view, position ->
                        (adapter.getItemOrNull(position) as? ApproveOptDTO)?.let {
                            if (it.isSelected) showOptionConfirm(it)
                        }
                    }
                }
                layoutManager = LinearLayoutManager(this@ApproveShipmentFragment.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = optAdapter
                optAdapter.setList(approveOptions)
            } else {
                (adapter as ApproveOptAdapter).setList(approveOptions)
            }
            visibility = if (cancelled) GONE else VISIBLE
        }
    }


    // 机身编号变化时重新校验编号
    private val machineCodeWatcher = object : SimpleTextWatcher() {
        // Each edit rechecks only the typed serial numbers and skips the stock count;
        // bindShipmentView detaches this watcher while it fills the field.
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            queryProductStock(false)
        }
    }

    /**
     * Adds a decoration that puts the given pixel space below every item, the last item included.
     */
    private fun addSpacingDecoration(view: RecyclerView, space: Int, list: List<*>) {
        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = space
            }
        })
    }


    /**
     * Entry point for a reload: it shows the loading dialog, then repeats the process query and
     * both stock queries.
     */
    fun reloadApproveProcess() {
        showLoading()
        presenter.selectProdShipmentApproveProcessById(
            QueryProcessParam(
                shipmentDetail.pord.id
            )
        )
        queryProductStock()
    }

    /**
     * Both requests carry the item id, the company id and the typed serial numbers, or null when
     * the field is empty. The stock count runs only when querySerialNum is true; the serial check
     * always runs, and its reply arrives as check-serial-success.
     */
    private fun queryProductStock(querySerialNum: Boolean = true) {
        // 重新获取剩余库存机型
        val param = ProductStockParam()
        param.itemId = shipmentDetail.pord?.itemId
        param.companyId = shipmentDetail.pord?.productCompanyId
        val serialNoText = requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString()
        param.checkSerialNos = serialNoText.takeIf { !TextUtils.isEmpty(it) }

        if (querySerialNum) presenter.loadRankStockByItem(param)

        // 判断是否是非库存机型号
        presenter.checkSerialNos(param)
    }

    /**
     * 保存
     */
    private fun saveAndSubmit(onSaved: Runnable? = null) {
        // Copies every production field from the views into pord before validating, so a failed
        // check still leaves these values in shipmentDetail. Empty standard text is stored as
        // null.
        shipmentDetail.pord?.customerAddressName = requireView().findViewById<EditText>(R.id.machine_use_address_edt).text.toString()
        shipmentDetail.pord?.shippingCost = requireView().findViewById<EditText>(R.id.transform_method_edt).text.toString()
        shipmentDetail.pord?.serialNo = requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString()
        shipmentDetail.pord?.specialRemark = requireView().findViewById<EditText>(R.id.emergency_remark_edt).text.toString()
        shipmentDetail.pord?.remark = requireView().findViewById<EditText>(R.id.machine_remark_edt).text.toString()
        shipmentDetail.pord?.estimatedDate = requireView().findViewById<TextView>(R.id.plan_out_time_tv).text.toString()
        shipmentDetail.pord?.productDate = requireView().findViewById<TextView>(R.id.product_time_tv).text.toString()
        shipmentDetail.pord?.internationalStandard = requireView().findViewById<TextView>(R.id.internal_tv).text.toString().takeIf { !TextUtils.isEmpty(it) }

        shipmentDetail.pord?.productCompanyId = productCompany?.id

        // The address, shipping method and production company are required and checked in that
        // order; the first missing one shows its message, and nothing is sent.
        if (TextUtils.isEmpty(shipmentDetail.pord?.customerAddressName)) {
            AppFacade.showCenteredMessage(activity, "客户用机地址不能为空")
            return
        }
        if (TextUtils.isEmpty(shipmentDetail.pord?.shippingCost)) {
            AppFacade.showCenteredMessage(activity, "付运方式不能为空")
            return
        }
        if (shipmentDetail.pord?.productCompanyId == null) {
            AppFacade.showCenteredMessage(activity, "生产公司不能为空")
            return
        }


        // Shipment fields are copied only after validation passes, and only when a shipment
        // exists.
        shipmentDetail.shipment?.shipmentDate = requireView().findViewById<TextView>(R.id.shipment_time_tv).text.toString()
        shipmentDetail.shipment?.estimateArriveDate = requireView().findViewById<EditText>(R.id.shipment_date_remark_edt).text.toString()
        shipmentDetail.shipment?.leasingCompanyName = requireView().findViewById<EditText>(R.id.lease_company_edt).text.toString()
        shipmentDetail.shipment?.remark = requireView().findViewById<EditText>(R.id.shipment_remark_edt).text.toString()

        // The callback exists only when a follow-up was given, and the second argument tells
        // whether it is absent; the follow-up itself runs from onErpInfoUpdated.
        presenter.updateErpInfo(shipmentDetail, onSaved == null, onSaved?.let { runnable ->
            ValueCallback2<ApiResponse<*>> { resp -> onErpInfoUpdated(runnable, resp) }
        })
    }

    /**
     * Fills the parent approval id, then the process, next-node and requirement ids from the
     * production process when product is true and from the shipment process otherwise; each id is
     * null until approveProcess loads.
     */
    private fun buildApproveParam(product: Boolean): ApproveProcessParam {
        val param = ApproveProcessParam()
        param.proShipApproveId = shipmentDetail.pord?.parentId

        if (product) {
            param.processId = approveProcess?.proProcess?.lkApprovalRequirement?.processId
            param.nodeId = approveProcess?.proProcess?.lkApprovalRequirement?.nextNodeId
            param.requirementId = approveProcess?.proProcess?.lkApprovalRequirement?.requirementId
        } else {
            param.processId = approveProcess?.shipProcess?.lkApprovalRequirement?.processId
            param.nodeId = approveProcess?.shipProcess?.lkApprovalRequirement?.nextNodeId
            param.requirementId = approveProcess?.shipProcess?.lkApprovalRequirement?.requirementId
        }
        return param
    }

}
