/*
 * Checks the camera screens against the StubServer store: the list of an hk type, a device's
 * channels, keyword search with its offered keywords, and the CameraModuleActivity grid with the
 * screens its entries open. Each test signs the admin in first, builds its activity with
 * Robolectric from an intent, and idles the main looper (StandIn.awaitMain, awaitText,
 * Clocked.await) until the store's data shows. Robolectric only records started activities, so a
 * test takes the intent from the shadow and builds the next screen itself. Some tests change the
 * store beforehand, removing sysDic rows or adding an hk_images row, to steer what the screens
 * load.
 */
package com.lk.produce.function.camera

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryTest.Companion.findList
import com.lk.produce.function.inventory.InventoryTest.Companion.layOut
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import com.lk.produce.home.adapter.HomeContentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import testutil.StandIn
import testutil.Clocked
import stubserver.StubServer
import com.lk.produce.function.user.SignIn
import com.lk.produce.function.datasearch.adapter.SearchKeyWordAdapter
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testutil.StandInRunner
import testutil.Screens
import org.robolectric.annotation.GraphicsMode

/** Site cameras against the stand-in (the hk paths and the stream host). */
@RunWith(StandInRunner::class)
class CameraJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    fun cameraListOfAnHkTypeShowsItsCameras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java).putExtra("hktype", "20019")
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        // Both cameras must show before the test ends.
        awaitText(activity, "装配车间")
        awaitText(activity, "仓库门口")
    }

    @Test
    fun theDateAndTimeRowOfACameraListTakesATap() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java).putExtra("hktype", "20019")
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        awaitText(activity, "装配车间")
        // the row shares its layout with the snapshots screen, and shows 选择日期 and 选择时间 here too
        for (id in listOf(R.id.tv_day, R.id.tv_time)) {
            val field = activity.findViewById<android.widget.TextView>(id)
            // The field must be shown with a non-zero height before the click; a tap on a hidden
            // or empty view would prove nothing.
            assertTrue(field.isShown && field.height > 0)
            field.performClick()
        }
        // After both taps the screen is still open and its list still shows its cameras.
        assertTrue(!activity.isFinishing)
        awaitText(activity, "仓库门口")
    }

    @Test
    fun liveCamerasOfADeviceAreListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java)
            .putExtra("id", "D-01").putExtra("cameraType", 2)
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        awaitText(activity, "一号门")
        // a searched name narrows the channels
        val edit = activity.findViewById<android.view.View>(R.id.keyword_vs).findViewById<EditText>(R.id.et_select)
        edit.setText("二号")
        // The search runs on the IME search action, not on typing; the wait lasts until 一号门 has
        // left the screen.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { texts(activity).none { it.contains("一号门") } }
        awaitText(activity, "二号门")
        // the channel is off: the row says so
        awaitText(activity, "离线")
    }

    /** The cameras of type 20019 searched for 仓库 (装配车间 gone); the screen and its search box. */
    private fun searchedForWarehouse(): Pair<CameraListActivity, EditText> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java).putExtra("hktype", "20019")
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        awaitText(activity, "装配车间")
        val edit = activity.findViewById<android.view.View>(R.id.keyword_vs).findViewById<EditText>(R.id.et_select)
        edit.setText("仓库")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waiting until 装配车间 is gone proves the filtered load has replaced the first one before
        // the caller checks anything.
        StandIn.awaitMain { texts(activity).none { it.contains("装配车间") } }
        return activity to edit
    }

    @Test
    fun aKeywordNarrowsTheCameraList() {
        awaitText(searchedForWarehouse().first, "仓库门口")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSearchedKeywordIsOfferedWhileTypingAndCanBeDeleted() {
        // Signs in through SignIn.asUser() on top of setUp's admin sign-in, before the search is
        // made.
        SignIn.asUser()
        val (activity, edit) = searchedForWarehouse()
        edit.clearFocus()
        // Clearing and then requesting focus gives the box a fresh focus change, after which the
        // list of earlier keywords is expected to appear.
        edit.requestFocus()
        // Looked up again on each poll, as the list may not exist yet; a missing list or another
        // adapter type gives null.
        val offered = { Clocked.list(activity.window.decorView, SearchKeyWordAdapter::class.java)?.adapter as? SearchKeyWordAdapter }
        Clocked.await { offered()?.data?.map { it.keyWord } == listOf("仓库") }
        Screens.show(activity, "CameraKeywords")

        val rv = Clocked.list(activity.window.decorView, SearchKeyWordAdapter::class.java)!!
        layOut(rv)
        // Deleting the only offered keyword must empty the list and also the store's search_log
        // table.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.iv_delete).performClick()
        Clocked.await { offered()!!.data.isEmpty() }
        assertTrue(StubServer.store().findAll("search_log") { true }.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCameraGridListsItsEntriesAndATapOpensThem() {
        val grid = Robolectric.buildActivity(CameraModuleActivity::class.java).setup().get()
        val sections = findList(grid.findViewById(R.id.state_rv))
        val adapter = sections.adapter as HomeContentAdapter
        StandIn.awaitMain { adapter.data.size == 2 }
        // Two sections once loaded: twelve fixed 镜头 entries, and 实时镜头 with 常规镜头 then 一号厂区.
        assertEquals(listOf("镜头", "实时镜头"), adapter.data.map { it.title })
        assertEquals(12, adapter.data[0].datas.size)
        assertEquals(listOf("常规镜头", "一号厂区"), adapter.data[1].datas.map { it.name })
        // The first argument picks the section, the second the entry in it; both the outer list
        // and that section's inner RecyclerView are laid out before their holders are taken, and
        // the started intent is returned.
        fun tap(section: Int, position: Int): Intent {
            layOut(sections)
            val inner = sections.findViewHolderForAdapterPosition(section)!!.itemView.findViewById<RecyclerView>(R.id.rvContent)
            layOut(inner)
            inner.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return shadowOf(grid).nextStartedActivity
        }

        // a live site opens its device's channels
        val live = tap(1, 1)
        assertEquals(CameraListActivity::class.java.name, live.component!!.className)
        assertEquals("D-01", live.getStringExtra("id"))
        assertEquals(2, live.getIntExtra("cameraType", -1))
        // the regular cameras: the channels the dictionary names, with their status
        val regular = Robolectric.buildActivity(CameraListActivity::class.java, tap(1, 0)).setup().get()
        awaitText(regular, "一号门")
        assertTrue(texts(regular).none { it.contains("二号门") })
        // a fixed entry opens the snapshots of its camera type
        val still = tap(0, 1)
        assertEquals(CameraStaticActivity::class.java.name, still.component!!.className)
        assertEquals("20019", still.getStringExtra("hkId"))
        // and lists them by time
        val shots = Robolectric.buildActivity(CameraStaticActivity::class.java, still).setup().get()
        awaitText(shots, "08:00:00")
        awaitText(shots, "20:00:00")
        // each snapshot shows a picture
        val pictures = Clocked.list(shots.window.decorView, com.lk.produce.function.camera.adapter.CameraAdapter::class.java)!!
        // The pictures show later than the texts, so this wait is given 20_000 as its limit; it
        // ends when both visible rows hold a BitmapDrawable.
        Clocked.await(20_000) {
            val shown = (0 until pictures.childCount).mapNotNull { pictures.getChildAt(it).findViewById<android.widget.ImageView>(R.id.cameraImage) }
            shown.size == 2 && shown.all { it.drawable is android.graphics.drawable.BitmapDrawable }
        }
        testutil.Screens.show(shots)
        // a picked time lists the snapshots afresh, each once
        StubServer.store().insert("hk_images", "id", StubServer.store().find("hk_images", "id", 1).deepCopy()
            .apply { remove("id"); addProperty("createTm", "2026-12-01 12:00:00") })
        shots.findViewById<android.view.View>(R.id.tv_time).performClick()
        // Confirms the time picker as it stands, which makes the screen load the snapshots again.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.wheel_picker_ok).performClick()
        awaitText(shots, "12:00:00")
        // Exactly three items means the reload replaced the earlier two instead of appending to
        // them.
        assertEquals(3, (pictures.adapter as com.lk.produce.function.camera.adapter.CameraAdapter).data.size)
    }

    @Test
    fun withoutLiveSitesTheGridHasOnlyItsFixedEntries() {
        // Without any sysDic row of dicTypeId 25 the grid has nothing to build its second section
        // from.
        stubserver.StubServer.store().table("sysDic").removeIf { it["dicTypeId"].asInt == 25 }
        val grid = Robolectric.buildActivity(CameraModuleActivity::class.java).setup().get()
        val adapter = findList(grid.findViewById(R.id.state_rv)).adapter as HomeContentAdapter
        StandIn.awaitMain { adapter.data.isNotEmpty() }
        // Only the fixed 镜头 section remains.
        assertEquals(listOf("镜头"), adapter.data.map { it.title })
    }
}
