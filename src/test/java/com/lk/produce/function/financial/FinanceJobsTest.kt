/*
 * Drives the finance screens reached from FinanceMenu: the menu list, CashActivity's charts by
 * day, month, department and category with their drill-downs, the profit and loss summary, table
 * and detail, and FinancialDataActivity's chart with its detail list. Chart content is read from
 * the AAChartView's options and seriesValues inside each AAChartViewWrapper, not from pixels. Taps
 * on bars and drags on the table are sent as MotionEvents. Each opened screen is rebuilt from the
 * intent Robolectric recorded. setUp clears LoginHelper's cached user, then writes userInfo with a
 * fresh store token.
 */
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
import com.lk.produce.function.financial.adapter.CashDetailAdapter
import com.lk.produce.function.financial.adapter.FinancialDetailAdapter
import com.lk.produce.function.financial.adapter.ProfitTableDetailAdapter
import com.lk.produce.function.financial.entity.CashDTO
import com.lk.produce.function.financial.entity.FinancialDataParam
import com.lk.produce.widget.AAChartViewWrapper
import com.lk.produce.widget.table.TableRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.lk.produce.function.scheduling.SchedSearchTesting
import testutil.Screens
import testutil.Clocked
import testutil.StandIn
import org.robolectric.annotation.GraphicsMode
import testutil.StandInRunner
import com.lk.produce.function.menu.FinancialActivity as FinanceMenu

/** The finance centre from Home's 财务看板 menu: cash flow, profit and loss, financial data. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinanceJobsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        // This writes only userId, token and name and saves no permission bean, unlike
        // ErpLogin.asAdmin.
        val token = StubServer.store().login(StubServer.store().find("users", "username", "admin"))
        LoginHelper.clear()
        Prefs.putString("userInfo", """{"userId":1,"token":"$token","name":"admin"}""")
    }

    /**
     * getChartView() returns the AAChartView inside the wrapper with id chartView; its options
     * hold the categories the tests read.
     */
    private fun chart(root: View): AAChartView = root.findViewById<AAChartViewWrapper>(R.id.chartView).getChartView()

    @Test
    fun theMenuOpensEachScreen() {
        val menu = Robolectric.buildActivity(FinanceMenu::class.java).setup().get()
        val list = menu.findViewById<RecyclerView>(R.id.menu_rv)
        // Waits for position 2 so all three entries have holders. Each click's recorded start is
        // then popped in turn, which gives the three class names in menu order.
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
        // The balance date label starting with 截止时间：20 marks the end of the first load.
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        // Day mode: this month's days with records, spending and balance per day.
        assertTrue(chart(page).options!!.xAxis!!.categories!!.isNotEmpty())
        assertTrue(cash.findViewById<TextView>(R.id.cash_pay_tv).text.toString().startsWith("¥"))

        cash.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // chart(page) is looked up again on each poll, and the ?.let keeps polling while chartView
        // is absent or its categories are still empty.
        StandIn.awaitMain { cash.findViewById<View>(R.id.chartView)?.let { chart(page).options?.xAxis?.categories?.isNotEmpty() } == true }
        val departments = chart(page).options!!.xAxis!!.categories!!.toSet()
        // In department mode every category ends with 部.
        assertTrue(departments.isNotEmpty() && departments.all { it.endsWith("部") })
    }

    @Test
    fun cashFlowByMonthAndTheRangeRules() {
        val cash = Robolectric.buildActivity(CashActivity::class.java).setup().get()
        val page = cash.findViewById<FrameLayout>(R.id.cash_container)
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        // a day range stays within one month
        assertFalse(cash.dateVerify(2026, 1, 1, 2026, 2, 1))
        assertEquals("只能选择同年同月内的日期范围", SchedSearchTesting.lastToast())

        cash.findViewById<View>(R.id.month_type_tv).performClick()
        val year = java.time.LocalDate.now().year
        // Month mode sets the start to January of the current year.
        assertEquals("$year-01", cash.findViewById<TextView>(R.id.start_tv).text.toString())
        // Month-mode categories must each match the yyyy-MM pattern.
        Clocked.await { chart(page).options?.xAxis?.categories?.let { it.isNotEmpty() && it.all { m -> Regex("\\d{4}-\\d{2}").matches(m) } } == true }
        // a month range may span months, not years
        assertTrue(cash.dateVerify(year, 1, 1, year, 6, 1))
        // December of last year to January of this year crosses a year and is refused.
        assertFalse(cash.dateVerify(year - 1, 12, 1, year, 1, 1))
        assertEquals("只能选择同年内的月份范围", SchedSearchTesting.lastToast())
    }

    @Test
    fun profitAndLossShowsTheItems() {
        val a = Robolectric.buildActivity(ProfitLossActivity::class.java).setup().get()
        StandIn.awaitMain { Screens.texts(a.window.decorView).contains("营业收入") }
        Screens.show(a, "ProfitLoss")
    }

    @Test
    fun profitAndLossDetailShowsATabsItemsAndExpandsAParent() {
        val summary = Robolectric.buildActivity(ProfitLossActivity::class.java).setup().get()
        summary.findViewById<View>(R.id.detail_ll).performClick()
        val detail = Robolectric.buildActivity(ProfitLossDetailActivity::class.java, shadowOf(summary).nextStartedActivity).setup().get()
        val rows = detail.findViewById<RecyclerView>(R.id.table_rv)
        // Reads the content of each detail row, or an empty list while the adapter is not yet a
        // ProfitTableDetailAdapter.
        val items = { (rows.adapter as? ProfitTableDetailAdapter)?.data?.map { it.content }.orEmpty() }
        Clocked.await { "办公费" in items() }
        Screens.show(detail, "ProfitLossDetail")
        // Only parent rows show at first: 办公用品, a child of 办公费, stays hidden, and 营业收入 is not
        // among this tab's items.
        assertTrue("营业收入" !in items() && "办公用品" !in items())
        val adapter = rows.adapter as ProfitTableDetailAdapter
        // Calls the click listener directly with 办公费's index. This expands it, so its child 办公用品
        // joins the data.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, rows, items().indexOf("办公费"))
        assertTrue("办公用品" in items())

        detail.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        Clocked.await { "利息支出" in items() }
        // Tab 1 replaces the rows rather than adding to them, so 办公费 is gone.
        assertTrue("办公费" !in items())
        // 销售费用 has no items: 暂无数据 shows, and back on 管理费用 the items come again
        detail.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        Clocked.awaitText(detail, "暂无数据")
        detail.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        Clocked.await { "办公费" in items() }
    }

    @Test
    fun profitAndLossIsATableThatScrollsUnderItsFixedNamesAndHeader() {
        val menu = Robolectric.buildActivity(FinanceMenu::class.java).setup().get()
        StandIn.awaitMain { "损益表" in Screens.texts(menu.window.decorView) }
        // Opened from the menu by its 损益表 text, on the same path a user takes.
        Screens.tap(menu.window.decorView, "损益表")
        val a = Robolectric.buildActivity(ProfitLossActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val table = a.findViewById<TableRecyclerView>(R.id.table_rv)
        // Finds a laid-out child whose tvContent equals text. It returns null when that cell is
        // scrolled off or not bound.
        fun cell(text: String) = (0 until table.childCount).map { table.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvContent).text.toString() == text }
        StandIn.awaitMain { cell("营业收入") != null }
        Screens.show(a, "ProfitLossTable")
        // names and numbers read whole, each on one line
        assertTrue(listOf("项目", "营业收入", "12月", "11200").all { cell(it)!!.findViewById<TextView>(R.id.tvContent).lineCount == 1 })
        // sideways drags bring the last columns into view while the names stay
        repeat(10) { if (cell("上年同期累计")?.let { it.right <= table.width } != true) drag(table, -400f, 0f) }
        Screens.show(a, "ProfitLossTableScrolled")
        // The scrolled columns begin right of the fixed 项目 column, and 营业收入 stays at x 0. 12月 has
        // scrolled away and is no longer a child.
        assertTrue(cell("上年同期累计")!!.right <= table.width && cell("本年累计数")!!.left >= cell("项目")!!.right)
        assertEquals(0, cell("营业收入")!!.left)
        assertEquals(null, cell("12月"))
        // a row's expand shows its children's figures in the columns in view
        Screens.tap(a.window.decorView, "营业成本")
        StandIn.awaitMain { cell("主营业务成本") != null }
        // The child row 主营业务成本 and the figure 300000 share a top edge, so the figure sits in that
        // row.
        assertEquals(cell("主营业务成本")!!.top, cell("300000")!!.top)
        // a drag up brings the last row into view and slides the rows under the header, which stays
        drag(table, 0f, -300f)
        // After a 300 px drag up, the header 项目 stays at top 0 while 营业收入 slides beneath it, and
        // the last row, 净利润, ends inside the table.
        assertEquals(0, cell("项目")!!.top)
        assertTrue(cell("营业收入")!!.top < cell("项目")!!.bottom && cell("净利润")!!.bottom <= table.height)
    }

    /** A finger's drag over [view] by ([dx], [dy]), held still before it lifts, as a reader stops to read. */
    private fun drag(view: RecyclerView, dx: Float, dy: Float) {
        // Centres the drag on the view: for a width of 1000 and dx of -400, x = 500 + 200 = 700,
        // so the finger moves from 700 to 300.
        val x = view.width / 2f - dx / 2
        val y = view.height / 2f - dy / 2
        val down = android.os.SystemClock.uptimeMillis()
        var at = down
        fun send(action: Int, step: Int) =
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, at, action, x + dx * step / 10, y + dy * step / 10, 0))
        send(android.view.MotionEvent.ACTION_DOWN, 0)
        // Ten moves 16 ms apart each cover a tenth of the distance. A still move comes 300 ms
        // later and the UP another 300 ms on, so the lift has no speed and no fling follows; the
        // final assert checks that scrolling has stopped.
        for (step in 1..10) { at += 16; send(android.view.MotionEvent.ACTION_MOVE, step) }
        at += 300; send(android.view.MotionEvent.ACTION_MOVE, 10)
        at += 300; send(android.view.MotionEvent.ACTION_UP, 10)
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, view.scrollState)
    }

    @Test
    fun cashFlowByCategory() {
        val cash = Robolectric.buildActivity(CashActivity::class.java).setup().get()
        val page = cash.findViewById<FrameLayout>(R.id.cash_container)
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        cash.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        Clocked.await { chart(page).options?.xAxis?.categories?.contains("货款") == true }
        // In category mode 货款 is present and no category ends with 部.
        assertTrue(chart(page).options!!.xAxis!!.categories!!.none { it.endsWith("部") })
    }

    @Test
    fun tappingACategoryBarLoadsThatCategorysDetail() {
        val cash = Robolectric.buildActivity(CashActivity::class.java).setup().get()
        val page = cash.findViewById<FrameLayout>(R.id.cash_container)
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        cash.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        Clocked.await { chart(page).options?.xAxis?.categories?.contains("货款") == true }
        tapBar(page, "货款")
        Clocked.awaitText(cash, "货款部门明细数据")
        val rows = Clocked.list(page, CashDetailAdapter::class.java)!!
        Clocked.await { (rows.adapter as CashDetailAdapter).data.isNotEmpty() }
        assertTrue((rows.adapter as CashDetailAdapter).data.all { it.expenseDepartment?.endsWith("部") == true })
    }

    /** Taps the bar of [name] on the page's chart, as a finger would. */
    private fun tapBar(page: View, name: String) {
        val wrapper = page.findViewById<AAChartViewWrapper>(R.id.chartView)
        Clocked.await { wrapper.width > 0 }
        val categories = chart(page).options!!.xAxis!!.categories!!
        val density = page.resources.displayMetrics.density
        // Splits the wrapper's width, less 16 dp of padding, into one equal slot per category and
        // taps the centre of name's slot at half height. For 1080 px, density 3 and 4 categories:
        // slot = (1080 - 48) / 4 = 258, and the second bar's x = 24 + 258 * 1.5 = 411.
        val slot = (wrapper.width - 16 * density) / categories.size
        val x = 8 * density + slot * (categories.indexOf(name) + 0.5f)
        val at = android.os.SystemClock.uptimeMillis()
        // DOWN and UP share the same time and position, so the chart receives a tap rather than a
        // drag.
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            wrapper.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, action, x, wrapper.height / 2f, 0))
        }
    }

    @Test
    fun tappingADepartmentBarLoadsThatDepartmentsCategories() {
        val cash = Robolectric.buildActivity(CashActivity::class.java).setup().get()
        val page = cash.findViewById<FrameLayout>(R.id.cash_container)
        StandIn.awaitMain { cash.findViewById<TextView>(R.id.cash_balance_date_tv)?.text?.startsWith("截止时间：20") == true }
        cash.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        Clocked.await { chart(page).options?.xAxis?.categories?.contains("销售部") == true }
        // The third element of each series holds one value per category. 收入's value at 销售部's index
        // is kept to compare with the detail's total.
        val income = chart(page).seriesValues().first { it.first == "收入" }.third[chart(page).options!!.xAxis!!.categories!!.indexOf("销售部")]
        tapBar(page, "销售部")
        Clocked.awaitText(cash, "销售部部门明细数据")
        val rows = Clocked.list(page, CashDetailAdapter::class.java)!!
        Clocked.await { (rows.adapter as CashDetailAdapter).data.isNotEmpty() }
        val data = (rows.adapter as CashDetailAdapter).data
        // Only 货款 comes back for 销售部, and the sum of its rows' income, as a Float, equals the
        // bar's value.
        assertEquals(listOf("货款"), data.map { it.classificationItem })
        assertEquals(income, data.sumOf { it.income!! }.toFloat())
    }

    @Test
    fun financialDataOpensItsDetailList() {
        val data = Robolectric.buildActivity(FinancialDataActivity::class.java).setup().get()
        // by month, 4月 to 9月 of 2025: each month shows that year's sum alone
        fun pick(id: Int, position: Int) {
            data.findViewById<View>(id).performClick()
            val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.OptionPicker
            picker.wheelLayout.wheelView.setDefaultPosition(position)
            picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
        }
        // Taking the year wheel to start at 1964, position 61 selects 2025. The month positions
        // are zero-based, so 8 is 9月 and 3 is 4月, which gives the 2025-04 to 2025-09 range checked
        // later.
        pick(R.id.start_year_tv, 2025 - 1964)
        pick(R.id.end_month_tv, 8)
        pick(R.id.start_month_tv, 3)
        data.findViewById<View>(R.id.financial_make_tv).performClick()
        // The expected DCM series is 960 for 6月 and 0 for every other month category.
        val byMonth = mapOf("6月" to 960f)
        val chart = data.findViewById<AAChartViewWrapper>(R.id.chart_wrapper).getChartView()
        Clocked.await { chart.options?.xAxis?.categories?.let { months -> chart.seriesValues().firstOrNull { it.first == "DCM" }?.third == months.map { byMonth[it] ?: 0f } } == true }
        Screens.show(data)
        // a project's 删除 takes it off the next chart
        Screens.tap(data.window.decorView, "删除")
        // Leaves a 350 ms wall-clock gap after the 删除 tap before the next click.
        val again = System.currentTimeMillis() + 350
        Clocked.await { System.currentTimeMillis() > again }
        data.findViewById<View>(R.id.financial_make_tv).performClick()
        Clocked.await { chart.seriesValues().let { s -> s.isNotEmpty() && s.none { it.first == "DCM" } } }
        data.findViewById<View>(R.id.financial_detail_tv).performClick()
        val open = shadowOf(data).nextStartedActivity
        assertEquals(FinancialDataDetailActivity::class.java.name, open.component!!.className)
        // The type comes from the parcelable param; a null type lets every row pass the check
        // below.
        val type = open.getParcelableExtra<FinancialDataParam>("data")!!.financialType
        val detail = Robolectric.buildActivity(FinancialDataDetailActivity::class.java, open).setup().get()
        val rows = Clocked.list(detail.window.decorView, FinancialDetailAdapter::class.java)!!
        Clocked.await { (rows.adapter as FinancialDetailAdapter).data.isNotEmpty() }
        assertTrue((rows.adapter as FinancialDetailAdapter).data.all { type == null || it.financialType.toInt() == type })
        // and of the year and months the chart showed
        assertTrue((rows.adapter as FinancialDetailAdapter).data.all { it.monthYear in listOf("2025-04", "2025-05", "2025-06", "2025-07", "2025-08", "2025-09") })
        Clocked.awaitText(detail, (rows.adapter as FinancialDetailAdapter).data[0].itemName)
        Clocked.awaitText(detail, "-05 09:00:00")
        // a pull to refresh lists the same rows, each once
        val shown = (rows.adapter as FinancialDetailAdapter).data.map { it.itemName }
        // The refresh must give the same names in the same order; a refresh that added to the list
        // would repeat them.
        Clocked.pull(detail.findViewById(R.id.refresh_lay))
        assertEquals(shown, (rows.adapter as FinancialDetailAdapter).data.map { it.itemName })
    }

    @Test
    fun cashDetailOfADepartmentThenOfOneCategory() {
        val today = java.time.LocalDate.now().toString()
        // Builds the intent with dateType 0, today as fundDate, and a CashDTO that names only 销售部.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CashDetailActivity::class.java)
            .putExtra("dateType", 0).putExtra("fundDate", today)
            .putExtra("data", CashDTO().apply { expenseDepartment = "销售部" })
        val detail = Robolectric.buildActivity(CashDetailActivity::class.java, intent).setup().get()
        Clocked.awaitText(detail, "销售部明细数据")
        Clocked.awaitText(detail, "货款")
        val rows = Clocked.list(detail.window.decorView, CashDetailAdapter::class.java)!!
        Clocked.await { rows.findViewHolderForAdapterPosition(0) != null }
        // Tapping the first row opens the same activity again with classificationItem 货款,
        // narrowing from the department to one category.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(detail).nextStartedActivity
        assertEquals("货款", open.getStringExtra("classificationItem"))
        val byCategory = Robolectric.buildActivity(CashDetailActivity::class.java, open).setup().get()
        // The category-level screen shows 客户回款 once its rows load.
        Clocked.awaitText(byCategory, "客户回款")
    }
}
