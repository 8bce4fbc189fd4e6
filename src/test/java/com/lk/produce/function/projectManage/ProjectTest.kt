/*
 * Exercises project management under Robolectric with an ordinary user signed in. It covers the
 * project list, switching a project's state and deleting one, adding a project with a picked
 * member, editing and adding records, a member's view-rights badge, and the refusals for empty
 * fields. Each activity is built from the intent its predecessor recorded. Results are handed back
 * by hand with receiveResult because every activity is built on its own. Each test checks both the
 * stub store and what the screen reloads. Lists are read through their BaseQuickAdapter data, and
 * rows are tapped only after tapRowChild has laid the list out.
 */
package com.lk.produce.function.projectManage

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.inventory.InventoryTest.Companion.findList
import com.lk.produce.function.inventory.InventoryTest.Companion.layOut
import com.lk.produce.function.projectManage.entity.ProjectEntity
import com.lk.produce.function.projectManage.entity.ProjectRecordEntity
import com.lk.produce.function.user.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testutil.StandInRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.Clocked
import org.robolectric.annotation.GraphicsMode

@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProjectTest {

    @Before
    fun setUp() {
        // The store is reset before signing in, so the counts asserted below (two projects, one
        // record) hold for every test.
        StandIn.fresh()
        SignIn.asUser()
    }

    /**
     * The cast throws if the list is not backed by a BaseQuickAdapter, so a changed list type
     * fails here instead of further on.
     */
    private fun adapterOf(a: Activity) = findList(a.findViewById(R.id.refresh_lay)).adapter as BaseQuickAdapter<*, *>

    private fun openList(): ProjectManageActivity {
        val a = Robolectric.buildActivity(ProjectManageActivity::class.java).setup().get()
        // Every test that uses openList counts on exactly the two seeded projects once loading
        // finishes.
        StandIn.awaitMain { adapterOf(a).data.size == 2 }
        return a
    }

    private fun tapRowChild(a: Activity, position: Int, id: Int) {
        val rv = findList(a.findViewById(R.id.refresh_lay))
        // View holders exist only for laid-out rows, so the list is laid out first;
        // findViewHolderForAdapterPosition!! still fails for a position that is not shown.
        layOut(rv)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun listDeleteAndStateChange() {
        val a = openList()
        assertEquals("仓库盘点系统", (adapterOf(a).data[0] as ProjectEntity).name)
        // Row 0 is expected to be project id 2, because the state switch below changes that
        // project's status to 0.
        tapRowChild(a, 0, R.id.tv_switch_state)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.awaitMain { StubServer.store().find("projects", "id", 2)["status"].asInt == 0 }
        // With row 0 being id 2, row 1 is project id 1, which the store must lose once the list
        // drops to one entry.
        tapRowChild(a, 1, R.id.item_project_delete_btn)
        StandIn.awaitMain { adapterOf(a).data.size == 1 }
        assertNull(StubServer.store().find("projects", "id", 1))
    }

    @Test
    fun addProjectWithAPickedMember() {
        val list = openList()
        list.findViewById<View>(R.id.project_add_iv).performClick()
        // The add tile's intent is kept so that the editor's result can later be delivered to the
        // list under the same request.
        val editIntent = shadowOf(list).nextStartedActivity
        val edit = Robolectric.buildActivity(ProjectUpdateActivity::class.java, editIntent).setup().get()
        Screens.show(list, "ProjectManage")
        // Running the queued main-thread work lets the editor finish setting up its member list
        // before the add tile is clicked.
        shadowOf(Looper.getMainLooper()).idle()

        // the add tile opens the staff picker; pick 员工乙 and confirm
        val members = edit.findViewById<RecyclerView>(R.id.participants_rv)
        (members.adapter as BaseQuickAdapter<*, *>).getOnItemClickListener()!!.onItemClick(members.adapter as BaseQuickAdapter<*, *>, members, 0)
        val pickIntent = shadowOf(edit).nextStartedActivity
        val picker = Robolectric.buildActivity(ProjectPersonSelectActivity::class.java, pickIntent).setup().get()
        // The picker is expected to list four staff; position 2 is the one the test picks, and the
        // name check below expects 员工乙.
        StandIn.awaitMain { adapterOf(picker).data.size == 4 }
        Screens.show(picker, "ProjectPersonSelect")
        adapterOf(picker).getOnItemClickListener()!!.onItemClick(adapterOf(picker), View(picker), 2)
        picker.findViewById<View>(R.id.confirm_user_select).performClick()
        // The picker's result is handed to the editor by hand, carrying the member it confirmed.
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.show(edit, "ProjectUpdate")

        edit.findViewById<EditText>(R.id.project_name_edt).setText("新产线调试")
        edit.findViewById<EditText>(R.id.project_desc_edt).setText("三号线")
        edit.findViewById<View>(R.id.submit_project_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        val added = StubServer.store().find("projects", "name", "新产线调试")
        assertEquals("三号线", added["description"].asString)
        val code = added["projectCode"].asString
        // Members are linked through the new project's projectCode, and exactly one member row,
        // 员工乙, must exist for it.
        assertEquals(listOf("员工乙"), StubServer.store().findAll("projectUsers") { it["projectCode"].asString == code }.map { it["userName"].asString })
        // back on the list, it reloads itself and shows the new project
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // The list is expected to reload when it receives the editor's result, so the test waits
        // for the new name to appear instead of refreshing the list itself.
        Clocked.await { adapterOf(list).data.any { (it as ProjectEntity).name == "新产线调试" } }
        // its members show their view-rights badge: 员工乙 sees part
        tapRowChild(list, 0, R.id.content)
        val records = Robolectric.buildActivity(ProjectRecordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        Screens.tap(records.window.decorView, records.getString(R.string.project_participants))
        val members2 = Robolectric.buildActivity(ProjectPersonSelectActivity::class.java, shadowOf(records).nextStartedActivity).setup().get()
        val row = { findList(members2.findViewById(R.id.refresh_lay)).findViewHolderForAdapterPosition(0)?.itemView }
        Clocked.await { row()?.isShown == true }
        // The row must hold exactly the member's name followed by the badge text, with no other
        // text.
        assertEquals(listOf("员工乙", "查看部分"), Screens.texts(row()!!))
    }

    @Test
    fun recordsListAndEdit() {
        val list = openList()
        // Row 1 is the project whose single record is edited below.
        tapRowChild(list, 1, R.id.content)
        val intent = shadowOf(list).nextStartedActivity
        val records = Robolectric.buildActivity(ProjectRecordActivity::class.java, intent).setup().get()
        StandIn.awaitMain { adapterOf(records).data.size == 1 }
        tapRowChild(records, 0, R.id.purchase_tv)
        val editIntent = shadowOf(records).nextStartedActivity
        val edit = Robolectric.buildActivity(ProjectRecordEdtActivity::class.java, editIntent).setup().get()
        Screens.show(edit, "ProjectRecordEdt")
        edit.findViewById<EditText>(R.id.project_name_edt).setText("图纸复审")
        edit.findViewById<View>(R.id.submit_project_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        // The edit saves under the same projectDetails id 1, so no second record is created.
        assertEquals("图纸复审", StubServer.store().find("projectDetails", "id", 1)["name"].asString)
        shadowOf(records).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // No wait is needed here; the records screen is expected to update its row as soon as it
        // receives the result.
        assertEquals("图纸复审", (adapterOf(records).data[0] as ProjectRecordEntity).name)
    }

    @Test
    fun emptyNameIsRefused() {
        val edit = Robolectric.buildActivity(ProjectUpdateActivity::class.java, Intent()).setup().get()
        // A name of spaces only is refused as empty, so the name is expected to be trimmed before
        // the check.
        edit.findViewById<EditText>(R.id.project_name_edt).setText("   ")
        edit.findViewById<View>(R.id.submit_project_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast())
        assertEquals(2, StubServer.store().table("projects").size)
        // The sleep steps past the submit button's 300 ms click guard; a quicker second click
        // would be ignored.
        Thread.sleep(350)
        edit.findViewById<EditText>(R.id.project_name_edt).setText("无人员项目")
        edit.findViewById<View>(R.id.submit_project_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择项目参与人员", ShadowToast.getTextOfLatestToast())
        // A project with a name but no members is refused as well, and the store keeps its two
        // seeded projects.
        assertEquals(2, StubServer.store().table("projects").size)
    }

    private fun openRecords(list: ProjectManageActivity): ProjectRecordActivity {
        tapRowChild(list, 1, R.id.content)
        val records = Robolectric.buildActivity(ProjectRecordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The project at row 1 has one seeded record, which every caller takes as loaded.
        StandIn.awaitMain { adapterOf(records).data.size == 1 }
        return records
    }

    @Test
    fun aMembersBadgeSwitchesWhatItSees() {
        val records = openRecords(openList())
        Screens.tap(records.window.decorView, records.getString(R.string.project_participants))
        val picker = Robolectric.buildActivity(ProjectPersonSelectActivity::class.java, shadowOf(records).nextStartedActivity).setup().get()
        Clocked.await { findList(picker.findViewById(R.id.refresh_lay)).findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
        // 员工甲's badge reads 查看部分 (status 2)
        assertTrue(Screens.texts(picker.window.decorView).containsAll(listOf("员工甲", "查看部分")))
        // the badge reads 查看全部 (status 1): keeping it changes nothing, 查看部分 sets status 2
        Screens.tap(picker.window.decorView, "查看全部")
        val options = ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.OptionPicker
        options.findViewById<View>(R.id.wheel_picker_ok).performClick()
        // The sleep lets the badge accept a second tap after the click guard.
        Thread.sleep(350)
        Screens.tap(picker.window.decorView, "查看全部")
        val again = ShadowDialog.getLatestDialog() as com.github.gzuliyujiang.wheelpicker.OptionPicker
        assertEquals(1, StubServer.store().find("projectUsers", "id", 1)["status"].asInt)
        // Setting the wheel to position 1 selects the second option, and confirming it changes
        // projectUsers id 1 to status 2.
        again.wheelLayout.wheelView.setDefaultPosition(1)
        again.findViewById<View>(R.id.wheel_picker_ok).performClick()
        StandIn.awaitMain { StubServer.store().find("projectUsers", "id", 1)["status"].asInt == 2 }
    }

    @Test
    fun aRecordIsAddedWithAMemberAndAScannedFile() {
        val list = openList()
        val records = openRecords(list)
        records.findViewById<View>(R.id.add_record_iv).performClick()
        // The add screen is started for a result, so its intent comes from the for-result record
        // and is used again when the result goes back.
        val addIntent = shadowOf(records).nextStartedActivityForResult
        val add = Robolectric.buildActivity(ProjectRecordAddActivity::class.java, addIntent.intent).setup().get()
        Screens.show(records, "ProjectRecord")

        // pick 员工甲 among the project's members
        val members = add.findViewById<RecyclerView>(R.id.participants_rv)
        (members.adapter as BaseQuickAdapter<*, *>).getOnItemClickListener()!!.onItemClick(members.adapter as BaseQuickAdapter<*, *>, members, 0)
        val pickIntent = shadowOf(add).nextStartedActivity
        val picker = Robolectric.buildActivity(ProjectPersonSelectActivity::class.java, pickIntent).setup().get()
        // This picker lists only the project's two members, not all staff, and position 1 is
        // expected to be 员工甲.
        StandIn.awaitMain { adapterOf(picker).data.size == 2 }
        adapterOf(picker).getOnItemClickListener()!!.onItemClick(adapterOf(picker), View(picker), 1)
        picker.findViewById<View>(R.id.confirm_user_select).performClick()
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.show(add, "ProjectRecordAdd")

        // a scanned sheet is bound to the record's new file code
        add.findViewById<View>(R.id.bt_zx).performClick()
        val scan = shadowOf(add).nextStartedActivityForResult
        // Feeding the scanner's result stores a scan row at once, before the record is submitted,
        // bound to a file code the screen already holds.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(app.common.QrScanHelper.EXTRA_RESULT, "PPT-7"))
        StandIn.awaitMain { StubServer.store().table("projectScans").size == 1 }

        add.findViewById<EditText>(R.id.project_name_edt).setText("设备进场")
        add.findViewById<EditText>(R.id.project_desc_edt).setText("压铸机进场安装")
        add.findViewById<View>(R.id.submit_project_tv).performClick()
        StandIn.awaitMain { add.isFinishing }
        val stored = StubServer.store().find("projectDetails", "name", "设备进场")
        assertEquals("PRO202601010001", stored["projectCode"].asString)
        assertEquals(listOf("员工甲"), stored["userList"].asJsonArray.map { it.asJsonObject["userName"].asString })
        val scanned = StubServer.store().table("projectScans")[0]
        assertEquals("PPT-7", scanned["code"].asString)
        // The scan row must carry the same fileCode as the saved record and have upload set to 1,
        // which shows that the scan and the record share one file code.
        assertEquals(stored["fileCode"].asString, scanned["fileCode"].asString)
        assertEquals(1, scanned["upload"].asInt)

        // back on the records, they reload themselves and show the new record with the picked member's name
        shadowOf(records).receiveResult(addIntent.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        Clocked.await { adapterOf(records).data.size == 2 }
        // The reloaded rows are laid out so that their texts exist for show to read.
        layOut(findList(records.findViewById(R.id.refresh_lay)))
        assertTrue(Screens.show(records).containsAll(listOf("设备进场", "员工甲")))
    }

    @Test
    fun aRecordNeedsANameAndADescription() {
        val add = Robolectric.buildActivity(ProjectRecordAddActivity::class.java,
            Intent().putExtra("projectId", "PRO202601010001")).setup().get()
        // No main-loop idle is needed between the click and the toast check, so the empty-name
        // check runs inside the click itself.
        add.findViewById<View>(R.id.submit_project_tv).performClick()
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast())
        Thread.sleep(350)
        add.findViewById<EditText>(R.id.project_name_edt).setText("设备进场")
        add.findViewById<View>(R.id.submit_project_tv).performClick()
        // A name alone is refused until a description is given, and the store still holds only its
        // one seeded record.
        assertEquals("项目描述不能为空", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, StubServer.store().table("projectDetails").size)
    }
}
