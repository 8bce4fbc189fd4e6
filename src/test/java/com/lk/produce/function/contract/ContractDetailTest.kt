/*
 * Opens the contract detail by tapping the first list row's contract number, then moves through
 * its ViewPager tabs and checks each fragment's texts against the seeded orders. The message-board
 * tests go on to the CommentDialog activity that the tab starts. They type and send, then read
 * back the erpMessages table in the StubServer store. The history test follows a version row into
 * HistoryInfoActivity and checks its sections before and after a pull to refresh. setUp resets the
 * store and the filter cache, then signs the admin in, so nothing carries over between tests.
 */
package com.lk.produce.function.contract

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lk.produce.R
import com.lk.produce.function.contract.entity.FilterCacheData
import com.lk.produce.function.contract.entity.HistoryDetailItem
import com.lk.produce.function.contract.fragment.HistoryFragment
import com.lk.produce.function.contract.fragment.LeaveMsgFragment
import com.lk.produce.widget.CommentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner
import org.robolectric.annotation.GraphicsMode

/** The contract detail's tabs, opened from the list's contract number as a user does. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContractDetailTest {
    @Before
    fun setUp() {
        StandIn.fresh()
        FilterCacheData.reset()
        ErpLogin.asAdmin()
    }

    private fun settle(ms: Long = 1000) {
        // Waits on the wall clock, not on looper time: the predicate turns true once ms
        // milliseconds have passed, and the timeout of ms + 2000 leaves room for that. For
        // example, settle(400) waits at least 400 ms under a 2400 ms limit.
        val end = System.currentTimeMillis() + ms
        StandIn.awaitMain(ms + 2000) { System.currentTimeMillis() > end }
    }

    /** Taps the first row's contract number on the list and opens the screen it starts. */
    private fun openDetail(): ContractDetailActivity {
        val list = Robolectric.buildActivity(OrderListActivity::class.java, Intent()).setup().get()
        // The first row can only be tapped once the list shows SO2026001, so this waits up to 20 s
        // for the first load.
        StandIn.awaitMain(20_000) { ErpLogin.texts(list.window.decorView).contains("SO2026001") }
        val rv = list.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_order_no).performClick()
        // Robolectric only records the start. The intent is popped here and checked to name
        // ContractDetailActivity, then the detail is built from that same intent so it carries the
        // list's extras.
        val started = shadowOf(list).nextStartedActivity
        assertEquals(ContractDetailActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ContractDetailActivity::class.java, started).setup().get()
    }

    private inline fun <reified F : Fragment> tab(activity: ContractDetailActivity, index: Int, shows: String): List<String> {
        // Switches to the tab at index and takes the first attached fragment of type F. It waits
        // until that fragment's view shows the expected text, then returns every text in it.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = index
        val fragment = activity.supportFragmentManager.fragments.first { it is F }
        StandIn.awaitMain { Screens.texts(fragment.requireView()).contains(shows) }
        return Screens.texts(fragment.requireView())
    }

    /**
     * Each call pops one recorded intent, so two calls return two different starts.
     */
    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    @Test
    fun theTabsShowTheOrdersLinesFilesShipmentsReturnsAndPayments() {
        val activity = openDetail()
        val basic = tab<com.lk.produce.function.contract.fragment.BasicInfoFragment>(activity, 0, "SO2026001")
        assertTrue(basic.toString(), basic.containsAll(listOf("30%预付", "深圳精密压铸", "CN - 中国", "EXW - 工厂交货")))
        // the type and the companies by name
        assertTrue(basic.toString(), basic.containsAll(listOf("整机合同", "华南销售公司", "示例企业", "华北销售公司", "F1 - 第一工厂")))
        Screens.show(activity, "ContractBasicInfo")
        val lines = tab<com.lk.produce.function.contract.fragment.ProductInfoFragment>(activity, 1, "LK-400T 压铸机")
        assertTrue(lines.toString(), lines.contains("1,200,000.00"))
        // 总数量 of the order (2 machines), then of each line's group
        assertEquals(listOf("2", "1", "1"), lines.indices.filter { lines[it] == "总数量" }.map { lines[it + 1] })
        tab<com.lk.produce.function.contract.fragment.ContractFileFragment>(activity, 2, "销售合同.pdf")
        val shipments = tab<com.lk.produce.function.contract.fragment.ShipmentInfoFragment>(activity, 3, "M400-01")
        assertTrue(shipments.toString(), shipments.contains("审批通过") && shipments.contains("5,000.00"))
        val returns = tab<com.lk.produce.function.contract.fragment.RejectInfoFragment>(activity, 4, "2026-12-01")
        assertTrue(returns.toString(), returns.contains("LK-400T 压铸机"))
        // Index 7 is the payments tab; indexes 5 and 6, history and the message board, have tests
        // of their own below.
        val payments = tab<com.lk.produce.function.contract.fragment.ReceiveAmountInfoFragment>(activity, 7, "420,000")
        assertTrue(payments.contains("电汇"))
    }

    /**
     * Opens the message board tab, taps [tapped] (the comment bar, or a message's 回复), types [text] into the dialog it opens and
     * sends it; with [recreated] the dialog is first recreated, as a configuration change does.
     */
    private fun sendOnTheMessageBoard(text: String, tapped: Int = R.id.comment_ll, recreated: Boolean = false): Pair<LeaveMsgFragment, CommentDialog> {
        val activity = openDetail()
        tab<LeaveMsgFragment>(activity, 6, "请尽快安排出机")
        Screens.show(activity, "ContractLeaveMsg")
        val fragment = activity.supportFragmentManager.fragments.first { it is LeaveMsgFragment } as LeaveMsgFragment
        // A 400 ms wall-clock pause before each tap keeps consecutive clicks at least that far
        // apart.
        settle(400)
        fragment.requireView().findViewById<android.view.View>(tapped).performClick()
        // The dialog is an activity, built from the intent the tap started. With recreate() called
        // before get(), the text goes into the recreated instance, so the send must not depend on
        // state lost in recreation.
        val controller = Robolectric.buildActivity(CommentDialog::class.java, next(activity)).setup()
        if (recreated) controller.recreate()
        val dialog = controller.get()
        dialog.findViewById<EditText>(R.id.comment_edt).setText(text)
        settle(400)
        dialog.findViewById<android.view.View>(R.id.comment_send_btn).performClick()
        return fragment to dialog
    }

    @Test
    fun theMessageBoardShowsTheMessagesAndTakesANewOne() {
        val (fragment, _) = sendOnTheMessageBoard("合同已盖章")
        StandIn.awaitMain { Screens.texts(fragment.requireView()).contains("合同已盖章") }
        // Two rows for order 1: the one seeded message plus the new one.
        assertEquals(2, StubServer.store().findAll("erpMessages") { it.get("orderId").asInt == 1 }.size)
    }

    @Test
    fun aMessageTypedAfterTheDialogIsRecreatedIsStillSent() {
        val (fragment, _) = sendOnTheMessageBoard("已旋转屏幕", recreated = true)
        StandIn.awaitMain { Screens.texts(fragment.requireView()).contains("已旋转屏幕") }
        assertEquals(1, StubServer.store().findAll("erpMessages") { it.get("message").asString == "已旋转屏幕" }.size)
    }

    @Test
    fun aMessageIsAnsweredThroughItsReply() {
        val (fragment, _) = sendOnTheMessageBoard("本周内出机", R.id.replyTV)
        StandIn.awaitMain { Screens.texts(fragment.requireView()).contains("本周内出机") }
        assertTrue(Screens.show(fragment.requireActivity()).containsAll(listOf("请尽快安排出机", "回复")))
        val reply = StubServer.store().findAll("erpMessages") { it.get("message").asString == "本周内出机" }.single()
        // relatedId 1 ties the reply to the message whose 回复 was tapped.
        assertEquals(1, reply.get("relatedId").asInt)
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        // Text made only of spaces counts as empty: the toast 内容不能为空 shows, the dialog stays open,
        // and the table keeps its single seeded row.
        val (_, dialog) = sendOnTheMessageBoard("   ")
        StandIn.awaitMain { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "内容不能为空" }
        assertTrue(!dialog.isFinishing)
        assertEquals(1, StubServer.store().table("erpMessages").size)
    }

    @Test
    fun aHistoryVersionOpensItsDetail() {
        val activity = openDetail()
        tab<HistoryFragment>(activity, 5, "2026-11-01 12:00:00")
        val fragment = activity.supportFragmentManager.fragments.first { it is HistoryFragment }
        val rv = fragment.requireView().findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // The fragment's start is recorded on its host activity, which is why next(activity) reads
        // it from there.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = Robolectric.buildActivity(HistoryInfoActivity::class.java, next(activity)).setup().get()
        // The screen lists its sections: basic info, then the version's lines and shipments.
        val sections = info.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter
            as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        // Waits for all three sections. The adapter's data holds HistoryDetailItem entries whose
        // title is the section heading.
        StandIn.awaitMain { sections.data.size == 3 }
        assertEquals(listOf("基本信息", "合同信息", "出机明细"), sections.data.map { (it as HistoryDetailItem<*>).title })
        // the version as it stood then, its status in the app's words
        val shown = Screens.show(info)
        assertTrue(shown.contains("SO2026001"))
        // 全款预付 without 30%预付 shows the version's own payment term rather than the contract's
        // current one.
        assertTrue(shown.toString(), shown.contains("全款预付") && !shown.contains("30%预付"))
        assertTrue(shown.toString(), shown.contains("已确认"))

        // pulled again, the rebuilt sections show the basic info once
        testutil.Clocked.pull(info.findViewById(R.id.refresh_lay))
        // Waiting until no layout is requested makes sure the rebuilt list has been laid out
        // before its texts are counted.
        testutil.Clocked.await(2_000) { false == info.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.isLayoutRequested }
        // Exactly one SO2026001 means the refresh replaced the sections instead of adding to them.
        assertEquals(1, Screens.texts(info.window.decorView).count { it == "SO2026001" })
    }
}
