/*
 * Robolectric tests that edit order 1's first quote and the quote order list against a stub
 * server, then check what the stub store saved. Most tests open the order detail in
 * `FragmentContainerActivity` and wait for the child quote page bound to draft 1001. They change
 * the customer block, pay and delivery settings, machine quantity, discount and freight through
 * its rows, and tap views that make the page save. Results are read back with `sub`, which scans
 * every order's `subOrders` in the store on each call. The last test works on the order list
 * instead, splitting an order of two quotes and then merging two ticked orders.
 */
package com.lk.produce.function.quotation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.Prefs
import com.example.commonsdk.widget.CommonTitleView
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.lk.produce.R
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.core.doc.PdfPreviewActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.quotation.adapter.OrderListAdapter
import com.lk.produce.function.quotation.fragment.CustomInfoFragment
import com.lk.produce.function.quotation.fragment.OrderDetailFragment
import com.lk.produce.function.quotation.fragment.OrderListNewFragment
import com.lk.produce.function.quotation.fragment.SubOrderDetailFragment
import com.lk.produce.widget.StateRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testutil.Clocked
import testutil.StandInRunner
import java.io.File
import org.robolectric.annotation.GraphicsMode

/** An order's quote: its customer block, its machine quantity and discount; merging and splitting orders. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuotationEditTest {
    @Before
    fun setUp() = QuotationJobsTest.loginAdmin()

    /** A tap after the safe-click interval of the previous one. */
    private fun tap(v: View) {
        val end = System.currentTimeMillis() + 350
        Clocked.await { System.currentTimeMillis() > end }
        v.performClick()
    }

    private fun confirm() {
        // The positive button of the latest alert dialog, once it is showing.
        Clocked.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Reads the store anew on each call, so it sees saves made after an earlier read. `first`
     * throws when no order holds a quote with [id].
     */
    private fun sub(id: Int) = StubServer.store().table("qOrders")
        .flatMap { it.getAsJsonArray("subOrders").map { s -> s.asJsonObject } }.first { it.get("id").asInt == id }

    /** Order 1's detail as the list opens it, and the page of its first quote. */
    private fun firstQuote(): Pair<Activity, SubOrderDetailFragment> {
        val args = Bundle().apply { putInt("id", 1); putInt("customerId", 1); putInt("type", 1); putInt("selectIndex", 0) }
        val a = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, OrderDetailFragment::class.java.name)
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args)).setup().get() as androidx.fragment.app.FragmentActivity
        Clocked.awaitText(a, "报价单QO10001-1")
        val detail = a.supportFragmentManager.fragments.first { it is OrderDetailFragment }
        lateinit var page: SubOrderDetailFragment
        // The quote page is a child of `OrderDetailFragment`; it counts only once its draft is
        // 1001 and its view exists.
        Clocked.await {
            detail.childFragmentManager.fragments.filterIsInstance<SubOrderDetailFragment>()
                .firstOrNull { it.currentDraft?.id == 1001 && it.view != null }?.also { page = it } != null
        }
        return a to page
    }

    /** Turns the open option picker's wheel to a position and confirms. */
    private fun pickOption(position: Int) {
        // Does not wait for the dialog, so a picker must already be the latest dialog when this is
        // called.
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        picker.wheelLayout.wheelView.setDefaultPosition(position)
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    /** The quote page's row at [position], laid out. */
    private fun row(page: SubOrderDetailFragment, position: Int): View {
        val rv = page.requireView().findViewById<StateRecyclerView>(R.id.refresh_lay).recyclerView
        // Scrolls to [position] so the row is bound. The returned view is only valid while that
        // holder stays on screen, so tests fetch the row again after each reload.
        rv.scrollToPosition(position)
        Clocked.await { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The quote page's customer block, laid out. */
    private fun customInfo(page: SubOrderDetailFragment): CustomInfoFragment {
        // Lays out row 3 first. The customer block's `CustomInfoFragment` is then looked for among
        // the page's child fragments, and only one with a view counts.
        row(page, 3)
        lateinit var info: CustomInfoFragment
        Clocked.await {
            page.childFragmentManager.fragments.filterIsInstance<CustomInfoFragment>().firstOrNull { it.view != null }?.also { info = it } != null
        }
        return info
    }

    @Test
    fun theCustomerBlockPicksAnotherCustomerAndSavesItOnTheOrder() {
        val (a, page) = firstQuote()
        val info = customInfo(page)
        val customer = info.requireView().findViewById<TextView>(R.id.customer_tv)
        // The customer shown before the change, with its salesperson below.
        Clocked.await { customer.text.toString() == "华南压铸有限公司" }
        assertEquals("张三", info.requireView().findViewById<TextView>(R.id.saler_tv).text.toString())
        tap(info.requireView().findViewById(R.id.select_custom_ll))
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(QueryCustomActivity::class.java.name, picker.intent.component!!.className)
        // The customer picker's result is a JSON array under `result`; the block takes id 2 and
        // its name from it.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("result", """[{"id":2,"nameZh":"东方精密铸造"}]"""))
        Clocked.await { customer.text.toString() == "东方精密铸造" }
        // the new customer's contacts are offered; the one typed in names the customer saved
        val contact = info.requireView().findViewById<AutoCompleteTextView>(R.id.contacts_person_tv)
        // After the change, the contact list holds only the new customer's contact.
        Clocked.await { contact.adapter?.count == 1 && contact.adapter.getItem(0) == "李工" }
        contact.setText("李工")
        testutil.Screens.show(a, "QuotationCustomerInfo")
        info.requireView().findViewById<TextView>(R.id.tel_phone_tv).text = "13800000000"
        info.requireView().findViewById<TextView>(R.id.sign_address_edt).text = "佛山"
        // The save button in `topview2` saves the customer block. The order's `customerName` and
        // the quote's fields are checked in the store.
        tap(page.requireView().findViewById<View>(R.id.topview2).findViewById(R.id.save_custom_btn))
        Clocked.await { StubServer.store().find("qOrders", "id", 1).get("customerName").asString == "东方精密铸造" }
        Clocked.await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() == "保存成功" }
        // The id comes from the picker's result, not from any name typed.
        assertEquals(2, sub(1001).get("customerId").asInt)
        // the typed fields go with it
        assertEquals("李工", sub(1001).get("contactName").asString)
        assertEquals("13800000000", sub(1001).get("userPhone").asString)
        assertEquals("佛山", sub(1001).get("signPlace").asString)
    }

    @Test
    fun thePaymentTermsOfTheQuoteConfigAreOffered() {
        val (_, page) = firstQuote()
        val terms = customInfo(page).requireView().findViewById<AutoCompleteTextView>(R.id.pay_remark_edt)
        // The terms list fills from the quote config, which gives two entries in this order.
        Clocked.await { terms.adapter?.count == 2 }
        assertEquals(listOf("款到发货", "分期付款"), (0 until 2).map { terms.adapter.getItem(it) })
    }

    @Test
    fun theConfigsPayTypeIsSavedAsItsCodeAndExportOffersItsDeliveryMethods() {
        val (_, page) = firstQuote()
        val info = customInfo(page).requireView()
        // Waits for the config to load before opening the pickers that depend on it.
        Clocked.await { info.findViewById<AutoCompleteTextView>(R.id.pay_remark_edt).adapter?.count == 2 }
        tap(info.findViewById(R.id.pay_type_ll))
        // Wheel position 0 shows 电汇. What is saved is its code, 1, checked at the end.
        pickOption(0)
        assertEquals("电汇", info.findViewById<TextView>(R.id.pay_type_tv).text.toString())
        tap(info.findViewById(R.id.delivery_type_ll))
        pickOption(0)
        assertEquals("出口", info.findViewById<TextView>(R.id.delivery_type_tv).text.toString())
        // Choosing 出口 fills the delivery methods, with FOB first.
        assertEquals("FOB", info.findViewById<AutoCompleteTextView>(R.id.delivery_method_content_tv).adapter.getItem(0))
        tap(page.requireView().findViewById<View>(R.id.topview2).findViewById(R.id.save_custom_btn))
        Clocked.await { sub(1001).get("payType")?.asInt == 1 }
    }

    @Test
    fun theQuotePdfIsDownloadedAndShown() {
        val (a, page) = firstQuote()
        tap(page.requireView().findViewById<View>(R.id.topview1).findViewById(R.id.create_order_item_download_tv))
        // `peek` waits without taking the intent, so `nextStartedActivity` can take it below.
        Clocked.await { shadowOf(a).peekNextStartedActivity() != null }
        val open = shadowOf(a).nextStartedActivity
        assertEquals(PdfPreviewActivity::class.java.name, open.component!!.className)
        assertEquals("QO10001-1", open.getStringExtra("title"))
        val preview = Robolectric.buildActivity(PdfPreviewActivity::class.java, open).setup().get()
        // The preview fetches the file itself, and `filePath` stays null until it has saved it.
        Clocked.await { preview.filePath != null }
        // Only checks that the downloaded bytes contain the stub's sample text.
        assertTrue(File(preview.filePath!!).readBytes().decodeToString().contains("LK sample"))
    }

    @Test
    fun theMachineQuantityAndTheDiscountOfAQuoteAreEdited() {
        val (_, page) = firstQuote()
        // Row 1 holds the machine's quantity, discount, freight and commission controls.
        tap(row(page, 1).findViewById(R.id.machine_add_tv))
        Clocked.await { sub(1001).get("machineQty").asInt == 2 }
        Clocked.await { row(page, 1).findViewById<TextView>(R.id.tv_qty).text.toString() == "2" }
        row(page, 1).findViewById<EditText>(R.id.et_discount_amount).setText("-20000")
        // Tapping the freight field is what makes the page save the typed discount.
        tap(row(page, 1).findViewById(R.id.edit_transport_et))
        Clocked.await { sub(1001).get("discountAmount").asInt == -20000 }
        // 2 × 500000 for the machine, 20000 for its option, less the discount.
        assertEquals(1000000, sub(1001).get("totalAmount").asInt)
        assertEquals("0.60", sub(1001).get("discountRate").asString)
        // once the page has reloaded, a freight typed with another discount: both are saved
        Clocked.await { page.currentDraft?.discountAmount?.toInt() == -20000 }
        Clocked.await { row(page, 1).findViewById<TextView>(R.id.tv_commission_rate).text.toString() == "60%" } // 提成比 as saved
        // The seek bar shows the same 60 as the commission label.
        assertEquals(60, row(page, 1).findViewById<android.widget.SeekBar>(R.id.seekRate).progress)
        row(page, 1).findViewById<EditText>(R.id.et_transport_price).setText("8000")
        row(page, 1).findViewById<EditText>(R.id.et_discount_amount).setText("-10000")
        tap(row(page, 1).findViewById(R.id.edit_transport_et))
        Clocked.await { sub(1001).get("discountAmount").asInt == -10000 }
        assertEquals(8000, sub(1001).get("transportPrice").asInt)
        // a final price typed instead: the discount is what it takes off the amount payable
        Clocked.await { page.currentDraft?.discountAmount?.toInt() == -10000 }
        // With the draft's payable amount as P, typing P − 20000 as the final price must be saved
        // as a discount of −20000.
        row(page, 1).findViewById<EditText>(R.id.et_discount_price).setText((page.currentDraft!!.payAmount.toInt() - 20000).toString())
        tap(row(page, 1).findViewById(R.id.edit_transport_et))
        Clocked.await { sub(1001).get("discountAmount").asInt == -20000 }
    }

    @Test
    fun theQuantityDoesNotGoBelowOne() {
        val (_, page) = firstQuote()
        val minus = row(page, 1).findViewById<View>(R.id.machine_minus_tv)
        tap(minus)
        // The wait is bounded at 1500. At quantity 1 the minus becomes disabled, and the store
        // keeps 1.
        Clocked.await(1500) { !minus.isEnabled }
        assertEquals(1, sub(1001).get("machineQty").asInt)
    }

    @Test
    fun twoOrdersAreMergedAndAnOrderOfTwoQuotesIsSplit() {
        val list = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, OrderListNewFragment::class.java.name)
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, Bundle().apply { putInt("type", 1) })).setup().get()
        // The list of type 1 shows two orders at first.
        Clocked.awaitText(list, "QO10001")
        val rows = Clocked.list(list.window.decorView, OrderListAdapter::class.java)!!
        Clocked.await { (rows.adapter as OrderListAdapter).data.size == 2 }
        testutil.Screens.show(list, "QuotationOrderList")
        fun holder(orderNo: String): View {
            // Finds the row by order number in the adapter's data, then scrolls to it so its
            // holder is bound.
            val at = (rows.adapter as OrderListAdapter).data.indexOfFirst { it.orderNo == orderNo }
            rows.scrollToPosition(at)
            Clocked.await { rows.findViewHolderForAdapterPosition(at) != null }
            return rows.findViewHolderForAdapterPosition(at)!!.itemView
        }
        // The order of two quotes splits into two orders.
        assertEquals("拆分订单", holder("QO10001").findViewById<TextView>(R.id.tvDelete).text.toString())
        holder("QO10001").findViewById<View>(R.id.tvDelete).performClick()
        confirm()
        // After the split the store holds three orders, and order 1 keeps one quote.
        Clocked.await { StubServer.store().table("qOrders").size == 3 }
        assertEquals(1, StubServer.store().find("qOrders", "id", 1).getAsJsonArray("subOrders").size())
        // the list reloads itself and shows the new order
        Clocked.await { (rows.adapter as OrderListAdapter).data.size == 3 }
        // Both rows ticked, then merged from the title bar.
        holder("QO10001").findViewById<CheckBox>(R.id.cbCanGoToSign).performClick()
        holder("QO10002").findViewById<CheckBox>(R.id.cbCanGoToSign).performClick()
        tap(list.findViewById<CommonTitleView>(R.id.common_title).getRightTextTv())
        confirm()
        // The merge removes order 2 and moves its quote 1003 into order 1 after 1001.
        Clocked.await { StubServer.store().find("qOrders", "id", 2) == null }
        assertEquals(listOf(1001, 1003), StubServer.store().find("qOrders", "id", 1).getAsJsonArray("subOrders").map { it.asJsonObject.get("id").asInt })
        Clocked.await { (rows.adapter as OrderListAdapter).data.size == 2 }
        // The list reloads to two rows, and QO10002 is gone from it.
        assertTrue((rows.adapter as OrderListAdapter).data.none { it.orderNo == "QO10002" })
    }
}
