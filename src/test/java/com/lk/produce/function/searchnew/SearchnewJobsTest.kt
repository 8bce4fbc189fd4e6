/*
 * Drives the archive screens in Robolectric against the StubServer store: the list with keyword
 * search and filter, the QR-code strip, the category and tag pickers, the edit form, the detail
 * with its downloads, and the device list of downloaded files. Activities never launch each other
 * here. Each test builds the next activity from the intent the previous shadow recorded, and
 * passes results back through receiveResult with that same intent. Loads and clicks finish
 * asynchronously, so checks poll through StandIn.awaitMain, awaitText or Clocked. The download
 * helpers first clear OkDownload tasks and DownloadManager records, because those singletons
 * outlive a single test.
 */
package com.lk.produce.function.searchnew

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryTest
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.lk.produce.core.doc.PdfPreviewActivity
import com.lk.produce.function.user.SignIn
import com.lzy.okgo.db.DownloadManager
import com.lzy.okserver.OkDownload
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testutil.StandIn
import testutil.Clocked
import java.io.File
import app.common2.JsonUtils
import testutil.StandInRunner
import testutil.Screens
import com.lk.produce.login.titleIcon
import org.robolectric.annotation.GraphicsMode

/** The company archive (档案中心) against the stand-in. */
@RunWith(StandInRunner::class)
class SearchnewJobsTest {
    /**
     * Every test starts signed in through SchedSearchTesting.loginAdmin. Tests that open a detail
     * also call SignIn.asUser, which additionally stores the seeded admin's LoginEntity and
     * PermitBean.
     */
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun archiveListsFilesAndSearchesByKeyword() {
        val activity = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        awaitText(activity, "LK-800 说明书")
        val list = activity.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // The seeded archive holds two files, so a data size of 2 confirms the unfiltered first
        // load finished before the search starts.
        assertEquals(2, (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size)

        val edit = activity.findViewById<android.view.View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        edit.setText("宣传")
        // The query goes out through the IME search action on the et_select field inside
        // search_view, as a keyboard's search key would send it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waiting for LK-800 to vanish first keeps the next awaitText from passing on the old,
        // unfiltered list, which also holds LK-350.
        StandIn.awaitMain { texts(activity).none { it.contains("LK-800 说明书") } }
        awaitText(activity, "LK-350 宣传片")

        // the title's downloads icon shows inside its padding and opens the downloaded files
        Screens.show(activity)
        activity.titleIcon().performClick()
        // nextStartedActivity consumes the recorded intent, and comparing its class name checks
        // that the icon opens the cache screen.
        assertEquals(DataSearchCacheActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTappedQrCodeIsRefreshedAndLeavesTheList() {
        val activity = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        val title = activity.findViewById<com.example.commonsdk.widget.CommonTitleView>(R.id.common_title)
        // The QR strip is opened by the last child of the title's right part. That child is chosen
        // by position, not by id, so another title button added after it would change what this
        // click hits.
        title.getRightPart().getChildAt(title.getRightPart().childCount - 1).performClick()
        val qr = activity.findViewById<RecyclerView>(R.id.rv_ppt)
        // The first wait is for the adapter's two codes. The second is for row 0 to get a bound
        // holder, since findViewHolderForAdapterPosition returns null until layout has run.
        StandIn.awaitMain { (qr.adapter?.itemCount ?: 0) == 2 }
        StandIn.awaitMain { qr.findViewHolderForAdapterPosition(0) != null }
        qr.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a code makes the server store it as the only archive_qr row. The strip then
        // drops to one item, and the stored code 880002 shows that the tapped first row was the
        // one sent.
        StandIn.awaitMain { StubServer.store().table("archive_qr").size == 1 }
        StandIn.awaitMain { qr.adapter!!.itemCount == 1 }
        assertEquals("880002", StubServer.store().table("archive_qr")[0].get("code").asString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun categoryPickerOpensAGroupAndReturnsThePickedSubCategory() {
        val activity = Robolectric.buildActivity(CategoryPickActivity::class.java).setup().get()
        awaitText(activity, "产品资料")
        val rv = activity.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        InventoryTest.layOut(rv)
        // Row 0 is the 产品资料 group. Tapping it replaces the list with that group's sub-categories,
        // among them 说明书.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitText(activity, "说明书")
        Screens.show(activity, "CategoryPick")
        // Laid out again because the adapter's data was replaced, and position 1 needs a fresh
        // holder before its check box can be clicked.
        InventoryTest.layOut(rv)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.widget.CheckBox>(R.id.filter_check_box).performClick()
        activity.findViewById<android.view.View>(R.id.sure_btn_rl).performClick()
        // sure_btn_rl finishes the picker at once, with no server round trip before the assertion.
        assertTrue(activity.isFinishing)
        // The result extra "result" is a JSON list of CategoryDTO. A single id 2 means only the
        // sub-category at row 1 was ticked.
        val picked = JsonUtils.fromJsonList(shadowOf(activity).resultIntent.getStringExtra("result"),
            com.lk.produce.function.searchnew.entity.CategoryDTO::class.java)
        assertEquals(listOf(2), picked.map { it.id })
    }

    /**
     * Opens DataEditActivity with archive file 1's stored JSON as the "detail" extra, so the form
     * starts from the store's current row. Any store change the form should see must be made
     * before calling this, as filterResetAndEditRules does with grades.
     */
    private fun editScreen(): DataEditActivity {
        val detail = StubServer.store().find("archive_files", "id", 1).toString()
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DataEditActivity::class.java)
            .putExtra("detail", detail)
        return Robolectric.buildActivity(DataEditActivity::class.java, intent).setup().get()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editingAFileSavesItsNewTitle() {
        SignIn.asUser()
        val (list, detailIntent) = tapListRow(0)
        val detail = Robolectric.buildActivity(DeatailDataSearchActivity::class.java, detailIntent).setup().get()
        // The edit screen is built from the intent the detail started, so it gets the detail's own
        // extras rather than editScreen's store row.
        Screens.tap(detail.window.decorView, "编辑")
        val editIntent = shadowOf(detail).nextStartedActivity
        val activity = Robolectric.buildActivity(DataEditActivity::class.java, editIntent).setup().get()
        Screens.show(activity, "DataEdit")
        activity.findViewById<EditText>(R.id.title_chinese_edt).setText("LK-800 使用说明书")
        activity.findViewById<android.view.View>(R.id.bt_commit).performClick()
        StandIn.awaitMain { activity.isFinishing }
        assertEquals("LK-800 使用说明书", StubServer.store().find("archive_files", "id", 1).get("nameZh").asString)
        // The saved row still carries grade id 2 first, so the category goes along with the new
        // title.
        assertEquals(2, StubServer.store().find("archive_files", "id", 1).getAsJsonArray("grades")[0].asJsonObject.get("id").asInt)
        // the detail reloads itself to the new title, and hands it back to the list when closed
        shadowOf(detail).receiveResult(editIntent, android.app.Activity.RESULT_OK, shadowOf(activity).resultIntent)
        Clocked.awaitText(detail, "LK-800 使用说明书")
        detail.finish()
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        Clocked.awaitText(list, "LK-800 使用说明书")
    }

    @Test
    fun aFileWithoutChineseTitleIsNotSaved() {
        val activity = editScreen()
        activity.findViewById<EditText>(R.id.title_chinese_edt).setText("")
        activity.findViewById<android.view.View>(R.id.bt_commit).performClick()
        // An empty Chinese title is refused on the client. The toast is already there right after
        // the click, and the stored row keeps its seeded title.
        assertEquals("请输入中文标题", SchedSearchTesting.lastToast())
        assertEquals("LK-800 说明书", StubServer.store().find("archive_files", "id", 1).get("nameZh").asString)
    }

    /** admin as seeded; no download task left from an earlier test. */
    private fun detailOf(position: Int, change: (com.google.gson.JsonObject) -> Unit = {}): DeatailDataSearchActivity {
        SignIn.asUser()
        for (row in StubServer.store().table("archive_files")) {
            if (row["id"].asInt == position + 1) change(row)
            val url = row.getAsJsonArray("files")[0].asJsonObject.get("fileUrl").asString
            // Removes the OkDownload task and deletes the DownloadManager record for each file's
            // first document url. A finished download from an earlier test therefore cannot make
            // the button report a cached file.
            OkDownload.getInstance().getTask(url)?.remove(true)
            DownloadManager.getInstance().delete(url)
        }
        return Robolectric.buildActivity(DeatailDataSearchActivity::class.java, tapListRow(position).second).setup().get()
    }

    /** The archive list with its row at [position] tapped: the list and the intent of the detail it starts. */
    private fun tapListRow(position: Int): Pair<DataSearchActivity, android.content.Intent> {
        val list = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        val rv = list.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        val adapter = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        StandIn.awaitMain { adapter.data.size == 2 }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, rv, position)
        return list to shadowOf(list).nextStartedActivity
    }

    /**
     * [list] is a view id, not a list. The method lays out that RecyclerView in the detail and
     * returns its first item; the !! fails if position 0 has no bound holder.
     */
    private fun row(activity: DeatailDataSearchActivity, list: Int): android.view.View {
        val rv = activity.findViewById<RecyclerView>(list)
        InventoryTest.layOut(rv)
        return rv.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Polls until the task for [url] reports progress status 5, the value this helper waits for.
     * If awaitMain gives up with IllegalStateException, it rethrows as an AssertionError carrying
     * the last status, the task's exception and the latest toast. The download's own exception
     * becomes the cause when there is one.
     */
    private fun awaitDownloaded(url: String) = try {
        StandIn.awaitMain { OkDownload.getInstance().getTask(url)?.progress?.status == 5 }
    } catch (e: IllegalStateException) {
        val p = OkDownload.getInstance().getTask(url)?.progress
        throw AssertionError("download of $url: status ${p?.status}, ${p?.exception}, toast ${SchedSearchTesting.lastToast()}", p?.exception ?: e)
    }

    /** Downloads the detail's first document, at [url], and gives its file on the device. */
    private fun download(detail: DeatailDataSearchActivity, url: String): File {
        row(detail, R.id.file_list_rv).findViewById<android.view.View>(R.id.btn_item_resource_download).performClick()
        awaitDownloaded(url)
        // The file comes from the task's progress.filePath, so the caller reads exactly what
        // OkDownload wrote.
        return File(OkDownload.getInstance().getTask(url)!!.progress.filePath)
    }

    @Test
    fun aDocumentIsDownloadedAndPreviewed() {
        val detail = detailOf(0)
        // admin may edit the file and download its documents
        assertTrue(texts(detail).contains("编辑"))
        assertEquals(android.view.View.VISIBLE, row(detail, R.id.file_list_rv).findViewById<android.view.View>(R.id.btn_item_resource_download).visibility)
        testutil.Screens.show(detail)
        val url = "https://oss.example/archive/lk800.pdf"
        val file = download(detail, url)
        // Reads the written file from disk and checks it holds the served body text "LK sample".
        assertTrue(file.readBytes().decodeToString().contains("LK sample"))

        // Tapping the row itself, not its download button, opens PdfPreviewActivity with the
        // remote url, not the local path.
        row(detail, R.id.file_list_rv).performClick()
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(PdfPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(url, preview.getStringExtra("url"))
    }

    @Test
    fun aFinishedDownloadIsNotAnnouncedAgainWhenTheFileIsReopened() {
        val url = "https://oss.example/archive/lk800.pdf"
        val detail = detailOf(0)
        download(detail, url)
        // The completion toast is the url followed by 下载完成. ShadowToast.reset clears it so the
        // later assertNull sees only toasts raised after reopening.
        StandIn.awaitMain { SchedSearchTesting.lastToast() == "${url}下载完成" }
        org.robolectric.shadows.ShadowToast.reset()
        // back in the list the same file is tapped again: its row comes on screen with the finished download
        detail.finish()
        // The detail is rebuilt from a freshly tapped list row, as a user returning to the list
        // would reopen it.
        val again = Robolectric.buildActivity(DeatailDataSearchActivity::class.java, tapListRow(0).second).setup().get()
        row(again, R.id.file_list_rv)
        // Idles the main looper for 500 ms so any delayed announcement would have been posted
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertNull(SchedSearchTesting.lastToast())
    }

    @Test
    fun aFilesPreviewOpensIt() {
        val detail = detailOf(0)
        // A short idle lets the detail bind its rows before Screens.tap searches the view tree for
        // 预览.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Screens.tap(detail.window.decorView, "预览")
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(PdfPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("https://oss.example/archive/lk800.pdf", preview.getStringExtra("url"))
    }

    @Test
    fun downloadRulesAndTheEncryptedPreview() {
        // a second tap on a finished download only says so
        val detail = detailOf(0)
        // A lambda, so each tap fetches the button again from the current layout.
        val download = { row(detail, R.id.file_list_rv).findViewById<android.view.View>(R.id.btn_item_resource_download).performClick() }
        download()
        awaitDownloaded("https://oss.example/archive/lk800.pdf")
        // Real time passes between the two taps so the second counts as a separate click.
        Thread.sleep(350)
        download()
        // The second tap on a finished download only toasts 该文件已缓存完毕.
        assertEquals("该文件已缓存完毕", SchedSearchTesting.lastToast())

        // a link that is not http(s) is refused
        val bad = detailOf(0) { it.getAsJsonArray("files")[0].asJsonObject.addProperty("fileUrl", "ftp://oss.example/archive/lk800.pdf") }
        row(bad, R.id.file_list_rv).findViewById<android.view.View>(R.id.btn_item_resource_download).performClick()
        assertEquals("无效的下载链接-> ftp://oss.example/archive/lk800.pdf", SchedSearchTesting.lastToast())

        // an encrypted file is fetched through the OSS path after a confirmation, then opens by itself
        val locked = detailOf(0) {
            // The store row still holds the ftp url from the step above, so it is set back to
            // https along with encryped = 1.
            it.getAsJsonArray("files")[0].asJsonObject.addProperty("fileUrl", "https://oss.example/archive/lk800.pdf")
            it.getAsJsonArray("files")[0].asJsonObject.addProperty("encryped", 1)
        }
        // For an encrypted file a row tap first shows a confirmation dialog. Its positive button
        // starts the download.
        row(locked, R.id.file_list_rv).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        awaitDownloaded("https://oss.example/archive/lk800.pdf")
        StandIn.awaitMain { shadowOf(locked).peekNextStartedActivity() != null }
        val path = shadowOf(locked).nextStartedActivity.getStringExtra("url")!!
        // After the download the detail starts a preview by itself, and its url extra is the local
        // path. That path is read back to prove the file arrived.
        assertTrue(path, File(path).readBytes().decodeToString().contains("LK sample"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aScannedCodeIsBoundToTheFileAndRefreshed() {
        // Position 1 opens file id 2, which has a video row carrying the bt_zx scan button.
        val detail = detailOf(1)
        row(detail, R.id.video_list_rv).findViewById<android.view.View>(R.id.bt_zx).performClick()
        val scan = shadowOf(detail).nextStartedActivityForResult
        // bt_zx started the scanner for a result. The test answers it as a scan of code 880001
        // under QrScanHelper.EXTRA_RESULT.
        shadowOf(detail).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra(app.common.QrScanHelper.EXTRA_RESULT, "880001"))
        StandIn.awaitMain { StubServer.store().find("archive_qr", "code", "880001").has("fileId") }
        // The server binds the scanned code to file 2 by writing fileId into that code's
        // archive_qr row.
        assertEquals(2, StubServer.store().find("archive_qr", "code", "880001").get("fileId").asInt)
        // the refresh mark below the tags sends the last scanned code again
        Screens.show(detail, "ArchiveDetail")
        val refresh = detail.findViewById<android.view.View>(R.id.get_current_iv)
        // The view must be shown and have a non-zero width, so the click lands on a visible mark.
        assertTrue(refresh.isShown && refresh.width > 0)
        refresh.performClick()
        // Resending the last code removes its archive_qr row from the store.
        StandIn.awaitMain { StubServer.store().find("archive_qr", "code", "880001") == null }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDownloadedFileIsListedOnTheDeviceOpenedAndDeleted() {
        val detail = detailOf(0)
        val url = "https://oss.example/archive/lk800.pdf"
        val file = download(detail, url)

        // Built after the download finished, so its list includes that file's title.
        val cache = Robolectric.buildActivity(DataSearchCacheActivity::class.java).setup().get()
        awaitText(cache, "LK-800 说明书")
        Screens.show(cache, "DataSearchCache")
        val rv = cache.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_cache_lay).recyclerView
        InventoryTest.layOut(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_get_up).performClick()
        // tv_get_up opens the local copy: the started intent's url is the downloaded file's
        // absolute path.
        assertEquals(file.absolutePath, shadowOf(cache).nextStartedActivity.getStringExtra("url"))
        // The other button in this row deletes after a confirmation. The title leaves the list,
        // the file is gone from disk and the DownloadManager record is removed.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_button_download_or_open).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.awaitMain { texts(cache).none { it.contains("LK-800 说明书") } }
        assertFalse(file.exists())
        assertNull(DownloadManager.getInstance().get(url))
    }

    @Test
    fun aDownloadedVideoPlaysFromTheDeviceList() {
        val detail = detailOf(1)
        val url = "https://oss.example/archive/lk350.mp4"
        // The video row of file id 2 downloads the mp4.
        row(detail, R.id.video_list_rv).findViewById<android.view.View>(R.id.btn_item_resource_download).performClick()
        awaitDownloaded(url)
        val cache = Robolectric.buildActivity(DataSearchCacheActivity::class.java).setup().get()
        awaitText(cache, "LK-350 宣传片")
        val rv = cache.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_cache_lay).recyclerView
        InventoryTest.layOut(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_get_up).performClick()
        // For a video the same tv_get_up control starts VideoPlayActivity, not the PDF preview.
        assertEquals(com.lk.produce.core.base.video.VideoPlayActivity::class.java.name, shadowOf(cache).nextStartedActivity.component!!.className)
    }

    /**
     * Answers whichever OptionPicker ShadowDialog saw last, so it must run right after the picker
     * opens. setDefaultPosition moves the wheel to [position], and wheel_picker_ok confirms it.
     */
    private fun pickOption(position: Int) {
        val picker = ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.OptionPicker
        picker.wheelLayout.wheelView.setDefaultPosition(position)
        picker.findViewById<android.view.View>(R.id.wheel_picker_ok).performClick()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFilterNarrowsTheArchiveList() {
        val list = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        awaitText(list, "LK-800 说明书")
        list.findViewById<android.view.View>(R.id.filter_ll).performClick()
        // The filter is opened for a result. The same intent goes to receiveResult later so the
        // list recognises the answer.
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(DataSearchFilterActivity::class.java, intent).setup().get()
        val company = filter.findViewById<com.lk.produce.widget.FilterSinglePickView>(R.id.company_view)
        company.performClick()
        // The company picker opens only after its options load, so the test waits for the dialog's
        // type before picking.
        StandIn.awaitMain { ShadowDialog.getLatestDialog() is com.github.gzuliyujiang.wheelpicker.OptionPicker }
        pickOption(0)
        filter.findViewById<android.view.View>(R.id.file_type_view).performClick()
        pickOption(1)
        Screens.show(filter, "DataSearchFilter")
        filter.findViewById<android.view.View>(R.id.query_filter_bt).performClick()

        val result = shadowOf(filter).resultIntent
        // The criteria come back as JSON under "filter". Company option 0 became companyId 1 and
        // file-type option 1 became fileType "2".
        val sent = JsonUtils.fromJson(result.getStringExtra("filter"), com.lk.produce.function.searchnew.entity.DataSearchParam::class.java)
        assertEquals("2", sent.fileType)
        assertEquals(1, sent.companyId)
        shadowOf(list).receiveResult(intent, android.app.Activity.RESULT_OK, result)
        // The list reloads itself through its pull-to-refresh.
        Clocked.await { texts(list).none { it.contains("LK-800 说明书") } }
        awaitText(list, "LK-350 宣传片")
        // filter_ll stays selected while a filter is in force.
        assertTrue(list.findViewById<android.view.View>(R.id.filter_ll).isSelected)
    }

    @Test
    fun labelsPickedForAFileAreSavedWithIt() {
        val edit = editScreen()
        edit.findViewById<android.view.View>(R.id.tag_ll).performClick()
        val intent = shadowOf(edit).nextStartedActivityForResult.intent
        val pick = Robolectric.buildActivity(TagPickActivity::class.java, intent).setup().get()
        // Two tags are listed. Tapping row 1 picks 注塑, and sure_btn_rl returns the pick through
        // the result intent.
        StandIn.awaitMain { pick.adapter.data.size == 2 }
        pick.adapter.getOnItemClickListener()!!.onItemClick(pick.adapter, android.view.View(pick), 1)
        pick.findViewById<android.view.View>(R.id.sure_btn_rl).performClick()
        shadowOf(edit).receiveResult(intent, android.app.Activity.RESULT_OK, shadowOf(pick).resultIntent)
        awaitText(edit, "注塑")
        edit.findViewById<android.view.View>(R.id.bt_commit).performClick()
        StandIn.awaitMain { edit.isFinishing }
        val labels = StubServer.store().find("archive_files", "id", 1).getAsJsonArray("labels").map { it.asJsonObject["nameZh"].asString }
        // The saved labels are 压铸 then 注塑: the file's own label first, then the picked one.
        assertEquals(listOf("压铸", "注塑"), labels)
    }

    @Test
    fun filterResetAndEditRules() {
        // a reset clears every criterion and tells the list, whose filter button goes off
        val list = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        list.findViewById<android.view.View>(R.id.filter_ll).performClick()
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(DataSearchFilterActivity::class.java, intent).setup().get()
        filter.findViewById<android.view.View>(R.id.file_type_view).performClick()
        pickOption(1)
        // clear_filter_bt finishes with reset = true and a filter whose fileType is null, even
        // though a type was picked just before.
        filter.findViewById<android.view.View>(R.id.clear_filter_bt).performClick()
        val result = shadowOf(filter).resultIntent
        assertTrue(result.getBooleanExtra("reset", false))
        assertNull(JsonUtils.fromJson(result.getStringExtra("filter"), com.lk.produce.function.searchnew.entity.DataSearchParam::class.java).fileType)
        shadowOf(list).receiveResult(intent, android.app.Activity.RESULT_OK, result)
        // After the reset result, filter_ll is no longer selected.
        assertFalse(list.findViewById<android.view.View>(R.id.filter_ll).isSelected)

        // a file without a category is not saved
        StubServer.store().find("archive_files", "id", 1).add("grades", com.google.gson.JsonArray())
        val edit = editScreen()
        edit.findViewById<android.view.View>(R.id.bt_commit).performClick()
        assertEquals("请选择分类", SchedSearchTesting.lastToast())
        // Saving is refused with 请选择分类, and the form stays open.
        assertFalse(edit.isFinishing)
    }
}
