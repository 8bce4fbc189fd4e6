package com.lk.produce.function.sale

import android.content.Intent
import android.widget.TextView
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner

/** The sales ranking (Home 销售业绩榜) against the stand-in. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaleChartsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        ErpLogin.asAdmin()
    }

    @Test
    fun theRankingListsEachSalespersonWithTheTotals() {
        val activity = Robolectric.buildActivity(SaleChartsActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("李四") }
        assertTrue(ErpLogin.texts(activity.window.decorView).contains("张三"))
        assertEquals("5", activity.findViewById<TextView>(R.id.number_tv).text.toString())
        Screens.show(activity, "SaleCharts")
    }
}
