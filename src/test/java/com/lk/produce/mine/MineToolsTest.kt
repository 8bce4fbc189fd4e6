/*
 * Exercises the profile avatar change, the hidden setting tool and the PDF preview against the
 * StubServer through real activities built by Robolectric. Each test starts from setUp: the server
 * is reset to its seed, "staff" is logged in, and the production environment is selected. Work
 * that finishes on a background thread reaches the activity only when the main looper runs, so
 * every later check goes through await, which idles that looper until the condition holds or eight
 * seconds pass. Results are then checked on the server's tables, or by fetching the stored file
 * with a separate OkHttp client.
 */
package com.lk.produce.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.prefs.Prefs
import com.example.commonsdk.SystemMediaPickerActivity
import com.lk.produce.R
import com.lk.produce.SettingToolActivity
import com.lk.produce.login.app
import com.lk.produce.login.await
import com.lk.produce.login.freshLoggedOut
import com.lk.produce.login.latestToast
import com.lk.produce.login.loginAs
import com.lk.produce.login.standInTable
import com.lk.produce.login.tap
import com.lk.produce.login.textOf
import com.lk.produce.mine.person.PersonInfoActivity
import com.lk.produce.core.doc.PdfPreviewActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import testutil.Screens
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner
import java.io.File

/** Mine's profile avatar (OSS upload) and the hidden setting tool (environment, APK upload, update config). */
@RunWith(StandInRunner::class)
class MineToolsTest {
    @Before
    fun setUp() {
        // Order matters: the reset also rebuilds the shared HTTP client, so the login must come
        // after it.
        freshLoggedOut()
        // The avatar test later looks up the "users" row with username "staff", so this login and
        // that lookup must name the same user.
        loginAs("staff", "staff123")
        // The apk test asserts the production label and that one tap on net_btn turns this flag
        // true, so every test has to start with it false.
        Prefs.commitBoolean("isTest", false)
    }

    /**
     * Reads the whole body without checking the status, so a missing file shows up as a byte
     * mismatch in the assertion rather than as an exception.
     */
    private fun fetch(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun newAvatarIsUploadedAndSaved() {
        val a = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        Screens.tap(a.window.decorView, "编辑")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // the avatar row it shows is laid out
        Screens.show(a)
        Screens.tap(a.window.decorView, "更换头像")
        // The avatar row starts the picker with a plain start, not a start for result, so the next
        // started intent is where it is found.
        val picker = shadowOf(a).nextStartedActivity
        assertEquals(SystemMediaPickerActivity::class.java.name, picker.component!!.className)
        Robolectric.buildActivity(SystemMediaPickerActivity::class.java, picker).setup()
        // The gallery's answer, as the picker hands it to its caller.
        val photo = File(app.cacheDir, "face.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The picked photo holds four bytes, 1 to 4, so the fetch below must return exactly those
        // four from the uploaded URL.
        SystemMediaPickerActivity.getCallback()!!.onMultipleResult(1101, listOf(Uri.fromFile(photo)), null)
        await { a.portraitUrl != null }
        // The URL itself is the failure message, so a wrong prefix is printed in the report.
        assertTrue(a.portraitUrl, a.portraitUrl.startsWith("https://oss.example/miniapp-szljkj/LKAdmin/personalCenter/avatar/"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), fetch(a.portraitUrl))

        a.btnSubmit.performClick()
        // The submit saves asynchronously, so the test polls the server's row until its
        // portraitUrl equals the uploaded URL.
        await { StubServer.store().find("users", "username", "staff").get("portraitUrl")?.asString == a.portraitUrl }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun failedAvatarUploadClosesTheUploadDialog() {
        val a = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        Screens.tap(a.window.decorView, "编辑")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Screens.tap(a.window.decorView, "更换头像")
        Robolectric.buildActivity(SystemMediaPickerActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        // A picked picture that is gone before it is read: the OSS put cannot open it and fails.
        val gone = File(app.cacheDir, "gone.png").apply { delete() }
        SystemMediaPickerActivity.getCallback()!!.onMultipleResult(1101, listOf(Uri.fromFile(gone)), null)
        // Checked with no looping in between: the dialog must already be open when the picker's
        // callback returns, before the failed upload is reported back.
        assertTrue(a.uploadDialog.isShowing)
        await { !a.uploadDialog.isShowing }
        // A failed put leaves portraitUrl unset, so a later submit has no new avatar to save.
        assertEquals(null, a.portraitUrl)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun apkIsUploadedAndPublishedAsTheInternalUpdate() {
        val t = Robolectric.buildActivity(SettingToolActivity::class.java).setup().get()
        // The label reflects isTest as set to false in setUp.
        assertEquals("当前是生产环境", t.textOf(R.id.current_env_tv))
        Screens.show(t)
        Screens.tap(t.window.decorView, "选择上传apk文件")
        val pick = shadowOf(t).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val apk = File(app.cacheDir, "lkworld_9.9.9.apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(apk)))
        // The picked file is copied after the result arrives, so the test waits until the full
        // 2048 bytes are present, not merely until apkFile is set.
        await { t.apkFile?.length() == 2048L }
        t.tap(R.id.upload_btn)
        val name = t.apkFile!!.name
        // With no dialog yet the safe call yields null, which is not false, so this waits until a
        // dialog exists and has closed.
        await { t.loadingDialog?.isDialogShowing == false }
        // The upload is stored under app/ with the apk's own file name, and all 2048 bytes must
        // arrive.
        assertEquals(2048, fetch("https://prod-server.example/app/$name").size)

        Thread.sleep(350) // one more tap on the tool's buttons within 300 ms is dropped
        t.tap(R.id.update_config_info)
        await { latestToast() == "调用更新信息接口: true" }
        // The published update config is the "commonConfigs" row of type internal_update, and its
        // json must now point at the uploaded apk.
        val config = standInTable("commonConfigs").first { it.get("type").asString == "internal_update" }
        assertTrue(config.get("json").asString.contains("https://prod-server.example/app/$name"))
        t.tap(R.id.check_update_info)
        await { latestToast() == "解析成功" }

        t.tap(R.id.net_btn)
        assertTrue(Prefs.getBoolean("isTest", false))
        assertEquals("切换到正式环境", t.findViewById<TextView>(R.id.net_btn).text.toString())
        // Put back so that the production setting does not outlast this test.
        Prefs.commitBoolean("isTest", false)
    }

    @Test
    fun pdfPreviewDownloadsAndShowsTheDocument() {
        val url = "https://oss.example/miniapp-szljkj/LKAdmin/docs/manual/handbook.pdf"
        // SAMPLE_PDF is read by reflection because it is a private static field.
        val pdf = Class.forName("stubserver.routes.SchedSearchRoutes").getDeclaredField("SAMPLE_PDF").apply { isAccessible = true }.get(null) as ByteArray
        // The PDF is first stored at the URL with a PUT, so the preview has something to download;
        // the answer is only closed.
        OkHttpClient().newCall(Request.Builder().url(url).put(RequestBody.create(MediaType.get("application/pdf"), pdf)).build()).execute().close()
        // A bare activity serves as the caller, so the intent that start() launches can be read
        // from it.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        PdfPreviewActivity.start(home, null, url)
        val p = Robolectric.buildActivity(PdfPreviewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // filePath is set only once the download has finished.
        await { p.filePath != null }
        // What the viewer is handed; Robolectric's PdfRenderer has no native part to draw pages with.
        assertArrayEquals(pdf, File(p.filePath!!).readBytes())
        assertTrue(Screens.show(p).contains("handbook"))

        // An empty URL starts nothing; the only result is the toast checked below.
        PdfPreviewActivity.start(home, null, "")
        assertEquals(home.getString(R.string.address_empty), latestToast())
    }

    @Test
    fun settingToolRules() {
        // No file has been picked in this activity, so both actions must refuse.
        val t = Robolectric.buildActivity(SettingToolActivity::class.java).setup().get()
        t.tap(R.id.upload_btn)
        assertEquals("文件不存在，先选择文件", latestToast())
        t.tap(R.id.update_config_info)
        assertEquals("请先上传apk文件", latestToast())
        val config = standInTable("commonConfigs").first { it.get("type").asString == "internal_update" }
        // The seeded config still names lkworld_1.2.apk, which shows that the refused update left
        // it unchanged.
        assertTrue(config.get("json").asString.contains("lkworld_1.2.apk"))
    }
}
