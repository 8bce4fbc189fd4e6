package files

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.lk.produce.core.base.video.VideoPlayActivity
import com.lk.produce.core.doc.PdfPreviewActivity
import com.lk.produce.core.doc.TbsDocPreviewActivity
import java.util.Locale

/**
 * Opens a file, local path or URL, in the app's own preview screen for its type: PDFs in
 * PdfPreviewActivity, videos (or any file the caller marks as one) in VideoPlayActivity, other
 * documents in TbsDocPreviewActivity.
 */
object FileOpener {

    private val VIDEO = setOf("mp4", "mov", "avi", "3gp", "mkv", "m4v", "flv", "wmv")
    private val OFFICE = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "txt")

    /** The extension of [path] in lower case, without any query; "" when it has none. */
    @JvmStatic
    fun extension(path: String?): String {
        val name = (path ?: "").substringBefore('?').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase(Locale.ROOT) else ""
    }

    /** Whether [url] is an office document, which the server converts to PDF before it is shown. */
    @JvmStatic
    fun needTransform(url: String?): Boolean = extension(url) in OFFICE

    /**
     * @param isVideo plays the path in the video player whatever its extension (callers pass fileType == 2, 视频)
     * @param name the title shown over the file; [title] is the same, under the name some
     *             callers use
     * @param darkMode kept for the callers; the previews have one look
     */
    @JvmStatic
    @JvmOverloads
    fun open(
        activity: Context?,
        path: String?,
        isVideo: Boolean = false,
        name: String? = null,
        darkMode: Boolean = false,
        title: String? = null
    ) {
        val context = activity ?: return
        if (TextUtils.isEmpty(path)) {
            return
        }
        val shownTitle = title ?: name
        val ext = extension(path)
        when {
            isVideo || ext in VIDEO -> VideoPlayActivity.start(context, path, title = shownTitle)
            ext == "pdf" -> PdfPreviewActivity.start(context, shownTitle, path)
            else -> {
                val intent = Intent(context, TbsDocPreviewActivity::class.java)
                intent.putExtra("filePath", path)
                intent.putExtra("fileExt", ext)
                context.startActivity(intent)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun openFile(
        activity: Context?,
        path: String?,
        isVideo: Boolean = false,
        name: String? = null,
        darkMode: Boolean = false,
        title: String? = null
    ) = open(activity, path, isVideo, name, darkMode, title)
}
