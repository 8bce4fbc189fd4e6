/*
 * Drives the order-approval screens under Robolectric and checks the shipment's stored status as
 * well as the screen. Each test starts from a reset store and an admin login. It opens the detail
 * through ApproveScreens to start the production approval. It then builds ApproveDialogActivity
 * directly, with an ApproveProcessParam read from the stored approveProcesses row, so the dialog
 * acts on the process that the start created. Progress is read back through pordStatus and the
 * approveRecords table.
 */
package com.lk.produce.function.orderApprove

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import com.lk.produce.function.orderApprove.entity.ApproveProcessParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** Production shipment approval against the stand-in. */
@RunWith(StandInRunner::class)
class ApproveJobsTest {
    @Before
    fun setUp() {
        // The store is reset before logging in, so each test sees only the seeded rows and no
        // approval left by an earlier test.
        StandIn.fresh()
        ErpLogin.asAdmin()
    }

    /** A tap as a user makes it: the send button ignores a second tap within 300 ms. */
    private fun tap(v: android.view.View) {
        // Idling the looper one virtual second and then sleeping 350 real milliseconds puts both
        // the looper's clock and wall time past the 300 ms window, and it runs any main-thread
        // work still queued before the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Thread.sleep(350)
        v.performClick()
    }

    /**
     * first throws if no approveDetails row has a nested pord.id equal to prodId, so a wrong id
     * fails the test instead of giving a default status.
     */
    private fun pordStatus(prodId: Int) = StubServer.store().table("approveDetails")
        .first { it.getAsJsonObject("pord").get("id").asInt == prodId }.getAsJsonObject("pord").get("status").asInt

    @Test
    fun theApprovalListShowsTheSeededOrders() {
        val activity = Robolectric.buildActivity(ApproveListActivity::class.java, Intent()).setup().get()
        // The longer 20_000 wait covers the list loading from the stub server after setup returns.
        StandIn.awaitMain(20_000) { ErpLogin.texts(activity.window.decorView).contains("SO2026001") }
    }

    @Test
    fun aStartedProductionApprovalPassesNodeByNodeThroughTheApproveDialog() {
        // Started from the detail screen's option bar, then approved twice.
        val (detail, fragment) = ApproveScreens.openDetail(1)
        assertTrue(ErpLogin.texts(detail.window.decorView).contains("LK-400T 压铸机"))
        // the customer's address and the salesperson's phone head it
        StandIn.awaitMain { ErpLogin.texts(detail.window.decorView).containsAll(listOf("深圳市宝安区福永街道凤凰工业区8号", "13900000011")) }
        ApproveScreens.startProductionApproval(fragment)
        // Starting writes to the store off the test thread, so this wait keeps the loop from
        // reading approveProcesses before the process row exists.
        StandIn.awaitMain { pordStatus(1) == 1 }
        repeat(2) {
            // The process row is read again on each pass, so the second dialog gets whatever
            // requirementId and processId the store holds after the first approval; two passes
            // should end at status 2 with one approveRecords row each.
            val process = StubServer.store().find("approveProcesses", "prodId", 1)
            val param = ApproveProcessParam().apply {
                requirementId = process.get("requirementId").asString
                processId = process.get("processId").asInt
                proShipApproveId = 1
            }
            val dialog = Robolectric.buildActivity(ApproveDialogActivity::class.java,
                Intent().putExtra("info", param)).setup().get()
            dialog.findViewById<RadioButton>(R.id.audit_pass_rb).performClick()
            dialog.findViewById<EditText>(R.id.comment_edt).setText("同意")
            tap(dialog.findViewById(R.id.comment_send_btn))
            // Waiting for isFinishing makes sure the first submission has finished before the next
            // dialog is built, so two sends never overlap.
            StandIn.awaitMain { dialog.isFinishing }
        }
        assertEquals(2, pordStatus(1))
        assertEquals(2, StubServer.store().table("approveRecords").size)
    }

    @Test
    fun aRejectionEndsTheApprovalAndARejectionWithoutAResultIsRefused() {
        ApproveScreens.startProductionApproval(ApproveScreens.openDetail(1).second)
        StandIn.awaitMain { pordStatus(1) == 1 }
        val process = StubServer.store().find("approveProcesses", "prodId", 1)
        val param = ApproveProcessParam().apply { requirementId = process.get("requirementId").asString }
        val dialog = Robolectric.buildActivity(ApproveDialogActivity::class.java, Intent().putExtra("info", param)).setup().get()
        // The first send has neither pass nor reject checked.
        tap(dialog.findViewById(R.id.comment_send_btn))
        // A condition that is already true only gives the main thread a turn to run any queued
        // reply; status still 1 afterwards shows the empty send was refused.
        StandIn.awaitMain(3000) { true }
        assertEquals(1, pordStatus(1))
        dialog.findViewById<RadioButton>(R.id.audit_rejected_rb).performClick()
        tap(dialog.findViewById(R.id.comment_send_btn))
        // The rejection is expected to move the status straight from 1 to 3.
        StandIn.awaitMain { pordStatus(1) == 3 }
    }
}
