/*
 * Follows an approval after it has started. The record screen lists the decided node with its
 * comment. The history screen opens an older version of the detail that is untouched by a later
 * save. The pending list shows the admin's waiting node and opens the order detail, where the
 * approver's own name starts the approve dialog. Each screen hands off to the next by an intent
 * that Robolectric records, and opened() builds the next activity from the last one recorded. For
 * that reason every tap must come before its matching opened call.
 */
package com.lk.produce.function.orderApprove

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import com.lk.produce.function.orderApprove.ApproveScreens.openDetail
import com.lk.produce.function.orderApprove.ApproveScreens.pordStatus
import com.lk.produce.function.orderApprove.ApproveScreens.tap
import com.lk.produce.function.orderApprove.adapter.NameAdapter
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import com.lk.produce.function.orderApprove.fragment.ApproveShipmentFragment
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testutil.Clocked
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner

/** The approval's node records, its history versions and the user's pending approvals. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApproveTrailTest {
    @Before
    fun setUp() {
        // The store is reset before the admin login, so each test starts from the seeded orders
        // with no approval under way.
        StandIn.fresh()
        ErpLogin.asAdmin()
    }

    /** Builds the activity [from] started last, checking its type. */
    private fun <A : Activity> opened(from: Activity, type: Class<A>, forResult: Boolean = false): A {
        // Reading the next started intent takes it off the shadow's record, so a second call sees
        // a later start or nothing. Starts made for a result are read through the forResult
        // branch.
        val intent = if (forResult) shadowOf(from).nextStartedActivityForResult.intent else shadowOf(from).nextStartedActivity
        // Comparing class names fails with a clear message when the tap opened some other screen.
        // component!! fails on an intent without an explicit target.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun rowWith(rv: RecyclerView, text: String) =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { Screens.texts(it).contains(text) }

    /**
     * Leaves one passed node with the comment 同意生产, which the record-screen test then expects to
     * see.
     */
    private fun startAndApproveFirstNode() {
        ApproveScreens.startProductionApproval(openDetail(1).second)
        StandIn.awaitMain { pordStatus(1) == 1 }
        val process = StubServer.store().find("approveProcesses", "prodId", 1)
        val param = ApproveProcessParam().apply { requirementId = process.get("requirementId").asString }
        val dialog = Robolectric.buildActivity(ApproveDialogActivity::class.java, Intent().putExtra("info", param)).setup().get()
        dialog.findViewById<RadioButton>(R.id.audit_pass_rb).performClick()
        dialog.findViewById<EditText>(R.id.comment_edt).setText("同意生产")
        tap(dialog.findViewById(R.id.comment_send_btn))
        StandIn.awaitMain { dialog.isFinishing }
    }

    @Test
    fun theRecordScreenShowsTheApprovedNode() {
        startAndApproveFirstNode()
        val (detail, fragment) = openDetail(1)
        tap(fragment.requireView().findViewById(R.id.approve_record_tv))
        val records = opened(detail, ApproveRecordActivity::class.java)
        StandIn.awaitMain { Screens.texts(records.window.decorView).containsAll(listOf("生产经理审批", "同意生产")) }
    }

    @Test
    fun aHistoryVersionShowsTheRecordAsItStoodThen() {
        val (detail, fragment) = openDetail(1)
        // today's edits are saved to the record; the version of 2026-11-10 keeps what it held
        fragment.requireView().findViewById<EditText>(R.id.machine_use_address_edt).setText("深圳宝安")
        fragment.requireView().findViewById<EditText>(R.id.transform_method_edt).setText("陆运")
        tap(fragment.requireView().findViewById(R.id.update_resource_tv))
        // Waiting until the store holds the new customerAddressName makes sure the save has landed
        // before history opens, so the comparison below really covers a version that predates the
        // change.
        StandIn.awaitMain { StubServer.store().table("approveDetails")[0].getAsJsonObject("pord").get("customerAddressName")?.asString == "深圳宝安" }
        tap(fragment.requireView().findViewById(R.id.approve_history_tv))
        val history = opened(detail, ApproveHistoryActivity::class.java)
        val rv = history.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        StandIn.awaitMain { Screens.texts(rv).contains("2026-11-10 09:00:00") }
        tap(rowWith(rv, "2026-11-10 09:00:00"))
        val version = opened(history, ApproveHistoryDetailActivity::class.java)
        // The version is judged loaded once its machine name appears; the empty
        // machine_use_address_edt then shows that the history detail reads the version and not the
        // record as saved a moment ago.
        StandIn.awaitMain { version.findViewById<TextView>(R.id.machine_name_tv).text.toString() == "LK-400T 压铸机" }
        assertEquals("2026-12-15", version.findViewById<TextView>(R.id.plan_out_time_tv).text.toString())
        assertEquals("", version.findViewById<TextView>(R.id.machine_use_address_edt).text.toString())
    }

    @Test
    fun aPendingApprovalOpensTheOrderDetail() {
        ApproveScreens.startProductionApproval(openDetail(1).second)
        StandIn.awaitMain { pordStatus(1) == 1 }
        // Starting the approval put a node in the admin's queue, so the pending screen is built
        // directly without going through a menu.
        val pending = Robolectric.buildActivity(PendingApproveActivity::class.java, Intent()).setup().get()
        val rv = pending.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // the node is signed by any one of its approvers: 或签
        StandIn.awaitMain { Screens.texts(rv).containsAll(listOf("生产出机审批", "SO2026001", "生产经理审批", "或签")) }
        // each value under its caption; the group title is one line
        val shown = Screens.show(pending)
        assertEquals("2026-12-01", shown[shown.indexOf("生产日期") + 1])
        assertEquals("2026-12-20", shown[shown.indexOf("预计出机日期") + 1])
        // The group title row is measured against 48 dp converted to pixels (at density 2.0 that
        // is 96 px); a wrapped second line would make it taller.
        assertTrue(rowWith(rv, "生产出机审批").height < 48 * pending.resources.displayMetrics.density)
        tap(rowWith(rv, "SO2026001"))
        // The pending list starts the detail for a result, so the intent is read from the
        // for-result record.
        val detail = opened(pending, ApproveDetailActivity::class.java, forResult = true)
        // The order's machine and its production process, where the current approver may tap their name.
        StandIn.awaitMain(20_000) { detail.supportFragmentManager.fragments.any { it is ApproveShipmentFragment && it.view != null } }
        val fragment = detail.supportFragmentManager.fragments.first { it is ApproveShipmentFragment }
        StandIn.awaitMain { Screens.texts(fragment.requireView()).contains("LK-400T 压铸机") }
        // A lambda looks the list up again on each call, so a rebuilt list is never read through a
        // stale reference.
        val names = { Clocked.list(fragment.requireView(), NameAdapter::class.java) }
        StandIn.awaitMain { names()?.findViewHolderForAdapterPosition(0) != null }
        val me = names()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvApproveName)
        assertEquals("管理员", me.text.toString())
        // The first approver name belongs to the signed-in admin and is enabled, because the admin
        // can act on the current node.
        assertTrue(me.isEnabled)
        Screens.show(detail)
        tap(me)
        // The tap's start is awaited because the name opens the dialog for a result only once the
        // click is handled.
        StandIn.awaitMain { shadowOf(detail).peekNextStartedActivityForResult() != null }
        assertEquals(ApproveDialogActivity::class.java.name, shadowOf(detail).nextStartedActivityForResult.intent.component!!.className)
    }
}
