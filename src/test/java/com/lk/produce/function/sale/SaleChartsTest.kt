/*
 * Checks the sales ranking screen and its filter with Robolectric, after StandIn.fresh() and an
 * ERP admin login. The first test reads the default ranking by salesperson. The second opens
 * SaleChartFilterActivity from the title's right text and switches the rank type on the wheel
 * picker. It then hands the filter's result back with receiveResult, which reloads the ranking by
 * sales company.
 */
package com.lk.produce.function.sale

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.commonsdk.widget.CommonTitleView
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.lk.produce.R
import com.lk.produce.function.contract.ErpLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
        // Waiting for one salesperson ensures the ranking has loaded before the other name and the
        // count are read.
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("李四") }
        assertTrue(ErpLogin.texts(activity.window.decorView).contains("张三"))
        // number_tv must read 5 once the ranking has loaded.
        assertEquals("5", activity.findViewById<TextView>(R.id.number_tv).text.toString())
        Screens.show(activity, "SaleCharts")
    }

    /** A tap past the 300 ms in which the filter's controls take no second tap. */
    private fun tap(v: View) {
        // Moving the looper clock forward before each click lets two taps in a row both count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        v.performClick()
    }

    @Test
    fun theFilterListsTheRankTypesAndRanksBySalesCompany() {
        val activity = Robolectric.buildActivity(SaleChartsActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("李四") }
        activity.findViewById<CommonTitleView>(R.id.common_title).getRightTextTv().performClick()
        // The filter is started for a result; the test builds it from that intent and later passes
        // its result back itself.
        val open = shadowOf(activity).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(SaleChartFilterActivity::class.java, open.intent).setup().get()
        assertEquals("业务员", filter.findViewById<TextView>(R.id.rank_type_tv).text.toString())
        assertEquals("按金额", filter.findViewById<TextView>(R.id.display_type_tv).text.toString())
        Screens.show(filter)
        tap(filter.findViewById(R.id.rank_type_ll))
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        val wheel = picker.wheelLayout.wheelView
        assertEquals(listOf("业务员", "销售公司"), wheel.data.map { wheel.formatItem(it) })
        // Position 1 selects the second item, "销售公司", and the OK button writes it into
        // rank_type_tv.
        wheel.setDefaultPosition(1)
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
        assertEquals("销售公司", filter.findViewById<TextView>(R.id.rank_type_tv).text.toString())
        tap(filter.findViewById(R.id.query_filter_bt))
        // The filter's own result code and intent reach the ranking as if the filter had returned.
        shadowOf(activity).receiveResult(open.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        StandIn.awaitMain { ErpLogin.texts(activity.window.decorView).contains("华南销售公司") }
        // Once ranked by company, no salesperson name remains on screen.
        assertTrue(ErpLogin.texts(activity.window.decorView).none { it == "李四" })
    }
}
