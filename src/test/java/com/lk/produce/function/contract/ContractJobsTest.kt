/*
 * Opens the contract list and the order detail the way their openers do, and checks what they
 * render from the StubServer store's seeded orders. setUp resets the store and the filter cache
 * and signs the admin in before each test.
 */
package com.lk.produce.function.contract

import android.content.Intent
import com.lk.produce.R
import com.lk.produce.function.contract.entity.FilterCacheData
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** The contract module's jobs against the stand-in, each opened as its opener opens it. */
@RunWith(StandInRunner::class)
class ContractJobsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        FilterCacheData.reset()
        ErpLogin.asAdmin()
    }

    private fun openList(): OrderListActivity {
        // Home's 合同 entry: a plain intent.
        val activity = Robolectric.buildActivity(OrderListActivity::class.java, Intent()).setup().get()
        // The list is ready once SO2026001 appears, with up to 20 s allowed for the first load.
        StandIn.awaitMain(20_000) { ErpLogin.texts(activity.window.decorView).contains("SO2026001") }
        return activity
    }

    @Test
    fun theContractListShowsTheSeededOrdersAndTheirCount() {
        val activity = openList()
        val texts = ErpLogin.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains("SO2026001"))
        assertTrue(texts.contains("深圳精密压铸"))
        // Looks for the seeded order count, 3, among the shown texts.
        assertTrue(texts.toString(), texts.contains("3"))
    }

    @Test
    fun theOrderDetailTableUsesTheUsersColumnTitles() {
        // The list opens it with the tapped row as JSON.
        val row = StubServer.store().find("erpOrders", "id", 2).toString()
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("data", row)).setup().get()
        // 合同编号 is a column title, so its presence means the table has been built before its texts
        // are read.
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("合同编号") }
        val texts = ErpLogin.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains("SO2026002") && texts.contains("东莞五金制品"))
    }
}
