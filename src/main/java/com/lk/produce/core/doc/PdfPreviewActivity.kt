/*
 * Shows a PDF, downloading it first when the URL is remote. start() refuses remote URLs while
 * offline and refuses empty URLs, then passes url and title in the intent. initData sets the
 * title. It then either downloads the file into a cache directory while a loading dialog shows
 * progress, or uses the URL directly as a local path. Both paths store filePath and call
 * renderAction, which loads that file into the PDF view. A download error shows a message and
 * closes the dialog without rendering.
 */
package com.lk.produce.core.doc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import download.FileDownloader
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.http.CommonCallback
import kotlinx.android.synthetic.main.activity_pdf_preview.*
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.NetworkUtils2
import java.io.File

class PdfPreviewActivity : BaseMvpActivity<BasePresenter>() {

    /**
     * Reads filePath when invoked, not when defined, so filePath must be set first; a null path
     * hands fromFile a null file.
     */
    private val renderAction: () -> Unit = {
        pdfView.fromFile(if (filePath != null) File(filePath!!) else null)
            .enableSwipe(true)
            .spacing(resources.getDimensionPixelSize(R.dimen.dp_5)).load()
    }
    var filePath: String? = null;

    override fun getLayoutId(): Int = R.layout.activity_pdf_preview

    override fun initViews() {
        common_title.setDividerVisible(true)

        loadingDialog = LoadingDialog(this)
        // Not cancelable, so it stays up until onSuccess or onError dismisses it.
        loadingDialog.cancelable(false)
        loadingDialog.setSizes(
            resources.getDimensionPixelSize(R.dimen.dp_20),
            resources.getDimensionPixelSize(R.dimen.sp_13),
            resources.getDimensionPixelSize(R.dimen.dp_8)
        )


        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()

        // The !! throws if the activity is opened without a url extra; start() only launches with
        // a non-empty one.
        val url = intent.getStringExtra("url")!!
        val title = intent.getStringExtra("title")

        // Example: a URL ending in /report.v2.pdf gives the file name report.v2.pdf. With no title
        // extra, the title becomes report, since only the text before the first dot is kept.
        val fileName = Uri.parse(url).lastPathSegment ?: getString(R.string.document_details)
        common_title.setTitle(
            if (TextUtils.isEmpty(title)) fileName.split(".")[0] else title!!
        )
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val path = AppUtils.getCacheDirectory(this, "doc_preview_tbs")
            FileDownloader(
                this, path,
                object : FileDownloader.Callback {
                    override fun onSuccess(file: File) {
                        filePath = file.absolutePath
                        loadingDialog.dismissLoading()
                        renderAction()
                    }

                    override fun onStart() {
                        loadingDialog.showLoading()
                    }

                    override fun onProgress(progress: Int) {
                        super.onProgress(progress)
                        // Shows the download percentage as the dialog text.
                        loadingDialog.setLoadingText("资源加载进度$progress%")
                    }

                    override fun onError(exception: Exception) {
                        // A fresh CommonCallback is built only to turn the exception into a
                        // user-facing message.
                        val callback: CommonCallback<*> = CommonCallback<Any>()
                        AppFacade.showCenteredMessage(
                            this@PdfPreviewActivity,
                            callback.handleException(exception)
                        )
                        loadingDialog.dismissLoading()
                    }
                }).start(url)
        } else {
            // Non-http input is used directly as a file path, with no existence check.
            filePath = url
            renderAction()
        }
    }

    companion object {
        const val TAG = "PdfPreviewActivity"

        fun start(context: Context, title: String?, url:String?) {
            // The network check runs before the empty check and only for http or https URLs, so a
            // local path still opens while offline.
            if ((url?.startsWith("https://") == true ||
                        url?.startsWith("http://") == true) &&
                !NetworkUtils2.isNetworkConnected(context)) {
                AppFacade.showCenteredMessage(context, context.getString(R.string.network_unavailable))
                return
            }
            if (TextUtils.isEmpty(url)) {
                AppFacade.showCenteredMessage(context, context.getString(R.string.address_empty))
                return
            }
            val intent = Intent(context, PdfPreviewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
