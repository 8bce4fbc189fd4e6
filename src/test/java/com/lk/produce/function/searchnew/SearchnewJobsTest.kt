package com.lk.produce.function.searchnew

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.R
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** The company archive (档案中心) against the stand-in. */
@RunWith(StandInRunner::class)
class SearchnewJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    fun archiveListsFilesAndSearchesByKeyword() {
        val activity = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        awaitText(activity, "LK-800 说明书")
        val list = activity.findViewById<com.lk.produce.widget.SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        assertEquals(2, (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size)

        val edit = activity.findViewById<android.view.View>(R.id.search_view).findViewById<EditText>(R.id.et_select)
        edit.setText("宣传")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.awaitMain { texts(activity).none { it.contains("LK-800 说明书") } }
        awaitText(activity, "LK-350 宣传片")
    }

    @Test
    fun aTappedQrCodeIsRefreshedAndLeavesTheList() {
        val activity = Robolectric.buildActivity(DataSearchActivity::class.java).setup().get()
        val title = activity.findViewById<com.example.commonsdk.widget.CommonTitleView>(R.id.common_title)
        title.getRightPart().getChildAt(title.getRightPart().childCount - 1).performClick()
        val qr = activity.findViewById<RecyclerView>(R.id.rv_ppt)
        StandIn.awaitMain { (qr.adapter?.itemCount ?: 0) == 2 }
        StandIn.awaitMain { qr.findViewHolderForAdapterPosition(0) != null }
        qr.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StandIn.awaitMain { StubServer.store().table("archive_qr").size == 1 }
        StandIn.awaitMain { qr.adapter!!.itemCount == 1 }
        assertEquals("880002", StubServer.store().table("archive_qr")[0].get("code").asString)
    }

    @Test
    fun categoryPickerListsTheCategories() {
        val activity = Robolectric.buildActivity(CategoryPickActivity::class.java).setup().get()
        awaitText(activity, "产品资料")
    }

    private fun editScreen(): DataEditActivity {
        val detail = StubServer.store().find("archive_files", "id", 1).toString()
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DataEditActivity::class.java)
            .putExtra("detail", detail)
        return Robolectric.buildActivity(DataEditActivity::class.java, intent).setup().get()
    }

    @Test
    fun editingAFileSavesItsNewTitle() {
        val activity = editScreen()
        activity.findViewById<EditText>(R.id.title_chinese_edt).setText("LK-800 使用说明书")
        activity.findViewById<android.view.View>(R.id.bt_commit).performClick()
        StandIn.awaitMain { activity.isFinishing }
        assertEquals("LK-800 使用说明书", StubServer.store().find("archive_files", "id", 1).get("nameZh").asString)
        assertEquals(2, StubServer.store().find("archive_files", "id", 1).getAsJsonArray("grades")[0].asJsonObject.get("id").asInt)
    }

    @Test
    fun aFileWithoutChineseTitleIsNotSaved() {
        val activity = editScreen()
        activity.findViewById<EditText>(R.id.title_chinese_edt).setText("")
        activity.findViewById<android.view.View>(R.id.bt_commit).performClick()
        assertEquals("请输入中文标题", SchedSearchTesting.lastToast())
        assertEquals("LK-800 说明书", StubServer.store().find("archive_files", "id", 1).get("nameZh").asString)
    }
}
