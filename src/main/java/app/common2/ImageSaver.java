/*
 * Copies an image file into the shared gallery and returns its Uri, or null on any failure. On API
 * levels up to 29 it writes straight into the public DCIM directory and broadcasts a media-scanner
 * request. Above 29 it inserts a pending MediaStore row under DCIM, streams the bytes into it,
 * then clears the pending flag. saveImage chooses the path by SDK level and supplies a
 * StreamWriter that copies the source file through copyFileToStream. Debug messages print only
 * while debugEnabled is true.
 */
package app.common2;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {
    public static final String TAG = "i0";

    /**
     * False by default, so logDebug prints nothing unless this is set.
     */
    public static boolean debugEnabled;

    /**
     * 基于 MediaStore 的保存方法（Android 10 起可用）
     *
     * @param context Context
     * @param uid     文件名
     * @param writer  写入类
     *
     * @return 文件Uri
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri saveImageAndroid10(Context context, String uid, StreamWriter writer) {
        logDebug("Android 10 保存方法");
        String state = Environment.getExternalStorageState();
        Uri tableUri;
        // Uses the external images table when shared storage is mounted, otherwise the internal
        // one.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            tableUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, uid);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        // A pending entry stays hidden from other apps while bytes are written. The flag is set
        // back to 0 only after a successful write.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), tableUri, values);
        // A null Uri from the insert ends the save before any stream is opened.
        if (uri == null) {
            return null;
        }
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(uri);
            boolean written = writer.write(outputStream);
            // A false result becomes an exception so that it reaches the catch block, which
            // deletes the partly written row.
            if (!written) {
                throw new RuntimeException("保存失败");
            }

            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the pending row on any failure, whether opening, writing or updating throws.
            context.getContentResolver().delete(uri, null, null);
            return null;
        } finally {
            // Closed whether the save succeeded or not; errors on close are ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean writeFileTo(String filePath, OutputStream outputStream) {
        return copyFileToStream(filePath, outputStream);
    }

    /**
     * 直接写入公共 DCIM 目录的保存方法
     *
     * @param context Context
     * @param uid     文件名
     * @param writer  写入类
     *
     * @return 文件Uri
     */
    public static Uri saveImageLegacy(Context context, String uid, StreamWriter writer) {
        logDebug("Android 9 保存方法");
        String state = Environment.getExternalStorageState();
        // Returns null without writing if external storage is not mounted or
        // WRITE_EXTERNAL_STORAGE is not granted.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            logDebug("未挂载外置sd卡");
            return null;
        }
        if (!hasStoragePermission(context)) {
            logDebug("save to album need storage permission");
            return null;
        }
        File cameraDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // uid is used directly as the file name. FileOutputStream truncates, so an existing DCIM
        // file with that name is overwritten.
        File file = new File(cameraDirectory, uid);
        Uri insertResult = null;
        try (OutputStream outputStream = new FileOutputStream(file)) {
            boolean written = writer.write(outputStream);
            // The scanner broadcast and the returned Uri happen only when the writer reports
            // success.
            if (written) {
                insertResult = notifyMediaScanner(context, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertResult;
    }


    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.e(TAG, "log: " + msg);
        }
    }

    /**
     * 根据版本适配不同保存方法
     *
     * @param context  Context
     * @param filePath 原来路径
     * @param name     文件名
     *
     * @return 文件Uri，失败时为 null
     */
    public static Uri saveImage(Context context, String filePath, String name) {
        // Without a name, the current time in milliseconds plus ".jpg" is used; for example, 12345
        // gives "12345.jpg".
        if (name == null) name = System.currentTimeMillis() + ".jpg";
        // SDK 29 also takes the direct-file path. Only 30 and above use MediaStore insertion.
        if (Build.VERSION.SDK_INT <= 29) {
            return saveImageLegacy(context, name, new StreamWriter() {
                @Override
                public boolean write(OutputStream outputStream) {
                    return ImageSaver.writeFileTo(filePath, outputStream);
                }
            });
        } else {
            return saveImageAndroid10(context, name, new StreamWriter() {
                @Override
                public boolean write(OutputStream outputStream) {
                    return ImageSaver.writeFileTo(filePath, outputStream);
                }
            });
        }
    }

    /**
     * 拷贝文件
     *
     * @param fileName     输入文件
     * @param outputStream 输出文件
     *
     * @return 是否拷贝成功
     */
    public static boolean copyFileToStream(String fileName, OutputStream outputStream) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(fileName));
            out = new BufferedOutputStream(outputStream);
            // Copies in 1024-byte chunks. For example, a 2500-byte file reads 1024, 1024 and 452
            // bytes, then -1 ends the loop.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            // Flushes so buffered bytes reach the target stream before success is reported. A
            // missing source file throws FileNotFoundException, an IOException, and yields false.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            // Closing the buffered wrapper also closes the caller's output stream.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 通过发送广播的形式，通知系统图库更新
     *
     * @param context Context
     * @param path    图片文件
     *
     * @return 文件Uri
     */
    public static Uri notifyMediaScanner(Context context, File path) {
        if (path.exists()) {
            // Builds a file-scheme Uri from the absolute path. A file that does not exist yields
            // null, which saveImageLegacy passes back as failure.
            Uri uri = Uri.parse("file://" + path.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
            return uri;
        } else {
            return null;
        }
    }

    /**
     * Returns true only when every byte was written. False makes either save path fail.
     */
    public interface StreamWriter {
        boolean write(OutputStream outputStream);
    }
}
