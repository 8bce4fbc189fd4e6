/*
 * Runs the daily-report screens against StubServer, with an admin signed in through
 * WorkLogin.admin before each test. Each test builds the screen a user would reach, acts on its
 * views, and waits with WorkLogin.await or awaitText for the asynchronous answer. It then checks
 * both the screen and the work_daily table in StubServer's store. openWrite, pickPhoto, pickMedia,
 * pickFromFirstReportsMenu and clickFirstChild share the steps of opening the write screen,
 * feeding media past the picker, choosing from a report's menu and tapping a row. The table starts
 * with 3 reports, so a size of 3 after an action shows nothing new reached the server.
 */
package com.lk.produce.function.arrangement

import android.content.Intent
import app.offline.OfflineWorkStore
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.arrangement.adapter.MsgCenterAdapter
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner

/** The daily-report jobs: the feed in WorkPlanActivity, writing, the detail with comments, goals, messages, colleagues. */
@RunWith(StandInRunner::class)
class WorkDailyTest {
    @Before
    fun setUp() = WorkLogin.admin()

    /**
     * Read fresh on every call, so each assertion sees the rows as they are at that moment.
     */
    private fun daily() = StubServer.store().table("work_daily")

    /** Opens 写日报 as a user finds it: with its draft load (a read on the io thread, then fillData) done. */
    private fun openWrite(): WriteDailyActivity {
        // The schedule handler wraps every task given to an RxJava scheduler. The counter rises
        // when the task is scheduled and falls after it has run, even if it threw. A task that
        // schedules another before it ends therefore keeps the count above 0 until both have run.
        val pending = java.util.concurrent.atomic.AtomicInteger()
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler { run ->
            pending.incrementAndGet()
            Runnable { try { run.run() } finally { pending.decrementAndGet() } }
        }
        try {
            val activity = Robolectric.buildActivity(WriteDailyActivity::class.java).setup().get()
            // Waiting for 0 means the draft read, and anything it scheduled through RxJava in
            // turn, has finished before the test types.
            WorkLogin.await { pending.get() == 0 }
            return activity
        } finally {
            // Resetting the handler in finally keeps the counting out of later tests, also when
            // setup or the wait fails.
            io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(null)
        }
    }


    @Test
    fun workPlanOpensFromHomeWithTheDailyFeedOfTheUser() {
        val activity = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
        val feed = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay).recyclerView
        // The feed loads from the server, so at least two rows are awaited before the messages are
        // compared.
        WorkLogin.await { (feed.adapter?.itemCount ?: 0) >= 2 }
        // Only WorkDailyItem rows are kept, so other row kinds in the adapter stay out of the
        // comparison.
        val shown = (feed.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
            .filterIsInstance<com.lk.produce.function.arrangement.entity.WorkDailyItem>().map { it.msg }
        assertEquals(listOf("跟进客户合同签订", "完成压铸件报价评审"), shown)
    }


    @Test
    fun aWrittenReportIsSubmittedToTheServer() {
        val activity = openWrite()
        activity.findViewById<EditText>(R.id.daily_edt).setText("今日完成模具验收")
        activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        // Submitting closes the screen once the server has accepted; the report is then checked
        // both in the table and through the toast.
        WorkLogin.await { activity.isFinishing }
        assertTrue(daily().any { it.get("msg").asString == "今日完成模具验收" })
        assertEquals("提交成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString())
    }


    @Test
    fun anAttachedFileIsListedAndRemovedThroughItsDeleteMark() {
        val activity = openWrite()
        Screens.tap(activity.window.decorView, "添加附件")
        // The add-attachment tap must start a GET_CONTENT picker for a result. The result is
        // handed back through receiveResult with a file URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
            Intent().setData(android.net.Uri.parse("file:///sdcard/验收报告.pdf")))
        val files = activity.findViewById<RecyclerView>(R.id.daily_file_rv)
        // The row is awaited by its delete mark. Deleting asks for confirmation in an AlertDialog
        // whose positive button empties the list.
        WorkLogin.await { files.findViewById<android.view.View>(R.id.iv_file_del) != null }
        assertTrue(WorkLogin.texts(files).single().endsWith("验收报告.pdf"))
        files.findViewById<android.view.View>(R.id.iv_file_del).performClick()
        WorkLogin.await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        WorkLogin.await { files.adapter!!.itemCount == 0 }
    }

    @Test
    fun aReportWrittenOfflineIsKeptWithItsTimeAndUploadedWhenTheNetworkIsBack() {
        // A zone where it is now about 15 o'clock: the feed shows the hour as 15, not 03.
        val zone = java.util.TimeZone.getDefault()
        // The default zone is set so that the local hour is 15. At 20 o'clock UTC, 15 - 20 = -5
        // gives GMT-05:00. At 0 o'clock UTC the result 15 is above 14 and becomes -9, GMT-09:00,
        // so the offset stays within -09 to +14. %+03d writes -5 as -05 and 13 as +13.
        val hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT%+03d:00".format((15 - hour).let { if (it > 14) it - 24 else it })))
        // WorkLogin.offline returns the function that brings the network back; it is called after
        // the zone is restored.
        val backOnline = WorkLogin.offline()
        try {
            val activity = openWrite()
            activity.findViewById<EditText>(R.id.daily_edt).setText("离线写的日报")
            activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
            // Formatted in the changed zone and cut after the hour, so some text in the feed must
            // start with the current date in that zone and hour 15.
            val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:").format(java.util.Date())
            assertTrue(OfflineWorkStore.hasOfflineSubmits())
            // Still 3: the offline submit went into OfflineWorkStore instead of reaching the
            // server.
            assertEquals(3, daily().size)
            val feed = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
            WorkLogin.awaitText(feed, "离线写的日报")
            assertTrue(now, WorkLogin.texts(feed.window.decorView).any { it.startsWith(now) })
        } finally {
            // Restored in finally, so a failed assertion does not leave the changed zone for other
            // tests.
            java.util.TimeZone.setDefault(zone)
        }

        backOnline()
        // startCommand(0, 1) runs the upload service once, with no flags and start id 1. The
        // queued report reaching the table and the queue emptying are both awaited.
        Robolectric.buildService(com.lk.produce.function.arrangement.service.UploadTaskService::class.java)
            .create().startCommand(0, 1)
        WorkLogin.await { daily().any { it.get("msg").asString == "离线写的日报" } }
        WorkLogin.await { !OfflineWorkStore.hasOfflineSubmits() }
    }

    @Test
    fun aRefusedReportShowsTheServersMessageAndFailedUploadsStayQueued() {
        val online = openWrite()
        online.findViewById<EditText>(R.id.daily_edt).setText("  ")
        online.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        WorkLogin.await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() == "日报内容不能为空" }
        // Online, a blank report is refused with the server's toast and the screen stays open.
        assertTrue(!online.isFinishing)

        // Offline: a blank report the server refuses, and one whose picture is gone before the OSS put.
        val app = RuntimeEnvironment.getApplication()
        val backOnline = WorkLogin.offline()
        // Each pass opens a fresh write screen. The photo file is written every pass, but only the
        // second report picks it, and it is deleted right after submitting, so its later upload
        // finds no file.
        for (text in listOf("  ", "照片已删除")) {
            val activity = openWrite()
            activity.findViewById<EditText>(R.id.daily_edt).setText(text)
            val photo = java.io.File(app.cacheDir, "gone.png").apply { writeBytes(byteArrayOf(1)) }
            if (text != "  ") pickPhoto(activity, photo)
            activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
            photo.delete()
        }
        backOnline()
        val service = Robolectric.buildService(com.lk.produce.function.arrangement.service.UploadTaskService::class.java)
            .create().startCommand(0, 1).get()
        // The service stopping itself marks the end of its pass. Both reports are then still
        // queued, and the server still holds 3.
        WorkLogin.await { shadowOf(service).isStoppedBySelf }
        assertEquals(2, OfflineWorkStore.getOfflineDailyItems().size)
        assertEquals(3, daily().size)
    }

    @Test
    fun anEmptyReportIsNotSent() {
        val activity = openWrite()
        // With nothing typed, the table is unchanged after the main looper is idled.
        activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(3, daily().size)
    }

    @Test
    fun theDetailShowsTheReportAndItsCommentsAndACommentIsDeletedFromItsMenu() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity::class.java).putExtra("id", 1)
        val activity = Robolectric.buildActivity(DailyDetailActivity::class.java, intent).setup().get()
        // Report 1 is opened by its id extra and awaited by the text of its comment.
        WorkLogin.awaitText(activity, "收到")
        assertTrue(testutil.Screens.show(activity).any { it.contains("完成压铸件报价评审") })
        // The reply button opens a popup whose list holds exactly one entry. Tapping it removes
        // the comment from the screen and from the report's comments array on the server.
        activity.findViewById<android.view.View>(R.id.tv_reply_btn).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RecyclerView>(R.id.recycler_view)
        WorkLogin.await { menu.childCount == 1 }
        assertEquals(listOf("删除"), WorkLogin.texts(menu))
        menu.getChildAt(0).performClick()
        WorkLogin.await { WorkLogin.texts(activity.window.decorView).none { it == "收到" } }
        assertTrue(daily().first { it.get("id").asInt == 1 }.getAsJsonArray("comments").isEmpty)
    }


    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCommentWrittenOnTheDetailIsPostedAndShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity::class.java).putExtra("id", 3)
        val activity = Robolectric.buildActivity(DailyDetailActivity::class.java, intent).setup().get()
        WorkLogin.awaitText(activity, "车间设备点检")
        Screens.show(activity)
        Screens.tap(activity.window.decorView, "写评论")
        // The comment screen is an activity started by the detail, so it is built from that
        // started intent.
        val dialog = Robolectric.buildActivity(com.lk.produce.widget.CommentDialog::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        dialog.findViewById<EditText>(R.id.comment_edt).setText("请附上合同编号")
        dialog.findViewById<TextView>(R.id.comment_send_btn).performClick()
        WorkLogin.awaitText(activity, "请附上合同编号")
        assertTrue(daily().first { it.get("id").asInt == 3 }.getAsJsonArray("comments").any {
            it.asJsonObject.get("comment").asString == "请附上合同编号" })
        // the report's writer finds the comment in the message centre
        WorkLogin.signIn(2, "员工甲", "staff")
        val centre = Robolectric.buildActivity(MsgCenterActivity::class.java).setup().get()
        WorkLogin.awaitText(centre, "回复：请附上合同编号")
        assertTrue(testutil.Screens.show(centre, "MsgCenterActivity-report").containsAll(listOf("管理员评论了您的日报", "车间设备点检")))
    }

    @Test
    fun aReportIsDeletedFromTheFeedMenu() {
        // Entry 2 of the report menu asks for confirmation; its positive button deletes the report
        // from the server.
        val activity = pickFromFirstReportsMenu(2)
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        WorkLogin.await { daily().none { it.get("msg").asString == "跟进客户合同签订" } }
    }

    @Test
    fun aReportIsEditedFromTheFeedMenu() {
        val activity = pickFromFirstReportsMenu(1)
        // Entry 1 starts WriteDailyActivity for the report. The test waits until the screen has
        // loaded the report's text and pictures before changing it.
        val edit = Robolectric.buildActivity(WriteDailyActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val text = edit.findViewById<EditText>(R.id.daily_edt)
        WorkLogin.await { text.text.toString() == "跟进客户合同签订" }
        val pics = edit.findViewById<RecyclerView>(R.id.daily_pic_rv)
        // The picture list is awaited at two children, the first showing its delete mark.
        WorkLogin.await { pics.childCount == 2 && pics.getChildAt(0).findViewById<android.view.View>(R.id.image_delete_iv).isShown }
        text.setText("跟进客户合同签订，已盖章")
        edit.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        WorkLogin.await { edit.isFinishing }
        // The edit keeps id 2, one file and a table size of 3, so it changed the report instead of
        // adding one.
        assertEquals("跟进客户合同签订，已盖章", daily().first { it.get("id").asInt == 2 }.get("msg").asString)
        assertEquals(1, daily().first { it.get("id").asInt == 2 }.getAsJsonArray("msgFiles").size())
        assertEquals(3, daily().size)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun picturesAndAVideoShowAsPickedGoUpToOssAndTheFeedShowsTheReport() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openWrite()
        activity.findViewById<EditText>(R.id.daily_edt).setText("现场照片")
        for (name in listOf("site.png", "gate.png")) pickPhoto(activity, java.io.File(app.cacheDir, name).apply { writeBytes(byteArrayOf(7, 8, 9)) })
        pickMedia(activity, R.id.daily_video_rv, android.net.Uri.fromFile(java.io.File(app.cacheDir, "site.mp4").apply { writeBytes(byteArrayOf(1)) }))
        val pics = activity.findViewById<RecyclerView>(R.id.daily_pic_rv)
        // Counts the children whose delete mark is shown, which are the picked items; a child
        // without the mark adds nothing.
        fun marks(list: RecyclerView) = (0 until list.childCount).count { list.getChildAt(it).findViewById<android.view.View>(R.id.image_delete_iv)?.isShown == true }
        WorkLogin.await { marks(pics) == 2 && marks(activity.findViewById(R.id.daily_video_rv)) == 1 }
        Screens.show(activity)
        // Deleting the second photo after confirmation leaves one marked child, while the list
        // still has two children.
        pics.getChildAt(1).findViewById<android.view.View>(R.id.image_delete_iv).performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        WorkLogin.await { marks(pics) == 1 && pics.childCount == 2 }
        activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        WorkLogin.await { daily().any { it.get("msg").asString == "现场照片" } }
        val file = daily().first { it.get("msg").asString == "现场照片" }.getAsJsonArray("msgFiles")[0].asJsonObject
        // The report's first file has type 1. Its URL path is the key under which WorkRoutes.OSS
        // stored the uploaded bytes 7, 8, 9.
        assertEquals(1, file.get("type").asInt)
        val path = java.net.URI(file.get("url").asString).path
        assertTrue(java.util.Arrays.equals(byteArrayOf(7, 8, 9), stubserver.routes.WorkRoutes.OSS[path]))
        val feed = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
        // The feed then shows the report with simple_media_view visible.
        WorkLogin.await { feed.findViewById<android.view.View>(R.id.simple_media_view)?.isShown == true }
        Screens.show(feed, "WorkPlanActivity-video")
    }

    @Test
    fun tappingAnAttachedVideoOpensThePlayerWithItsAddress() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openWrite()
        val video = android.net.Uri.fromFile(java.io.File(app.cacheDir, "site.mp4").apply { writeBytes(byteArrayOf(1)) })
        pickMedia(activity, R.id.daily_video_rv, video)
        val videos = activity.findViewById<RecyclerView>(R.id.daily_video_rv)
        WorkLogin.await { videos.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.view.View>(R.id.iv_cover_gif) != null }
        videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(com.lk.produce.core.base.video.VideoPlayActivity::class.java.name, open.component!!.className)
        // The player receives the picked URI unchanged in its url extra.
        assertEquals(video.toString(), open.getStringExtra("url"))

        // MediaInfo gives this source a duration of 5000 ms and a preparation delay of 10 ms, so
        // ShadowMediaPlayer can prepare it and the player can reach the playing state.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video.toString()),
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 10))
        val player = Robolectric.buildActivity(com.lk.produce.core.base.video.VideoPlayActivity::class.java, open).setup().get()
            .findViewById<com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer>(R.id.detail_player)
        WorkLogin.await { player.currentState == com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView.CURRENT_STATE_PLAYING }
        assertTrue(com.shuyu.gsyvideoplayer.GSYVideoManager.instance().mediaPlayer.isPlaying)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun whoHasReadIsListedFromTheFeed() {
        val activity = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
        WorkLogin.await { activity.findViewById<android.view.View>(R.id.daily_watch_num_lay) != null }
        Screens.show(activity)
        Screens.tap(activity.window.decorView, "浏览记录")
        // The readers list is read from the latest PopupWindow; a reader's name and a read time
        // are expected in it.
        WorkLogin.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val readers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        WorkLogin.await { WorkLogin.texts(readers).contains("员工甲") }
        assertTrue(WorkLogin.texts(readers).contains("2026-12-15 09:00:00"))
    }

    @Test
    fun openingTheFeedMarksItReadAndTheReaderIsListed() {
        val activity = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
        // Opening the feed must make the server record a reader named 管理员 in work_readers before
        // the readers popup is opened.
        WorkLogin.await { StubServer.store().findAll("work_readers") { it.get("name").asString == "管理员" }.isNotEmpty() }
        WorkLogin.await { activity.findViewById<android.view.View>(R.id.daily_watch_num_lay) != null }
        activity.findViewById<android.view.View>(R.id.daily_watch_num_lay).performClick()
        WorkLogin.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val readers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        WorkLogin.await { WorkLogin.texts(readers).containsAll(listOf("管理员", "员工甲")) }
    }

    @Test
    fun goalsToLinkAreListedAndKeptForWhenTheServerCannotBeReached() {
        // supportSelectNum 1 and userID 1 go in as extras. The first opening lists the goals from
        // the server.
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectGoatActivity::class.java)
            .putExtra("supportSelectNum", 1).putExtra("userID", 1)
        val activity = Robolectric.buildActivity(SelectGoatActivity::class.java, intent).setup().get()
        WorkLogin.awaitText(activity, "年度降本")
        activity.finish()
        // the next opening fails to reach the server and lists the answer kept from the last one (REQUEST_FAILED_READ_CACHE)
        StubServer.stop()
        try {
            WorkLogin.awaitText(Robolectric.buildActivity(SelectGoatActivity::class.java, intent).setup().get(), "年度降本")
        } finally {
            // The server is started again in finally, so later tests find it running.
            StubServer.start()
        }
    }


    @Test
    fun theMessageCentreListsUnreadMessagesAndOpensTheDetail() {
        val activity = Robolectric.buildActivity(MsgCenterActivity::class.java).setup().get()
        val list = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        WorkLogin.await { (list.adapter?.itemCount ?: 0) >= 2 }
        val shown = (list.adapter as MsgCenterAdapter).data.size
        // A pull to refresh must replace the rows rather than add to them, so the count stays the
        // same.
        testutil.Clocked.pull(activity.findViewById(R.id.refresh_lay))
        assertEquals(shown, (list.adapter as MsgCenterAdapter).data.size)
        // The first message of type 2 is scrolled into view before its holder is awaited, since
        // only laid-out rows have one. Tapping it must open DailyDetailActivity for report 1.
        val daily = (list.adapter as MsgCenterAdapter).data.indexOfFirst { it.type == 2 }
        list.scrollToPosition(daily)
        WorkLogin.await { list.findViewHolderForAdapterPosition(daily) != null }
        list.findViewHolderForAdapterPosition(daily)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DailyDetailActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("id", -1))
    }


    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aColleagueIsPickedAndHisReportsShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SwitchUserActivity::class.java)
            .putExtra("curUser", UserDtoDTo("管理员", 1, 0))
        val activity = Robolectric.buildActivity(SwitchUserActivity::class.java, intent).setup().get()
        WorkLogin.awaitText(activity, "员工甲")
        Screens.show(activity)
        val list = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // Tapping the first row ends the picker with a result carrying user 2 under
        // work_switch_user.
        clickFirstChild(list)
        val result = shadowOf(activity).resultIntent
        val user = result.getSerializableExtra("work_switch_user") as UserDtoDTo
        assertEquals(2, user.userId)

        // Passed back to WorkPlanActivity, that user makes the feed show that user's report.
        val plan = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent().putExtra("work_switch_user", user))
            .setup().get()
        WorkLogin.awaitText(plan, "车间设备点检")
    }

    /** Picks [photo] through the picture list's add cell and the system picker. */
    private fun pickPhoto(activity: WriteDailyActivity, photo: java.io.File) {
        pickMedia(activity, R.id.daily_pic_rv, android.net.Uri.fromFile(photo))
        // The photo counter text is awaited, because the picked file is handled after the callback
        // returns.
        WorkLogin.await { activity.findViewById<TextView>(R.id.pic_count_tv).text.isNotEmpty() }
    }

    /** Picks [uri] through the add cell of the media list [listId] and the system picker. */
    private fun pickMedia(activity: WriteDailyActivity, listId: Int, uri: android.net.Uri) {
        // The add cell is awaited, tapped by its text, and SystemMediaPickerActivity must be the
        // started screen. It is built before getCallback is read, and !! fails the test when no
        // callback is set. The callback is then called with request code 1101 and the URI, in
        // place of a choice made in the picker.
        val list = activity.findViewById<RecyclerView>(listId)
        WorkLogin.await { list.findViewById<android.view.View>(R.id.add_lay) != null }
        Screens.tap(list, "添加")
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(com.example.commonsdk.SystemMediaPickerActivity::class.java.name, picker.component!!.className)
        Robolectric.buildActivity(com.example.commonsdk.SystemMediaPickerActivity::class.java, picker).setup()
        com.example.commonsdk.SystemMediaPickerActivity.getCallback()!!.onMultipleResult(1101, listOf(uri), null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Opens the feed, taps the first report's menu icon and picks the menu entry at [index]. */
    private fun pickFromFirstReportsMenu(index: Int): WorkPlanActivity {
        val activity = Robolectric.buildActivity(WorkPlanActivity::class.java, Intent()).setup().get()
        val feed = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_daily_lay).recyclerView
        // The feed rows arrive from the server, so the first menu icon is awaited before it is
        // tapped.
        WorkLogin.await { feed.findViewById<android.view.View>(R.id.item_work_daily_more_iv) != null }
        feed.findViewById<android.view.View>(R.id.item_work_daily_more_iv).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RecyclerView>(R.id.recycler_view)
        // The menu is awaited at its 3 entries, and index chooses one of them.
        WorkLogin.await { menu.childCount == 3 }
        menu.getChildAt(index).performClick()
        return activity
    }

    private fun clickFirstChild(list: RecyclerView) {
        WorkLogin.await { list.childCount > 0 }
        val row = list.getChildAt(0)
        // clickables lists a view before its children, walking depth first. last() is therefore
        // the clickable view reached last in that walk. A row with nothing clickable throws
        // NoSuchElementException.
        fun clickables(v: android.view.View): List<android.view.View> =
            (if (v.hasOnClickListeners()) listOf(v) else emptyList()) +
                (if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { clickables(v.getChildAt(it)) } else emptyList())
        clickables(row).last().performClick()
        // Idling runs the work the tap posted before the caller reads the result intent.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
