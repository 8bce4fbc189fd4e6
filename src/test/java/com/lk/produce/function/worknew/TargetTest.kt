/*
 * Exercises the OKR target screens under Robolectric against the StubServer store: paging and drag
 * reordering on the project list, the per-target popup menu, the detail, the edit form and comment
 * writing. Activities are built from the intent the previous shadow recorded, and results are
 * handed back with receiveResult. The offline tests cut the network through WorkLogin.offline and
 * keep targets in TargetOfflineStore. They later run UploadTaskService by hand to push those
 * targets to the server. Every asynchronous load is polled with WorkLogin.await or awaitText.
 */
package com.lk.produce.function.worknew

import android.app.Activity
import app.common2.NetworkUtils2
import app.offline.PendingTaskRunner
import app.offline.TargetOfflineStore
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.lk.produce.R
import com.lk.produce.function.arrangement.WorkLogin
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.function.projectManage.ProjectPersonSelectActivity
import com.lk.produce.widget.SwipeRefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner

/** The OKR target jobs: the list, the detail with comments, creating a target, commenting. */
@RunWith(StandInRunner::class)
class TargetTest {
    /**
     * Each test starts as the admin through WorkLogin.admin. aCommentIsAddedToTheTarget switches
     * users itself.
     */
    @Before
    fun setUp() = WorkLogin.admin()


    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun targetManagementListsTheUsersTargets() {
        val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        WorkLogin.awaitText(activity, "季度交付目标")
        // Screens.show returns the visible texts, so both targets must have been laid out on the
        // tall h1000dp screen.
        assertTrue(Screens.show(activity).any { it.contains("新客户开发") })
    }


    @Test
    fun scrollingToTheEndAddsTheNextPageOfProjectsBelowTheFirst() {
        // 22 more targets of the admin's, each in its own project, stored as the create route (okrProject/addOkrObjFirst) stores one
        for (i in 1..22) StubServer.store().insert("okr_targets", "id", com.google.gson.JsonParser.parseString("""{"objName":"目标$i",
            "okrProject":{"projectName":"项目$i"},"userList":[],"okrKeyResultList":[],"okrObjSecondList":[],"okrObjConclusionList":[],
            "status":1,"creator":"管理员","portraitUrl":"","createTm":"2026-12-03 09:00:00","userId":1,"flag":0}""").asJsonObject)
        val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        val list = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_project_lay).recyclerView
        val rows = (list.adapter as BaseQuickAdapter<*, *>).data
        // The first page holds 20 rows, so 24 projects leave a second page to load.
        WorkLogin.await { rows.size == 20 }
        // Swipes while the list can still scroll down, at most 60 times. A swipe at the end is
        // what asks for the next page.
        repeat(60) { if (list.canScrollVertically(1)) swipeUp(list) }
        WorkLogin.await { rows.size != 20 }
        // The first page is 项目1 to 项目20. The second appends 项目21, 项目22, 交付项目 and 市场项目 after it,
        // none placed before the first page.
        assertEquals((1..22).map { "项目$it" } + listOf("交付项目", "市场项目"),
            rows.map { (it as com.lk.produce.function.worknew.entity.ProjectEntity).projectName })
    }

    /** A finger's swipe up over [list], held still before it lifts so that it does not fling. */
    private fun swipeUp(list: androidx.recyclerview.widget.RecyclerView) {
        val at = IntArray(2).also { list.getLocationInWindow(it) }
        val x = at[0] + list.width / 2f
        val y = at[1] + list.height * 0.8f
        // The swipe starts at 80% of the list's height and travels up 60% of it. For a 1000 px
        // list that is from y + 800 to y + 200 in window coordinates.
        val dy = -list.height * 0.6f
        val down = android.os.SystemClock.uptimeMillis()
        var time = down
        // Events go to the root view in window coordinates and reach the RecyclerView through
        // normal dispatch. All of them share the down time, so they form one gesture.
        fun send(action: Int, step: Int) = list.rootView.dispatchTouchEvent(
            android.view.MotionEvent.obtain(down, time, action, x, y + dy * step / 10, 0))
        send(android.view.MotionEvent.ACTION_DOWN, 0)
        // Ten moves 16 ms apart each cover a tenth of the distance.
        for (step in 1..10) { time += 16; send(android.view.MotionEvent.ACTION_MOVE, step) }
        // A last move at the same spot 300 ms later brings the tracked velocity near zero, so the
        // lift that follows does not fling.
        time += 300; send(android.view.MotionEvent.ACTION_MOVE, 10)
        time += 300; send(android.view.MotionEvent.ACTION_UP, 10)
        // Waits for the scroll to settle, so the caller's next canScrollVertically sees the final
        // position.
        WorkLogin.await { list.scrollState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1400dp")
    fun draggingReordersTheProjectsAndTheTargetsInOneAndTheListReloadsInThatOrder() {
        val store = StubServer.store()
        store.insert("okr_targets", "id", store.find("okr_targets", "id", 1).deepCopy().apply {
            // A copy of target 1 without its id, renamed 月度复盘 with sort 3, gives its project a
            // second target for the inner list to reorder.
            remove("id"); addProperty("objName", "月度复盘"); addProperty("sort", 3) })
        // Builds a fresh list and waits until its second project row is bound. It is called again
        // at the end to read the order back from the server.
        fun projects(): androidx.recyclerview.widget.RecyclerView {
            val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
            val list = activity.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_project_lay).recyclerView
            WorkLogin.await { list.findViewHolderForAdapterPosition(1) != null }
            return list
        }
        val list = projects()
        dragFirstOntoSecond(list)
        // Dragging project 0 onto project 1 is saved as projectSort 2 on target 1's stored row.
        WorkLogin.await { store.find("okr_targets", "id", 1).get("projectSort")?.asInt == 2 }
        // The inner rvGoat list is taken from position 1, where the dragged project now sits.
        val goals = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvGoat)
        WorkLogin.await { goals.findViewHolderForAdapterPosition(1) != null }
        dragFirstOntoSecond(goals)
        // Dragging that project's first target onto its second saves sort 1 on the stored target
        // with id 3.
        WorkLogin.await { store.find("okr_targets", "id", 3).get("sort").asInt == 1 }

        val reloaded = (projects().adapter as BaseQuickAdapter<*, *>).data.map { it as com.lk.produce.function.worknew.entity.ProjectEntity }
        assertEquals(listOf("市场项目", "交付项目"), reloaded.map { it.projectName })
        // The reloaded list shows 市场项目 before 交付项目, and inside 交付项目, 月度复盘 now precedes 季度交付目标.
        assertEquals(listOf("月度复盘", "季度交付目标"), reloaded[1].objFirstList.map { it.objName })
    }

    /** Drags the list's first row onto its second through the adapter's ItemTouchHelper callback, as a drag would. */
    private fun dragFirstOntoSecond(list: androidx.recyclerview.widget.RecyclerView) {
        val drag = (list.adapter as BaseQuickAdapter<*, *>).draggableModule.itemTouchHelperCallback
        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        // Calls run in ItemTouchHelper's order for one drag: select, move, moved from 0 to 1, then
        // clearView. onMove must return true, or the adapter refused the move.
        drag.onSelectedChanged(first, androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG)
        assertTrue(drag.onMove(list, first, second))
        drag.onMoved(list, first, 0, second, 1, 0, 0)
        drag.clearView(list, first)
    }

    @Test
    fun aTargetIsDeletedFromItsMenu() {
        val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        // findViewById returns the first match, so the menu opened belongs to the first target
        // row.
        WorkLogin.await { activity.findViewById<android.view.View>(R.id.iv_goat_menu) != null }
        activity.findViewById<android.view.View>(R.id.iv_goat_menu).performClick()
        // The menu is the latest popup window. Its recycler_view holds two entries, and the second
        // one deletes.
        val menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        WorkLogin.await { menu.childCount == 2 }
        menu.getChildAt(1).performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmation, no stored target is named 季度交付目标.
        WorkLogin.await { StubServer.store().findAll("okr_targets") { it.get("objName").asString == "季度交付目标" }.isEmpty() }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theDetailShowsTheTargetAndItsComments() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TargetDetailActivity::class.java).putExtra("id", 1)
        val activity = Robolectric.buildActivity(TargetDetailActivity::class.java, intent).setup().get()
        // The detail takes the target id as the "id" extra. 评论（1） appears once its single comment
        // has loaded.
        WorkLogin.awaitText(activity, "评论（1）")
        assertTrue(Screens.show(activity).containsAll(listOf("季度交付目标", "准时交付率95%", "员工甲")))
    }


    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aNewTargetWithItsGoalsIsSavedOnTheServer() {
        val list = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        WorkLogin.awaitText(list, "季度交付目标")
        Screens.tap(list.window.decorView, "新建目标")
        val editIntent = shadowOf(list).nextStartedActivity
        val activity = Robolectric.buildActivity(TargetManageEditActivity::class.java, editIntent).setup().get()
        activity.findViewById<TextView>(R.id.project_edt).text = "节能项目"
        activity.findViewById<EditText>(R.id.goat_brief_edt).setText("降低能耗10%")
        // 新增目标 adds a goal row before it; the first row, left blank, is deleted
        val goals = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.goat_rv)
        fun row(i: Int) = goals.findViewHolderForAdapterPosition(i)!!.itemView
        // The goal list starts with a blank row at 0 and the 新增目标 add cell at 1.
        WorkLogin.await { goals.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("新增目标"), WorkLogin.texts(row(1).findViewById(R.id.ccdItemAdd)))
        row(1).findViewById<android.view.View>(R.id.ccdItemAdd).performClick()
        // Adding inserts a row before the add cell, so the new goal is at 1 and the add cell moves
        // to 2.
        WorkLogin.await { (1..2).all { goals.findViewHolderForAdapterPosition(it) != null } }
        row(1).findViewById<EditText>(R.id.etGoat).setText("空压机改造")
        row(0).findViewById<android.view.View>(R.id.ccdItemDel).performClick()
        // Deleting the blank first row leaves two items: 空压机改造 and the add cell.
        WorkLogin.await { goals.adapter!!.itemCount == 2 }
        assertTrue(testutil.Screens.show(activity).containsAll(listOf("空压机改造", "新增目标")))
        activity.findViewById<TextView>(R.id.save_goat_tv).performClick()
        WorkLogin.await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() == "保存成功" }
        val saved = StubServer.store().findAll("okr_targets") { it.get("objName").asString == "降低能耗10%" }.single()
        // The stored target keeps only 空压机改造 as a second-level goal, so the deleted blank row was
        // not sent.
        assertEquals(listOf("空压机改造"), saved.getAsJsonArray("okrObjSecondList").map { it.asJsonObject.get("objName").asString })
        // back on the list, it reloads itself and shows the new target
        WorkLogin.await { activity.isFinishing }
        // Handing the edit screen's result back makes the list reload and show the new brief.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        WorkLogin.awaitText(list, "降低能耗10%")
    }


    @Test
    fun aTargetSavedOfflineIsListedAndUploadedWhenTheNetworkIsBack() {
        val app = RuntimeEnvironment.getApplication()
        // Cuts the network and keeps the returned function that brings it back.
        val backOnline = WorkLogin.offline()
        val edit = Robolectric.buildActivity(TargetManageEditActivity::class.java).setup().get()
        edit.findViewById<TextView>(R.id.project_edt).text = "节能项目"
        edit.findViewById<EditText>(R.id.goat_brief_edt).setText("离线目标")
        edit.findViewById<TextView>(R.id.save_goat_tv).performClick()
        // Offline, the save finishes the form at once and keeps the target on the device.
        assertTrue(edit.isFinishing)

        val list = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        WorkLogin.awaitText(list, "离线目标")
        assertEquals(android.view.View.VISIBLE, list.findViewById<android.view.View>(R.id.ivOfflineTag).visibility)
        // The list marks the target with ivOfflineTag while the server has no row for it.
        assertTrue(StubServer.store().table("okr_targets").none { it.get("objName").asString == "离线目标" })

        // The network comes back: PendingTaskRunner asks on the current screen, OK starts the upload.
        NetworkUtils2.NetworkReceiver.INSTANCE.apply { listeners.clear(); isAvailable = false }
        PendingTaskRunner.register(app)
        // Idling lets PendingTaskRunner's registration finish before the broadcast is sent.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        backOnline()
        app.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        WorkLogin.await { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        WorkLogin.await { shadowOf(app).peekNextStartedService() != null }
        val started = shadowOf(app).nextStartedService
        assertEquals(com.lk.produce.function.arrangement.service.UploadTaskService::class.java.name, started.component!!.className)
        // The started service does not run on its own here, so it is built from the recorded
        // intent and given one startCommand.
        Robolectric.buildService(com.lk.produce.function.arrangement.service.UploadTaskService::class.java, started)
            .create().startCommand(0, 1)
        WorkLogin.await { StubServer.store().findAll("okr_targets") { it.get("objName").asString == "离线目标" }.isNotEmpty() }
        // Once uploaded, the target is in the store and TargetOfflineStore is empty.
        WorkLogin.await { TargetOfflineStore.queryAllLocal().isEmpty() }
        // the open list reloads itself: the target is listed from the server, without the offline mark
        WorkLogin.await { offlineMarks(list).isEmpty() && WorkLogin.texts(list.window.decorView).contains("离线目标") }
    }

    /**
     * Walks the whole view tree of [a] depth-first and collects every ivOfflineTag view whose
     * isShown is true. isShown also checks the ancestors, so a tag under a hidden parent is
     * skipped.
     */
    private fun offlineMarks(a: Activity): List<android.view.View> = ArrayList<android.view.View>().also {
        fun walk(v: android.view.View) {
            if (v.id == R.id.ivOfflineTag && v.isShown) it.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
    }

    @Test
    fun anOfflineTargetIsDeletedFromTheDeviceOnly() {
        // Saves a target straight into TargetOfflineStore, so it exists only on the device.
        TargetOfflineStore.saveTarget(com.lk.produce.function.worknew.entity.GoatBriefListDTO().apply {
            objName = "离线目标"; okrProject = com.lk.produce.function.worknew.entity.ProjectEntity().apply { projectName = "节能项目" } })
        val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        WorkLogin.awaitText(activity, "离线目标")
        val onServer = StubServer.store().table("okr_targets").size
        var row: android.view.View = activity.findViewById(R.id.ivOfflineTag)
        // Climbs from the offline tag to the nearest ancestor holding an iv_goat_menu, which is
        // that target's row. The menu opened is then the offline target's, not the first row's.
        while (row.findViewById<android.view.View>(R.id.iv_goat_menu) == null) row = row.parent as android.view.View
        row.findViewById<android.view.View>(R.id.iv_goat_menu).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        WorkLogin.await { menu.childCount == 2 }
        menu.getChildAt(1).performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        WorkLogin.await { TargetOfflineStore.queryAllLocal().isEmpty() }
        // Deleting removes the local copy, and the server's row count stays as counted before.
        assertEquals(onServer, StubServer.store().table("okr_targets").size)
    }

    @Test
    fun offlineTargetsAreStillListedAndOpenedWhenTheServerCannotBeReached() {
        TargetOfflineStore.saveTarget(com.lk.produce.function.worknew.entity.GoatBriefListDTO().apply {
            objName = "离线目标"; okrProject = com.lk.produce.function.worknew.entity.ProjectEntity().apply { projectName = "节能项目" } })
        // The server is stopped so the list can only show device targets. finally restarts it for
        // the tests that follow.
        StubServer.stop()
        try {
            val list = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
            WorkLogin.awaitText(list, "离线目标")
            // its detail is read from the device, with no comment bar
            val intent = Intent(RuntimeEnvironment.getApplication(), TargetDetailActivity::class.java)
                .putExtra("id", TargetOfflineStore.queryAllLocal()[0].id)
            val detail = Robolectric.buildActivity(TargetDetailActivity::class.java, intent).setup().get()
            WorkLogin.awaitText(detail, "离线目标")
            // For a target read from the device, comment_ll is GONE.
            assertEquals(android.view.View.GONE, detail.findViewById<android.view.View>(R.id.comment_ll).visibility)
        } finally {
            StubServer.start()
        }
    }

    @Test
    fun theFormNeedsAProjectAndABriefAndAnOfflineTargetTheServerRefusesStaysLocal() {
        val targets = StubServer.store().table("okr_targets")
        val count = targets.size
        val edit = Robolectric.buildActivity(TargetManageEditActivity::class.java).setup().get()
        // Each Triple is project, brief and expected toast. An empty project is reported first,
        // then an empty brief.
        for ((project, brief, message) in listOf(Triple("", "降低能耗", "请输入项目"), Triple("节能项目", "", "请输入目标概述"))) {
            edit.findViewById<TextView>(R.id.project_edt).text = project
            edit.findViewById<EditText>(R.id.goat_brief_edt).setText(brief)
            Thread.sleep(350) // the button ignores a click within 300 ms of the last
            edit.findViewById<TextView>(R.id.save_goat_tv).performClick()
            WorkLogin.await { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString() == message }
        }
        // Neither refused attempt closes the form.
        assertTrue(!edit.isFinishing)

        // A brief of spaces passes the form; saved offline, the server refuses it and the local copy stays.
        val backOnline = WorkLogin.offline()
        edit.findViewById<EditText>(R.id.goat_brief_edt).setText("  ")
        Thread.sleep(350)
        edit.findViewById<TextView>(R.id.save_goat_tv).performClick()
        // With the network down, the spaces-only brief is saved locally and the form finishes.
        assertTrue(edit.isFinishing)
        backOnline()
        val service = Robolectric.buildService(com.lk.produce.function.arrangement.service.UploadTaskService::class.java)
            .create().startCommand(0, 1).get()
        // The service runs once after the network is back and stops itself.
        WorkLogin.await { shadowOf(service).isStoppedBySelf }
        assertEquals(1, TargetOfflineStore.queryAllLocal().size)
        // The refused target is still the one local entry, and the server table is back to its
        // starting size.
        assertEquals(count, targets.size)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aTargetIsEditedAndAPersonPickedForIt() {
        val activity = Robolectric.buildActivity(TargetManageActivity::class.java).setup().get()
        WorkLogin.await { activity.findViewById<android.view.View>(R.id.iv_goat_menu) != null }
        activity.findViewById<android.view.View>(R.id.iv_goat_menu).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        WorkLogin.await { menu.childCount == 2 }
        // The first menu entry edits the target. The form it opens fills goat_brief_edt with the
        // stored brief.
        menu.getChildAt(0).performClick()
        val edit = Robolectric.buildActivity(TargetManageEditActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val brief = edit.findViewById<EditText>(R.id.goat_brief_edt)
        WorkLogin.await { brief.text.toString() == "季度交付目标" }

        val members = edit.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.participants_rv)
        val people = members.adapter as BaseQuickAdapter<*, *>
        // The last cell of the participants list opens ProjectPersonSelectActivity.
        people.getOnItemClickListener()!!.onItemClick(people, members, people.data.size - 1)
        val pickIntent = shadowOf(edit).nextStartedActivity
        val picker = Robolectric.buildActivity(ProjectPersonSelectActivity::class.java, pickIntent).setup().get()
        val staff = picker.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as BaseQuickAdapter<*, *>
        WorkLogin.await { staff.data.size == 4 }
        // Four staff are listed and row 2 is ticked, so the confirm label reads 确认选择（1）.
        staff.getOnItemClickListener()!!.onItemClick(staff, android.view.View(picker), 2)
        Screens.show(picker)
        Screens.tap(picker.window.decorView, "确认选择（1）")
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        brief.setText("季度交付目标（修订）")
        edit.findViewById<TextView>(R.id.save_goat_tv).performClick()
        WorkLogin.await { edit.isFinishing }
        val stored = StubServer.store().find("okr_targets", "id", 1)
        assertEquals("季度交付目标（修订）", stored.get("objName").asString)
        // The saved userList holds 员工甲 then 员工乙, in that order, and objName carries the revised
        // brief.
        assertEquals(listOf("员工甲", "员工乙"), stored.getAsJsonArray("userList").map { it.asJsonObject.get("userName").asString })
    }

    @Test
    fun aCommentIsAddedToTheTarget() {
        // 员工甲, a party to the admin's target, comments on it
        WorkLogin.signIn(2, "员工甲", "staff")
        val intent = Intent(RuntimeEnvironment.getApplication(), WriteCommentActivity::class.java).putExtra("projectId", 1)
        val activity = Robolectric.buildActivity(WriteCommentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.daily_edt).setText("本周已完成80%")
        activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        WorkLogin.await { StubServer.store().findAll("okr_comments") { it.get("comment").asString == "本周已完成80%" }.isNotEmpty() }
        // the target's owner finds it in the message centre
        WorkLogin.signIn(1, "管理员", "admin")
        val centre = Robolectric.buildActivity(com.lk.produce.function.arrangement.MsgCenterActivity::class.java).setup().get()
        // Back as the admin, the message centre lists the comment as 回复：本周已完成80% under 员工甲评论了目标.
        WorkLogin.awaitText(centre, "回复：本周已完成80%")
        assertTrue(testutil.Screens.show(centre, "MsgCenterActivity-target").contains("员工甲评论了目标"))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCommentWithAPictureUploadsItThroughOss() {
        val activity = commentWithAPicture()
        Screens.show(activity)
        activity.findViewById<TextView>(R.id.submit_daily_tv).performClick()
        WorkLogin.await { StubServer.store().findAll("okr_comments") { it.get("comment").asString == "现场照片见附件" }.isNotEmpty() }
        val file = StubServer.store().table("okr_comments").first { it.get("comment").asString == "现场照片见附件" }
            .getAsJsonArray("okrFilesList")[0].asJsonObject
        val path = java.net.URI(file.get("url").asString).path
        // The picked picture's bytes 4, 5, 6 must sit in WorkRoutes.OSS under the path of the url
        // saved in the comment's okrFilesList.
        assertTrue(java.util.Arrays.equals(byteArrayOf(4, 5, 6), stubserver.routes.WorkRoutes.OSS[path]))
    }

    @Test
    fun aPictureIsTakenOffACommentByItsDeleteMark() {
        val activity = commentWithAPicture()
        val pics = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.daily_pic_rv)
        WorkLogin.await { pics.findViewById<android.view.View>(R.id.image_delete_iv)?.isShown == true }
        pics.findViewById<android.view.View>(R.id.image_delete_iv).performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmation only one item remains, and no delete mark is left in the list.
        WorkLogin.await { pics.adapter!!.itemCount == 1 && pics.findViewById<android.view.View>(R.id.image_delete_iv) == null }
    }

    /** The target comment editor with 现场照片见附件 typed and one picture picked through its 添加 cell. */
    private fun commentWithAPicture(): WriteCommentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WriteCommentActivity::class.java).putExtra("projectId", 1)
        val activity = Robolectric.buildActivity(WriteCommentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.daily_edt).setText("现场照片见附件")
        val pics = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.daily_pic_rv)
        WorkLogin.await { pics.findViewById<android.view.View>(R.id.add_lay) != null }
        // Once the add_lay cell exists, tapping 添加 starts SystemMediaPickerActivity.
        testutil.Screens.tap(pics, "添加")
        val picker = shadowOf(activity).nextStartedActivity
        // Setting up the picker activity makes getCallback return a callback below. The test then
        // answers it as if one file had been chosen.
        Robolectric.buildActivity(com.example.commonsdk.SystemMediaPickerActivity::class.java, picker).setup()
        // The picture's bytes 4, 5, 6 are what the OSS test later finds stored.
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "target.png").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        com.example.commonsdk.SystemMediaPickerActivity.getCallback()!!
            .onMultipleResult(1101, listOf(android.net.Uri.fromFile(photo)), null)
        // pic_count_tv gets text once the picked picture has been added to the editor.
        WorkLogin.await { activity.findViewById<TextView>(R.id.pic_count_tv).text.isNotEmpty() }
        return activity
    }
}
