/*
 * Robolectric tests that drive the die-cast quote screens against a stub server: brochures,
 * machine stock, a quote's option lines and a machine's price history. Each test starts from a
 * logged-in admin with an empty stock filter and no recorded toast. It then builds the screen
 * under test, either directly or from the quote home's buttons. Screens that are started for a
 * result are built from the captured intent, and their result is handed back through
 * `receiveResult`. Assertions read either the adapters' data lists or the stub store's `qOrders`
 * JSON, which the option screens save into.
 */
package com.lk.produce.function.quotation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.Prefs
import com.lk.produce.R
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.core.doc.PdfPreviewActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.datasearch.adapter.FileTypeAdapter
import com.lk.produce.function.orderApprove.entity.StockListDTO
import com.lk.produce.function.quotation.adapter.CustomAdapter
import com.lk.produce.function.quotation.adapter.FileAdapter
import com.lk.produce.function.quotation.adapter.FilterAdapter
import com.lk.produce.function.quotation.adapter.HistoryPriceAdapter
import com.lk.produce.function.quotation.adapter.ProductStockAdapter
import com.lk.produce.function.quotation.entity.HistoryPriceDTO
import com.lk.produce.function.quotation.entity.QuotationFileDTO
import com.lk.produce.function.quotation.entity.StockFilterInstance
import com.lk.produce.function.quotation.fragment.OrderDetailFragment
import com.lk.produce.function.quotation.fragment.ProductFileFragment
import com.lk.produce.function.quotation.fragment.StockFilterFragment
import com.lk.produce.function.quotation.fragment.SubOrderDetailFragment
import com.lk.produce.widget.StateRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.Clocked
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** Die-cast quotes: brochures and stock by series and tonnage, a quote's option lines, a machine's price history. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuotationBrowseTest {
    @Before
    fun setUp() {
        QuotationJobsTest.loginAdmin()
        // The stock filter's choices are kept on `StockFilterInstance`, outside any screen, so
        // they are cleared here to stop one test's picks narrowing the next test's stock list.
        StockFilterInstance.clear()
        // `toast` matches only the latest toast, so one left over from an earlier test could
        // satisfy it without the screen under test raising anything.
        ShadowToast.reset()
    }

    /**
     * Polls with a 3000 bound until the most recent toast reads exactly [text].
     */
    private fun toast(text: String) = Clocked.await(3000) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Hosts [fragment] alone in `FragmentContainerActivity`, with the class name and an args
     * bundle of `type` 1 passed as extras, the same way the quote home opens it.
     */
    private fun container(fragment: Class<*>) = Robolectric.buildActivity(FragmentContainerActivity::class.java,
        Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragment.name)
            .putExtra(FragmentContainerActivity.EXTRA_ARGS, Bundle().apply { putInt("type", 1) })).setup().get()

    /** The screen that the quote home's button [id] opens (压铸订单: QuotationActivity type 1, tab 首页). */
    private fun fromHome(id: Int): Activity {
        // Type 1 selects the die-cast order variant of the quote home.
        val q = Robolectric.buildActivity(QuotationActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        // The home's buttons appear only after it has loaded, so the test waits before looking up
        // [id].
        Clocked.await { q.findViewById<View>(id) != null }
        testutil.Screens.show(q, "QuotationHome")
        tap(q.findViewById(id))
        // Assumes the button started a `FragmentContainerActivity`; the captured intent carries
        // the fragment and args that the home chose.
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(q).nextStartedActivity).setup().get()
    }

    /** A tap after the safe-click interval of the previous one. */
    private fun tap(v: View) {
        // A wall-clock mark 350 ms ahead. `Clocked.await` spins until the mark has passed, so each
        // click comes that long after any earlier one, including the paired + taps later on.
        val end = System.currentTimeMillis() + 350
        Clocked.await { System.currentTimeMillis() > end }
        v.performClick()
    }

    /** The first row of [rv], laid out, for which [match] holds. */
    private fun row(rv: RecyclerView, match: (View) -> Boolean): View {
        // Assigned only inside the predicate, and read only after `Clocked.await` has seen a
        // match.
        lateinit var found: View
        Clocked.await {
            (0 until (rv.adapter?.itemCount ?: 0)).any { i ->
                rv.scrollToPosition(i)
                // Rows off screen have no view holder until the scroll is laid out. The inner wait
                // also ends if the list has shrunk below [i] in the meantime.
                Clocked.await { rv.findViewHolderForAdapterPosition(i) != null || i >= rv.adapter!!.itemCount }
                // Yields true and stores the row only when a holder exists and [match] accepts its
                // item view. `any` then stops at the first such row.
                rv.findViewHolderForAdapterPosition(i)?.itemView?.takeIf(match)?.also { found = it } != null
            }
        }
        return found
    }

    /** The row of [adapter]'s list under [a] whose texts hold [text]. */
    private fun row(a: Activity, adapter: Class<*>, text: String) =
        row(Clocked.list(a.window.decorView, adapter)!!) { v -> testutil.Screens.texts(v).any { it.contains(text) } }

    /**
     * The adapter's element type is erased at run time, so the cast to `BaseQuickAdapter<T, *>` is
     * unchecked. A wrong [T] would fail only when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> data(a: Activity, adapter: Class<*>) =
        (Clocked.list(a.window.decorView, adapter)!!.adapter as com.chad.library.adapter.base.BaseQuickAdapter<T, *>).data

    /** Turns the option picker that opened to [position] and confirms. */
    private fun pickOption(position: Int) {
        // The picker is opened by a tap, so the test waits until it is the latest dialog and
        // showing before casting it to `OptionPicker`.
        Clocked.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.OptionPicker).wheelLayout.wheelView.setDefaultPosition(position)
        // The picker acts on the wheel's set position only when OK is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    /** Opens the stock filter from the stock list [a], lets [choose] set it, ends it with [button] and hands the result back. */
    private fun filterStock(a: Activity, button: Int, choose: (Activity) -> Unit) {
        // The filter entry is the first child of `filter_container`; the list starts the filter
        // screen for a result.
        tap((a.findViewById<View>(R.id.filter_container) as android.view.ViewGroup).getChildAt(0))
        val open = shadowOf(a).nextStartedActivityForResult
        val f = Robolectric.buildActivity(FragmentContainerActivity::class.java, open.intent).setup().get()
        choose(f)
        tap(f.findViewById(button))
        // Passes the filter screen's own result code and intent back to the list, which is how the
        // list learns the new filter.
        shadowOf(a).receiveResult(open.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
    }

    /** The series picker (cold chamber first, its first series) confirmed, then the tonnage [value] picked. */
    private fun pickSeriesAndTonnage(a: Activity, series: View, tonnage: View, value: String) {
        // The series wheel is confirmed at its default position, so no position is set before OK.
        tap(series)
        Clocked.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        tap(tonnage)
        // The tonnage list is opened with a plain `startActivity`. It is built from that intent,
        // and tapping a row is expected to finish it.
        val f = Robolectric.buildActivity(QuotationFilterActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        row(f, FilterAdapter::class.java, value).performClick()
        Clocked.await { f.isFinishing }
    }

    @Test
    fun brochuresFollowTheSeriesAndTonnagePickedAndOneOpens() {
        // Waits for the first brochure to lay out, which shows the unfiltered list has loaded.
        val a = fromHome(R.id.file_btn)
        row(a, FileAdapter::class.java, "DCC400产品手册")
        val files = { data<QuotationFileDTO>(a, FileAdapter::class.java).map { it.fileName } }
        val search = a.findViewById<View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        search.setText("400")
        // The search runs on the IME search action, not on each change of the text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Clocked.await { files() == listOf("DCC400产品手册.pdf") }
        // Empties the search again so that only the series and tonnage pick narrows the list
        // below.
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pickSeriesAndTonnage(a, a.findViewById(R.id.model_ll), a.findViewById(R.id.filter_ll), "280")
        Clocked.await { files() == listOf("DCC280产品手册.pdf") }
        testutil.Screens.show(a, "QuotationFiles")
        // The kinds of file stand side by side, the picked one in its own colour.
        val kinds = Clocked.list(a.window.decorView, FileTypeAdapter::class.java)!!
        val colour = { i: Int -> kinds.getChildAt(i).findViewById<android.widget.TextView>(R.id.name).currentTextColor }
        // Needs at least two kinds of file, with the first and second in different text colours.
        assertTrue(kinds.childCount > 1 && colour(0) != colour(1))
        row(a, FileAdapter::class.java, "DCC280产品手册").performClick()
        val open = shadowOf(a).nextStartedActivity
        // Tapping a brochure opens it in `PdfPreviewActivity` with its address in the `url` extra.
        assertEquals(PdfPreviewActivity::class.java.name, open.component!!.className)
        assertEquals("https://oss.example/miniapp-szljkj/quotation/DCC280.pdf", open.getStringExtra("url"))
        // Another kind of file shows its own files of the same pick.
        row(a, FileTypeAdapter::class.java, "標準配置").performClick()
        // The list keeps the 280 pick and shows only that kind's file.
        Clocked.await { files() == listOf("DCC280标准配置.pdf") }
    }

    @Test
    fun aTonnageIsPickedOnlyAfterASeries() {
        // `ProductFileFragment` and `StockFilterFragment` both refuse a tonnage when no series has
        // been picked.
        val a = container(ProductFileFragment::class.java)
        tap(a.findViewById(R.id.filter_ll))
        toast("请先选择机型")
        val f = container(StockFilterFragment::class.java)
        // Clears the first toast, so that the second check needs a new toast from the stock
        // filter.
        ShadowToast.reset()
        tap(f.findViewById(R.id.tone_view))
        toast("请先选择机型")
        // Neither screen started the tonnage list.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertEquals(null, shadowOf(f).nextStartedActivity)
    }

    @Test
    fun stockIsFilteredBySeriesAndTonnage() {
        val a = fromHome(R.id.inventory_btn)
        // Each machine's market reads its market type's name.
        assertTrue(testutil.Screens.texts(row(a, ProductStockAdapter::class.java, "M-0001")).contains("有【国内市场】"))
        assertTrue(testutil.Screens.texts(row(a, ProductStockAdapter::class.java, "M-0002")).contains("无【海外市场】"))
        testutil.Screens.show(a, "ProductStock")
        filterStock(a, R.id.query_filter_bt) { f ->
            pickSeriesAndTonnage(f, f.findViewById(R.id.machine_view), f.findViewById(R.id.tone_view), "400")
        }
        // With series and tonnage 400, only M-0002 is left.
        Clocked.await { data<StockListDTO>(a, ProductStockAdapter::class.java).map { it.coding } == listOf("M-0002") }
        // Clearing the filter brings every machine back.
        filterStock(a, R.id.clear_filter_bt) {}
        // The clear button's result brings back both machines of the stub's stock.
        Clocked.await { data<StockListDTO>(a, ProductStockAdapter::class.java).size == 2 }
    }

    @Test
    fun stockIsFilteredByProductionStateAndMarket() {
        val a = fromHome(R.id.inventory_btn)
        val state = row(a, ProductStockAdapter::class.java, "M-0002").findViewById<TextView>(R.id.tvProduceState)
        // Checked first, so the state picked below is the one this row shows.
        assertEquals("完成", state.text.toString())
        // 完成 among the production states: M-0002, the row that shows it
        filterStock(a, R.id.query_filter_bt) { f ->
            tap(f.findViewById(R.id.product_status_view))
            pickOption(5)
        }
        Clocked.await { data<StockListDTO>(a, ProductStockAdapter::class.java).map { it.coding } == listOf("M-0002") }
        // then 有 for the market (M-0001's) too: no machine has both
        filterStock(a, R.id.query_filter_bt) { f ->
            tap(f.findViewById(R.id.market_status_view))
            pickOption(0)
        }
        // The second filter adds the market pick to the production state kept from the first.
        // Since no machine has both, the list ends empty.
        Clocked.await { data<StockListDTO>(a, ProductStockAdapter::class.java).isEmpty() }
    }

    /** Order 1's first quote, as its detail page shows it. */
    private fun firstQuote(): Activity {
        // Order 1 and customer 1 as the order list passes them. `selectIndex` 0 opens the first
        // quote tab.
        val args = Bundle().apply { putInt("id", 1); putInt("customerId", 1); putInt("type", 1); putInt("selectIndex", 0) }
        val a = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, OrderDetailFragment::class.java.name)
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args)).setup().get() as androidx.fragment.app.FragmentActivity
        // The tab title shows once the order has loaded. The quote page is a child fragment that
        // binds its draft later, so draft 1001 with a created view is awaited as well.
        Clocked.awaitText(a, "报价单QO10001-1")
        Clocked.await {
            a.supportFragmentManager.fragments.first { it is OrderDetailFragment }.childFragmentManager.fragments
                .filterIsInstance<SubOrderDetailFragment>().any { it.currentDraft?.id == 1001 && it.view != null }
        }
        return a
    }

    /**
     * Looks the quote page up again on each call and does not keep a reference, then returns its
     * root view.
     */
    private fun page(a: Activity) = (a as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
        .first { it is OrderDetailFragment }.childFragmentManager.fragments
        .filterIsInstance<SubOrderDetailFragment>().first { it.currentDraft?.id == 1001 }.requireView()

    @Test
    fun anOptionPickedFromTheCatalogIsAddedToTheQuote() {
        val a = firstQuote()
        // Opens the option screen for a result, from the add icon on the quote page.
        tap(page(a).findViewById(R.id.create_order_item_add_iv))
        val open = shadowOf(a).nextStartedActivityForResult
        val o = Robolectric.buildActivity(QuotationAddOptionActivity::class.java, open.intent).setup().get()
        // The category list loads three categories. The option list has choices only after a
        // category is set and the option field is tapped; two are awaited for this category.
        Clocked.await { o.findViewById<android.widget.AutoCompleteTextView>(R.id.category_tv).adapter?.count == 3 }
        o.findViewById<EditText>(R.id.category_tv).setText("压射系统")
        tap(o.findViewById(R.id.option_tv))
        Clocked.await { o.findViewById<android.widget.AutoCompleteTextView>(R.id.option_tv).adapter?.count == 2 }
        // A catalog option brings its price, which is then locked.
        o.findViewById<EditText>(R.id.option_tv).setText("增压蓄能器")
        // Picking a catalog option fills its price of 8000.
        assertEquals("8000", o.findViewById<EditText>(R.id.unit_price_edt).text.toString())
        o.findViewById<EditText>(R.id.number_edt).setText("2")
        testutil.Screens.show(o, "QuotationAddOption")
        tap(o.findViewById(R.id.save_btn))
        Clocked.await { o.isFinishing }
        // The save goes to the stub store, and the test reads it back from there, not from the
        // page.
        assertEquals(Activity.RESULT_OK, shadowOf(o).resultCode)
        val sub = StubServer.store().find("qOrders", "id", 1).getAsJsonArray("subOrders")[0].asJsonObject
        val line = sub.getAsJsonArray("lines").map { it.asJsonObject }.first { it.get("optionName").asString == "增压蓄能器" }
        assertEquals(1002, line.get("optionId").asInt)
        // Two at 8000 each gives an option amount of 16000.
        assertEquals(16000, line.get("optionAmount").asInt)
        // The earlier total of 520000 (the 500000 machine plus its 20000 option) plus 16000 gives
        // 536000.
        assertEquals(536000, sub.get("totalAmount").asInt)
    }

    @Test
    fun aLineOfTheQuoteIsEditedInTheOptionScreen() {
        val a = firstQuote()
        // The first laid-out row of the quote page that has `iv_delete_line` is the option group,
        // and tapping that icon opens the line for editing.
        val group = row(page(a).findViewById<StateRecyclerView>(R.id.refresh_lay).recyclerView) { it.findViewById<View>(R.id.iv_delete_line) != null }
        testutil.Screens.show(a, "QuotationOrderDetail")
        tap(group.findViewById(R.id.iv_delete_line))
        val open = shadowOf(a).nextStartedActivityForResult
        val o = Robolectric.buildActivity(QuotationAddOptionActivity::class.java, open.intent).setup().get()
        // The option screen opens filled from the existing line.
        assertEquals("实时压射控制/RT-1", o.findViewById<EditText>(R.id.option_tv).text.toString())
        assertEquals("20000", o.findViewById<EditText>(R.id.unit_price_edt).text.toString())
        // Two + taps take the quantity from 1 to 3.
        tap(o.findViewById(R.id.number_add_iv))
        tap(o.findViewById(R.id.number_add_iv))
        tap(o.findViewById(R.id.save_btn))
        Clocked.await { o.isFinishing }
        val sub = StubServer.store().find("qOrders", "id", 1).getAsJsonArray("subOrders")[0].asJsonObject
        assertEquals(listOf(3), sub.getAsJsonArray("lines").map { it.asJsonObject.get("optionQty").asInt })
        // 500000 plus 3 × 20000 gives 560000.
        assertEquals(560000, sub.get("totalAmount").asInt)
    }

    @Test
    fun anOptionNeedsACategoryAndAnOptionAndAtLeastOneOfIt() {
        // Opened directly with quote 1001 and `toneId` 11, so no quote page is involved.
        val o = Robolectric.buildActivity(QuotationAddOptionActivity::class.java,
            Intent().putExtra("id", 1001).putExtra("type", 1).putExtra("toneId", 11)).setup().get()
        // At 1 the minus has no effect.
        tap(o.findViewById(R.id.number_minus_iv))
        assertEquals("1", o.findViewById<EditText>(R.id.number_edt).text.toString())
        // an emptied quantity stays empty on +
        o.findViewById<EditText>(R.id.number_edt).setText("")
        // The + does nothing when the quantity is empty, not even treat it as 0.
        tap(o.findViewById(R.id.number_add_iv))
        assertEquals("", o.findViewById<EditText>(R.id.number_edt).text.toString())
        tap(o.findViewById(R.id.save_btn))
        // Saving checks the category first, then the option.
        toast("系统类别不能为空")
        o.findViewById<EditText>(R.id.category_tv).setText("压射系统")
        tap(o.findViewById(R.id.save_btn))
        toast("选配项不能为空")
        // Runs any pending main-thread work, so that a late finish would show before the
        // assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(false, o.isFinishing)
        // Quote 1001 still has its single line, so neither failed save wrote anything.
        assertEquals(1, StubServer.store().find("qOrders", "id", 1).getAsJsonArray("subOrders")[0].asJsonObject.getAsJsonArray("lines").size())
    }

    @Test
    fun aMachinesPriceHistoryFollowsTheCustomerPicked() {
        val a = firstQuote()
        tap(page(a).findViewById(R.id.machine_price_query_item_iv))
        val h = Robolectric.buildActivity(MachineHistoryPriceActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // Before any customer is picked, the history lists 东方精密铸造's sale.
        row(h, HistoryPriceAdapter::class.java, "东方精密铸造")
        tap(h.findViewById(R.id.search_view))
        val open = shadowOf(h).nextStartedActivityForResult
        // The search field starts the customer picker for a result. Its row and confirm set the
        // result, which is handed back to the history screen.
        val c = Robolectric.buildActivity(QueryCustomer2Activity::class.java, open.intent).setup().get()
        row(c, CustomAdapter::class.java, "华南压铸有限公司").performClick()
        tap(c.findViewById(R.id.sure_btn_rl))
        shadowOf(h).receiveResult(open.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        // Only order SO001, the picked customer's, remains.
        Clocked.await { data<HistoryPriceDTO>(h, HistoryPriceAdapter::class.java).map { it.orderNo } == listOf("SO001") }
    }

    @Test
    fun aMachinesPriceHistoryIsNarrowedToSalesAbroadAndTheClearIconWidensItAgain() {
        val a = firstQuote()
        tap(page(a).findViewById(R.id.machine_price_query_item_iv))
        val h = Robolectric.buildActivity(MachineHistoryPriceActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The unfiltered history has two sales.
        Clocked.await { data<HistoryPriceDTO>(h, HistoryPriceAdapter::class.java).size == 2 }
        tap(h.findViewById(R.id.abord_tv))
        // Wheel position 1 reads 国外 on `abord_tv`.
        pickOption(1)
        assertEquals("国外", h.findViewById<android.widget.TextView>(R.id.abord_tv).text.toString())
        testutil.Screens.show(h, "MachineHistoryPrice")
        Clocked.await { data<HistoryPriceDTO>(h, HistoryPriceAdapter::class.java).map { it.orderNo } == listOf("SO002") }
        // `close_tv` clears the market choice and brings both sales back.
        tap(h.findViewById(R.id.close_tv))
        Clocked.await { data<HistoryPriceDTO>(h, HistoryPriceAdapter::class.java).size == 2 }
    }
}
