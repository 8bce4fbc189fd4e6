/*
 * Covers the order-progress filter page and the editing of saved filters with Robolectric, each
 * test starting from SchedSearchTesting.loginAdmin(). filterPage() opens SchedulingFilter2Activity
 * from the list's filter button, lets a test fill it, then delivers the page's result intent back
 * to the list, so the list's reaction can be checked. The saved-filter tests edit rows of the
 * store's "sched_filters" table in KeyWordDetailActivity, reached either from
 * SearchKeyWordActivity or through editSaved(). They then read the stored row back. Refused input
 * is checked through the latest toast, a page that stays open and a stored row left unchanged.
 */
package com.lk.produce.function.scheduling

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lk.produce.R
import com.lk.produce.function.keyword.KeyWordDetailActivity
import com.lk.produce.function.keyword.SearchKeyWordActivity
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import com.lk.produce.function.scheduling.adapter.FuzzyFilterAdapter
import com.lk.produce.function.scheduling.adapter.PreciseTimeAdapter
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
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
import stubserver.StubServer
import testutil.Clocked
import testutil.StandInRunner
import testutil.Screens
import org.robolectric.annotation.GraphicsMode

/** The order-progress filter page and the editing of saved filters against the stand-in. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SchedulingFilterTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    /**
     * The adapter of the machine list; its itemCount shows whether a reset brought every machine
     * back.
     */
    private fun machines(list: SchedulingActivity) = list.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter!!

    /** Opens the filter page from [list], lets [fill] work on it, and hands its answer back. */
    private fun filterPage(list: SchedulingActivity, fill: (SchedulingFilter2Activity) -> Unit) {
        // the filter button drops a second tap within 300 ms
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350))
        // Real time also moves 350 ms, so the click clears the 300 ms window whether it is
        // measured on the looper clock or the wall clock.
        Thread.sleep(350)
        list.findViewById<View>(R.id.filter_ll).performClick()
        // The page is started for a result and built from that intent, so the list's current
        // filter reaches it.
        val open = shadowOf(list).nextStartedActivityForResult
        val page = Robolectric.buildActivity(SchedulingFilter2Activity::class.java, open.intent).setup().get()
        // The wait ensures the machine id field exists before the page is captured or filled.
        Clocked.await { page.findViewById<EditText?>(R.id.machine_id_edt) != null }
        Screens.show(page, "SchedulingFilter")
        fill(page)
        // fill must leave the page finishing; otherwise it would hand back no result.
        assertTrue(page.isFinishing)
        // The result goes back as RESULT_OK whatever code the page set; only the page's intent is
        // taken.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(page).resultIntent)
    }

    @Test
    fun theFilterPageNarrowsTheListAndItsResetBringsAllBack() {
        val list = Robolectric.buildActivity(SchedulingActivity::class.java).setup().get()
        awaitText(list, "LW240101")
        Screens.show(list, "Scheduling")
        filterPage(list) {
            it.findViewById<EditText>(R.id.machine_id_edt).setText("LW240201")
            // Narrowing by machine id LW240201 must leave only that machine in the list.
            it.findViewById<View>(R.id.query_filter_bt).performClick()
        }
        Clocked.await { texts(list).none { t -> t.contains("LW240101") } }
        assertTrue(texts(list).any { it.contains("LW240201") })
        // The filter button shows as selected while a filter is in force.
        assertTrue(list.findViewById<View>(R.id.filter_ll).isSelected)

        filterPage(list) {
            // The page opens on the filter in force.
            assertEquals("LW240201", it.findViewById<EditText>(R.id.machine_id_edt).text.toString())
            it.findViewById<View>(R.id.clear_filter_bt).performClick()
        }
        // Clearing brings back all three machines and unselects the button.
        Clocked.await { machines(list).itemCount == 3 }
        assertFalse(list.findViewById<View>(R.id.filter_ll).isSelected)
    }

    @Test
    fun aDateRangeWithOneEndIsRefused() {
        val page = Robolectric.buildActivity(SchedulingFilter2Activity::class.java).setup().get()
        // The time list gets its adapter after setup, so the test waits for it before setting a
        // date.
        Clocked.await { page.findViewById<RecyclerView?>(R.id.time_rv)?.adapter != null }
        (page.findViewById<RecyclerView>(R.id.time_rv).adapter as PreciseTimeAdapter).data[0].localStartTime = "2026-12-01"
        // With only a start date on the first time row, the query is refused with a toast asking
        // for the end date, and the page stays open.
        page.findViewById<View>(R.id.query_filter_bt).performClick()
        assertEquals("请选择计划完成日期的结束时间", SchedSearchTesting.lastToast())
        assertFalse(page.isFinishing)
    }

    @Test
    fun aSavedFuzzyFilterIsEditedFromTheList() {
        val saved = Robolectric.buildActivity(SearchKeyWordActivity::class.java).setup().get()
        awaitText(saved, "本月出货")
        Screens.show(saved, "SearchKeyWord")
        val rows = saved.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // The edit icon on the first saved filter starts KeyWordDetailActivity for a result.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.search_edit).performClick()
        Clocked.await { shadowOf(saved).peekNextStartedActivityForResult() != null }
        val open = shadowOf(saved).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(KeyWordDetailActivity::class.java, open.intent).setup().get()
        // The date range goes to the two time fields, the word to a row of its own.
        Clocked.awaitText(edit, "2026-12-31")
        val words = Clocked.list(edit.window.decorView, FuzzyFilterAdapter::class.java)!!
        Clocked.await { words.findViewHolderForAdapterPosition(0) != null }
        Screens.show(edit, "FuzzyFilterEdit")
        // Removing the first keyword row leaves the filter holding only its date range.
        words.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.keyword_delete_iv).performClick()
        edit.findViewById<EditText>(R.id.title_edt).setText("十二月")
        // edit_status saves the edit, and the editor finishes once the store has it.
        edit.findViewById<View>(R.id.edit_status).performClick()

        Clocked.await { edit.isFinishing }
        val row = StubServer.store().find("sched_filters", "id", 1)
        assertEquals("十二月", row.get("title").asString)
        // The stored filter keeps one keyword, the date range joined by a comma, so the removed
        // word is gone.
        assertEquals(listOf("2026-12-01,2026-12-31"), row.getAsJsonArray("keyWordses").map { it.asJsonObject.get("keyWord").asString })
        // The editor's result goes back to the list, which must then show the new title.
        shadowOf(saved).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        Clocked.awaitText(saved, "十二月")
    }

    /**
     * Builds the editor as the list would: the stored row is read through Gson into a
     * ScheduleFilterResp and passed as "data" with isEdit true.
     */
    private fun editSaved(id: Int): KeyWordDetailActivity {
        val resp = Gson().fromJson(StubServer.store().find("sched_filters", "id", id).toString(), ScheduleFilterResp::class.java)
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), KeyWordDetailActivity::class.java)
            .putExtra("data", resp).putExtra("isEdit", true)
        return Robolectric.buildActivity(KeyWordDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun aFuzzyFilterWithHalfADateRangeIsNotSaved() {
        // Row 1 is the fuzzy filter whose date range ends on 2026-12-31.
        val edit = editSaved(1)
        Clocked.awaitText(edit, "2026-12-31")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350))
        // Closing the leave time leaves only half of the date range.
        edit.findViewById<View>(R.id.leave_time_close_iv).performClick()
        edit.findViewById<EditText>(R.id.title_edt).setText("十二月")
        edit.findViewById<View>(R.id.edit_status).performClick()
        // Saving is refused with the input_leave_time string as the toast, so the editor stays
        // open and the stored title is still "本月出货".
        assertEquals(edit.getString(R.string.input_leave_time), SchedSearchTesting.lastToast())
        assertFalse(edit.isFinishing)
        assertEquals("本月出货", StubServer.store().find("sched_filters", "id", 1).get("title").asString)
    }

    @Test
    fun aSavedPreciseFilterIsEdited() {
        // Row 2 is the precise filter titled LK-800.
        val edit = editSaved(2)
        Clocked.await { edit.findViewById<EditText?>(R.id.title_edt)?.text?.toString() == "LK-800" }
        Screens.show(edit, "PreciseFilterEdit")
        edit.findViewById<EditText>(R.id.device_id_edt).setText("LW-2401")
        // The button takes no tap within 300 ms of the last one (the clock starts at 0).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350))
        edit.findViewById<View>(R.id.edit_status).performClick()
        Clocked.await { edit.isFinishing }
        // A precise filter stores its fields as a JSON object inside the keyword string, which is
        // parsed again here to read them.
        val word = StubServer.store().find("sched_filters", "id", 2).getAsJsonArray("keyWordses")[0].asJsonObject.get("keyWord").asString
        val saved = Gson().fromJson(word, com.google.gson.JsonObject::class.java)
        assertEquals("LW-2401", saved.get("coding").asString)
        // The machine field was not edited, so it must come through unchanged.
        assertEquals("压铸机", saved.get("machine").asString)
    }
}
