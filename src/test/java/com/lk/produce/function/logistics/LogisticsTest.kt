/*
 * Robolectric tests that drive the logistics screens (the menu, notices, dorm check-in
 * applications, bed management, and canteen meal applications with their records) against the stub
 * server's store. Each test builds an activity, clicks or taps its views, and waits with
 * StandIn.awaitMain or Clocked.await for loads to land on the main thread. It then checks both the
 * screen and the rows in StubServer.store(). Screens are never linked by Robolectric. A test pops
 * the next started intent, builds the target activity from it, and later hands that activity's
 * resultIntent back to the launcher with receiveResult, innermost screen first. Helpers such as
 * openNotice, newCheckIn, newMealApplication, audit and filter chain these steps and rely on the
 * seeded store at test start: one type-1 notice, two notices in all, one dorm application and one
 * canteen application.
 */
package com.lk.produce.function.logistics

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import android.view.ViewGroup
import android.widget.NumberPicker
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.function.logistics.entity.BedManageEntity
import com.lk.produce.function.logistics.ui.bed.BedEditActivity
import com.lk.produce.function.logistics.ui.bed.BedManageActivity
import com.lk.produce.function.logistics.ui.eat.EatEditActivity
import com.lk.produce.function.logistics.ui.filter.LogisticsFilterActivity
import com.lk.produce.function.logistics.ui.hotel.HotelEditActivity
import com.lk.produce.function.logistics.ui.info.EatInfoActivity
import com.lk.produce.function.user.PersonSelectActivity
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import com.lk.produce.function.inventory.InventoryTest.Companion.findList
import com.lk.produce.function.inventory.InventoryTest.Companion.layOut
import com.lk.produce.function.logistics.ui.eat.EatAuditActivity
import com.lk.produce.function.logistics.ui.eat.EatCancelActivity
import com.lk.produce.function.logistics.ui.eat.EatDetailActivity
import com.lk.produce.function.logistics.ui.eat.EatManageActivity
import com.lk.produce.function.logistics.entity.LogisticsEntity
import com.lk.produce.function.logistics.entity.HotelEntity
import com.lk.produce.function.logistics.entity.NoticeEntity
import com.lk.produce.function.logistics.ui.hotel.HotelActivity
import com.lk.produce.function.logistics.ui.hotel.HotelAuditActivity
import com.lk.produce.function.logistics.ui.hotel.HotelDetailActivity
import com.lk.produce.function.logistics.ui.notice.NoticeActivity
import com.lk.produce.function.logistics.ui.notice.NoticeDetailActivity
import com.lk.produce.function.logistics.ui.notice.NoticeEditActivity
import com.lk.produce.function.user.SignIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testutil.Screens
import com.lk.produce.login.titleIcon
import testutil.StandInRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.StandIn
import testutil.Clocked
import org.junit.Assert.assertTrue

/**
 * Counts asserted in the tests, such as two notices or one dorm application, hold only for the
 * store as setUp leaves it, so a test that adds rows cannot share that state with another.
 */
@RunWith(StandInRunner::class)
class LogisticsTest {

    @Before
    fun setUp() {
        // SignIn.asUser() with no name is the user whose menu holds all five entries and who sees
        // the notice edit buttons. Tests switch to "staff" mid-way when they need the user who
        // gets an empty menu.
        StandIn.fresh()
        SignIn.asUser()
        // a screen an earlier test left may have started one since; the tests read their own starts only
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    /**
     * Only fits screens whose list sits under R.id.refresh_lay, which is why the menu test looks
     * up refresh_logistics_lay itself. The star-projected cast reaches data and the click listener
     * whatever the item type, and throws ClassCastException if the adapter is not a
     * BaseQuickAdapter.
     */
    private fun adapterOf(a: Activity) = findList(a.findViewById(R.id.refresh_lay)).adapter as BaseQuickAdapter<*, *>

    @Test
    fun menuFollowsThePermissionsAndOpensNotices() {
        val a = Robolectric.buildActivity(LogisticsActivity::class.java).setup().get()
        // The menu list's first item is one LogisticsEntity whose datas are the menu cells, not
        // one item per entry.
        val menu = (findList(a.findViewById(R.id.refresh_logistics_lay)).adapter as BaseQuickAdapter<*, *>).data[0] as LogisticsEntity
        // The sixth cell has no content. The `?: ""` makes a null content compare equal to an
        // empty one.
        assertEquals(listOf("公告", "退房", "床位管理", "用餐管理", "用餐信息", ""), menu.datas.map { it.content ?: "" })
        // After a pull the list must still hold exactly one section, so a refresh replaces the
        // menu rather than appending a second copy.
        Clocked.pull(a.findViewById(R.id.refresh_logistics_lay))
        assertEquals(1, (findList(a.findViewById(R.id.refresh_logistics_lay)).adapter as BaseQuickAdapter<*, *>).data.size)

        SignIn.asUser("staff")
        val s = Robolectric.buildActivity(LogisticsActivity::class.java).setup().get()
        // The staff user still gets the section, but with zero cells, so data[0] exists and its
        // datas is empty.
        assertEquals(0, ((findList(s.findViewById(R.id.refresh_logistics_lay)).adapter as BaseQuickAdapter<*, *>).data[0] as LogisticsEntity).datas.size)
    }

    /** The 日常 notice list, and the detail of its one notice opened from it once the notice has arrived. */
    private fun openNotice(): Triple<NoticeActivity, android.content.Intent, NoticeDetailActivity> {
        // The "type" extra chooses the board: 1 here is the board the seed fills with one notice,
        // while 2 is the hospital's board checked later.
        val list = Robolectric.buildActivity(NoticeActivity::class.java, NoticeActivity::class.java.let {
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), it).putExtra("type", 1)
        }).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        assertEquals("宿舍楼周六停水检修", (adapterOf(list).data[0] as NoticeEntity).content)
        // The listener is called directly with a throwaway View, so no row needs to be laid out.
        // The !! throws if the list set no item click listener.
        adapterOf(list).getOnItemClickListener()!!.onItemClick(adapterOf(list), View(list), 0)
        // nextStartedActivity pops the intent from Robolectric's queue. Reading it a second time
        // would give the following start, or null.
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, detailIntent).setup().get()
        // the row is visible before the notice arrives; its text shows that it has
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.notice_content_tv).text.isNotEmpty() }
        // The detail intent is returned so a caller can feed the detail's result back to the list
        // with the matching request.
        return Triple(list, detailIntent, detail)
    }

    @Test
    fun noticeListDetailAndEdit() {
        val (list, detailIntent, detail) = openNotice()
        // For the default user the detail shows its edit and delete buttons. The staff user is
        // never checked here.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.opt_button_ll).visibility)

        detail.findViewById<View>(R.id.submit_notice_tv).performClick()
        val editIntent = shadowOf(detail).nextStartedActivity
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java, editIntent).setup().get()
        // The edit screen loads the notice itself. Typing before that load arrives could have the
        // loaded text overwrite the new one, so the test waits for the old content first.
        StandIn.awaitMain { edit.findViewById<EditText>(R.id.notice_content_tv).text.toString() == "宿舍楼周六停水检修" }
        edit.findViewById<EditText>(R.id.notice_content_tv).setText("宿舍楼周日停水检修")
        edit.findViewById<TextView>(R.id.notice_title_tv).text = "停水通知"
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        // Saving is asynchronous, so the store is polled rather than read once.
        StandIn.awaitMain { StubServer.store().find("notices", "id", 1)["content"].asString == "宿舍楼周日停水检修" }
        // The title field is stored under "remark", not under a title key.
        assertEquals("停水通知", StubServer.store().find("notices", "id", 1)["remark"].asString)
        // The edit's RESULT_OK closes the detail, and the list reloads to the saved text.
        StandIn.awaitMain { edit.isFinishing }
        // The edit's result goes to the detail first and the detail's to the list second,
        // mirroring the order in which the real screens would finish.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        Clocked.await { (adapterOf(list).data[0] as NoticeEntity).content == "宿舍楼周日停水检修" }
    }

    /**
     * Native graphics mode lets Screens.show draw the real layout, which the tapping and icon
     * clicks below need.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun anAdminDeletesANoticeFromItsMoreIcon() {
        val detail = openNotice().third
        Screens.show(detail)
        // the icon draws inside its padding, in the title bar
        detail.titleIcon().performClick()
        // The cast fails if the delete confirmation is built as any other dialog class.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("确定要删除公告吗?", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion is confirmed only through the store, by polling until no notice row has id 1.
        StandIn.awaitMain { StubServer.store().table("notices").none { it["id"].asInt == 1 } }
    }

    @Test
    fun aDiningNoticeShowsInTheNoticeListAndTheHospitalsStaysApart() {
        val menu = Robolectric.buildActivity(LogisticsActivity::class.java).setup().get()
        // The menu cell is found by its visible text "公告" in the decor view, so renaming the label
        // breaks the test.
        Screens.tap(menu.window.decorView, "公告")
        val list = Robolectric.buildActivity(NoticeActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        list.findViewById<View>(R.id.add_iv).performClick()
        // The add button starts the editor for a result, so its intent sits in the for-result
        // queue.
        val editIntent = shadowOf(list).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java, editIntent).setup().get()
        edit.findViewById<View>(R.id.notice_type_tv).performClick()
        // Wheel index 1 is expected to read back as "就餐公告", which ties this index to the order of
        // the type options.
        pickOption(1)
        assertEquals("就餐公告", edit.findViewById<TextView>(R.id.notice_type_tv).text.toString())
        edit.findViewById<TextView>(R.id.notice_title_tv).text = "开餐时间"
        edit.findViewById<EditText>(R.id.notice_content_tv).setText("食堂周日午餐11点开餐")
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast())
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // the board holds the dorm notice and the new dining one
        Clocked.await { adapterOf(list).data.size == 2 }
        // Compared as sets, because the order in which the board lists the two notices is not
        // pinned.
        assertEquals(setOf("宿舍楼周六停水检修", "食堂周日午餐11点开餐"), adapterOf(list).data.map { (it as NoticeEntity).content }.toSet())
        // the hospital's list (type 2) shows its own notice alone
        val hospital = Robolectric.buildActivity(NoticeActivity::class.java,
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoticeActivity::class.java).putExtra("type", 2)).setup().get()
        StandIn.awaitMain { adapterOf(hospital).data.isNotEmpty() }
        // Only the one hospital notice shows, so neither the dorm notice nor the new dining one
        // leaks into board type 2.
        assertEquals(listOf("厂医务室周一至周五开放"), adapterOf(hospital).data.map { (it as NoticeEntity).content })
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun newNoticeNeedsATypeAndAText() {
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java).setup().get()
        Screens.show(edit)
        // Submitting the empty form must stop at the first rule, the missing type.
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        // Idling the main looper runs the posted toast before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择公告类型", ShadowToast.getTextOfLatestToast())
        // The seed holds two notices, so a size of 2 means nothing was added.
        assertEquals(2, StubServer.store().table("notices").size)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun dormApplicationRejectedShowsInTheList() {
        val list = Robolectric.buildActivity(HotelActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        adapterOf(list).getOnItemClickListener()!!.onItemClick(adapterOf(list), View(list), 0)
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(HotelDetailActivity::class.java, detailIntent).setup().get()
        // the buttons are visible before the record arrives; its status text shows that it has
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.check_in_status_tv).text.isNotEmpty() }
        // The audit buttons show for the default user on this seeded application.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.audit_opt_ll).visibility)
        detail.findViewById<View>(R.id.audit_button).performClick()
        val auditIntent = shadowOf(detail).nextStartedActivity
        val audit = Robolectric.buildActivity(HotelAuditActivity::class.java, auditIntent).setup().get()
        Screens.show(audit)
        // The answer is chosen by tapping its visible text, which needs the drawn screen from
        // Screens.show.
        Screens.tap(audit.window.decorView, "不同意")
        audit.findViewById<EditText>(R.id.comment_edt).setText("床位已满")
        audit.findViewById<View>(R.id.comment_send_btn).performClick()
        StandIn.awaitMain { audit.isFinishing }
        val stored = StubServer.store().find("dormApplies", "id", 1)
        // A rejection is stored as status 2, and the comment text lands in approveReason.
        assertEquals(2, stored["status"].asInt)
        assertEquals("床位已满", stored["approveReason"].asString)
        // The audit's RESULT_OK closes the detail with RESULT_OK, and the list reloads itself.
        shadowOf(detail).receiveResult(auditIntent, Activity.RESULT_OK, shadowOf(audit).resultIntent)
        // The detail finishes while handling the result, so no wait is needed before this check.
        assertTrue(detail.isFinishing)
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        Clocked.await { (adapterOf(list).data[0] as HotelEntity).status == 2 }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun canteenApprovalThenCancellingAMealDay() {
        val manage = Robolectric.buildActivity(EatManageActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(manage).data.size == 1 }
        // audit returns the detail intent so the same application can be reopened later, now as
        // the staff user.
        val detailIntent = audit(manage, 0, "同意")
        StandIn.awaitMain { StubServer.store().find("canteenApplies", "id", 1)["status"].asInt == 1 }

        // Switching users after approval means the reopened detail is seen by staff, whose detail
        // offers the cancel button that openCancel waits for.
        SignIn.asUser("staff")
        val cancel = openCancel(Robolectric.buildActivity(EatDetailActivity::class.java, detailIntent).setup().get(), 2)
        // A pull on the cancel list must leave the two meal days in place, not double them.
        Clocked.pull(cancel.findViewById(R.id.refresh_lay))
        assertEquals(2, adapterOf(cancel).data.size)
        cancelFirstMeal(cancel)
        StandIn.awaitMain { StubServer.store().find("canteenMeals", "id", 1).has("cancelId") }
        // Only the ticked meal gets a cancelId; the other day's meal must stay untouched.
        assertEquals(false, StubServer.store().find("canteenMeals", "id", 2).has("cancelId"))

        // 用餐信息 by 申请类型 取消用餐, any day: only the cancelled breakfast, its 2 diners under 取消
        val info = Robolectric.buildActivity(EatInfoActivity::class.java).setup().get()
        // Waiting for the first load to finish keeps it from landing after, and overwriting, the
        // filtered result.
        StandIn.awaitMain { real(info) == "0" }
        filterAnyDay(info, R.id.apply_type_ll, 1)
        // The four numbers are 默认, 外来, 取消 and 实际 in that order, as counts reads them.
        StandIn.awaitMain { adapterOf(info).data.size == 1 && counts(info) == listOf("2", "0", "2", "0") }
        Screens.show(info)
    }

    /**
     * The date is formatted anew on each read, in yyyy-MM-dd, the same form the store keeps dates
     * in.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** Picks the staff member at [position] (管理员, 员工甲, 员工乙, 员工丙) in the picker [from] opened. */
    private fun pickPerson(from: Activity, position: Int) {
        val intent = shadowOf(from).nextStartedActivity
        val picker = Robolectric.buildActivity(PersonSelectActivity::class.java, intent).setup().get()
        // The picker lists four people. Position 0 is 管理员 and position 3 is 员工丙, whose userId the
        // tests expect to be 4.
        StandIn.awaitMain { adapterOf(picker).data.size == 4 }
        adapterOf(picker).getOnItemClickListener()!!.onItemClick(adapterOf(picker), View(picker), position)
        picker.findViewById<View>(R.id.submit_tv).performClick()
        // The pick reaches the opener only through this hand-delivered RESULT_OK.
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    /** Turns the open option wheel to [index] and confirms. */
    private fun pickOption(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // A depth-first search returning the first NumberPicker found in the dialog's view tree,
        // or null.
        fun wheel(v: View): NumberPicker? = v as? NumberPicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        // setValue on a NumberPicker does not fire its value-change listener, so the dialog must
        // read the wheel's value when OK is pressed. The !! throws if the dialog holds no wheel.
        wheel(dialog.window!!.decorView)!!.value = index
        dialog.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    private fun rowOf(list: RecyclerView, position: Int): View {
        // Laying out first makes the view holders exist. Without it
        // findViewHolderForAdapterPosition returns null and the !! throws.
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The stored room sits in the first building and its first floor. The tests read index 1 as
     * the stored side of the room that openRoom102 opens.
     */
    private fun room(index: Int) = StubServer.store().table("dormBuildings")[0].getAsJsonArray("floorDtoList")[0].asJsonObject
        .getAsJsonArray("dormRoomList")[index].asJsonObject

    private fun openRoom102(): Pair<BedManageActivity, android.content.Intent> {
        val manage = Robolectric.buildActivity(BedManageActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(manage).data.size == 2 }
        // The room is picked by id, not by position, so the list's order does not matter. The
        // toString comparison works whether id is a number or a string.
        val position = adapterOf(manage).data.indexOfFirst { (it as BedManageEntity).id.toString() == "2" }
        adapterOf(manage).getOnItemClickListener()!!.onItemClick(adapterOf(manage), View(manage), position)
        // The manage screen and the edit intent are both returned so a caller can deliver the
        // edit's result back to it.
        return manage to shadowOf(manage).nextStartedActivity
    }

    @Test
    fun aPersonIsAssignedToABed() {
        val (manage, editIntent) = openRoom102()
        val edit = Robolectric.buildActivity(BedEditActivity::class.java, editIntent).setup().get()
        val beds = edit.findViewById<RecyclerView>(R.id.bed_layout_rv)
        rowOf(beds, 0).findViewById<View>(R.id.user_name).performClick()
        // Position 3 is 员工丙, which is why the stored bed expects userId 4 and the list expects
        // that name.
        pickPerson(edit, 3)
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        val bed = room(1).getAsJsonArray("dormBedList")[0].asJsonObject
        assertEquals(4, bed["userId"].asInt)
        // Assigning a user also marks the bed as occupied (1) in the store.
        assertEquals(1, bed["occupied"].asInt)
        shadowOf(manage).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        val shown = adapterOf(manage).data.first { (it as BedManageEntity).id.toString() == "2" } as BedManageEntity
        // Once the result arrives, the manage list shows the new occupant's name on that room's
        // first bed.
        assertEquals("员工丙", shown.dormBedList[0].user.userName)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun bedRules() {
        val edit = Robolectric.buildActivity(BedEditActivity::class.java, openRoom102().second).setup().get()
        val beds = edit.findViewById<RecyclerView>(R.id.bed_layout_rv)
        // room 102 holds one bed: no second one
        Screens.show(edit)
        // Row 1 is the add row. With the total still at one and one bed already present, the add
        // is refused with a toast.
        Screens.tap(rowOf(beds, 1), "添加")
        assertEquals("待添加床位超出总床位数，请重新编总床位", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.bed_num_edit).setText("2")
        // The pause is real time, not looper time. The click that follows counts on the new total
        // of 2 having been applied during it.
        Thread.sleep(350)
        rowOf(beds, 1).findViewById<View>(R.id.select_time).performClick()
        // Three items: the two bed rows plus the add row.
        assertEquals(3, beds.adapter!!.itemCount)
        // a room keeps at least one bed
        rowOf(beds, 1).findViewById<View>(R.id.drop).performClick()
        rowOf(beds, 0).findViewById<View>(R.id.drop).performClick()
        // With both beds dropped, submitting must report that at least one bed is needed.
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        assertEquals("至少配置一个床位", ShadowToast.getTextOfLatestToast())
        // and a number of beds
        edit.findViewById<EditText>(R.id.bed_num_edit).setText("")
        Thread.sleep(350)
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        assertEquals("请输入总床位数", ShadowToast.getTextOfLatestToast())
        // None of the rejected submits changed the stored room, which still has its one bed.
        assertEquals(1, room(1).getAsJsonArray("dormBedList").size())
    }

    private fun newCheckIn(): Triple<HotelActivity, android.content.Intent, HotelEditActivity> {
        val list = Robolectric.buildActivity(HotelActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        // The right title icon opens a popup menu. Its list is reached through the application's
        // latest popup window.
        list.findViewById<CommonTitleView>(R.id.common_title).getRightIconIv().performClick()
        val menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view)
        (menu.adapter as BaseQuickAdapter<*, *>).let { it.getOnItemClickListener()!!.onItemClick(it, menu, 0) }
        val editIntent = shadowOf(list).nextStartedActivity
        return Triple(list, editIntent, Robolectric.buildActivity(HotelEditActivity::class.java, editIntent).setup().get())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aCheckInIsAppliedForAPickedPerson() {
        val (list, editIntent, edit) = newCheckIn()
        Screens.show(edit)
        edit.findViewById<View>(R.id.person_tv).performClick()
        pickPerson(edit, 3)
        // Picking a person fills the position field from that user's data. Waiting for "厨师" shows
        // the lookup has finished.
        StandIn.awaitMain { edit.findViewById<EditText>(R.id.position_tv).text.toString() == "厨师" }
        edit.findViewById<EditText>(R.id.remark_tv).setText("新入职厨师")
        edit.findViewById<View>(R.id.re_edit_btn).performClick()
        StandIn.awaitMain { edit.isFinishing }
        val stored = StubServer.store().find("dormApplies", "userId", 4)
        assertEquals(1, stored["type"].asInt)
        // No date is picked in this test, so the editor's preset check-in date must be today.
        assertEquals(today, stored["checkInTm"].asString)
        assertEquals("新入职厨师", stored["remark"].asString)
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // One seeded application plus the new one.
        Clocked.await { adapterOf(list).data.size == 2 }
    }

    @Test
    fun checkInRules() {
        val edit = newCheckIn().third
        // nobody picked yet
        edit.findViewById<View>(R.id.re_edit_btn).performClick()
        assertEquals("请选择入住人员", ShadowToast.getTextOfLatestToast())
        // someone who already has a bed
        edit.findViewById<View>(R.id.person_tv).performClick()
        // Position 2 is 员工乙, whom the seed already links to a bed. The warning comes from an
        // asynchronous check, so the test waits for it.
        pickPerson(edit, 2)
        StandIn.awaitMain { ShadowToast.getTextOfLatestToast() == "此用户已经关联床位" }
        // Typing the name by hand leaves no picked user behind it, which the next submit reports
        // as not being in the system.
        edit.findViewById<TextView>(R.id.person_tv).text = "员工乙"
        Thread.sleep(350)
        edit.findViewById<View>(R.id.re_edit_btn).performClick()
        assertEquals("入住人员未录入系统,请重新选择入住人员", ShadowToast.getTextOfLatestToast())
        // no date
        edit.findViewById<View>(R.id.arrive_time_close_iv).performClick()
        Thread.sleep(350)
        // The person is still unrecognised at this point, so the test expects the missing date to
        // be reported ahead of that.
        edit.findViewById<View>(R.id.re_edit_btn).performClick()
        assertEquals("请选择入住时间", ShadowToast.getTextOfLatestToast())
        // None of the refused submits stored anything beyond the seeded application.
        assertEquals(1, StubServer.store().table("dormApplies").size)
    }

    private fun newMealApplication(): Triple<EatManageActivity, android.content.Intent, EatEditActivity> {
        val manage = Robolectric.buildActivity(EatManageActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(manage).data.size == 1 }
        manage.findViewById<View>(R.id.add_iv).performClick()
        // The add button uses a plain start, so the intent is in the ordinary queue, unlike the
        // notice editor's.
        val editIntent = shadowOf(manage).nextStartedActivity
        return Triple(manage, editIntent, Robolectric.buildActivity(EatEditActivity::class.java, editIntent).setup().get())
    }

    private fun pickToday(day: View) {
        day.findViewById<View>(R.id.meal_date).performClick()
        // Confirms the wheel as it opens, which the tests take to be today.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aMealApplicationIsAdded() {
        val (manage, editIntent, edit) = newMealApplication()
        Screens.show(edit)
        edit.findViewById<View>(R.id.person_tv).performClick()
        pickPerson(edit, 3)
        val day = rowOf(edit.findViewById(R.id.eat_rv), 0)
        pickToday(day)
        // Breakfast is stored as mealType 1 and lunch (brunch) as mealType 2, as the stored-meal
        // check below expects.
        day.findViewById<View>(R.id.morning).performClick()
        // a second day, the 1st of this month (the 2nd when today is the 1st), with a lunch
        rowOf(edit.findViewById(R.id.eat_rv), 1).findViewById<View>(R.id.select_time).performClick()
        val day2 = rowOf(edit.findViewById(R.id.eat_rv), 1)
        day2.findViewById<View>(R.id.meal_date).performClick()
        // When today is, say, the 1st, other is "02", so the second day never repeats today's
        // date, which the editor would refuse.
        val other = if (today.endsWith("-01")) "02" else "01"
        fun wheels(v: View): List<NumberPicker> = (v as? NumberPicker)?.let { listOf(it) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } }.orEmpty()
        // The third wheel is the day. Values are zero-based, so day 01 means index 0 and day 02
        // means index 1.
        wheels(ShadowDialog.getLatestDialog().window!!.decorView)[2].value = other.toInt() - 1 // the day wheel
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        day2.findViewById<View>(R.id.brunch).performClick()
        edit.findViewById<EditText>(R.id.apply_reason_tv).setText("夜班用餐")
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        val stored = StubServer.store().find("canteenApplies", "applyReason", "夜班用餐")
        assertEquals(4, stored["userId"].asInt)
        val meals = StubServer.store().findAll("canteenMeals") { it["applyId"].asInt == stored["id"].asInt }
        // dropLast(2) keeps "yyyy-MM-", so the date becomes this month's day `other`.
        val day2Date = today.dropLast(2) + other
        // The meals are expected in store order: today's breakfast first, then the second day's
        // lunch.
        assertEquals(listOf("$today/1", "$day2Date/2"), meals.map { it["mealDate"].asString + "/" + it["mealType"].asInt })
        shadowOf(manage).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        Clocked.await { adapterOf(manage).data.size == 2 }
        // its detail lists both days, each with its meal
        adapterOf(manage).getOnItemClickListener()?.onItemClick(adapterOf(manage), View(manage), 0)
        val detail = Robolectric.buildActivity(EatDetailActivity::class.java, shadowOf(manage).nextStartedActivity).setup().get()
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.eat_reason_tv).text.toString() == "夜班用餐" }
        val days = detail.findViewById<RecyclerView>(R.id.eat_time_rv)
        layOut(days)
        (0 until days.childCount).forEach { layOut(days.getChildAt(it).findViewById(R.id.rv_eat_time)) }
        val shown = Screens.show(detail)
        // The shown texts are put in the failure message to make a miss readable.
        assertTrue(shown.toString(), shown.containsAll(listOf("就餐日期", today, "早", day2Date, "午")))
    }

    @Test
    fun mealApplicationRules() {
        val edit = newMealApplication().third
        val days = edit.findViewById<RecyclerView>(R.id.eat_rv)
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        // An application with no meal day is refused before anything is sent.
        assertEquals("至少添加一条就餐信息", ShadowToast.getTextOfLatestToast())
        // a second day can't take the same date; a day is removed again
        pickToday(rowOf(days, 0))
        rowOf(days, 1).findViewById<View>(R.id.select_time).performClick()
        // Two day rows plus the add row.
        assertEquals(3, days.adapter!!.itemCount)
        pickToday(rowOf(days, 1))
        // Picking a date that an earlier day already holds is refused with a toast.
        assertEquals("当前就餐日期已选择,请选择其他时间", ShadowToast.getTextOfLatestToast())
        rowOf(days, 1).findViewById<View>(R.id.drop).performClick()
        // Dropping the second day leaves one day row and the add row.
        assertEquals(2, days.adapter!!.itemCount)
        // Only the seeded application remains, since nothing was submitted successfully.
        assertEquals(1, StubServer.store().table("canteenApplies").size)
    }

    private fun filter(info: EatInfoActivity, choose: (LogisticsFilterActivity) -> Unit) {
        // The pause comes before 筛选 is tapped. The filter's result is not awaited here, so every
        // caller waits for the reloaded list itself.
        Thread.sleep(350)
        Screens.tap(info.window.decorView, "筛选")
        val intent = shadowOf(info).nextStartedActivity
        val f = Robolectric.buildActivity(LogisticsFilterActivity::class.java, intent).setup().get()
        choose(f)
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, shadowOf(f).resultIntent)
    }

    /** 筛选 on [info] with both dates cleared and option [option] picked on the [row] (就餐类型 or 申请类型), then 查询. */
    private fun filterAnyDay(info: EatInfoActivity, row: Int, option: Int) = filter(info) {
        Screens.show(it)
        // Both dates are cleared so the records are not limited to a date range; with no dates the
        // filter covers any day.
        it.findViewById<View>(R.id.start_time_close_tv).performClick()
        it.findViewById<View>(R.id.leave_time_close_iv).performClick()
        it.findViewById<View>(row).performClick()
        pickOption(option)
        it.findViewById<View>(R.id.query_filter_bt).performClick()
    }

    /**
     * 实际 as shown. It reads "0" once the first load has landed in the tests that start with it.
     */
    private fun real(info: EatInfoActivity) = info.findViewById<TextView>(R.id.num_real_tv).text.toString()

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun mealRecordsFilteredByMeal() {
        val info = Robolectric.buildActivity(EatInfoActivity::class.java).setup().get()
        StandIn.awaitMain { real(info) == "0" }
        Screens.show(info)
        // Option 0 on 就餐类型 is taken as breakfast by the comment below.
        filterAnyDay(info, R.id.eat_type_ll, 0)
        // two breakfasts of one application for 2 people: 4 diners
        StandIn.awaitMain { real(info) == "4" && adapterOf(info).data.size == 2 }
        // The average shown equals the 实际 count of 4 in this case.
        assertEquals("4", info.findViewById<TextView>(R.id.average_tv).text.toString())
    }

    /** 默认/外来/取消/实际 as the meal records' summary shows them. */
    private fun counts(info: EatInfoActivity) = listOf(R.id.average_tv, R.id.num_out_tv, R.id.num_cancel_tv, R.id.num_real_tv)
        .map { info.findViewById<TextView>(it).text.toString() }

    /** Opens the detail of the application at [position] on [manage] and answers it with [answer] (同意 or 拒绝). */
    private fun audit(manage: EatManageActivity, position: Int, answer: String): android.content.Intent {
        adapterOf(manage).getOnItemClickListener()?.onItemClick(adapterOf(manage), View(manage), position)
        val detailIntent = shadowOf(manage).nextStartedActivity
        val detail = Robolectric.buildActivity(EatDetailActivity::class.java, detailIntent).setup().get()
        // Waiting for the reason text means the application has loaded, so the audit button acts
        // on the loaded record.
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.eat_reason_tv).text.isNotEmpty() }
        detail.findViewById<View>(R.id.audit_button).performClick()
        val audit = Robolectric.buildActivity(EatAuditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        Screens.show(audit)
        Screens.tap(audit.window.decorView, answer)
        // Every audit uses the same comment text, "已核".
        audit.findViewById<EditText>(R.id.comment_edt).setText("已核")
        audit.findViewById<View>(R.id.comment_send_btn).performClick()
        StandIn.awaitMain { audit.isFinishing }
        return detailIntent
    }

    /** 取消就餐 opened from an approved application's [detail], once its [days] meal days are listed. */
    private fun openCancel(detail: EatDetailActivity, days: Int): EatCancelActivity {
        // The button reads "取消就餐" only on an approved application once it has loaded, so this wait
        // also confirms the approval reached the screen.
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.re_edit_btn).text.toString() == "取消就餐" }
        detail.findViewById<View>(R.id.re_edit_btn).performClick()
        val cancel = Robolectric.buildActivity(EatCancelActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The cancel list must show exactly the expected number of meal days before any meal can
        // be ticked.
        StandIn.awaitMain { adapterOf(cancel).data.size == days }
        return cancel
    }

    /** Ticks the first meal of the first day on [cancel] and submits. */
    private fun cancelFirstMeal(cancel: EatCancelActivity) {
        val days = findList(cancel.findViewById(R.id.refresh_lay))
        layOut(days)
        // Picks the first day row that holds a nested list. Rows without one give null through
        // findListOrNull and are skipped.
        val firstDay = (0 until days.childCount).map { days.getChildAt(it) }.firstNotNullOf { row -> findListOrNull(row) }
        layOut(firstDay)
        // Ticks the first meal of that day. The !! throws if the nested list has no row at
        // position 0.
        firstDay.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
        cancel.findViewById<View>(R.id.submit_notice_tv).performClick()
    }

    @Test
    fun mealRecordsLeaveOutRejectedApplicationsAndCancelledOutsideMeals() {
        // an outside application (午餐, type 2) for 4 diners today
        val (manage, editIntent, edit) = newMealApplication()
        edit.findViewById<View>(R.id.person_tv).performClick()
        // Position 0 is 管理员, the applicant for this outside application.
        pickPerson(edit, 0)
        edit.findViewById<View>(R.id.eat_type_tv).performClick()
        pickOption(1)
        // The diner count of 4 is what the 外来 figure must show before approval.
        edit.findViewById<EditText>(R.id.eat_person_num_tv).setText("4")
        val day = rowOf(edit.findViewById(R.id.eat_rv), 0)
        pickToday(day)
        day.findViewById<View>(R.id.morning).performClick()
        edit.findViewById<EditText>(R.id.apply_reason_tv).setText("客户来访")
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { edit.isFinishing }
        shadowOf(manage).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        Clocked.await { adapterOf(manage).data.size == 2 }
        val before = Robolectric.buildActivity(EatInfoActivity::class.java).setup().get()
        // Before approval the application shows only under 外来 (4); the 默认, 取消 and 实际 counts are
        // all 0.
        StandIn.awaitMain { counts(before) == listOf("0", "4", "0", "0") }

        // approved, then its meal cancelled: it leaves 外来 and enters no staff count
        val cancel = openCancel(Robolectric.buildActivity(EatDetailActivity::class.java, audit(manage, 0, "同意")).setup().get(), 1)
        cancelFirstMeal(cancel)
        StandIn.awaitMain { cancel.isFinishing }
        val after = Robolectric.buildActivity(EatInfoActivity::class.java).setup().get()
        // After the cancel, the outside meal leaves 外来 and is counted under no other figure
        // either.
        StandIn.awaitMain { adapterOf(after).data.size == 1 && counts(after) == listOf("0", "0", "0", "0") }

        // the seeded staff application rejected: its two breakfasts leave the records
        audit(manage, 1, "拒绝")
        // Clearing the filter reloads the records after the rejection of the seeded application at
        // position 1.
        filter(after) { it.findViewById<View>(R.id.clear_filter_bt).performClick() }
        // With the seeded application rejected, its breakfasts drop out, leaving a single record
        // and all counts at 0.
        StandIn.awaitMain { adapterOf(after).data.size == 1 && counts(after) == listOf("0", "0", "0", "0") }
    }

    @Test
    fun mealFilterRules() {
        val info = Robolectric.buildActivity(EatInfoActivity::class.java).setup().get()
        StandIn.awaitMain { real(info) == "0" }
        // cleared: every day, every meal
        filter(info) { it.findViewById<View>(R.id.clear_filter_bt).performClick() }
        // A cleared filter lists the two seeded breakfast records across all days.
        StandIn.awaitMain { adapterOf(info).data.size == 2 }
        // only dinners: none
        filter(info) {
            it.findViewById<View>(R.id.eat_type_ll).performClick()
            // Option 2 on 就餐类型 is dinner, of which the seed has none.
            pickOption(2)
            it.findViewById<View>(R.id.query_filter_bt).performClick()
        }
        StandIn.awaitMain { real(info) == "0" && adapterOf(info).data.isEmpty() }
    }

    /**
     * runCatching turns any exception from findList into null, not only a missing list.
     */
    private fun findListOrNull(v: View): RecyclerView? = runCatching { findList(v) }.getOrNull()
}
