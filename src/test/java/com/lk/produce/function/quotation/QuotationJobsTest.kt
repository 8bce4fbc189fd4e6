/*
 * Drives the quotation screens end to end with Robolectric against the StubServer store: picking a
 * machine into a quote draft, the cart, settling into orders, the order list with its detail
 * pages, and the customer picker. Each test starts from setUp's loginAdmin, which calls
 * StandIn.fresh() and writes a new session token into Prefs. Fragments open inside
 * FragmentContainerActivity through container(). Screens they start are checked through the
 * shadow's recorded intents, then either answered with receiveResult or built from the recorded
 * intent. Assertions read both views and store tables (qDrafts, qCart, qOrders), so a step passes
 * only when screen and store agree.
 */
package com.lk.produce.function.quotation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.prefs.Prefs
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.quotation.adapter.CustomAdapter
import com.lk.produce.function.quotation.adapter.OrderListAdapter
import com.lk.produce.function.quotation.adapter.ShoppingCartAdapter
import com.lk.produce.function.quotation.fragment.OrderDetailFragment
import com.lk.produce.function.quotation.fragment.OrderListNewFragment
import com.lk.produce.function.quotation.fragment.ProductFragment
import com.lk.produce.function.quotation.fragment.ShoppingCartFragment
import com.lk.produce.function.quotation.fragment.SubOrderDetailFragment
import com.lk.produce.widget.StateRecyclerView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.Clocked
import testutil.StandIn
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** Die-cast quotes (Home 压铸订单): orders, the quote builder, the cart. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuotationJobsTest {
    /**
     * Runs before every test, so each test begins logged in as admin with a token just issued by
     * the store; see loginAdmin below.
     */
    @Before
    fun setUp() = loginAdmin()

    /**
     * Builds and fully sets up a FragmentContainerActivity for the given fragment class, which
     * travels by name in EXTRA_FRAGMENT, with args in EXTRA_ARGS; when a test passes no args, the
     * Bundle holds type = 1.
     */
    private fun container(fragment: Class<*>, args: Bundle = Bundle().apply { putInt("type", 1) }) =
        Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragment.name)
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args)).setup().get()

    @Test
    fun buildAQuoteAddItToTheCartAndSettle() {
        // One long path: pick a machine, add it to the draft, confirm into the cart twice, remove
        // one entry, settle, then open the new order and discount its quote.
        val a = container(ProductFragment::class.java)
        // The tonnage field starts QuotationFilterActivity for a result; the test answers that
        // request itself instead of building the filter screen.
        a.findViewById<View>(R.id.tonnage_tv).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(QuotationFilterActivity::class.java.name, pick.intent.component!!.className)
        // The result extra is a JSON array of machines; this one entry carries id 11, machine name
        // DCC and tonnage 280, which the cart later shows as "DCC 280".
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("result", """[{"id":11,"machineName":"DCC","tonnage":"280","priceList":500000}]"""))
        val products = a.findViewById<RecyclerView>(R.id.product_rv)
        // Rows bind after the result is handled, so the first holder stays null until the main
        // looper has run.
        StandIn.awaitMain { products.findViewHolderForAdapterPosition(0) != null }
        products.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAdd).performClick()
        val drafts = StubServer.store().table("qDrafts")
        // The ivAdd tap writes a draft to qDrafts; the wait holds until that draft has exactly one
        // line.
        StandIn.awaitMain { drafts.firstOrNull()?.getAsJsonArray("lines")?.size() == 1 }
        // The total is read from the stored draft, not from the screen; it is 560000 while the
        // priceList passed in was 500000, so this checks the amount the store holds.
        assertEquals(560000, drafts[0].get("totalAmount").asInt)
        // 主机选配 opened: each group's name stands clear of its count, and the total reads on one line
        testutil.Screens.tap(a.window.decorView, "主机选配")
        // Waiting on a group name ensures the option groups have loaded before their rows are
        // measured.
        Clocked.awaitText(a, "液压系统")
        val groups = a.findViewById<RecyclerView>(R.id.group_rv)
        for (i in 0 until groups.childCount) groups.getChildAt(i).let { row ->
            val name = row.findViewById<android.widget.TextView>(R.id.tvName)
            // Each name must fit on one line, and where the option control is shown, the name's
            // right edge may not pass the control's left edge; hidden controls are not measured.
            assertTrue(name.text.toString(), name.lineCount == 1 && (!row.findViewById<View>(R.id.rlOption).isShown || name.right <= row.findViewById<View>(R.id.rlOption).left))
        }
        assertEquals(1, a.findViewById<android.widget.TextView>(R.id.total_amount_tv).lineCount)
        testutil.Screens.show(a, "ProductQuote")

        // Confirming stores a cart entry and starts the cart screen for a result.
        a.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.awaitMain { shadowOf(a).peekNextStartedActivityForResult() != null }
        // One confirm gives exactly one qCart row.
        assertEquals(1, StubServer.store().table("qCart").size)
        // added again (past the button's 300 ms), the cart holds it twice
        val again = System.currentTimeMillis() + 350
        // This waits until the clock passes the 350 ms mark, so the second click is not dropped by
        // the button's 300 ms window.
        Clocked.await { System.currentTimeMillis() > again }
        a.findViewById<View>(R.id.confirm_btn).performClick()
        Clocked.await { StubServer.store().table("qCart").size == 2 }
        // The recorded intent must name ShoppingCartFragment; the cart is then built through
        // container() rather than from this intent.
        val cart = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(ShoppingCartFragment::class.java.name, cart.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT))

        // Built afresh, the cart loads from qCart, which now holds the two confirmed entries.
        val c = container(ShoppingCartFragment::class.java)
        // The list screens' bottom row holds a hidden button of the same id; the cart's own row comes after it.
        val bottom = c.findViewById<android.view.ViewGroup>(R.id.bottom_ll)
        val settle = bottom.getChildAt(bottom.childCount - 1).findViewById<View>(R.id.create_order_btn)
        // Settling opens once the cart's entries are in.
        StandIn.awaitMain { settle.isEnabled }
        testutil.Screens.show(c, "ShoppingCart")
        Clocked.awaitText(c, "DCC 280")
        // the first row's cross takes one entry out of the cart
        val entries = Clocked.list(c.window.decorView, ShoppingCartAdapter::class.java)!!
        // The delete icon can only be tapped once both entries are in the adapter and the first
        // row is bound.
        Clocked.await { (entries.adapter as ShoppingCartAdapter).data.size == 2 && entries.findViewHolderForAdapterPosition(0) != null }
        entries.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_iv).performClick()
        // The removal must reach both the store and the adapter, leaving one entry.
        Clocked.await { StubServer.store().table("qCart").size == 1 && (entries.adapter as ShoppingCartAdapter).data.size == 1 }
        settle.performClick()
        // The store starts with two orders (QO10001 and QO10002, as the list test shows), so
        // settling the remaining entry grows qOrders to 3 and must also empty the cart.
        StandIn.awaitMain { StubServer.store().table("qOrders").size == 3 }
        assertTrue(StubServer.store().table("qCart").isEmpty())
        // Once the order is made, the cart screen sets RESULT_OK and finishes itself.
        StandIn.awaitMain { shadowOf(c).resultCode == Activity.RESULT_OK && c.isFinishing }

        // The settled order's quote opens under its number and takes a discount.
        val list = container(OrderListNewFragment::class.java)
        Clocked.awaitText(list, "QO10001")
        val rows = Clocked.list(list.window.decorView, OrderListAdapter::class.java)!!
        // The settled order is third in the list, at index 2, numbered QO10003.
        assertEquals("QO10003", (rows.adapter as OrderListAdapter).data[2].orderNo)
        // The third row is scrolled to first because it may not be bound on the test screen.
        rows.scrollToPosition(2)
        Clocked.await { rows.findViewHolderForAdapterPosition(2) != null }
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The detail screen is built from the intent the row tap recorded; the next test checks
        // what that intent carries.
        val detail = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The tab title is the order number plus the quote's index: QO10003-1 for its first quote.
        Clocked.awaitText(detail, "报价单QO10003-1")
        testutil.Screens.show(detail, "SettledOrder")
        // Sub-order pages live in OrderDetailFragment's child fragment manager, and a page may
        // exist before its view does, so the wait filters on view != null.
        val pages = detail.supportFragmentManager.fragments.first { it is OrderDetailFragment }.childFragmentManager
        Clocked.await { pages.fragments.any { it is SubOrderDetailFragment && it.view != null } }
        val quote = pages.fragments.first { it is SubOrderDetailFragment && it.view != null }.requireView()
            .findViewById<StateRecyclerView>(R.id.refresh_lay).recyclerView
        quote.scrollToPosition(1)
        Clocked.await { quote.findViewHolderForAdapterPosition(1) != null }
        // The discount is typed as a negative amount; the test expects it stored only after the
        // later tap on the transport field, which follows the 350 ms wait.
        quote.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.et_discount_amount).setText("-20000")
        // the field takes no tap within 300 ms of the last one
        val end = System.currentTimeMillis() + 350
        Clocked.await { System.currentTimeMillis() > end }
        quote.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.edit_transport_et).performClick()
        // The value must land on the first sub-order of order id 3, the settled order, as -20000.
        Clocked.await { StubServer.store().find("qOrders", "id", 3).getAsJsonArray("subOrders")[0].asJsonObject.get("discountAmount")?.asInt == -20000 }
    }

    @Test
    fun theOrderListOpensAnOrderWithItsSubOrders() {
        val list = container(OrderListNewFragment::class.java)
        Clocked.awaitText(list, "QO10001")
        val rows = Clocked.list(list.window.decorView, OrderListAdapter::class.java)!!
        // The store starts with two orders, listed in this order.
        assertEquals(listOf("QO10001", "QO10002"), (rows.adapter as OrderListAdapter).data.map { it.orderNo })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row tap starts OrderDetailFragment in the container, and its args carry the order's
        // id, 1 for the first row.
        val open = shadowOf(list).nextStartedActivity
        assertEquals(OrderDetailFragment::class.java.name, open.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT))
        assertEquals(1, open.getBundleExtra(FragmentContainerActivity.EXTRA_ARGS)!!.getInt("id"))
        val detail = Robolectric.buildActivity(FragmentContainerActivity::class.java, open).setup().get()
        // One page per quote of the order, each under its tab.
        Clocked.awaitText(detail, "报价单QO10001-1")
        // QO10001 has two quotes, so tabs -1 and -2 must both show.
        Clocked.awaitText(detail, "报价单QO10001-2")
    }

    @Test
    fun anOrderOfOneQuoteIsDeletedAfterConfirming() {
        val list = container(OrderListNewFragment::class.java)
        Clocked.awaitText(list, "QO10001")
        val rows = Clocked.list(list.window.decorView, OrderListAdapter::class.java)!!
        // The row is found by order number rather than by position, then scrolled to so its holder
        // is bound.
        val at = (rows.adapter as OrderListAdapter).data.indexOfFirst { it.orderNo == "QO10002" }
        rows.scrollToPosition(at)
        Clocked.await { rows.findViewHolderForAdapterPosition(at) != null }
        val row = rows.findViewHolderForAdapterPosition(at)!!.itemView
        // The test's name ties this label to an order that has a single quote.
        assertEquals("删除订单", row.findViewById<android.widget.TextView>(R.id.tvDelete).text.toString())
        row.findViewById<View>(R.id.tvDelete).performClick()
        // The tap raises a confirmation dialog, and nothing is deleted until its positive button
        // is pressed.
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()!!
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The store drops from two orders to one, and the list must then lose QO10002 as well.
        Clocked.await { StubServer.store().table("qOrders").size == 1 }
        Clocked.await { (rows.adapter as OrderListAdapter).data.none { it.orderNo == "QO10002" } }
    }

    @Test
    fun theCustomerPickerSearchesAndReturnsTheTappedCustomer() {
        // The picker receives an empty JSON array in the "select" extra as its current selection.
        val p = Robolectric.buildActivity(QueryCustomActivity::class.java, Intent().putExtra("select", "[]")).setup().get()
        val rv = p.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // A lambda, so each call reads the adapter's current data after any reload.
        val names = { (rv.adapter as CustomAdapter).data.map { it.nameZh } }
        // Unfiltered, the picker lists two customers.
        StandIn.awaitMain { names().size == 2 }
        val edit = p.findViewById<View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        edit.setText("东方")
        // The search is triggered through the keyboard's search action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { names() == listOf("东方精密铸造") && rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        // The result is a JSON array string whose first element is the tapped customer, with id 2.
        assertEquals(2, com.google.gson.JsonParser.parseString(shadowOf(p).resultIntent.getStringExtra("result"))
            .asJsonArray[0].asJsonObject.get("id").asInt)
        assertTrue(p.isFinishing)
    }

    @Test
    fun nothingGoesToTheCartWithoutOptions() {
        val a = container(ProductFragment::class.java)
        // With no machine picked, confirming must neither write to qCart nor start any screen.
        a.findViewById<View>(R.id.confirm_btn).performClick()
        // Running the main looper until idle lets any work the click queued finish, so an empty
        // cart here is not just a cart not yet written.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(StubServer.store().table("qCart").isEmpty())
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    companion object {
        /** A fresh stand-in with admin logged in under a real session. */
        fun loginAdmin() {
            // The reset runs first, so the admin user is looked up in a freshly reset store.
            StandIn.fresh()
            val token = StubServer.store().login(StubServer.store().find("users", "username", "admin"))
            LoginHelper.clear()
            Prefs.putString("userInfo", """{"userId":1,"token":"$token","name":"admin"}""")
        }
    }
}
