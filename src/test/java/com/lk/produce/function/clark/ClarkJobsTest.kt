/*
 * Drives ClarkActivity under Robolectric after an admin login and checks it against the StubServer
 * store. Each test opens the console, waits for the computer name 财务电脑 to render, then works the
 * send, keyword and clear controls. The rpa_messages table holds one seeded row, so a sent command
 * makes it two and clearing leaves none.
 */
package com.lk.produce.function.clark

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.lk.produce.R
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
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
import java.time.Duration

/** The RPA console (Home 克拉克) against the RPA host's stand-in paths. */
@RunWith(StandInRunner::class)
class ClarkJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    private fun open(): ClarkActivity {
        // The console is built fully, then awaitText holds until the computer list has rendered,
        // so every test starts with the first load done.
        val activity = Robolectric.buildActivity(ClarkActivity::class.java).setup().get()
        awaitText(activity, "财务电脑")
        return activity
    }

    @Test
    fun consoleShowsTheOnlineComputerItsHistoryAndScreenAndSendsACommand() {
        val activity = open()
        awaitText(activity, "导出日报")
        // The screen image is only checked as loaded: the wait ends once the ImageView holds any
        // drawable.
        StandIn.awaitMain { activity.findViewById<ImageView>(R.id.computer_iv).drawable != null }

        activity.findViewById<EditText>(R.id.et_select).setText("同步库存")
        activity.findViewById<View>(R.id.send_tv).performClick()
        StandIn.awaitMain { StubServer.store().table("rpa_messages").size == 2 }
        awaitText(activity, "同步库存")
        // Index 1 is the new row, with the seeded one at index 0. Its recipient is the online
        // computer's id and its sender the logged-in admin.
        val sent = StubServer.store().table("rpa_messages")[1]
        assertEquals("cpu-001", sent.get("recipient").asString)
        assertEquals("admin", sent.get("sender").asString)
    }

    @Test
    fun typingListsTheMatchingScripts() {
        val activity = open()
        val edit = activity.findViewById<EditText>(R.id.et_select)
        edit.requestFocus()
        edit.setText("周报")
        // Advances the main looper's clock by 300 ms so work the typing posted with a delay runs
        // before the match list is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        awaitText(activity, "导出周报")
        assertTrue(activity.findViewById<View>(R.id.keyword_rl).visibility == View.VISIBLE)
    }

    @Test
    fun clearingEmptiesTheHistoryAndAnEmptyCommandIsNotSent() {
        val activity = open()
        awaitText(activity, "导出日报")
        // With the field still empty, the tap only toasts 请输入指令. The table still holding its
        // single row shows that nothing reached the store.
        activity.findViewById<View>(R.id.send_tv).performClick()
        assertEquals("请输入指令", SchedSearchTesting.lastToast())
        assertEquals(1, StubServer.store().table("rpa_messages").size)

        activity.findViewById<View>(R.id.clear_tv).performClick()
        StandIn.awaitMain { StubServer.store().table("rpa_messages").isEmpty() }
        StandIn.awaitMain { texts(activity).none { it.contains("导出日报") } }
    }
}
