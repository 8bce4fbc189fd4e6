package com.lk.produce.function.financial

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.Prefs
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.widget.AAChartViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner
import com.lk.produce.function.menu.FinancialActivity as FinanceMenu

/** The finance centre from Home's 财务看板 menu: cash flow, profit and loss, financial data. */
@RunWith(StandInRunner::class)
class FinanceJobsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        val token = StubServer.store().login(StubServer.store().find("users", "username", "admin"))
        LoginHelper.clear()
        Prefs.putString2("userInfo", """{"userId":1,"token":"$token","name":"admin"}""")
    }

    private fun chart(root: View): AAChartView = root.findViewById<AAChartViewWrapper>(R.id.chartView).getChartView()

    @Test
    fun theMenuOpensEachScreen() {
        val menu = Robolectric.buildActivity(FinanceMenu::class.java).setup().get()
        val list = menu.findViewById<RecyclerView>(R.id.menu_rv)
        StandIn.awaitMain { list.findViewHolderForAdapterPosition(2) != null }
        val opened = (0..2).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            shadowOf(menu).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(CashActivity::class.java.name, ProfitLossActivity::class.java.name,
            FinancialDataActivity::class.java.name), opened)
    }

    @Test
    fun cashFlowByAmountThenByDepartment() {
        val cash = Robolectric.buildActivity(CashActivity::class.java).setup().get()
        val page = cash.findViewById<FrameLayout>(R.id.cash_container)
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        // Day mode: this month's days with records, spending and balance per day.
        assertTrue(chart(page).options!!.xAxis!!.categories!!.isNotEmpty())
        assertTrue(cash.findViewById<TextView>(R.id.cash_pay_tv).text.toString().startsWith("¥"))

        cash.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        StandIn.awaitMain { cash.findViewById<View>(R.id.chartView)?.let { chart(page).options?.xAxis?.categories?.isNotEmpty() } == true }
        val departments = chart(page).options!!.xAxis!!.categories!!.toSet()
        assertTrue(departments.isNotEmpty() && departments.all { it.endsWith("部") })
    }

    @Test
    fun profitAndLossShowsTheItems() {
        val a = Robolectric.buildActivity(ProfitLossActivity::class.java).setup().get()
        StandIn.awaitMain { Screens.texts(a.window.decorView).contains("营业收入") }
    }
}
