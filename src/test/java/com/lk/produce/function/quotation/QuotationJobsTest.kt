package com.lk.produce.function.quotation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.prefs.Prefs
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.core.FragmentContainerActivity
import com.lk.produce.function.quotation.fragment.ProductFragment
import com.lk.produce.function.quotation.fragment.ShoppingCartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** Die-cast quotes (Home 压铸订单): orders, the quote builder, the cart. */
@RunWith(StandInRunner::class)
class QuotationJobsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        val token = StubServer.store().login(StubServer.store().find("users", "username", "admin"))
        LoginHelper.clear()
        Prefs.putString2("userInfo", """{"userId":1,"token":"$token","name":"admin"}""")
    }

    private fun container(fragment: Class<*>, args: Bundle = Bundle().apply { putInt("type", 1) }) =
        Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent().putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragment.name)
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args)).setup().get()

    @Ignore("open: passes alone, fails after other test classes in the same run (a login state left behind)")
    @Test
    fun buildAQuoteAddItToTheCartAndSettle() {
        val a = container(ProductFragment::class.java)
        a.findViewById<View>(R.id.tonnage_tv).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(QuotationFilterActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("result", """[{"id":11,"machineName":"DCC","tonnage":"280","priceList":500000}]"""))
        val products = a.findViewById<RecyclerView>(R.id.product_rv)
        StandIn.awaitMain { products.findViewHolderForAdapterPosition(0) != null }
        products.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAdd).performClick()
        val drafts = StubServer.store().table("qDrafts")
        StandIn.awaitMain { drafts.firstOrNull()?.getAsJsonArray("lines")?.size() == 1 }
        assertEquals(560000, drafts[0].get("totalAmount").asInt)

        a.findViewById<View>(R.id.confirm_btn).performClick()
        StandIn.awaitMain { shadowOf(a).peekNextStartedActivityForResult() != null }
        assertEquals(1, StubServer.store().table("qCart").size)
        val cart = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(ShoppingCartFragment::class.java.name, cart.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT))

        val c = container(ShoppingCartFragment::class.java)
        val settle = c.findViewById<View>(R.id.bottom_ll).findViewById<View>(R.id.create_order_btn)
        StandIn.awaitMain { settle.isEnabled }
        settle.performClick()
        StandIn.awaitMain { StubServer.store().table("qOrders").size == 3 }
        assertTrue(StubServer.store().table("qCart").isEmpty())
        StandIn.awaitMain { shadowOf(c).resultCode == Activity.RESULT_OK && c.isFinishing }
    }

    @Test
    fun nothingGoesToTheCartWithoutOptions() {
        val a = container(ProductFragment::class.java)
        a.findViewById<View>(R.id.confirm_btn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(StubServer.store().table("qCart").isEmpty())
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }
}
