/*
 * Uploads a file to the OSS address with a plain OkHttp PUT, then opens the viewer for it and
 * checks what that viewer was handed. For a PDF this is the URL loaded into the WebView; for an
 * office document, the downloaded bytes and the extension. Each test starts from freshLoggedOut.
 */
package com.lk.produce.core.doc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.webui.WebData
import com.example.commonsdk.web.WebViewFragment
import com.lk.produce.R
import com.lk.produce.login.await
import com.lk.produce.login.freshLoggedOut
import com.lk.produce.login.latestToast
import files.FileOpener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.Screens
import testutil.StandInRunner
import java.io.File

/** The web PDF viewer (activity and its fragment) and the office document viewer, fed from the OSS stand-in. */
@RunWith(StandInRunner::class)
class DocViewersTest {
    private val base = "https://oss.example/miniapp-szljkj/LKAdmin/docs/viewer/"

    @Before
    fun setUp() = freshLoggedOut()

    /**
     * The response is closed at once; only the stored bytes matter to the tests.
     */
    private fun put(url: String, bytes: ByteArray) =
        OkHttpClient().newCall(Request.Builder().url(url).put(RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build()).execute().close()

    /**
     * WebData carries the address in name and the title shown on screen in encoding, as the title
     * assertion below confirms.
     */
    private fun webIntent(a: Activity, url: String?) = Intent(a, PdfWebViewActivity::class.java)
        .putExtra("WebKey", WebData().apply { name = url; encoding = "合同.pdf" })

    @Test
    fun pdfWebViewerLoadsTheDocumentAddress() {
        val url = base + "contract.pdf"
        put(url, byteArrayOf(37, 80, 68, 70))
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        val a = Robolectric.buildActivity(PdfWebViewActivity::class.java, webIntent(home, url)).setup().get()
        // What the WebView is handed; Robolectric's WebView fetches nothing itself.
        assertEquals(url, shadowOf(a.webFragment!!.webView).lastLoadedUrl)
        assertTrue(Screens.texts(a.window.decorView).contains("合同.pdf"))

        // The same screen with the PDF fragment's settings: file pages may not read other origins, pictures are not fetched.
        val args = Bundle().apply { putSerializable("WebKey", webIntent(home, url).getSerializableExtra("WebKey")) }
        // The fragment gets the same WebKey bundle the activity reads and is swapped into
        // h5_content_layout with commitNow, so its WebView exists when the next line reads it.
        val pdf = Fragment.instantiate(a, PdfWebFragment::class.java.name, args) as WebViewFragment
        a.supportFragmentManager.beginTransaction().replace(R.id.h5_content_layout, pdf).commitNow()
        val web = pdf.webView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        assertTrue(web.settings.blockNetworkImage)

        // An empty address makes the activity finish at once with a toast.
        val refused = Robolectric.buildActivity(PdfWebViewActivity::class.java, webIntent(home, "")).setup().get()
        assertTrue(refused.isFinishing)
        assertEquals("参数有误，url地址为空", latestToast())
    }

    @Test
    fun officeDocumentIsDownloadedForTheViewer() {
        val url = base + "price-list.docx"
        // 3000 bytes of the values 0 to 250 repeating, so a truncated or reordered download does
        // not compare equal.
        val doc = ByteArray(3000) { (it % 251).toByte() }
        put(url, doc)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        // FileOpener is expected to start TbsDocPreviewActivity from home for this address.
        FileOpener.open(home, url)
        val open = shadowOf(home).nextStartedActivity
        assertEquals(TbsDocPreviewActivity::class.java.name, open.component!!.className)
        val a = Robolectric.buildActivity(TbsDocPreviewActivity::class.java, open).setup().get()
        // resolvedPath is awaited until it is non-null, because the download completes after setup
        // returns.
        await { a.resolvedPath != null }
        // What the viewer is handed: the downloaded file and its type, under the file's name as the title.
        assertArrayEquals(doc, File(a.resolvedPath).readBytes())
        assertEquals("docx", a.fileExt)
        assertTrue(Screens.texts(a.window.decorView).contains("price-list.docx"))
        // By then the loading dialog is no longer showing.
        assertFalse(a.loadingDialog.isDialogShowing)
    }
}
