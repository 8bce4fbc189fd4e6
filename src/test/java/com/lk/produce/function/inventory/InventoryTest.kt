/*
 * Robolectric tests drive the inventory shop: the product list, the cart, placing an order, the
 * product detail and the user's orders, checking the screens against the StubServer tables. setUp
 * resets the data with StandIn.fresh and signs in before each test, and openShop waits until the
 * product list holds two items. Rows are tapped only after layOut has measured and laid out their
 * list, so that findViewHolderForAdapterPosition returns holders, and findList digs the
 * RecyclerView out of a refresh layout.
 */
package com.lk.produce.function.inventory

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.inventory.entity.InventoryDetailEntity
import com.lk.produce.function.inventory.entity.InventoryEntity
import com.lk.produce.function.user.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testutil.StandInRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.StandIn
import testutil.Screens
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode applies to every test here, including those that call Screens.show.
 */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InventoryTest {

    @Before
    fun setUp() {
        // fresh runs before signing in, so each test sees the same starting tables, for example an
        // empty carts table.
        StandIn.fresh()
        SignIn.asUser()
    }

    private fun openShop(): InventoryActivity {
        val a = Robolectric.buildActivity(InventoryActivity::class.java).setup().get()
        // The first category must list two products before any test taps a row.
        StandIn.awaitMain { products(a).adapter!!.itemCount == 2 }
        return a
    }

    private fun products(a: InventoryActivity) = a.findViewById<RecyclerView>(R.id.product_rv)

    /**
     * Lays the list out before the lookup because an unlaid list has no holder and the !! would
     * fail; R.id.cart is the row's add button.
     */
    private fun tapPlus(a: InventoryActivity, position: Int) {
        layOut(products(a))
        products(a).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cart).performClick()
    }

    /**
     * Calls the category list's item click listener directly with a throwaway View, so no touch or
     * layout is needed; the !! fails if no listener is set.
     */
    private fun tapCategory(a: InventoryActivity, position: Int) {
        val tabs = a.findViewById<RecyclerView>(R.id.tab_rv)
        (tabs.adapter as BaseQuickAdapter<*, *>).getOnItemClickListener()!!.onItemClick(tabs.adapter as BaseQuickAdapter<*, *>, View(a), position)
    }

    @Test
    fun addToCartSumsAndPlacesTheOrder() {
        val a = openShop()
        tapPlus(a, 0)
        // 25.5 after the first product and 27.5 after the second means the second adds 2.0 to the
        // total.
        StandIn.awaitMain { a.findViewById<TextView>(R.id.total_price_tv).text.contains("25.5") }
        tapPlus(a, 1)
        StandIn.awaitMain { a.findViewById<TextView>(R.id.total_price_tv).text.contains("27.5") }
        Screens.show(a, "Inventory")
        assertEquals(2, StubServer.store().table("carts").size)

        a.findViewById<View>(R.id.submit_order_tv).performClick()
        // Submitting adds a second row to orders, which is why the new order number is read at
        // index 1.
        StandIn.awaitMain { StubServer.store().table("orders").size == 2 }
        StandIn.awaitMain { shadowOf(a).peekNextStartedActivity() != null }
        val started = shadowOf(a).nextStartedActivity
        assertEquals(OrderSuccessActivity::class.java.name, started.component!!.className)
        val orderNo = StubServer.store().table("orders")[1]["orderNo"].asString
        assertTrue(orderNo.startsWith("KC"))
        // The order empties carts and leaves product 1 with a stored count of 19.
        assertEquals(0, StubServer.store().table("carts").size)
        assertEquals(19, StubServer.store().find("products", "id", 1)["count"].asInt)

        // OrderSuccessActivity must show the same orderNo the store recorded.
        val done = Robolectric.buildActivity(OrderSuccessActivity::class.java, started).setup().get()
        assertEquals(orderNo, done.findViewById<TextView>(R.id.order_no_tv).text.toString())
    }

    @Test
    fun productDetailShowsItsPurchaseRecords() {
        val a = openShop()
        val rv = products(a)
        (rv.adapter as BaseQuickAdapter<*, *>).getOnItemClickListener()!!.onItemClick(rv.adapter as BaseQuickAdapter<*, *>, rv, 0)
        val intent: Intent = shadowOf(a).nextStartedActivity
        val d = Robolectric.buildActivity(InventoryDetailActivity::class.java, intent).setup().get()
        assertEquals("A4打印纸", d.findViewById<TextView>(R.id.detail_name_tv).text.toString())
        Screens.show(d, "InventoryDetail")
        val tabs = d.findViewById<TabLayout>(R.id.tab_layout)
        // Tab 1 holds the purchase records, and the first record belongs to the seeded order
        // KC202601050001.
        tabs.selectTab(tabs.getTabAt(1))
        val list = findList(d.findViewById(R.id.refresh_lay))
        StandIn.awaitMain { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        val record = (list.adapter as BaseQuickAdapter<*, *>).data[0] as InventoryDetailEntity
        assertEquals("KC202601050001", record.lkProductOrder.orderNo)
    }

    @Test
    fun myOrdersListTheUsersOrders() {
        val a = openShop()
        // The title's right icon opens the user's order list.
        a.findViewById<CommonTitleView>(R.id.common_title).getRightIconIv().performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(InventoryOrderActivity::class.java.name, intent.component!!.className)
        val o = Robolectric.buildActivity(InventoryOrderActivity::class.java, intent).setup().get()
        val list = findList(o.findViewById(R.id.refresh_lay))
        StandIn.awaitMain { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        val order = (list.adapter as BaseQuickAdapter<*, *>).data[0] as InventoryDetailEntity
        assertEquals("KC202601050001", order.lkProductOrder.orderNo)
        Screens.show(o, "InventoryOrder")

        // a searched order number that no order has empties the list
        val edit = o.findViewById<View>(R.id.search_view).findViewById<android.widget.EditText>(R.id.et_select)
        edit.setText("KC2099")
        // The search runs on the IME search action, not on each keystroke.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { (list.adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
    }

    @Test
    fun outOfStockAndEmptyingTheCart() {
        val a = openShop()
        // 劳保手套 has no stock: a message, no cart row
        tapCategory(a, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("劳保手套", ((products(a).adapter as BaseQuickAdapter<*, *>).data[0] as InventoryEntity).productName)
        tapPlus(a, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Either a shown toast count or a latest toast satisfies the out-of-stock check.
        assertTrue(ShadowToast.shownToastCount() > 0 || ShadowToast.getLatestToast() != null)
        assertEquals(0, StubServer.store().table("carts").size)

        // one 安全帽 in the cart, then minus on the cart panel: the last item goes, the cart is cleared
        tapPlus(a, 1)
        StandIn.awaitMain { a.findViewById<TextView>(R.id.total_price_tv).text.contains("35") }
        // Waits 350 ms of real time before opening the cart panel, as
        // theCartPanelClosesWithItsCloseWord also does.
        Thread.sleep(350)
        a.findViewById<View>(R.id.pop_detail_ll).performClick()
        val cart = a.findViewById<RecyclerView>(R.id.cart_recycler)
        StandIn.awaitMain { (cart.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        Screens.show(a, "InventoryCart")
        layOut(cart)
        // Minus on the only cart item removes it, so carts must empty and the total read exactly
        // ¥0.
        cart.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.minus).performClick()
        StandIn.awaitMain { StubServer.store().table("carts").isEmpty() && a.findViewById<TextView>(R.id.total_price_tv).text.toString() == "¥0" }
    }

    @Test
    fun theCartPanelClosesWithItsCloseWord() {
        val a = openShop()
        tapPlus(a, 0)
        StandIn.awaitMain { a.findViewById<TextView>(R.id.total_price_tv).text.contains("25.5") }
        Thread.sleep(350)
        a.findViewById<View>(R.id.pop_detail_ll).performClick()
        StandIn.awaitMain { a.findViewById<View>(R.id.cart_info_view).visibility == View.VISIBLE }
        // Screens.tap finds the view by its 关闭 text; the panel is GONE at once, with no wait,
        // while 提交订单 stays on screen.
        Screens.tap(a.window.decorView, "关闭")
        assertEquals(View.GONE, a.findViewById<View>(R.id.cart_info_view).visibility)
        assertTrue(Screens.texts(a.window.decorView).contains("提交订单"))
    }

    companion object {
        /** Lays a list out at the width its screen gives it (at least the screen's height), so its rows have view holders to tap. */
        fun layOut(rv: RecyclerView) {
            // Idles first so pending adapter updates reach the list before it is measured.
            shadowOf(Looper.getMainLooper()).idle()
            val screen = rv.resources.displayMetrics
            // A list not yet laid out has width 0, so the screen width is used instead; for
            // example, width 0 on a 320 px screen gives 320.
            val width = if (rv.width > 0) rv.width else screen.widthPixels
            // The height is never below the screen height, so at least a screen's worth of rows
            // gets holders.
            val height = maxOf(rv.height, screen.heightPixels)
            rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            // Keeps the list's current left and top and only sets its size.
            rv.layout(rv.left, rv.top, rv.left + width, rv.top + height)
        }

        /**
         * Searches depth-first and returns the first RecyclerView; runCatching swallows the
         * exception from branches without a list so the search goes on, and if none is found the
         * exception reaches the caller.
         */
        fun findList(v: View): RecyclerView {
            if (v is RecyclerView) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) {
                val found = runCatching { findList(v.getChildAt(i)) }.getOrNull()
                if (found != null) return found
            }
            throw IllegalStateException("no list in $v")
        }
    }
}
