package com.lk.produce.function.orderApprove

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import com.lk.produce.function.orderApprove.ApproveScreens.chooseOption
import com.lk.produce.function.orderApprove.ApproveScreens.confirm
import com.lk.produce.function.orderApprove.ApproveScreens.openDetail
import com.lk.produce.function.orderApprove.ApproveScreens.pordStatus
import com.lk.produce.function.orderApprove.ApproveScreens.tap
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** Split, re-approve, the pickers and the special-supply form, through the approval screens. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApproveFlowTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        ErpLogin.asAdmin("ErpApprove_AddUpdate")
    }

    private fun detailsOf(orderId: Int) = StubServer.store().findAll("approveDetails") { it.get("orderId").asInt == orderId }

    /** Opens what [from] started for a result; hands the result back once it finishes. */
    private fun <A : Activity> picker(from: Activity, type: Class<A>): Pair<A, Intent> {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
    }

    /** Taps the picker's row showing [text], then its confirm button, and returns the result to [to]. */
    private fun pick(picker: Activity, intent: Intent, text: String, to: Activity) {
        val rv = picker.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        StandIn.awaitMain { Screens.texts(rv).contains(text) }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { Screens.texts(it).contains(text) }
        tap(row)
        tap(picker.findViewById(R.id.sure_btn_rl))
        StandIn.awaitMain { picker.isFinishing }
        shadowOf(to).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aShipmentSplitsIntoTwoAndAWrongSplitIsRefused() {
        val (_, fragment) = openDetail(1)
        tap(fragment.requireView().findViewById(R.id.split_machine_tv))
        StandIn.awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = shadowOf(dialog).view as EditText
        input.setText("1,2")
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "拆分数量之和须为2" }
        assertTrue(dialog.isShowing)
        input.setText("1,1")
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        StandIn.awaitMain { detailsOf(1).size == 2 }
        assertEquals(listOf(1, 1), detailsOf(1).map { it.getAsJsonObject("pord").get("qty").asInt })
    }

    @Test
    fun aStartedApprovalIsStartedAgainFromTheOptionBar() {
        ApproveScreens.startProductionApproval(openDetail(1).second)
        StandIn.awaitMain { pordStatus(1) == 1 }
        val (_, fragment) = openDetail(1)
        chooseOption(fragment, R.string.cancel_order_again)
        StandIn.awaitMain { pordStatus(1) == 0 }
        assertTrue(StubServer.store().findAll("approveProcesses") { it.get("prodId").asInt == 1 }.isEmpty())
    }

    @Test
    fun aStartWithoutTheCustomerAddressIsRefused() {
        val (_, fragment) = openDetail(1)
        fragment.requireView().findViewById<EditText>(R.id.machine_use_address_edt).setText("")
        chooseOption(fragment, R.string.add_shipment_approve)
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "客户用机地址不能为空" }
        assertEquals(0, pordStatus(1))
    }

    @Test
    fun aStockMachinePickedFillsTheMachineCode() {
        val (detail, fragment) = openDetail(1)
        Screens.show(detail, "ApproveShipment")
        tap(fragment.requireView().findViewById(R.id.import_inventory_btn))
        val (codes, intent) = picker(detail, MachineCodePickActivity::class.java)
        pick(codes, intent, "M400-01", detail)
        StandIn.awaitMain { fragment.requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString() == "M400-01" }
    }

    @Test
    fun theFilterFormsPickersReturnAMachineAndASalesperson() {
        val list = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        tap(list.findViewById<LinearLayout>(R.id.filter_container).getChildAt(list.findViewById<LinearLayout>(R.id.filter_container).childCount - 1))
        val (form, _) = picker(list, ApproveFilterActivity::class.java)
        // A category is picked, and its statuses are offered.
        tap(form.findViewById(R.id.approve_category_ll))
        val category = ShadowDialog.getLatestDialog() as OptionPicker
        val wheel = category.wheelLayout.wheelView
        assertEquals(listOf("生产审批", "出机审批", "特供机审批"), wheel.data.map { wheel.formatItem(it) })
        category.findViewById<android.view.View>(R.id.wheel_picker_ok).performClick()
        assertTrue(Screens.texts(form.findViewById(R.id.approve_category_ll)).contains("生产审批"))
        tap(form.findViewById(R.id.status_type_ll))
        StandIn.awaitMain { ShadowDialog.getLatestDialog() !== category }
        val statuses = ShadowDialog.getLatestDialog().window!!.decorView
        StandIn.awaitMain { Screens.texts(statuses).containsAll(listOf("新建", "审批中", "生产中", "审批驳回")) }
        Screens.show(form)
        ShadowDialog.getLatestDialog().dismiss()
        tap(form.findViewById(R.id.product_keyword_tv))
        val (machines, machineIntent) = picker(form, MachineKeyWordPickActivity::class.java)
        pick(machines, machineIntent, "LK-800T 压铸机", form)
        StandIn.awaitMain { form.findViewById<TextView>(R.id.product_keyword_tv).text.toString() == "LK-800T 压铸机" }
        tap(form.findViewById(R.id.sale_ll))
        val (sales, saleIntent) = picker(form, QuerySalerActivity::class.java)
        pick(sales, saleIntent, "李四", form)
        StandIn.awaitMain { Screens.texts(form.findViewById(R.id.sale_ll)).contains("李四") }
    }

    @Test
    fun theSpecialSupplyFormSavesItsReasonAndStartsItsApproval() {
        // The list's 特供 button on the first order's product opens it.
        val list = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        Screens.show(list, "ApproveList")
        tap(list.window.decorView.findViewById(R.id.tvSpecialMachine))
        val (special, _) = picker(list, SpecialApproveDetailActivity::class.java)
        StandIn.awaitMain { Screens.texts(special.window.decorView).contains("深圳精密压铸") }
        Screens.show(special, "SpecialApproveDetail")
        special.findViewById<EditText>(R.id.special_remark_edt).setText("客户要求加装冷却与防护罩")
        tap(special.findViewById(R.id.start_approve_tv))
        confirm()
        StandIn.awaitMain { StubServer.store().find("approveSpecial", "prodId", 1).get("status").asInt == 1 }
        assertEquals("客户要求加装冷却与防护罩", StubServer.store().find("approveSpecial", "prodId", 1).get("updateReason").asString)
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "发起审批成功" }
    }
}
