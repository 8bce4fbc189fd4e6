package com.lk.produce.function.go

import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import android.view.View
import android.widget.EditText
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.go.adapter.ComplieAdapter
import com.lk.produce.function.go.adapter.GoByPageAdapter
import com.lk.produce.function.go.entity.GoEntity
import com.lk.produce.home.entity.PermitBean
import com.lk.produce.function.scheduling.adapter.SchedulingDetailAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.Clocked
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testutil.StandIn
import testutil.StandInRunner

/** The factory order board (零维, type 1) against the stand-in. */
@RunWith(StandInRunner::class)
class GoJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    fun boardShowsTheDistrictsAndTheOrdersOfTheChosenOne() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), GoActivity::class.java)
            .putExtra("factoryType", 1)
        val activity = Robolectric.buildActivity(GoActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.filter_tl)
        StandIn.awaitMain { tabs.tabCount >= 2 }
        awaitText(activity, "SO-2401")
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        awaitText(activity, "SO-2402")
        assertEquals(0, texts(activity).count { it == "SO-2401" })
    }

    private fun board(): GoActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), GoActivity::class.java)
            .putExtra("factoryType", 1)
        return Robolectric.buildActivity(GoActivity::class.java, intent).setup().get()
    }

    @Test
    fun anOrderOpensItsDetailWithTheContract() {
        LoginHelper.savePermission(PermitBean().apply { permitList = listOf("APP:rankingSystem:scheduSystem:ERP") })
        val activity = board()
        awaitText(activity, "SO-2401")
        val rows = Clocked.list(activity.window.decorView, GoByPageAdapter::class.java)!!
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.content).performClick()
        Clocked.await { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(GoDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(GoDetailActivity::class.java, open).setup().get()
        Clocked.awaitText(detail, "LK-800")
        // The list gets its adapter when the contract arrives.
        val contract = { Clocked.list(detail.window.decorView, SchedulingDetailAdapter::class.java)?.adapter as? SchedulingDetailAdapter }
        Clocked.await { contract()?.data?.isNotEmpty() == true }
        assertEquals("华南压铸", contract()!!.data[0].customer)
    }

    @Test
    fun districtsAreAddedAndDeleted() {
        val districts = arrayListOf(GoEntity().apply { id = 1; districtName = "A区"; factoryType = 1 })
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), EditFilterActivity::class.java)
            .putExtra("factoryType", 1).putParcelableArrayListExtra("datas", districts)
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.et_filelabel).setText("C区，D区")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        Clocked.await { StubServer.store().table("go_districts").count { it.get("districtName").asString in setOf("C区", "D区") } == 2 }
        Clocked.await { edit.findViewById<EditText>(R.id.et_filelabel).text.isEmpty() }
        Clocked.awaitText(edit, "D区")

        val labels = Clocked.list(edit.window.decorView, ComplieAdapter::class.java)!!
        val before = StubServer.store().table("go_districts").size
        Clocked.await { labels.findViewHolderForAdapterPosition(0) != null }
        val first = labels.findViewHolderForAdapterPosition(0)!! as ComplieAdapter.MyViewHoder
        first.icon.performClick()
        Clocked.await { StubServer.store().table("go_districts").size == before - 1 }
    }

    @Test
    fun aDistrictWithoutNameIsNotSent() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), EditFilterActivity::class.java)
            .putExtra("factoryType", 1)
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, intent).setup().get()
        val before = StubServer.store().table("go_districts").size
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(before, StubServer.store().table("go_districts").size)
    }

    @Test
    fun theFormGetsTheBoardsDistrictsAndTheBoardReloadsOnReturn() {
        val activity = board()
        val tabs = activity.findViewById<TabLayout>(R.id.filter_tl)
        StandIn.awaitMain { tabs.tabCount == 2 }
        activity.findViewById<View>(R.id.bt_tv_adddistricts).performClick()
        Clocked.await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val open = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, open.intent).setup().get()
        Clocked.awaitText(edit, "B区")
        edit.findViewById<EditText>(R.id.et_filelabel).setText("E区")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        Clocked.awaitText(edit, "E区")
        shadowOf(activity).receiveResult(open.intent, android.app.Activity.RESULT_CANCELED, null)
        Clocked.await { tabs.tabCount == 3 }
        assertEquals("E区（0）", tabs.getTabAt(2)!!.text)
    }

    @Test
    fun namesSplitAtAsciiCommas() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), EditFilterActivity::class.java)
            .putExtra("factoryType", 1)
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, intent).setup().get()
        val input = edit.findViewById<EditText>(R.id.et_filelabel)
        val names = { StubServer.store().table("go_districts").map { it.get("districtName").asString } }
        input.setText("F区,G区,")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        Clocked.await { names().size == 5 }
        assertEquals(listOf("F区", "G区"), names().drop(3))
    }
}
