/*
 * Copies a local file into the shared Documents folder and can confirm it with a centred message.
 * saveToDocuments chooses the route by API level: up to Android 10 it opens a FileOutputStream on
 * the public folder, and above that it inserts a MediaStore row under RELATIVE_PATH Documents and
 * writes to the returned URI. Both routes hand the stream to copyFileToStream, whose Boolean
 * result decides whether the message appears.
 */
package app.common2

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.yl.lib.privacy_proxy.PrivacyProxyResolver
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * 简单文件保存工具类
 */
object FileSaver {

    /**
     * 仅从源文件复制到目标输出流
     * @return true if success, false otherwise
     */
    fun copyFileToStream(srcPath: String?, outputStream: OutputStream?): Boolean {
        // Closing bos also closes the caller's outputStream, so that stream cannot be reused after
        // this returns.
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            bis = BufferedInputStream(FileInputStream(srcPath))
            bos = BufferedOutputStream(outputStream)
            val buffer = ByteArray(1024)
            while (true) {
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes three
                // writes of 1024, 1024 and 452 bytes.
                val read = bis.read(buffer, 0, 1024)
                if (read == -1) break
                bos.write(buffer, 0, read)
            }
            bos.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // 关闭时的异常忽略
            try {
                bis?.close()
            } catch (e: IOException) {
            }
            try {
                bos?.close()
            } catch (e: IOException) {
            }
        }
    }


    /**
     * 保存到 Documents 目录
     * - Android 11+ 使用 MediaStore
     * - Android 10 及以下直接写入公共目录
     */
    fun saveToDocuments(
        srcPath: String,
        fileName: String,
        mimeType: String,
        showMessage: Boolean
    ) {
        try {
            var copied = false
            // Q is API 29, so the direct-file route covers Android 10 and lower.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // Android 10 及以下
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                if (!dir.exists()) dir.mkdirs()
                val destFile = File(dir, fileName)

                // The false argument means an existing file of the same name is truncated and
                // overwritten.
                val outputStream = FileOutputStream(destFile, false)

                copied = outputStream.use { copyFileToStream(srcPath, it) }
            } else {
                // Android 11+ 使用 MediaStore
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
                }

                val resolver = myApplication.contentResolver
                // insert can return null; then nothing is saved and no message is shown.
                val uri = PrivacyProxyResolver.Proxy.insert(resolver, MediaStore.Files.getContentUri("external"), values) ?: return
                copied = resolver.openOutputStream(uri)?.use { out ->
                    val ok = copyFileToStream(srcPath, out)
                    out.flush()
                    out.close()
                    ok
                } ?: false
            }

            // 可选提示
            if (showMessage && copied) {
                // The shown path is built from the public Documents folder and fileName, not read
                // back from the MediaStore row.
                val docsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                AppFacade.showCenteredMessage(null, "下载成功，文件路径：${File(docsDir, fileName).absolutePath}")
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
