/*
 * Launches the system document picker and the image or video gallery picker from an activity, then
 * turns the results it is handed back into PickerCallback calls. The host activity must forward
 * its onActivityResult arguments to onActivityResult here. That method calls onStart and then
 * dispatches on the three request codes, reading the allowMultiple flag stored by pickMedia and
 * the cameraPath field for camera results. A single gallery pick is resolved to a file path
 * through the MediaStore data column. Multiple picks and documents are reported as Uris, with null
 * paths.
 */
package app.common2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音视频、相机、文件选择器
 */
public class MediaPicker {
    // 请求码
    private static final int REQUEST_CAMERA = 1100;         // 拍照
    /**
     * The host must not use these three codes for its own requests, since onActivityResult
     * recognizes results by them alone.
     */
    private static final int REQUEST_MEDIA_PICKER = 1101;   // 相册选择
    private static final int REQUEST_DOCUMENT_PICKER = 1102;// 文件选择
    // 当前操作数据
    public boolean allowMultiple; // 是否多选
    /**
     * Handed back unchanged as the path of a camera result; nothing here checks that a file exists
     * at it.
     */
    public String cameraPath;     // 拍照路径
    // 上下文与回调
    public final Activity activity;
    /**
     * May be null; every call into it is guarded.
     */
    public PickerCallback callback;

    /**
     * 回调
     */
    public interface PickerCallback {

        /**
         * type is the request code of the picker that produced the result.
         */
        default void onSingleResult(int type, @Nullable Uri uri, @Nullable String path) {
        }

        default void onMultipleResult(int type, @Nullable List<Uri> uriList, @Nullable List<String> pathList) {
        }

        // 取消
        default void onCancel() {
        }

        // 开始
        default void onStart() {
        }

        // 无结果
        default void onNoResult() {
        }
    }

    public MediaPicker(Activity activity, PickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Activity是否存活
     */
    public final boolean isActivityAlive(Activity activity) {
        // Checks the activity passed in rather than the field, so it can test any activity.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 文件选择器
     */
    public void pickDocument(boolean allowMultiple) {
        if (!isActivityAlive(activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*"); // 支持所有文件类型
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_DOCUMENT_PICKER);
    }

    /**
     * 相册选择器（图片/视频）
     */
    public void pickMedia(boolean allowMultiple, boolean isPickVideo) {
        if (!isActivityAlive(activity)) {
            return;
        }
        // Stored because handlePickResult, run later from onActivityResult, chooses its branch by
        // this flag.
        this.allowMultiple = allowMultiple;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Uses ACTION_PICK over the external MediaStore image or video collection, with the
        // matching MIME filter.
        intent.setDataAndType(isPickVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, isPickVideo ? "video/*" : "image/*");
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, REQUEST_MEDIA_PICKER);
    }

    /**
     * 处理选择结果
     */
    public final void handlePickResult(Intent data) {
        boolean hasResult = false;
        if (data != null) {
            // 单选图片
            if (!allowMultiple && data.getData() != null) {
                // Single mode: the Uri is resolved to a filesystem path through the DATA column,
                // using BaseApp.instance's content resolver.
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = BaseApp.instance.getContentResolver();
                Cursor cursor = PrivacyProxyResolver.Proxy.query(resolver, uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    String picturePath = null;
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // A missing column gives -1 and an empty cursor fails moveToFirst; either
                        // leaves picturePath null. The finally block closes the cursor in every
                        // case.
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                    // The pick counts only when the path is non-null and a file exists there.
                    // Otherwise the method ends in onNoResult, without trying the Uri-only
                    // branches below.
                    if (picturePath != null && new File(picturePath).exists()) {
                        if (callback != null) {
                            callback.onSingleResult(REQUEST_MEDIA_PICKER, uri, picturePath);
                        }
                        hasResult = true;
                    }
                }
            }
            // 多选图片
            else if (data.getClipData() != null) {
                // Multi-select results arrive as ClipData. This branch also runs when
                // allowMultiple is false but the intent carries no single Uri.
                ClipData clipData = data.getClipData();
                int itemCount = clipData.getItemCount();
                List<Uri> urisList = new ArrayList<>();
                if (itemCount > 0) {
                    for (int i = 0; i < itemCount; i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        urisList.add(uri);
                    }
                    if (callback != null) {
                        callback.onMultipleResult(REQUEST_MEDIA_PICKER, urisList, null);
                    }
                    hasResult = true;
                }
            }
            // 多选时仅返回单个uri
            else if (data.getData() != null) {
                // A one-Uri answer in multi mode is still delivered as a one-element list through
                // onMultipleResult.
                List<Uri> urisList = new ArrayList<>();
                urisList.add(data.getData());
                if (callback != null) {
                    callback.onMultipleResult(REQUEST_MEDIA_PICKER, urisList, null);
                }
                hasResult = true;
            }
        }
        // Reached with hasResult false for null data, an empty ClipData, or a single pick that
        // could not be resolved. So each call reports either a result or onNoResult to a non-null
        // callback.
        if (!hasResult && callback != null) {
            callback.onNoResult();
        }
    }

    /**
     * 获取缓存临时目录
     */
    public File getTempCacheDir() {
        // A subfolder of the activity's external cache directory, created on demand through
        // ensureDirectory.
        File cachedir = new File(activity.getExternalCacheDir(), "app_temp_cache");
        FileUtils.ensureDirectory(cachedir);
        return cachedir;
    }

    /**
     * 回传结果
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (callback != null) {
            // onStart fires for every result passed in, before the request code is checked,
            // including codes this class did not issue.
            callback.onStart();
        }
        if (resultCode == Activity.RESULT_OK) {
            // Camera results carry no Uri; the path is whatever cameraPath holds at this moment.
            if (requestCode == REQUEST_CAMERA) {
                if (callback != null) {
                    callback.onSingleResult(REQUEST_CAMERA, null, cameraPath);
                }
            } else if (requestCode == REQUEST_MEDIA_PICKER) {
                handlePickResult(data);
            } else if (requestCode == REQUEST_DOCUMENT_PICKER) {
                // A document result is reported as its Uri with a null path. An OK result without
                // a Uri becomes onNoResult.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (callback != null) {
                        callback.onSingleResult(requestCode, uri, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onNoResult();
                    }
                }
            }
        } else {
            // Any non-OK result code goes to onCancel, whatever the request code.
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

}
