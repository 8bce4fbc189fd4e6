/*
 * Exercises the order-progress list, the machine detail with its contract rows, order steps and
 * metal list, and the list of saved filters, using Robolectric. Each test starts from
 * SchedSearchTesting.loginAdmin(). Screens are built directly or from the intent a tap recorded,
 * and each check waits on shown text or adapter data through awaitText, Clocked and StandIn before
 * comparing. The "sched_filters" table starts with two rows, as the delete and refusal tests show.
 * The presenter test drives SchedulingAddFilterPresenter through a small MvpView to see a refused
 * save without any screen.
 */
package com.lk.produce.function.scheduling

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.lk.produce.R
import com.lk.produce.function.keyword.SearchKeyWordActivity
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import com.lk.produce.function.scheduling.adapter.MetalProcessAdapter
import com.lk.produce.function.scheduling.adapter.SchedulingDetailAdapter
import com.lk.produce.function.scheduling.entity.SchedulingResp
import com.lk.produce.function.scheduling.presenter.SchedulingAddFilterPresenter
import com.lk.produce.function.scheduling.dialog.MetalListPopWindow
import com.lk.produce.function.user.SignIn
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
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** Order progress (scheduling) and the saved filters (keyword) against the stand-in. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SchedulingJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    fun orderProgressListsMachinesAndSearchesByKeyword() {
        val activity = Robolectric.buildActivity(SchedulingActivity::class.java).setup().get()
        awaitText(activity, "LW240101")
        // The seeded list holds three machines.
        assertEquals(3, activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter!!.itemCount)

        val edit = activity.findViewById<android.view.View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        edit.setText("2402")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Searching "2402" must drop LW240101 and keep LW240201.
        StandIn.awaitMain { texts(activity).none { it.contains("LW240101") } }
        assertTrue(texts(activity).any { it.contains("LW240201") })
    }

    @Test
    fun theSavedFiltersAreOfferedAsQuickChips() {
        val activity = Robolectric.buildActivity(SchedulingActivity::class.java).setup().get()
        awaitText(activity, "本月出货")
        assertTrue(texts(activity).contains("压铸机"))
        // The saved filters' titles show as chips, and their row, filter_lay, is visible.
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.filter_lay).visibility)
    }

    @Test
    fun aTappedMachineOpensItsDetail() {
        SignIn.asUser()
        val list = Robolectric.buildActivity(SchedulingActivity::class.java).setup().get()
        awaitText(list, "LW240101")
        val rv = list.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        StandIn.awaitMain { shadowOf(list).peekNextStartedActivity() != null }
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(SchedulingDetailActivity::class.java.name, intent.component!!.className)
        // The tapped machine travels as a serialized SchedulingResp under "data".
        assertEquals("LW240101", (intent.getSerializableExtra("data") as SchedulingResp).coding)

        val detail = Robolectric.buildActivity(SchedulingDetailActivity::class.java, intent).setup().get()
        awaitText(detail, "LW240101")
        assertTrue(texts(detail).contains("装配中"))
        // The contract rows from the ERP and the order's steps (admin holds both rights).
        // The list gets its adapter when the contract arrives.
        val contract = { Clocked.list(detail.window.decorView, SchedulingDetailAdapter::class.java)?.adapter as? SchedulingDetailAdapter }
        Clocked.await { contract()?.data?.isNotEmpty() == true }
        assertEquals("华南压铸", contract()!!.data[0].customer)
        // expanded, the contract's ERP rows show its effective date and its production date apart
        val contractList = Clocked.list(detail.window.decorView, SchedulingDetailAdapter::class.java)!!
        Clocked.await { contractList.findViewHolderForAdapterPosition(0) != null }
        contractList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.iv_expand).performClick()
        Clocked.await { Screens.texts(contractList).any { it.contains("2026-10-28") } }
        assertTrue(Screens.texts(contractList).any { it.contains("2026-11-20") })
        val steps = detail.findViewById<android.view.ViewGroup>(R.id.order_progress_lay)
        // Returns the first step view whose texts include the name; first() throws if none
        // matches.
        val step = { name: String -> (0 until steps.childCount).map { steps.getChildAt(it) }.first { Screens.texts(it).contains(name) } }
        Clocked.await { steps.childCount == 4 }
        // Four steps, each contributing three texts in step order: name, state, then the metal
        // list label.
        assertEquals(listOf("下单", "已完成", "金属清单", "装配", "进行中", "金属清单", "调试", "未开始", "金属清单", "出货", "未开始", "金属清单"), Screens.texts(steps))
        Screens.show(detail)

        // The running step opens the metal list of the order the machine coding carries.
        step("装配").findViewById<android.view.View>(R.id.order_arrow_ll).performClick()
        // The metal list opens as a PopupWindow, so it is reached through the application's latest
        // popup rather than the activity's views.
        Clocked.await { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val metal = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val parts = Clocked.list(metal, MetalListPopWindow.MetalInfoAdapter::class.java)!!
        Clocked.await { parts.findViewHolderForAdapterPosition(0) != null }
        // A part row shows the order code 240101, the part code and its state.
        assertTrue(Screens.texts(parts).containsAll(listOf("240101", "M-01", "已投料")))
        parts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a part starts a screen carrying that order code.
        assertEquals("240101", shadowOf(detail).nextStartedActivity.getStringExtra("orderCode"))
    }

    @Test
    fun savedFiltersAreListedAndDeleted() {
        val activity = Robolectric.buildActivity(SearchKeyWordActivity::class.java).setup().get()
        awaitText(activity, "本月出货")
        val rv = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // order_delete on the first row removes that filter, and the table drops from two rows to
        // one.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.order_delete).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        StandIn.awaitMain { StubServer.store().table("sched_filters").size == 1 }
        // The deleted "本月出货" row disappears while "压铸机" stays.
        StandIn.awaitMain { texts(activity).none { it.contains("本月出货") } }
        assertTrue(texts(activity).any { it.contains("压铸机") })
    }

    @Test
    fun aSavedFilterRowSlidesItsTextOffTheMenuAfterRelayouts() {
        val activity = Robolectric.buildActivity(SearchKeyWordActivity::class.java).setup().get()
        awaitText(activity, "本月出货")
        val rv = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val content = row.findViewById<android.view.View>(R.id.content)
        val menu = row.findViewById<android.view.View>(R.id.order_delete).parent as android.view.View
        // laid out again (as scrolls and list updates do): the text covers the row, the menu waits at its right edge
        repeat(2) {
            // Each round requests a layout and idles 100 ms, and both rounds must give the same
            // positions: content at 0, menu from row.width minus its width up to row.width.
            row.requestLayout()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            assertEquals("text left, menu left/right", listOf(0, row.width - menu.width, row.width), listOf(content.left, menu.left, menu.right))
        }
        // a finger's swipe to the left slides the text, and only the text, off the menu
        val y = row.top + row.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        // Actions are 0 for down, 2 for move and 1 for up, 16 ms apart; x starts at 0.8 of the row
        // width and drops 0.15 per step to 0.2, a leftward swipe of 0.6 of the width, with the up
        // at that last x.
        for ((step, action) in listOf(0 to 0, 1 to 2, 2 to 2, 3 to 2, 4 to 2, 4 to 1)) // down, moves, up
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 16L, action, row.width * (0.8f - step * 0.15f), y, 0))
        // Half a second of looper time passes before the offsets are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        // The content ends shifted left by exactly the menu width, and the menu itself does not
        // move.
        assertEquals(-menu.width.toFloat(), content.translationX, 0f)
        assertEquals(0f, menu.translationX, 0f)
        Screens.show(activity, "SavedFilterSwiped")
    }

    @Test
    fun aFilterWithoutTitleIsRefused() {
        // Saving a filter needs a title: the stand-in answers a business error and nothing is stored or shown.
        var finished = false
        var saved = false
        // The view records hideLoading as the call being handled and onSuccess as a save.
        SchedulingAddFilterPresenter().apply {
            bindView(object : mvp.MvpView {
                override fun hideLoading() { finished = true }
                override fun onSuccess(o: Any?) { saved = true }
            })
        }.addFilter(com.lk.produce.function.scheduling.entity.ScheduleFilterResp())
        // Waiting on hideLoading rather than a timer ends the wait as soon as the answer has been
        // handled.
        StandIn.awaitMain { finished }
        assertTrue(!saved)
        // The table still holds its two rows.
        assertEquals(2, StubServer.store().table("sched_filters").size)
    }

    @Test
    fun metalPartsOfAnOrderByState() {
        // The metal screen is opened directly with order code 240101.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MetalProgressActivity::class.java)
            .putExtra("orderCode", "240101")
        val metal = Robolectric.buildActivity(MetalProgressActivity::class.java, intent).setup().get()
        // Tab labels carry per-state counts: one part in each of three states.
        Clocked.awaitText(metal, "未开始(1)")
        assertTrue(texts(metal).containsAll(listOf("进行中(1)", "已完成(1)")))
        val parts = Clocked.list(metal.window.decorView, MetalProcessAdapter::class.java)!!.adapter as MetalProcessAdapter
        // Before any tab is tapped, the list holds all three parts.
        Clocked.await { parts.data.map { it.blueprintName }.toSet() == setOf("机架", "护罩", "底座") }

        val tabs = metal.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tab_rv)
        // The third tab narrows the list to the one part "机架".
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        Clocked.await { parts.data.map { it.blueprintName } == listOf("机架") }
    }
}
