package com.lk.produce.function.contract

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.contract.entity.FilterCacheData
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** The contract module's jobs against the stand-in, each opened as its opener opens it. */
@RunWith(StandInRunner::class)
class ContractJobsTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        FilterCacheData.reset()
        ErpLogin.asAdmin()
    }

    private fun openList(): OrderListActivity {
        // Home's 合同 entry: a plain intent.
        val activity = Robolectric.buildActivity(OrderListActivity::class.java, Intent()).setup().get()
        StandIn.awaitMain { list(activity).adapter?.itemCount ?: 0 > 0 }
        return activity
    }

    private fun list(a: Activity) = a.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).findViewById<RecyclerView>(R.id.common_rv)

    @Test
    fun theContractListShowsTheSeededOrdersAndTheirCount() {
        val activity = openList()
        val texts = ErpLogin.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains("SO2026001"))
        assertTrue(texts.contains("深圳精密压铸"))
        assertTrue(texts.toString(), texts.contains("3"))
    }

    @Test
    fun searchingByCustomerNarrowsTheList() {
        val activity = openList()
        val search = activity.findViewById<EditText>(R.id.et_select)
        search.setText("越南")
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { list(activity).adapter?.itemCount == 1 }
        assertTrue(ErpLogin.texts(activity.window.decorView).contains("SO2026003"))
    }
}
