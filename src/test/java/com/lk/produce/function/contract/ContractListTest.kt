/*
 * Exercises OrderListActivity's keyword search, header totals, the OrderFilterActivity form, the
 * SortSelectActivity column choice and the Excel export, all against the three seeded orders. Each
 * screen started for a result is built by hand from the recorded intent and driven. Once it is
 * finishing, returnResult hands its result back to the list, which is how the list learns of a new
 * filter or column set. tap keeps clicks 350 ms apart on the wall clock. setUp also removes the
 * saved contract_order_sort preference, so each test starts with the default columns.
 */
package com.lk.produce.function.contract

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.common2.AppUtils
import app.prefs.Prefs
import com.lk.produce.R
import com.lk.produce.function.contract.entity.FilterCacheData
import com.lk.produce.function.sale.dialog.MulPickDialog
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Screens
import testutil.StandIn
import testutil.Clocked
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** The contract list's search, filter form, column choice and export against the stand-in. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContractListTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        FilterCacheData.reset()
        Prefs.remove("contract_order_sort")
        ErpLogin.asAdmin()
    }

    /** A tap after the safe-click interval of the previous one. */
    private fun tap(v: View) {
        val end = System.currentTimeMillis() + 350
        // The wait lasts until the wall clock passes end: a tap asked for at t = 0 clicks no
        // sooner than t = 350 ms.
        StandIn.awaitMain { System.currentTimeMillis() > end }
        v.performClick()
    }

    private fun openList(): OrderListActivity {
        val list = Robolectric.buildActivity(OrderListActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        return list
    }

    /**
     * Counts the rows the adapter holds, not the ones laid out, so the count reflects everything
     * loaded.
     */
    private fun rows(list: OrderListActivity) =
        (list.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as BaseQuickAdapter<*, *>).data.size

    /** Opens what the activity started for a result and hands its result back when it finishes. */
    private fun <A : Activity> opened(from: Activity, type: Class<A>): Pair<A, Intent> {
        // Pops the intent started for a result and checks that it targets type. The intent is
        // returned along with the activity because receiveResult needs it.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
    }

    private fun returnResult(from: Activity, intent: Intent, to: Activity) {
        // Waits for the child to call finish, then delivers its result code and data to the
        // opener. The two activities are built separately, so nothing carries the result across by
        // itself.
        StandIn.awaitMain { to.isFinishing }
        shadowOf(from).receiveResult(intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    @Test
    fun aKeywordNarrowsTheList() {
        val list = openList()
        val edit = list.findViewById<View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        edit.setText("越南")
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would. 越南 matches one
        // order, SO2026003.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { rows(list) == 1 }
        assertTrue(ErpLogin.texts(list.window.decorView).contains("SO2026003"))
    }

    @Test
    fun theHeaderTotalsAddUpTheRows() {
        val list = openList()
        val rows = (list.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as BaseQuickAdapter<*, *>)
            .data.map { it as com.lk.produce.function.contract.entity.OrderItemDTO }
        val header = list.findViewById<RecyclerView>(R.id.order_header_rv)
        fun shown(label: String): String? = (0 until header.childCount).map { header.getChildAt(it) }
            .firstOrNull { it.findViewById<android.widget.TextView>(R.id.tv_label).text.toString() == label }
            ?.findViewById<android.widget.TextView>(R.id.tv_time)?.text?.toString()
        // Sums each row's sealAmount as a BigDecimal and formats it with AppUtils.formatDecimal,
        // so the expected header text is formatted the way the screen formats it. The signum check
        // makes sure the total compared is not zero.
        val sealAmount = rows.fold(java.math.BigDecimal.ZERO) { sum, row -> sum + row.sealAmount }
        assertTrue(sealAmount.signum() > 0)
        StandIn.awaitMain { shown("验收金额") == AppUtils.formatDecimal(sealAmount, false) }
        assertEquals("${rows.sumOf { it.sealQty }}", shown("验收数量"))
        assertEquals(AppUtils.formatDecimal(rows.fold(java.math.BigDecimal.ZERO) { sum, row -> sum + row.shipmentAmount }, false), shown("出机金额"))
        assertEquals("${rows.sumOf { it.shipmentQty }}", shown("出机数量"))
    }

    @Test
    fun aStatusPickedOnTheFilterFormFiltersTheList() {
        val list = openList()
        assertEquals(3, rows(list))
        Screens.show(list, "ContractList")
        // a row's figures and captions each read on one line
        val grid = list.findViewById<RecyclerView>(R.id.rv_order)
        // A lineCount of 1 on each laid-out cell's tv_time and tv_label means no figure or caption
        // wraps.
        assertTrue((0 until grid.childCount).all { i -> listOf(R.id.tv_time, R.id.tv_label).all { grid.getChildAt(i).findViewById<android.widget.TextView>(it).lineCount == 1 } })
        // Child 1 of filter_container opens the filter form; child 0 opens the column choice.
        tap(list.findViewById<LinearLayout>(R.id.filter_container).getChildAt(1))
        val (form, intent) = opened(list, OrderFilterActivity::class.java)
        Screens.show(form, "OrderFilter")
        tap(form.findViewById(R.id.status_type_ll))
        StandIn.awaitMain { (ShadowDialog.getLatestDialog() as? MulPickDialog<*>)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val options = dialog.findViewById<RecyclerView>(R.id.filter_rv)
        StandIn.awaitMain { options.findViewHolderForAdapterPosition(1) != null }
        assertTrue(Screens.texts(options).contains("修改中"))
        // Selects the option at position 1. sure_tv then closes the picker, and query_filter_bt
        // submits the form.
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        tap(dialog.findViewById(R.id.sure_tv))
        tap(form.findViewById(R.id.query_filter_bt))
        returnResult(list, intent, form)
        // The list reloads itself through its pull-to-refresh.
        Clocked.await { rows(list) == 1 }
        assertTrue(ErpLogin.texts(list.window.decorView).contains("SO2026003"))
    }

    @Test
    fun theColumnChoiceKeepsAtMostFourAndIsKept() {
        val list = openList()
        tap(list.findViewById<LinearLayout>(R.id.filter_container).getChildAt(0))
        val (sort, intent) = opened(list, SortSelectActivity::class.java)
        val rv = sort.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // All 13 column choices must be loaded before any is toggled.
        StandIn.awaitMain { (rv.adapter as BaseQuickAdapter<*, *>).data.size == 13 }
        Screens.show(sort, "SortSelect")
        fun toggle(i: Int) {
            // Off-screen positions have no view holder to tap, so each position is scrolled into
            // view and its holder awaited first.
            rv.scrollToPosition(i)
            StandIn.awaitMain { rv.findViewHolderForAdapterPosition(i) != null }
            tap(rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.item_table_title_img_bt))
        }
        // Four shown by default: a fifth is refused, hiding one lets another in.
        toggle(4)
        assertEquals("最多展示4个数据", ShadowToast.getTextOfLatestToast())
        toggle(0)
        toggle(4)
        tap(sort.findViewById(R.id.sure_tv))
        returnResult(list, intent, sort)
        val kept = Prefs.getString("contract_order_sort", null)!!
        assertTrue(kept, kept.contains("\"label\":\"签约金额\",") || kept.contains("签约金额"))
        // The header then shows 签约金额 and no longer 出机金额, the columns toggled at positions 4 and 0.
        StandIn.awaitMain { Screens.texts(list.findViewById(R.id.order_header_rv)).contains("签约金额") }
        assertFalse(Screens.texts(list.findViewById(R.id.order_header_rv)).contains("出机金额"))
    }

    @Test
    fun hidingTheLastShownColumnIsRefused() {
        val list = openList()
        tap(list.findViewById<LinearLayout>(R.id.filter_container).getChildAt(0))
        val (sort, _) = opened(list, SortSelectActivity::class.java)
        val rv = sort.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        fun items() = (rv.adapter as BaseQuickAdapter<*, *>).data
        StandIn.awaitMain { items().size == 13 }
        // Positions 0 to 3 are the four shown by default. Hiding them in order succeeds three
        // times; the fourth is refused with 至少选中一项, so 验收数量 stays visible alone.
        for (i in 0..3) {
            rv.scrollToPosition(i)
            testutil.Clocked.await { rv.findViewHolderForAdapterPosition(i) != null }
            tap(rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.item_table_title_img_bt))
        }
        assertEquals("至少选中一项", ShadowToast.getTextOfLatestToast())
        // filterIsInstance counts only UserTableTitleItem entries and skips any other items the
        // adapter holds.
        val shown = items().filterIsInstance<com.lk.produce.function.contract.entity.UserTableTitleItem>().filter { it.visible }
        assertEquals(listOf("验收数量"), shown.map { it.label })
    }

    @Test
    fun theExportDownloadsTheListAsAFile() {
        val list = openList()
        // The title's right-hand text starts the export, which writes into the doc_contract_file
        // cache directory.
        tap(list.findViewById<CommonTitleView>(R.id.common_title).getRightTextTv())
        val dir = AppUtils.getCacheDirectory(RuntimeEnvironment.getApplication(), "doc_contract_file")
        // The wait requires length > 0, so a file that has been created but is still empty does
        // not end it.
        StandIn.awaitMain { dir.listFiles()?.any { it.name.endsWith(".xlsx") && it.length() > 0 } == true }
        val file = dir.listFiles()!!.first { it.name.endsWith(".xlsx") }
        assertTrue(file.name.startsWith("销售合同表-"))
        assertTrue(file.readText().contains("SO2026003"))
        // The list stays open after the export.
        assertFalse(list.isFinishing)
    }
}
