/*
 * Robolectric tests drive the order board for factoryType 1 and its district editor, checking both
 * what the screens show and what ends up in the StubServer store. Each test builds activities
 * through board() or an explicit Intent, then polls with StandIn.awaitMain, awaitText or
 * Clocked.await until asynchronous loading settles before it asserts. Photo tests go through
 * photograph(), which grants permissions, runs the media picker from the intent the board started,
 * writes a small PNG to the cache dir and hands its Uri to the picker's static callback. rows()
 * and row() find the board's list and scroll a position into view so that its holder exists.
 */
package com.lk.produce.function.go

import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import android.view.View
import android.widget.EditText
import com.lk.produce.function.user.SignIn
import com.lk.produce.function.go.adapter.ComplieAdapter
import com.lk.produce.function.go.adapter.GoByPageAdapter
import com.lk.produce.function.go.entity.GoEntity
import com.lk.produce.function.scheduling.adapter.SchedulingDetailAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import android.Manifest
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.example.commonsdk.SystemMediaPickerActivity
import com.lk.produce.widget.KeyWordSearchView
import org.robolectric.shadows.ShadowDialog
import stubserver.routes.WorkRoutes
import java.io.File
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
import testutil.Screens
import org.robolectric.annotation.GraphicsMode

/** The factory order board (零维, type 1) against the stand-in. */
@RunWith(StandInRunner::class)
class GoJobsTest {
    /**
     * Runs before each test, so every test starts from loginAdmin's session;
     * anOrderOpensItsDetailWithTheContract replaces it with SignIn.asUser before it builds the
     * board.
     */
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    /**
     * Native graphics mode is set here and on districtsAreAddedAndDeleted, the two tests in this
     * class that call Screens.show.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun boardShowsTheDistrictsAndTheOrdersOfTheChosenOne() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), GoActivity::class.java)
            .putExtra("factoryType", 1)
        val activity = Robolectric.buildActivity(GoActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.filter_tl)
        // SO-2401 is listed under the tab shown first; selecting the last tab must show SO-2402,
        // and the final count of 0 proves the list was replaced by that district's orders rather
        // than appended to.
        StandIn.awaitMain { tabs.tabCount >= 2 }
        awaitText(activity, "SO-2401")
        Screens.show(activity, "GoBoard")
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        awaitText(activity, "SO-2402")
        assertEquals(0, texts(activity).count { it == "SO-2401" })
    }

    /**
     * setup() takes the activity through create, start and resume, but its network loading is
     * still pending, so callers must await text before touching rows.
     */
    private fun board(): GoActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), GoActivity::class.java)
            .putExtra("factoryType", 1)
        return Robolectric.buildActivity(GoActivity::class.java, intent).setup().get()
    }

    @Test
    fun anOrderOpensItsDetailWithTheContract() {
        SignIn.asUser()
        val activity = board()
        awaitText(activity, "SO-2401")
        // Clocked.list finds the RecyclerView whose adapter is a GoByPageAdapter; the !! fails the
        // test if there is none.
        val rows = Clocked.list(activity.window.decorView, GoByPageAdapter::class.java)!!
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.content).performClick()
        // The detail screen is started asynchronously, so the test peeks until an intent is
        // recorded and then consumes it with nextStartedActivity.
        Clocked.await { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(GoDetailActivity::class.java.name, open.component!!.className)
        // The detail activity is built from the recorded intent so that it receives the same
        // extras the board put in it.
        val detail = Robolectric.buildActivity(GoDetailActivity::class.java, open).setup().get()
        Clocked.awaitText(detail, "LK-800")
        // The list gets its adapter when the contract arrives.
        val contract = { Clocked.list(detail.window.decorView, SchedulingDetailAdapter::class.java)?.adapter as? SchedulingDetailAdapter }
        // The lambda looks the list up again on every poll, because the adapter is attached only
        // later; row 0's customer is read once data is non-empty.
        Clocked.await { contract()?.data?.isNotEmpty() == true }
        assertEquals("华南压铸", contract()!!.data[0].customer)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun districtsAreAddedAndDeleted() {
        // One district, A区 with id 1, is passed in the "datas" parcelable extra, so the editor
        // starts with one label.
        val districts = arrayListOf(GoEntity().apply { id = 1; districtName = "A区"; factoryType = 1 })
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), EditFilterActivity::class.java)
            .putExtra("factoryType", 1).putParcelableArrayListExtra("datas", districts)
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, intent).setup().get()
        // The two names are joined by a full-width comma (，); the await below expects both C区 and
        // D区 rows, so this separator must split the input too.
        edit.findViewById<EditText>(R.id.et_filelabel).setText("C区，D区")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        Clocked.await { StubServer.store().findAll("go_districts") { it.get("districtName").asString in setOf("C区", "D区") }.size == 2 }
        // A cleared input field is the sign that the add has finished on screen.
        Clocked.await { edit.findViewById<EditText>(R.id.et_filelabel).text.isEmpty() }
        Clocked.awaitText(edit, "D区")
        Screens.show(edit, "EditFilter")

        val labels = Clocked.list(edit.window.decorView, ComplieAdapter::class.java)!!
        // The count is taken after the adds, so deleting position 0 must leave exactly one row
        // fewer.
        val before = StubServer.store().table("go_districts").size
        Clocked.await { labels.findViewHolderForAdapterPosition(0) != null }
        // The holder is cast to ComplieAdapter.MyViewHoder to reach its icon, and clicking that
        // icon deletes the district at position 0.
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
        // Idling the main looper runs every pending task; with an empty input no request may
        // follow, so the table size stays unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(before, StubServer.store().table("go_districts").size)
    }

    @Test
    fun theFormGetsTheBoardsDistrictsAndTheBoardReloadsOnReturn() {
        val activity = board()
        val tabs = activity.findViewById<TabLayout>(R.id.filter_tl)
        // The board starts with exactly two districts, which the editor must receive, as shown by
        // B区 appearing in it.
        StandIn.awaitMain { tabs.tabCount == 2 }
        activity.findViewById<View>(R.id.bt_tv_adddistricts).performClick()
        // The editor is started for a result, so the recorded intent is peeked and taken from the
        // for-result queue.
        Clocked.await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val open = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditFilterActivity::class.java, open.intent).setup().get()
        Clocked.awaitText(edit, "B区")
        edit.findViewById<EditText>(R.id.et_filelabel).setText("E区")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        Clocked.await { edit.findViewById<EditText>(R.id.et_filelabel).text.isEmpty() }
        Clocked.awaitText(edit, "E区")
        // Even a RESULT_CANCELED with no data makes the board reload: the tab count rises from 2
        // to 3, and the new tab reads E区（0）, the name followed by its order count in full-width
        // parentheses.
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
        // Reads every stored districtName in store order, so the newest names come last.
        val names = { StubServer.store().findAll("go_districts") { true }.map { it.get("districtName").asString } }
        input.setText("F区,G区,")
        edit.findViewById<View>(R.id.bt_add_filelabel).performClick()
        // 5 rows are three existing districts plus F区 and G区; the trailing comma must not add an
        // empty name, which would make 6.
        Clocked.await { names().size == 5 }
        assertEquals(listOf("F区", "G区"), names().drop(3))
    }

    /** Taps [button] and hands the picker's caller a photo, as the camera would. */
    private fun photograph(board: GoActivity, button: View, shot: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted before the click, which lets the click start
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        button.performClick()
        Clocked.await { shadowOf(board).peekNextStartedActivity() != null }
        // Running the picker's lifecycle with the board's intent comes before getCallback, which
        // is then read from the picker's static state.
        Robolectric.buildActivity(SystemMediaPickerActivity::class.java, shadowOf(board).nextStartedActivity).setup()
        val photo = File(app.cacheDir, "shot.png").apply { writeBytes(android.util.Base64.decode(PNG, 0)) }
        // Request code 1101 delivers either one file Uri or, when shot is false, an empty list;
        // the empty case is what aPickerWithoutPhotoSendsNothing checks.
        SystemMediaPickerActivity.getCallback()!!.onMultipleResult(1101, if (shot) mutableListOf(Uri.fromFile(photo)) else mutableListOf(), null)
    }

    private fun rows(board: GoActivity) = Clocked.list(board.window.decorView, GoByPageAdapter::class.java)!!

    /**
     * Scrolls first because the list only has holders for positions it has laid out; rows() is
     * looked up again on each poll.
     */
    private fun row(board: GoActivity, at: Int): View {
        rows(board).scrollToPosition(at)
        Clocked.await { rows(board).findViewHolderForAdapterPosition(at) != null }
        return rows(board).findViewHolderForAdapterPosition(at)!!.itemView
    }

    @Test
    fun aNameplatePhotoIsEnteredAsANewOrderOfTheDistrict() {
        val board = board()
        awaitText(board, "SO-2401")
        photograph(board, board.findViewById(R.id.pic_enter_rl))
        val adapter = rows(board).adapter as GoByPageAdapter
        // The entered photo becomes a second order in district A, so the adapter holds 2 rows and
        // the first tab reads A区（2）.
        Clocked.await { adapter.data.size == 2 }
        assertEquals("A区（2）", board.findViewById<TabLayout>(R.id.filter_tl).getTabAt(0)!!.text)
        val entered = adapter.data[1].imagePath
        // The stored imagePath minus its host prefix is the key in WorkRoutes.OSS, and a non-empty
        // entry there shows the upload carried the photo's bytes.
        assertTrue(WorkRoutes.OSS[entered.removePrefix("https://oss.example")]!!.isNotEmpty())
        row(board, 1).findViewById<View>(R.id.layout_expand_ll).performClick()
        assertEquals(View.VISIBLE, row(board, 1).findViewById<View>(R.id.photo_iv).visibility)
    }

    @Test
    fun aMachinePhotoIsAddedToTheRowsPictures() {
        val board = board()
        awaitText(board, "SO-2401")
        photograph(board, row(board, 0).findViewById(R.id.take_photo_iv))
        val adapter = rows(board).adapter as GoByPageAdapter
        // machineImagePath is comma-separated: one existing picture plus the new one splits into 2
        // parts.
        Clocked.await { adapter.data[0].machineImagePath.split(",").size == 2 }
        row(board, 0).findViewById<View>(R.id.content_expand_ll).performClick()
        val banner = row(board, 0).findViewById<BGABanner>(R.id.banner_pic)
        // The banner's first child is its ViewPager, whose page count must match the two pictures.
        assertEquals(2, (banner.getChildAt(0) as ViewPager).adapter!!.count)
    }

    @Test
    fun aMachinePictureIsDeletedFromItsRow() {
        val board = board()
        awaitText(board, "SO-2401")
        row(board, 0).findViewById<View>(R.id.content_expand_ll).performClick()
        val pager = row(board, 0).findViewById<BGABanner>(R.id.banner_pic).getChildAt(0) as ViewPager
        Clocked.await { pager.childCount > 0 }
        // ll_close on the first page deletes that picture; row 0 starts with a single picture.
        pager.getChildAt(0).findViewById<View>(R.id.ll_close).performClick()
        // Deleting the only picture removes the machineImagePath field from order 1 in the store,
        // and the adapter's value becomes null.
        Clocked.await { !StubServer.store().find("go_orders", "id", 1).has("machineImagePath") }
        Clocked.await { (rows(board).adapter as GoByPageAdapter).data[0].machineImagePath == null }
        assertEquals(View.VISIBLE, row(board, 0).findViewById<View>(R.id.go_delete_tv).visibility)
    }

    @Test
    fun aNameplatePhotoFindsItsMachineOnTheBoard() {
        val board = board()
        awaitText(board, "SO-2401")
        // The district is chosen from the photo's result: the search text is filled with the
        // machine number and tab 1 is selected.
        photograph(board, board.findViewById(R.id.pic_query_rl))
        // The stand-in reads the nameplate as LW-2402 of B区.
        awaitText(board, "SO-2402")
        assertEquals("LW-2402", board.findViewById<KeyWordSearchView>(R.id.search_view).text)
        assertEquals(1, board.findViewById<TabLayout>(R.id.filter_tl).selectedTabPosition)
    }

    @Test
    fun anOrderIsDeletedAfterConfirming() {
        val board = board()
        awaitText(board, "SO-2401")
        row(board, 0).findViewById<View>(R.id.delete_iv).performClick()
        // Deleting needs confirmation, so the test waits for the AlertDialog and presses its
        // positive button.
        Clocked.await { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Clocked.await { StubServer.store().find("go_orders", "id", 1) == null }
        Clocked.await { (rows(board).adapter as GoByPageAdapter).data.isEmpty() }
        // With its only order gone, district A's tab count drops to A区（0）.
        assertEquals("A区（0）", board.findViewById<TabLayout>(R.id.filter_tl).getTabAt(0)!!.text)
    }

    @Test
    fun aPickerWithoutPhotoSendsNothing() {
        val board = board()
        awaitText(board, "SO-2401")
        photograph(board, board.findViewById(R.id.pic_enter_rl), shot = false)
        // An empty picker result must end in this toast, and go_orders keeps its 2 rows.
        Clocked.await { SchedSearchTesting.lastToast() == "数据异常，请重新选择" }
        assertEquals(2, StubServer.store().table("go_orders").size)
    }

    /**
     * PNG is decoded with Base64 flag 0 in photograph and written to the cache as shot.png.
     */
    private companion object {
        /** A 1x1 PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC"
    }
}
