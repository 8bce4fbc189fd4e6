/*
 * Drives the office activities under Robolectric after a logout and an admin login, and checks
 * what each screen shows and what it writes to the tables read through standInTable. Each test
 * builds its activity with Robolectric.buildActivity, acts through the type, tap and Screens
 * helpers, and polls with await until asynchronous loads settle before it asserts. A screen
 * launched by another is built from that screen's nextStartedActivity, so it gets the same intent
 * and extras. The chat tests share chatScreen, openSessions, sessionMenu and pickOption, which
 * wait for the rows and dialogs that the later steps click.
 */
package com.lk.produce.function.office

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.R
import com.lk.produce.function.chatgpt.ChatActivity
import com.lk.produce.function.chatgpt.adapter.ChatAdapter
import com.lk.produce.function.checking.CheckingActivity
import com.lk.produce.function.clock.ClockActivity
import com.lk.produce.function.clock.detailclock.DetailActivity
import com.lk.produce.function.fileupload.FileUploadActivity
import com.lk.produce.function.fileupload.adapter.FileUploadAdapter
import com.lk.produce.function.management.ManageMentActivity
import com.lk.produce.function.management.details.ManageMentDetailsActivity
import com.lk.produce.function.reportWork.ReportRecordActivity
import com.lk.produce.function.reportWork.ReportWorkActivity
import com.lk.produce.function.rule.RulesActivity
import com.lk.produce.function.rule.adapter.RuleAdapter
import com.lk.produce.function.salary.SalaryActivity
import com.lk.produce.function.visit.EditVisitRecordActivity
import com.lk.produce.function.visit.VisitRecordActivity
import com.lk.produce.function.visit.adapter.VisitRecordAdapter
import com.lk.produce.login.await
import com.lk.produce.login.freshLoggedOut
import com.lk.produce.login.latestToast
import com.lk.produce.login.loginAs
import com.lk.produce.login.standInTable
import com.lk.produce.login.tap
import com.lk.produce.login.type
import com.lk.produce.widget.FilterSinglePickView
import com.lk.produce.widget.StateRecyclerView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import app.prefs.Prefs
import app.webui.WebData
import com.example.commonsdk.web.WebViewFragment
import com.example.commonsdk.widget.CommonTitleView
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.lk.produce.fullscreen.FullScreenWebActivity
import com.lk.produce.function.chatgpt.adapter.SessionAdapter
import com.lk.produce.login.textOf
import com.lk.produce.widget.CommentDialog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.Screens
import testutil.StandIn
import testutil.StandInRunner

/** The office screens' jobs (AI Q&A, attendance, punches, rules, payslip, visitors, NAS files, office rules, work reports). */
@RunWith(StandInRunner::class)
class OfficeJobsTest {
    @Before
    fun setUp() {
        // Resets to a logged-out state first, so every test's login starts from the same place;
        // the login has to come after it.
        freshLoggedOut()
        loginAs("admin", "admin123")
    }

    /**
     * Reaches through a SwipeRefreshRecyclerView to its inner RecyclerView's adapter; the !! fails
     * the test at once if no adapter is attached yet.
     */
    private fun adapterOf(a: android.app.Activity, id: Int): RecyclerView.Adapter<*> =
        a.findViewById<SwipeRefreshRecyclerView>(id).recyclerView.adapter!!

    @Test
    fun aQuestionGetsAStreamedAnswer() {
        // as a user, once the screen has loaded (its late session list would replace the drawer's fresh one)
        val a = chatScreen()
        // The adapter is taken before sending, so the await below can watch its data change.
        val chat = adapterOf(a, R.id.refresh_rv) as ChatAdapter
        a.type(R.id.chat_edt, "年假怎么请")
        a.tap(R.id.chat_send_btn)
        // Passes only on a row that contains the question text, is no longer loading and whose
        // sent_by_user is not 1, so the user's own bubble alone never satisfies it.
        await { chat.data.any { it.text?.contains("年假怎么请") == true && !it.loadingAnswer && it.sent_by_user != 1 } }
        // The session created by the first question takes the question text as its remark in the
        // chatSessions table.
        assertTrue(standInTable("chatSessions").any { it.get("remark").asString == "年假怎么请" })
        // the screen refuses to switch sessions until the whole answer has streamed in
        await { !a.presenter.isAnswering() }
        // the new session reopens from the drawer with its question, answer and their times
        val sessions = a.openSessions()
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the second
        // drawer row is awaited before it is clicked.
        await { sessions.findViewHolderForAdapterPosition(1) != null }
        sessions.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // After reopening, exactly the question and the answer must be listed, and each must carry
        // a message_id.
        await { chat.data.size == 2 && chat.data.all { it.message_id != null } }
        // Today's date is formatted as yyyy-MM-dd with the default locale and time zone; exactly
        // two visible texts starting with it stand for the question's time and the answer's time.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        await { testutil.Screens.texts(a.window.decorView).count { it.startsWith(today) } == 2 }
        testutil.Screens.show(a)
    }

    @Test
    fun aSessionsHistoryIsShown() {
        val a = chatScreen()
        // Clicking the first drawer row loads that session's history, which is expected to hold
        // one question and one answer.
        a.openSessions().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = adapterOf(a, R.id.refresh_rv) as ChatAdapter
        await { chat.data.size == 2 }
        assertEquals(listOf("压铸机报价要哪些参数", "需要吨位、模具尺寸和交期。"), chat.data.map { it.text })
        // The answer row's icon holds the display name, while the model selector in
        // anotherModelIsChosen shows the lower-case id.
        assertEquals("DeepSeek", chat.data[1].icon)
        // a long press on the answer copies it
        val rv = a.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_rv).recyclerView
        await { rv.findViewHolderForAdapterPosition(1) != null }
        // The long press goes to the answer's tt_text view, not to the whole row, and the copied
        // text is then read back from the system clipboard.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tt_text).performLongClick()
        val clip = (a.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip
        assertEquals("需要吨位、模具尺寸和交期。", clip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun aSessionIsRenamed() {
        val a = chatScreen()
        val sessions = a.openSessions()
        a.sessionMenu(sessions, "重命名")
        // The rename entry starts CommentDialog as an activity, so it is built from the intent
        // that was started and gets the same extras.
        val d = Robolectric.buildActivity(CommentDialog::class.java, shadowOf(a).nextStartedActivity).setup().get()
        d.type(R.id.comment_edt, "报价参数")
        d.tap(R.id.comment_send_btn)
        // The drawer adapter only changes after the rename round trip, so it is polled before the
        // table is checked.
        await { (sessions.adapter as SessionAdapter).data[0].remark == "报价参数" }
        assertEquals("报价参数", standInTable("chatSessions")[0].get("remark").asString)
    }

    @Test
    fun aSessionIsDeleted() {
        val a = chatScreen()
        val sessions = a.openSessions()
        // The delete label is looked up from the string resource, so the match follows whichever
        // language the resources resolve to.
        a.sessionMenu(sessions, a.getString(R.string.menu_item_delete))
        // Deleting asks first; the session is removed only after the AlertDialog's positive button
        // is clicked.
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { (sessions.adapter as SessionAdapter).data.isEmpty() }
        // With one session present, deleting it leaves both the drawer and the chatSessions table
        // empty.
        assertTrue(standInTable("chatSessions").isEmpty())
    }

    @Test
    fun anotherModelIsChosen() {
        val a = chatScreen()
        // The selector starts on the stored model; picking wheel position 1 switches the label and
        // writes the new name to chatUserModels.
        assertEquals("deepseek", a.textOf(R.id.clark_select_user_tv))
        a.tap(R.id.model_ll)
        pickOption(1)
        await { a.textOf(R.id.clark_select_user_tv) == "qwen" }
        assertEquals("qwen", standInTable("chatUserModels")[0].get("modelName").asString)
    }

    @Test
    fun anotherFilterNarrowsTheFiles() {
        // The last search type is kept in Prefs and read when the screen opens, so it must be set
        // before the activity is built.
        Prefs.putString("last_chat_search_type", "制度")
        val a = chatScreen()
        assertEquals("制度", a.textOf(R.id.filter_tv))
        a.tap(R.id.filter_ll)
        pickOption(1)
        // department_tv showing the matching file proves the file list reloaded; then the label
        // and the saved preference must both hold the new type.
        await { a.textOf(R.id.department_tv) == "报价流程.docx" }
        assertEquals("报价", a.textOf(R.id.filter_tv))
        assertEquals("报价", Prefs.getString("last_chat_search_type", null))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun attendanceMonthIsShownAndConfirmed() {
        // Native graphics mode lets Screens.show draw the screen; the name text appearing means
        // the month's data has loaded.
        val a = Robolectric.buildActivity(CheckingActivity::class.java).setup().get()
        await { a.findViewById<TextView>(R.id.tv_name).text.toString() == "管理员" }
        Screens.show(a)
        assertEquals("16 小时", a.textOf(R.id.tv_statutory_holiday_hours)) // 本月使用法定假
        // Confirming the payslip by its button text sets status 1 on the first attendance record.
        Screens.tap(a.window.decorView, "确认工资条")
        await { standInTable("attendance")[0].get("status").asInt == 1 }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun punchBoardCountsAndLateList() {
        val a = Robolectric.buildActivity(ClockActivity::class.java).setup().get()
        // The counter is awaited until it ends in 1, which is the single late arrival that the
        // late list below must show.
        await { a.findViewById<TextView>(R.id.tv_laterArrivalNumber).text.endsWith("1") }
        Screens.show(a)
        Screens.tap(a.window.decorView, "迟到")
        // The detail screen is built from the intent that the tap started, so it opens on the same
        // list the tap asked for.
        val d = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        await { d.recyclerView.adapter?.itemCount == 1 }
        // the row shows its punches and their state
        await { testutil.Screens.texts(d.recyclerView).containsAll(listOf("员工", "09:20:00", "18:00:00", "迟到")) }
        testutil.Screens.show(d)
    }

    @Test
    fun afterTheDepartmentFilterEachRowShowsItsOwnPunches() {
        val a = Robolectric.buildActivity(ClockActivity::class.java).setup().get()
        // Any text in the counter means the board has loaded before the detail button is tapped.
        await { a.findViewById<TextView>(R.id.tv_laterArrivalNumber).text.isNotEmpty() }
        Screens.tap(a.window.decorView, "明细")
        val d = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // departments must be filled as well, because the picker position below is taken from its
        // index.
        await { testutil.Screens.texts(d.recyclerView).containsAll(listOf("管理员", "员工", "赵六", "孙七")) && d.departments.isNotEmpty() }
        // 生产部 holds 员工 (punched 09:20 and 18:00) and 赵六 (no punch), shown in the rows that held 管理员 and 员工
        Screens.tap(d.window.decorView, "筛选")
        // The filter opens a LinkagePicker; its first wheel is set to the department's index in
        // d.departments, so the wheel and that list must share one order.
        val picker = ShadowDialog.getLatestDialog() as LinkagePicker
        picker.wheelLayout.firstWheelView.setDefaultPosition(d.departments.indexOf("生产部"))
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
        // Two rows that include 赵六 mean the filtered data has replaced the earlier four-person
        // list.
        await { d.recyclerView.adapter?.itemCount == 2 && testutil.Screens.texts(d.recyclerView).contains("赵六") }
        // Each row's texts are read on their own, to prove the reused row views show their new
        // person's punches and not those of the people who held them before.
        val rows = (0..1).map { testutil.Screens.texts(d.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertEquals("员工", rows[0][0])
        assertTrue(rows[0].containsAll(listOf("09:20:00", "18:00:00")))
        // A person with no punch shows only the name and the no-punch label.
        assertEquals(listOf("赵六", "未打卡"), rows[1])
    }

    @Test
    fun rulesList() {
        val a = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        // Two rules are expected in refresh_lay, with the attendance rule first.
        val rules = adapterOf(a, R.id.refresh_lay) as RuleAdapter
        await { rules.data.size == 2 }
        assertEquals("考勤管理制度", rules.data[0].title)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun payslipIsMaskedUntilTapped() {
        val a = Robolectric.buildActivity(SalaryActivity::class.java).setup().get()
        // The list must hold at least one item before the total is read, so the mask check cannot
        // pass on a screen that has not loaded.
        await { (a.findViewById<StateRecyclerView>(R.id.salary_rv).recyclerView.adapter?.itemCount ?: 0) > 0 }
        assertEquals("*****", a.findViewById<TextView>(R.id.tv_salary).text.toString())
        Screens.show(a)
        // The eye toggle unmasks at once, so the real amount is asserted without waiting.
        a.tap(R.id.iv_see_nosee)
        assertEquals("8650.5", a.findViewById<TextView>(R.id.tv_salary).text.toString())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun visitorIsAddedAndListed() {
        val list = Robolectric.buildActivity(VisitRecordActivity::class.java).setup().get()
        // One visit is listed before adding, so the new record is found by its name in the table
        // and not by a count.
        val visits = adapterOf(list, R.id.refresh_lay) as VisitRecordAdapter
        await { visits.data.size == 1 }
        Screens.show(list)
        list.tap(R.id.visit_add_iv)
        val e = Robolectric.buildActivity(EditVisitRecordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        Screens.show(e)
        // The arrival time is set directly on the TextView instead of through its picker.
        e.findViewById<TextView>(R.id.arrive_time_tv).text = "2026-12-20 10:00"
        e.type(R.id.custom_name_tv, "赵客")
        e.type(R.id.docking_person_tv, "李四")
        e.type(R.id.docking_call_tv, "13900000001")
        // edit_status saves the form, and the visits table then gains a row with the typed
        // customer name.
        e.tap(R.id.edit_status)
        await { standInTable("visits").any { it.get("customerName").asString == "赵客" } }
    }

    @Test
    fun newNasFilesAreUploaded() {
        val a = Robolectric.buildActivity(FileUploadActivity::class.java).setup().get()
        val files = adapterOf(a, R.id.refresh_lay) as FileUploadAdapter
        await { files.data.size == 2 }
        // Only the second entry is marked selected, directly on its data, so exactly one nasFiles
        // row must turn to status 1.
        files.data[1].isSelect = true
        a.tap(R.id.upload_file_btn)
        await { standInTable("nasFiles").count { it.get("status").asInt == 1 } == 1 }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun officeRulesMenuOpensItsDetails() {
        val a = Robolectric.buildActivity(ManageMentActivity::class.java).setup().get()
        Screens.show(a)
        // Tapping the menu text only starts ManageMentDetailsActivity; its class is checked, and
        // then it is set up with that intent to show it loads without throwing.
        Screens.tap(a.window.decorView, "考勤管理")
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ManageMentDetailsActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(ManageMentDetailsActivity::class.java, next).setup()
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun scannedOrderIsReportedAndListed() {
        val a = Robolectric.buildActivity(ReportWorkActivity::class.java).setup().get()
        // The pipe-separated scan string is set as if the scanner had returned it, and
        // submitScanResult sends it.
        a.scanResult = "SM2026001|x|N001|BP-100"
        a.submitScanResult()
        // The work detail and the permission must both have loaded before the form is filled.
        await { a.workDetail != null && a.permission != null }
        assertEquals("支架", a.findViewById<TextView>(R.id.name_tv).text.toString())
        a.tap(R.id.product_process_view)
        // The process picker is confirmed at its default position, and that fills the work
        // content.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        assertEquals("支架两侧折弯 90°", a.findViewById<TextView>(R.id.work_content_tv).text.toString())
        a.findViewById<EditText>(R.id.report_num_tv).setText("3")
        Screens.show(a)
        a.tap(R.id.sure_report_btn)
        // Exactly one report row is saved, and its machine field must match.
        await { standInTable("smOrderReports").size == 1 }
        assertEquals("ZW-01", standInTable("smOrderReports")[0].get("machine").asString)

        Screens.tap(a.window.decorView, "报工记录")
        // The report records screen opens from the text button and lists the saved report.
        val r = Robolectric.buildActivity(ReportRecordActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        await { (adapterOf(r, R.id.refresh_lay) as BaseQuickAdapter<*, *>).data.size == 1 }
        await { Screens.texts(r.window.decorView).contains("支架") }
        // Screens.show returns the screen's texts in order, so each value is read as the text
        // right after its label.
        val shown = Screens.show(r)
        assertEquals("支架", shown[shown.indexOf("零件号") + 1])
        assertEquals("LK-400T 压铸机", shown[shown.indexOf("产品名称") + 1])
        assertEquals("支架两侧折弯 90°", shown[shown.indexOf("工作内容") + 1])
    }

    @Test
    fun blueprintOpensOnTheDrawingServerTheSettingNames() {
        // The viewer address is built from the stubserver.bind system property; saving it in Prefs
        // makes the blueprint button open that server.
        val server = "http://" + System.getProperty("stubserver.bind") + "/drawing-viewer/"
        Prefs.putString("drawing_server_url", server)
        val a = Robolectric.buildActivity(ReportWorkActivity::class.java).setup().get()
        a.scanResult = "SM2026001|x|N001|BP-100"
        a.submitScanResult()
        await { a.workDetail != null }
        Screens.tap(a.window.decorView, "查看图纸")
        val f = Robolectric.buildActivity(FullScreenWebActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        var web: WebViewFragment? = null
        // Waits until the WebViewFragment is attached with a url, and keeps it in web for the
        // checks below.
        await { (f.supportFragmentManager.findFragmentById(R.id.content) as? WebViewFragment)?.also { web = it }?.url != null }
        assertEquals(server, web!!.url)
        // Robolectric's WebView loads nothing: the form it posts is sent here as the page would send it.
        val form = (f.intent.getSerializableExtra("WebKey") as WebData).content
        // The form from the WebData extra is posted, url-encoded, to the same URL; execute blocks,
        // and use closes the response once the body is read.
        val post = Request.Builder().url(web!!.url).post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build()
        val page = OkHttpClient().newCall(post).execute().use { it.body()!!.string() }
        // The returned page must mention the blueprint number and the department, which shows that
        // the form carried the scan's data.
        assertTrue(page, page.contains("BP-100") && page.contains("机架钣金事业部"))
    }

    @Test
    fun chatAndDrawingRules() {
        val a = chatScreen()
        val sessions = a.openSessions()
        a.sessionMenu(sessions, "重命名")
        val d = Robolectric.buildActivity(CommentDialog::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // A remark of only spaces is refused with a toast, the dialog stays open and the stored
        // remark keeps its earlier value.
        d.type(R.id.comment_edt, "   ")
        d.tap(R.id.comment_send_btn)
        assertEquals("内容不能为空", latestToast())
        assertFalse(d.isFinishing)
        assertEquals("报价问题", standInTable("chatSessions")[0].get("remark").asString)

        // A new chat shows the empty-session panel and clears the message list.
        a.tap(R.id.new_chat_tv)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.session_new_ll).visibility)
        assertTrue((adapterOf(a, R.id.refresh_rv) as ChatAdapter).data.isEmpty())

        val r = Robolectric.buildActivity(ReportWorkActivity::class.java).setup().get()
        // With no scan done, the drawing button starts nothing.
        r.tap(R.id.watch_pic_btn)
        assertEquals(null, shadowOf(r).nextStartedActivity)
        // A WebData without a url makes FullScreenWebActivity show a toast and finish itself
        // during setup.
        val f = Robolectric.buildActivity(FullScreenWebActivity::class.java, Intent().putExtra("WebKey", WebData())).setup().get()
        assertEquals("参数有误，url地址为空", latestToast())
        assertTrue(f.isFinishing)
    }

    private fun chatScreen(): ChatActivity {
        val a = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // The chat screen counts as ready once both pickers exist and no loading dialog is
        // showing; clicking sooner could act on views that the late load replaces.
        await { a.modelDialog != null && a.filterDialog != null && a.loadingDialog?.isShowing != true }
        return a
    }

    /** Opens the sessions drawer from the title and waits for its first row. */
    private fun ChatActivity.openSessions(): RecyclerView {
        // The title's right-hand text opens the sessions drawer.
        findViewById<CommonTitleView>(R.id.common_title).getRightTextTv().performClick()
        val rv = findViewById<StateRecyclerView>(R.id.session_rv).recyclerView
        await { rv.findViewHolderForAdapterPosition(0) != null }
        return rv
    }

    /** The first session's "more" button, then the named entry of the menu it pops up. */
    private fun ChatActivity.sessionMenu(sessions: RecyclerView, entry: String) {
        sessions.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.more_iv).performClick()
        // The session menu is a PopupWindow; the application shadow exposes the latest one, and
        // its content holds the entries' RecyclerView.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view)
        // Entries are matched by toString, so the menu adapter's items must print as their labels.
        val row = (menu.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { it.toString() == entry }
        await { menu.findViewHolderForAdapterPosition(row) != null }
        menu.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** Turns the open option picker's wheel to a position and confirms. */
    private fun pickOption(position: Int) {
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        // setDefaultPosition turns the wheel without a scroll gesture, and the ok button then
        // reports that position.
        picker.wheelLayout.wheelView.setDefaultPosition(position)
        picker.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }

    @Test
    fun officeRulesAndErrors() {
        // Saving an empty visit form is refused with a toast, and the table keeps its one existing
        // visit.
        val e = Robolectric.buildActivity(EditVisitRecordActivity::class.java).setup().get()
        e.tap(R.id.edit_status)
        assertTrue(latestToast()!!.isNotEmpty())
        assertEquals(1, standInTable("visits").size)

        val r = Robolectric.buildActivity(ReportWorkActivity::class.java).setup().get()
        // Reporting before any scan is refused with a toast.
        r.tap(R.id.sure_report_btn)
        assertEquals("请先扫描二维码", latestToast())
        // An order number the server does not know leads to the no-detail toast.
        r.scanResult = "NOPE|x|N9|BP-9"
        r.submitScanResult()
        await { latestToast() == "未获取到详情信息" }
    }
}
