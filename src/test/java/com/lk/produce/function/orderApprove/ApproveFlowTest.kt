/*
 * Exercises the order-approval screens against StubServer's store: splitting a shipment,
 * restarting an approval, the picker activities, the list's filter form and the special-supply
 * approval process. Each test starts from a fresh state with an admin ERP login. Screens opened
 * for a result are built from nextStartedActivityForResult by picker; pick, passMyPart and
 * assertFiltered then finish them and pass their result code and intent back through receiveResult
 * by hand. Checks either read the store's approveDetails, approveProcesses and approveSpecial
 * records directly, or poll the views with StandIn.awaitMain until asynchronous loads settle.
 */
package com.lk.produce.function.orderApprove

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import com.lk.produce.function.orderApprove.adapter.NameAdapter
import com.lk.produce.function.orderApprove.adapter.SpecialApproveAdapter
import com.lk.produce.function.orderApprove.entity.ApproveListItemDTO
import com.lk.produce.function.sale.dialog.MulPickDialog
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
import testutil.Clocked
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** Split, re-approve, the pickers, the list's filters and the special-supply form, through the approval screens. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApproveFlowTest {
    @Before
    fun setUp() {
        // The state is reset before the login, so the login has to come second.
        StandIn.fresh()
        ErpLogin.asAdmin("ErpApprove_AddUpdate")
    }

    /**
     * Returns every approveDetails record of one order; after a split there is one record for each
     * part.
     */
    private fun detailsOf(orderId: Int) = StubServer.store().findAll("approveDetails") { it.get("orderId").asInt == orderId }

    /** Opens what [from] started for a result; hands the result back once it finishes. */
    private fun <A : Activity> picker(from: Activity, type: Class<A>): Pair<A, Intent> {
        // Takes the next activity started for a result and fails if it is not the expected class;
        // the intent is returned as well, so the result can later be delivered against it.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
    }

    /** Taps the picker's row showing [text], then its confirm button, and returns the result to [to]. */
    private fun pick(picker: Activity, intent: Intent, text: String, to: Activity) {
        val rv = picker.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // Waits until the text is bound, then clicks the first laid-out child row that contains
        // it; rows that are not laid out are not searched.
        StandIn.awaitMain { Screens.texts(rv).contains(text) }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { Screens.texts(it).contains(text) }
        tap(row)
        tap(picker.findViewById(R.id.sure_btn_rl))
        // Once the picker is finishing, its result code and intent are handed to the caller
        // through receiveResult.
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
        // Parts 1 and 2 add up to 3, so they are refused with a toast naming the required sum of 2
        // while the dialog stays open; parts 1 and 1 are then accepted and give two records of qty
        // 1.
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
        // Starting the production approval moves the product's status to 1; starting it again from
        // the option bar puts it back to 0 and removes its approveProcesses records.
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
        // With the customer address cleared, the shipment approval is refused and the status stays
        // at 0.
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
        // Importing from stock opens MachineCodePickActivity, and the picked code is written into
        // machine_code_edt.
        val (codes, intent) = picker(detail, MachineCodePickActivity::class.java)
        pick(codes, intent, "M400-01", detail)
        StandIn.awaitMain { fragment.requireView().findViewById<EditText>(R.id.machine_code_edt).text.toString() == "M400-01" }
    }

    @Test
    fun theFilterFormsPickersReturnAMachineAndASalesperson() {
        val list = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        // The first list load gets a longer awaitMain limit of 20_000.
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        // The last child of filter_container is the control that opens the full filter form.
        tap(list.findViewById<LinearLayout>(R.id.filter_container).getChildAt(list.findViewById<LinearLayout>(R.id.filter_container).childCount - 1))
        val (form, _) = picker(list, ApproveFilterActivity::class.java)
        // A category is picked, and its statuses are offered.
        tap(form.findViewById(R.id.approve_category_ll))
        val category = ShadowDialog.getLatestDialog() as OptionPicker
        val wheel = category.wheelLayout.wheelView
        // The category wheel offers three approval kinds; confirming at the default position picks
        // the first one.
        assertEquals(listOf("生产审批", "出机审批", "特供机审批"), wheel.data.map { wheel.formatItem(it) })
        category.findViewById<android.view.View>(R.id.wheel_picker_ok).performClick()
        assertTrue(Screens.texts(form.findViewById(R.id.approve_category_ll)).contains("生产审批"))
        tap(form.findViewById(R.id.status_type_ll))
        // Waits for a new dialog object, so the status list is not read from the category picker.
        StandIn.awaitMain { ShadowDialog.getLatestDialog() !== category }
        val statuses = ShadowDialog.getLatestDialog().window!!.decorView
        StandIn.awaitMain { Screens.texts(statuses).containsAll(listOf("新建", "审批中", "生产中", "审批驳回")) }
        Screens.show(form)
        // The status dialog is dismissed without a choice, so the next taps reach the form.
        ShadowDialog.getLatestDialog().dismiss()
        tap(form.findViewById(R.id.product_keyword_tv))
        val (machines, machineIntent) = picker(form, MachineKeyWordPickActivity::class.java)
        pick(machines, machineIntent, "LK-800T 压铸机", form)
        StandIn.awaitMain { form.findViewById<TextView>(R.id.product_keyword_tv).text.toString() == "LK-800T 压铸机" }
        tap(form.findViewById(R.id.sale_ll))
        val (sales, saleIntent) = picker(form, QuerySalerActivity::class.java)
        pick(sales, saleIntent, "李四", form)
        // Each pick is checked on the form's own field after the result comes back.
        StandIn.awaitMain { Screens.texts(form.findViewById(R.id.sale_ll)).contains("李四") }
    }

    /** The list's 特供 button on the first order's product opens the special-supply form. */
    private fun openSpecial(): SpecialApproveDetailActivity {
        val list = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        Screens.show(list, "ApproveList")
        // findViewById on the decor view returns the first tvSpecialMachine, which belongs to the
        // first order's row.
        tap(list.window.decorView.findViewById(R.id.tvSpecialMachine))
        val (special, _) = picker(list, SpecialApproveDetailActivity::class.java)
        StandIn.awaitMain { Screens.texts(special.window.decorView).contains("深圳精密压铸") }
        return special
    }

    @Test
    fun theSpecialSupplyFormSavesItsReasonAndStartsItsApproval() {
        val special = openSpecial()
        Screens.show(special, "SpecialApproveDetail")
        special.findViewById<EditText>(R.id.special_remark_edt).setText("客户要求加装冷却与防护罩")
        tap(special.findViewById(R.id.start_approve_tv))
        confirm()
        // Starting the approval writes status 1 and the typed remark, as updateReason, into
        // approveSpecial for product 1.
        StandIn.awaitMain { StubServer.store().find("approveSpecial", "prodId", 1).get("status").asInt == 1 }
        assertEquals("客户要求加装冷却与防护罩", StubServer.store().find("approveSpecial", "prodId", 1).get("updateReason").asString)
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "发起审批成功" }
    }

    /** The node's row, scrolled to (the process list shows about two nodes at a time). */
    private fun nodeRow(rv: RecyclerView, node: String): View? {
        // Returns null for an unknown node; the scroll is needed because
        // findViewHolderForAdapterPosition gives null for positions that are not laid out.
        val position = (rv.adapter as SpecialApproveAdapter).data.indexOfFirst { it.requirementNode.nodeName == node }
        if (position < 0) return null
        rv.scrollToPosition(position)
        return rv.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The signed-in approver's name on a node's row (管理员, or 员工甲 when signed in as staff). */
    private fun myName(row: View?, me: String = "管理员") = row?.let { Clocked.list(it, NameAdapter::class.java) }?.let { names ->
        (0 until names.childCount).map { names.getChildAt(it).findViewById<TextView>(R.id.tvApproveName) }.firstOrNull { it.text.toString() == me }
    }

    /** Taps my name on the node's row, passes it in the approve dialog and hands the dialog's result back. */
    private fun passMyPart(special: SpecialApproveDetailActivity, node: String, me: String = "管理员") {
        val rv = special.findViewById<RecyclerView>(R.id.special_process_rv)
        // Polls until the name view for me is enabled on that node's row, and only then taps it.
        StandIn.awaitMain { myName(nodeRow(rv, node), me)?.isEnabled == true }
        tap(myName(nodeRow(rv, node), me)!!)
        StandIn.awaitMain { shadowOf(special).peekNextStartedActivityForResult() != null }
        val (dialog, intent) = picker(special, ApproveDialogActivity::class.java)
        // The pass option is selected before sending, so the dialog's result approves the node.
        dialog.findViewById<RadioButton>(R.id.audit_pass_rb).performClick()
        tap(dialog.findViewById(R.id.comment_send_btn))
        StandIn.awaitMain { dialog.isFinishing }
        shadowOf(special).receiveResult(intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
    }

    @Test
    fun theSpecialSupplyApprovalMovesNodeByNode() {
        val special = openSpecial()
        tap(special.findViewById(R.id.start_approve_tv))
        confirm()
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "发起审批成功" }
        // The process shows its nodes, the market department's first and waiting on me.
        val rv = special.findViewById<RecyclerView>(R.id.special_process_rv)
        // Both node labels, each ending in a colon, must be drawn before any part is passed.
        StandIn.awaitMain { Screens.texts(rv).containsAll(listOf("市场部评审签署：", "技术部评审签署：")) }
        passMyPart(special, "市场部评审")
        // Engineering is signed by all its approvers: with my part passed it still waits on 员工甲, and its plus moves on.
        passMyPart(special, "技术部评审")
        // iv_add shows on the engineering node once my part is passed; after it is tapped, the
        // materials node waits on me, the plus hides again and the special record stays at status
        // 1.
        StandIn.awaitMain { nodeRow(rv, "技术部评审")?.findViewById<View>(R.id.iv_add)?.visibility == View.VISIBLE }
        tap(nodeRow(rv, "技术部评审")!!.findViewById(R.id.iv_add))
        StandIn.awaitMain { myName(nodeRow(rv, "物料评审"))?.isEnabled == true }
        Screens.show(special, "SpecialApproveProcess")
        assertTrue(nodeRow(rv, "技术部评审")!!.findViewById<View>(R.id.iv_add).visibility != View.VISIBLE)
        assertEquals(1, StubServer.store().find("approveSpecial", "prodId", 1).get("status").asInt)
        // Materials: my part, then 员工甲 finds it among the pending approvals and signs; with all signed it moves on.
        passMyPart(special, "物料评审")
        // Signing in as staff mid-test makes the pending list show the special approval with its
        // sign mode.
        com.lk.produce.function.user.SignIn.asUser("staff")
        val pending = Robolectric.buildActivity(PendingApproveActivity::class.java, Intent()).setup().get()
        val rows = pending.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        StandIn.awaitMain { Screens.texts(rows).containsAll(listOf("特供机审批", "SO2026001", "并签")) } // all sign it
        tap((0 until rows.childCount).map { rows.getChildAt(it) }.first { Screens.texts(it).contains("SO2026001") })
        // The staff user's copy of the form opens from the pending row, and passMyPart signs in
        // that copy.
        val (staffs, _) = picker(pending, SpecialApproveDetailActivity::class.java)
        passMyPart(staffs, "物料评审", "员工甲")
        val staffRv = staffs.findViewById<RecyclerView>(R.id.special_process_rv)
        // the production delivery node is now the current one: its line is drawn in the accent colour
        StandIn.awaitMain { (nodeRow(staffRv, "生产交期评审")?.findViewById<View>(R.id.v_dash_line)?.background
            as? android.graphics.drawable.ColorDrawable)?.color == staffs.getColor(R.color.colorAccent) }
    }

    /** Opens the list, lets [choose] fill its filter form, queries, and checks the order numbers the list then shows. */
    private fun assertFiltered(expected: List<String>, choose: (ApproveFilterActivity) -> Unit) {
        val list = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        // rows is a lambda, so each call reads the adapter again after it reloads.
        val rows = { (list.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as BaseQuickAdapter<*, *>)
            .data.map { (it as ApproveListItemDTO).orderNo } }
        // Both orders are listed before any filter is applied.
        StandIn.awaitMain(20_000) { rows().size == 2 }
        val filters = list.findViewById<LinearLayout>(R.id.filter_container)
        tap(filters.getChildAt(filters.childCount - 1))
        val (form, intent) = picker(list, ApproveFilterActivity::class.java)
        choose(form)
        tap(form.findViewById(R.id.query_filter_bt))
        StandIn.awaitMain { form.isFinishing }
        shadowOf(list).receiveResult(intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        // The list reloads itself through its pull-to-refresh.
        try {
            // The IllegalStateException caught below is turned into an AssertionError that reports
            // what the list actually showed.
            Clocked.await { rows() == expected }
        } catch (e: IllegalStateException) {
            throw AssertionError("expected $expected, the list shows ${rows()}")
        }
    }

    /** Turns the single-choice filter's wheel to [position] and confirms. */
    private fun pickOne(form: Activity, id: Int, position: Int) {
        tap(form.findViewById(id))
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        // The wheel is turned without a scroll gesture and then confirmed.
        picker.wheelLayout.wheelView.setDefaultPosition(position)
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    /** Ticks the option showing [text] in the multiple-choice filter's dialog and confirms. */
    private fun pickMany(form: Activity, id: Int, text: String) {
        tap(form.findViewById(id))
        val dialog = ShadowDialog.getLatestDialog() as MulPickDialog<*>
        val options = dialog.findViewById<RecyclerView>(R.id.filter_rv)
        StandIn.awaitMain { Screens.texts(options).contains(text) }
        (0 until options.childCount).map { options.getChildAt(it) }.first { Screens.texts(it).contains(text) }.performClick()
        tap(dialog.findViewById(R.id.sure_tv))
    }

    /** Picks a day on one end (start_rl or end_rl) of a date range filter. */
    private fun pickDay(form: Activity, range: Int, end: Int, year: Int, month: Int, day: Int) {
        tap(form.findViewById<View>(range).findViewById(end))
        val picker = ShadowDialog.getLatestDialog() as DatePicker
        // The three wheel views are taken apart in year, month and day order.
        val (years, months, days) = picker.wheelLayout.provideWheelViews()
        years.setDefaultValue(year)
        months.setDefaultValue(month)
        days.setDefaultValue(day)
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    @Test
    fun eachFilterOfTheFormNarrowsTheList() {
        // Each assertFiltered call opens a new list, so one filter never carries over into the
        // next.
        assertFiltered(listOf("SO2026002")) { pickMany(it, R.id.company_type_ll, "华北销售公司") }
        assertFiltered(listOf("SO2026001")) { pickOne(it, R.id.product_company_ll, 0) }
        assertFiltered(listOf("SO2026001")) { form ->
            tap(form.findViewById(R.id.product_keyword_tv))
            val (machines, intent) = picker(form, MachineKeyWordPickActivity::class.java)
            pick(machines, intent, "LK-400T 压铸机", form)
        }
        assertFiltered(listOf("SO2026002")) { form ->
            tap(form.findViewById(R.id.sale_ll))
            val (sales, intent) = picker(form, QuerySalerActivity::class.java)
            pick(sales, intent, "李四", form)
        }
        // 下单时间 from 2026-11-02; 创建时间 up to 2026-11-01
        assertFiltered(listOf("SO2026002")) { pickDay(it, R.id.sign_time_view, R.id.start_rl, 2026, 11, 2) }
        // The create-time end bound keeps only the first order.
        assertFiltered(listOf("SO2026001")) { pickDay(it, R.id.create_time_view, R.id.end_rl, 2026, 11, 1) }
    }

    @Test
    fun theNodeFiltersKeepTheOrdersWaitingOnThatNode() {
        ApproveScreens.startProductionApproval(openDetail(1).second)
        // The production approval must have started before the node filters can find the first
        // order.
        StandIn.awaitMain { pordStatus(1) == 1 }
        // 当前审批节点: 生产经理审批 (the first offered) holds the first order; 特供审批节点 市场部评审 none yet
        assertFiltered(listOf("SO2026001")) { pickOne(it, R.id.current_approve_ll, 0) }
        // No order waits on the first special-supply node yet, so the list comes back empty.
        assertFiltered(emptyList()) { pickOne(it, R.id.special_approve_ll, 0) }
    }
}
