/*
 * Drives the camera list, edit and live screens under Robolectric against the StubServer store,
 * with the admin signed in before each test. Each test builds a CameraListActivity from intent
 * extras and waits until its list holds at least two rows. It then opens the first row: a click on
 * its container gives a for-result intent that builds ComplieActivity, and a plain row click gives
 * an intent that builds CameraLiveActivity. Results are checked in the store's hk_cameras,
 * live_channels and live_streams tables, in toasts, in the player's private URL field, and in the
 * list's texts once the edit result is handed back.
 */
package com.lk.produce.function.camera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryTest.Companion.findList
import com.lk.produce.function.inventory.InventoryTest.Companion.layOut
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner
import testutil.Screens
import org.robolectric.annotation.GraphicsMode

/** Editing a camera's title and labels (ComplieActivity) and watching one live, then played back (CameraLiveActivity). */
@RunWith(StandInRunner::class)
class CameraEditLiveTest {
    /**
     * Runs before each test, so every test starts from SchedSearchTesting.loginAdmin()'s sign-in.
     */
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    /**
     * Returns only once the adapter holds two or more items; a null adapter counts as zero, so the
     * wait keeps idling until the first load arrives.
     */
    private fun list(extras: Intent.() -> Unit): CameraListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java).apply(extras)
        val a = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        StandIn.awaitMain { (findList(a.findViewById(R.id.refresh_rv)).adapter?.itemCount ?: 0) >= 2 }
        return a
    }

    private fun firstRow(a: Activity): View {
        val rv = findList(a.findViewById(R.id.refresh_rv))
        // A RecyclerView that has not been measured and laid out has no view holders, so without
        // this the holder lookup below would be null and the !! would throw.
        layOut(rv)
        return rv.findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun editFirst(list: CameraListActivity): ComplieActivity {
        // Clicking the container starts the edit screen for a result; Robolectric records the
        // intent but launches nothing, so the test builds ComplieActivity from it itself.
        firstRow(list).findViewById<View>(R.id.camera_root_container).performClick()
        return Robolectric.buildActivity(ComplieActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
    }

    /**
     * Sorted so comparisons do not depend on row order; one playback row with stream
     * D-01_C-01_playback gives ["playback:D-01_C-01_playback"].
     */
    private fun streams() = StubServer.store().table("live_streams").map { it["kind"].asString + ":" + it["stream"].asString }.sorted()

    /**
     * Reads the player's private mUrl field by reflection; the cast to String? lets an unset field
     * come back as null.
     */
    private fun urlOf(a: CameraLiveActivity) =
        GSYVideoControlView::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(a.findViewById(R.id.live_player)) as String?

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCameraGetsANewTitleAndLabels() {
        // Only the store row with id 1 is checked afterwards, so the first row of this list must
        // be that camera.
        val list = list { putExtra("hktype", "20019") }
        val edit = editFirst(list)
        Screens.show(edit, "Complie")
        edit.findViewById<EditText>(R.id.tv_filename).setText("总装车间")
        edit.findViewById<EditText>(R.id.et_filelabel).setText("消防,夜班")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        edit.findViewById<View>(R.id.bt_commit).performClick()
        // Waiting until the screen finishes makes sure the store has been written before it is
        // read.
        StandIn.awaitMain { edit.isFinishing }
        val stored = StubServer.store().find("hk_cameras", "id", 1)
        assertEquals("总装车间", stored["hkTitle"].asString)
        // The labels typed are added after the existing 车间.
        assertEquals("车间,消防,夜班", stored["hkLabel"].asString)
        // Robolectric does not deliver activity results, so the edit screen's result is passed to
        // the list by hand; only then does the list show the new title.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        awaitText(list, "总装车间")
    }

    @Test
    fun editRules() {
        // an empty label is refused; a removed label is not sent
        val edit = editFirst(list { putExtra("hktype", "20019") })
        // Nothing has been typed into the label box yet, so adding only raises the 请输入标签 toast.
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        assertEquals("请输入标签", SchedSearchTesting.lastToast())
        val labels = edit.findViewById<RecyclerView>(R.id.rv_label)
        layOut(labels)
        // Deleting this label leaves none, which is why the commit below stores an empty hkLabel.
        labels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        // a title is required
        edit.findViewById<EditText>(R.id.tv_filename).setText("")
        edit.findViewById<View>(R.id.bt_commit).performClick()
        assertEquals("请输入文件名", SchedSearchTesting.lastToast())
        // The refused commit wrote nothing: the title still reads 装配车间.
        assertEquals("装配车间", StubServer.store().find("hk_cameras", "id", 1)["hkTitle"].asString)
        edit.findViewById<EditText>(R.id.tv_filename).setText("装配车间")
        edit.findViewById<View>(R.id.bt_commit).performClick()
        StandIn.awaitMain { edit.isFinishing }
        assertEquals("", StubServer.store().find("hk_cameras", "id", 1)["hkLabel"].asString)

        // a live channel's name and labels go to the media gateway
        val channels = list { putExtra("id", "D-01"); putExtra("cameraType", 2) }
        // For a device's channel list the same edit screen writes to the live_channels row C-01
        // instead of hk_cameras, appending 出入口 after the existing 门口.
        val live = editFirst(channels)
        live.findViewById<EditText>(R.id.tv_filename).setText("东门")
        live.findViewById<EditText>(R.id.et_filelabel).setText("出入口")
        live.findViewById<View>(R.id.bt_add_filelabel).performClick()
        live.findViewById<View>(R.id.bt_commit).performClick()
        StandIn.awaitMain { live.isFinishing }
        val channel = StubServer.store().find("live_channels", "channelId", "C-01")
        assertEquals("东门", channel["name"].asString)
        assertEquals("门口,出入口", channel["labels"].asString)
        // the edited row is replaced in place, the other row stays
        shadowOf(channels).receiveResult(live.intent, Activity.RESULT_OK, shadowOf(live).resultIntent)
        awaitText(channels, "东门")
        // Filtering the texts to these two names keeps their on-screen order, so 东门 first shows
        // the edited row was replaced where it stood rather than added.
        assertEquals(listOf("东门", "二号门"), SchedSearchTesting.texts(channels).filter { it == "东门" || it == "二号门" })
        testutil.Screens.show(channels)
    }

    @Test
    fun aLiveCameraOpensAtTheLatestRecordingThenGoesLive() {
        val list = list { putExtra("id", "D-01"); putExtra("cameraType", 2) }
        // A plain row click, unlike the container click in editFirst, starts the live screen
        // without asking for a result.
        firstRow(list).performClick()
        StandIn.awaitMain { shadowOf(list).peekNextStartedActivity() != null }
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        val screen = Robolectric.buildActivity(CameraLiveActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val live = screen.get()
        val back = live.findViewById<View>(R.id.switch_living_btn)

        // the time scale moves to now, which asks for the recording up to now: the live stream stops
        StandIn.awaitMain { back.visibility == View.VISIBLE }
        // The back-to-live button being visible marks playback: the player holds the playback URL
        // and only the playback stream stays open in the store.
        assertEquals("http://stream.example/playback/D-01_C-01.mp4", urlOf(live))
        StandIn.awaitMain { streams() == listOf("playback:D-01_C-01_playback") }

        // back to live: the recording is stopped
        back.performClick()
        StandIn.awaitMain { back.visibility == View.GONE }
        assertEquals("http://stream.example/live/D-01_C-01.mp4", urlOf(live))
        StandIn.awaitMain { streams() == listOf("live:D-01_C-01") }

        // dragging the scale plays back again
        live.findViewById<HorizontalScrollView>(R.id.state_scroll_view).scrollTo(600, 0)
        StandIn.awaitMain { back.visibility == View.VISIBLE }
        StandIn.awaitMain { streams() == listOf("playback:D-01_C-01_playback") }

        // full screen turns the phone to landscape; the player's back leaves it and turns it back
        live.videoPlayer.fullscreenButton.performClick()
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.requestedOrientation)
        live.videoPlayer.currentPlayer.backButton.performClick()
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.requestedOrientation)

        // leaving the screen stops what still plays
        screen.pause().stop().destroy()
        StandIn.awaitMain { streams().isEmpty() }
    }
}
