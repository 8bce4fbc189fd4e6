package com.lk.produce.function.contract

import android.content.Intent
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.lk.produce.R
import com.lk.produce.widget.CommentDialog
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

/** The 8-tab contract detail, opened as the list opens it (the row as JSON). */
@RunWith(StandInRunner::class)
class ContractDetailTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        ErpLogin.asAdmin()
    }

    private fun open(): ContractDetailActivity {
        val row = StubServer.store().find("erpOrders", "id", 1).toString()
        return Robolectric.buildActivity(ContractDetailActivity::class.java, Intent().putExtra("data", row)).setup().get()
    }

    @Test
    fun theTabsShowTheOrdersInfoLinesShipmentsAndPayments() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        for (tab in 0 until 8) {
            pager.currentItem = tab
            StandIn.awaitMain(2000) { true }
        }
        StandIn.awaitMain { ErpLogin.texts(pager).containsAll(listOf("深圳精密压铸", "M400-01")) }
        assertTrue(ErpLogin.texts(pager).any { it.contains("LK-400T") })
    }

    @Test
    fun aMessagePostedOnTheBoardIsStoredAndListed() {
        val activity = open()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 6
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("请尽快安排出机") }
        activity.findViewById<android.view.View>(R.id.comment_ll).performClick()
        val dialog = Robolectric.buildActivity(CommentDialog::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        dialog.findViewById<EditText>(R.id.comment_edt).setText("已排产")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Thread.sleep(350)
        dialog.findViewById<android.view.View>(R.id.comment_send_btn).performClick()
        StandIn.awaitMain { StubServer.store().table("erpMessages").size == 2 }
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("已排产") }
        assertEquals("已排产", StubServer.store().table("erpMessages")[1].get("message").asString)
    }
}
