package com.lk.produce.function.logistics

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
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
import testutil.StandInRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.StandIn

@RunWith(StandInRunner::class)
class LogisticsTest {

    @Before
    fun setUp() {
        StandIn.fresh()
        SignIn.asUser()
    }

    private fun adapterOf(a: Activity) = findList(a.findViewById(R.id.refresh_lay)).adapter as BaseQuickAdapter<*, *>

    @Test
    fun menuFollowsThePermissionsAndOpensNotices() {
        val a = Robolectric.buildActivity(LogisticsActivity::class.java).setup().get()
        val menu = (findList(a.findViewById(R.id.refresh_logistics_lay)).adapter as BaseQuickAdapter<*, *>).data[0] as LogisticsEntity
        assertEquals(listOf("公告", "退房", "床位管理", "用餐管理", "用餐信息", ""), menu.datas.map { it.content ?: "" })

        SignIn.asUser("staff")
        val s = Robolectric.buildActivity(LogisticsActivity::class.java).setup().get()
        assertEquals(0, ((findList(s.findViewById(R.id.refresh_logistics_lay)).adapter as BaseQuickAdapter<*, *>).data[0] as LogisticsEntity).datas.size)
    }

    @Test
    fun noticeListDetailAndEdit() {
        val list = Robolectric.buildActivity(NoticeActivity::class.java, NoticeActivity::class.java.let {
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), it).putExtra("type", 1)
        }).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        assertEquals("宿舍楼周六停水检修", (adapterOf(list).data[0] as NoticeEntity).content)
        adapterOf(list).getOnItemClickListener()!!.onItemClick(adapterOf(list), View(list), 0)
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, detailIntent).setup().get()
        StandIn.awaitMain { detail.findViewById<View>(R.id.opt_button_ll).visibility == View.VISIBLE }

        detail.findViewById<View>(R.id.submit_notice_tv).performClick()
        val editIntent = shadowOf(detail).nextStartedActivity
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java, editIntent).setup().get()
        StandIn.awaitMain { edit.findViewById<EditText>(R.id.notice_content_tv).text.toString() == "宿舍楼周六停水检修" }
        edit.findViewById<EditText>(R.id.notice_content_tv).setText("宿舍楼周日停水检修")
        edit.findViewById<TextView>(R.id.notice_title_tv).text = "停水通知"
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { StubServer.store().find("notices", "id", 1)["content"].asString == "宿舍楼周日停水检修" }
        assertEquals("停水通知", StubServer.store().find("notices", "id", 1)["remark"].asString)
    }

    @Test
    fun newNoticeNeedsATypeAndAText() {
        val edit = Robolectric.buildActivity(NoticeEditActivity::class.java).setup().get()
        edit.findViewById<View>(R.id.submit_notice_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择公告类型", ShadowToast.getTextOfLatestToast())
        assertEquals(2, StubServer.store().table("notices").size)
    }

    @Test
    fun dormApplicationRejectedShowsInTheList() {
        val list = Robolectric.buildActivity(HotelActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(list).data.size == 1 }
        adapterOf(list).getOnItemClickListener()!!.onItemClick(adapterOf(list), View(list), 0)
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(HotelDetailActivity::class.java, detailIntent).setup().get()
        StandIn.awaitMain { detail.findViewById<View>(R.id.audit_opt_ll).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.audit_button).performClick()
        val auditIntent = shadowOf(detail).nextStartedActivity
        val audit = Robolectric.buildActivity(HotelAuditActivity::class.java, auditIntent).setup().get()
        audit.findViewById<RadioGroup>(R.id.audit_group).check(R.id.disagree_check)
        audit.findViewById<EditText>(R.id.comment_edt).setText("床位已满")
        audit.findViewById<View>(R.id.comment_send_btn).performClick()
        StandIn.awaitMain { audit.isFinishing }
        val stored = StubServer.store().find("dormApplies", "id", 1)
        assertEquals(2, stored["status"].asInt)
        assertEquals("床位已满", stored["approveReason"].asString)
        list.loadPage(1)
        StandIn.awaitMain { (adapterOf(list).data[0] as HotelEntity).status == 2 }
    }

    @Test
    fun canteenApprovalThenCancellingAMealDay() {
        val manage = Robolectric.buildActivity(EatManageActivity::class.java).setup().get()
        StandIn.awaitMain { adapterOf(manage).data.size == 1 }
        layOut(findList(manage.findViewById(R.id.refresh_lay)))
        adapterOf(manage).getOnItemClickListener()?.onItemClick(adapterOf(manage), View(manage), 0)
        val detailIntent = shadowOf(manage).nextStartedActivity
        val detail = Robolectric.buildActivity(EatDetailActivity::class.java, detailIntent).setup().get()
        StandIn.awaitMain { detail.findViewById<TextView>(R.id.eat_reason_tv).text.toString() == "加班用餐" }
        detail.findViewById<View>(R.id.audit_button).performClick()
        val audit = Robolectric.buildActivity(EatAuditActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        audit.findViewById<RadioGroup>(R.id.audit_group).check(R.id.agree_btn)
        audit.findViewById<View>(R.id.comment_send_btn).performClick()
        StandIn.awaitMain { StubServer.store().find("canteenApplies", "id", 1)["status"].asInt == 1 }

        SignIn.asUser("staff")
        val approved = Robolectric.buildActivity(EatDetailActivity::class.java, detailIntent).setup().get()
        StandIn.awaitMain { approved.findViewById<TextView>(R.id.re_edit_btn).text.toString() == "取消就餐" }
        approved.findViewById<View>(R.id.re_edit_btn).performClick()
        val cancel = Robolectric.buildActivity(EatCancelActivity::class.java, shadowOf(approved).nextStartedActivity).setup().get()
        StandIn.awaitMain { adapterOf(cancel).data.size == 2 }
        val days = findList(cancel.findViewById(R.id.refresh_lay))
        layOut(days)
        val firstDay = (0 until days.childCount).map { days.getChildAt(it) }.firstNotNullOf { row -> findListOrNull(row) }
        layOut(firstDay)
        firstDay.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
        cancel.findViewById<View>(R.id.submit_notice_tv).performClick()
        StandIn.awaitMain { StubServer.store().find("canteenMeals", "id", 1).has("cancelId") }
        assertEquals(false, StubServer.store().find("canteenMeals", "id", 2).has("cancelId"))
    }

    private fun findListOrNull(v: View): RecyclerView? = runCatching { findList(v) }.getOrNull()
}
