/*
 * Static file helpers with no shared state. copyFile normalizes both paths, requires the source to
 * be a regular file and then streams its bytes through copyFileContents. ensureDirectory and
 * deleteFileQuietly create and remove paths. getPathFromUri turns a file or content Uri into a
 * filesystem path, querying the media data column for content Uris.
 */
package app.common2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 复制文件
     */
    public static void copyFile(String path, String copyPath) throws Exception {
        // Backslashes become forward slashes before File sees the paths, so a path written with
        // either separator is checked and opened the same way.
        path = normalizePath(path);
        copyPath = normalizePath(copyPath);
        File file = new File(path);
        boolean fileExists = file.isFile();
        // isFile is false both for a missing path and for a directory, so either case raises this
        // exception before any stream is opened.
        if (!fileExists) {
            throw new Exception("source file not found!");
        }
        copyFileContents(path, copyPath);
    }

    /**
     * 复制文件的内容
     */
    public static void copyFileContents(String oldPath, String copyPath) {
        // Both streams close automatically. Opening the output creates or truncates copyPath, and
        // that open fails when the parent directory is missing.
        try (FileInputStream inputStream = new FileInputStream(oldPath);
             FileOutputStream fileOutputStream = new FileOutputStream(copyPath)) {
            int byteRead = 0;
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream. For example, a
            // 2500-byte file takes writes of 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                byteRead = length;
                fileOutputStream.write(buffer, 0, byteRead);
            }
        } catch (IOException exception) {
            // An IOException is printed here and not rethrown, so callers, copyFile included, get
            // no failure signal.
            exception.printStackTrace();
        }
    }

    /**
     * 确保目录存在
     */
    public static void ensureDirectory(File directory) {
        // Runs mkdirs, which also creates missing parents, when the path is absent or is not a
        // directory. Its boolean result is not checked.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }
    }

    /**
     * 标准化路径
     */
    public static String normalizePath(String path) {
        // Example: a\b\c.txt becomes a/b/c.txt. A null path throws NullPointerException from
        // String.replace.
        return path.replace("\\", "/");
    }

    /**
     * 无异常删除文件
     */
    public static boolean deleteFileQuietly(File file) {
        // Returns true only when a regular file existed and File.delete succeeded. A null file, a
        // missing path, a directory or a SecurityException all give false.
        if (file != null) {
            try {
                if (file.exists() && file.isFile()) {
                    return file.delete();
                }
            } catch (SecurityException ignore) {
            }
        }
        return false;
    }


    /**
     * 根据uri获取路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();
        // A Uri without a scheme and a file Uri both yield their path part as is. Schemes other
        // than file and content leave the result null.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the path is the MediaStore DATA column of the first row. A null
            // cursor, an empty cursor or a missing column leaves the result null.
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = PrivacyProxyResolver.Proxy.query(contentResolver, uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }
}
