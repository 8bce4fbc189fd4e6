/*
 * Opens the PictureSelector gallery for images, videos or both, then hands the picked items back
 * to the caller. The gallery is configured with the Glide image engine, the IjkPlayerView-based
 * player, a JPEG thumbnail writer and an in-fragment permission explanation. selectMedia maps a
 * boolean to the numeric mode that selectMediaWithMode turns into a mime type before building the
 * selector. Results and cancellations are logged, then queued and forwarded to the caller's
 * listener only while the activity is neither finishing nor destroyed.
 */
package picselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common2.ThreadUtils;

import com.bumptech.glide.Glide;
import com.example.commonsdk.R;

import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.luck.picture.lib.config.SelectMimeType;

import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener;

import permissiondialog.PermissionInfo;

import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.animators.AnimationType;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

@SuppressLint("LogNotTimber")
public class PicSelectHelper {
    private static final String TAG = "c";

    /**
     * true becomes 0 (images only) and false becomes 1 (videos only), so this entry point never
     * asks for both kinds; call selectMediaWithMode with another value to get both.
     */
    public static void selectMedia(FragmentActivity activity,boolean isPhoto, int maxSelection, PermissionInfo permissionInfo, OnResultCallbackListener<LocalMedia> callback) {
        int outerType = isPhoto ? 0 : 1;
        selectMediaWithMode(activity, outerType, maxSelection, permissionInfo, callback);
    }

    public static void selectMediaWithMode(FragmentActivity activity,int outerType, int maxSelection, PermissionInfo permissionInfo, OnResultCallbackListener<LocalMedia> callback) {
        // 仅 0 和 1 指定媒体类型，其他值使用默认类型
        int mimeType = SelectMimeType.ofAll();

        if (0 == outerType) {
            mimeType = SelectMimeType.ofImage();
        } else if (1 == outerType) {
            mimeType = SelectMimeType.ofVideo();
        }

        // The thumbnail folder is resolved, and created if absent, while the selector is being
        // built, not when a thumbnail is first needed.
        PictureSelectionModel selector = PictureSelector
                .create(activity)
                .openGallery(mimeType)

                .setSelectorUIStyle(new PictureSelectorStyle())
                // 外部传入图片加载引擎
                .setImageEngine(GlideImageLoader.getInstance())
                // 外部传入视频播放引擎
                .setVideoPlayerEngine(new PlayerPresenter())
                .setVideoThumbnailListener(new ThumbnailGenerator(getThumbnailDir(activity)))// 缩略图生成
                .isMaxSelectEnabledMask(true)
                // 申请权限时显示权限说明
                .setPermissionDescriptionListener(new OnPermissionDescriptionListener() {

                    // Holds the one explanation view that onPermissionDescription shows, so onDismiss can remove it again.
                    private View view;

                    @Override
                    public void onDismiss(Fragment fragment) {
                        // Nothing is removed unless onPermissionDescription actually added a view.
                        if (null != view) {
                            ((ViewGroup) (fragment.getView())).removeView(view);
                            // Cleared so that a second call to onDismiss does nothing.
                            view = null;
                        }
                    }

                    @Override
                    public void onPermissionDescription(Fragment fragment, String[] permissionArray) {
                        // Shown only when the fragment is attached and its root can hold children.
                        // Otherwise view stays null and onDismiss skips the removal.
                        if (fragment.isAdded() && fragment.getView() instanceof ViewGroup){
                            // Inflated with attachToRoot false so the layout params come from the
                            // root while the view is added explicitly on the next line; the title
                            // and content text come from the permissionInfo passed to
                            // selectMediaWithMode.
                            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.permission_des_item, (ViewGroup) fragment.getView(), false);
                            ((ViewGroup) (fragment.getView())).addView(view);
                            ((TextView) (view.findViewById(R.id.permission_desc_title_tv))).setText(permissionInfo.title);
                            ((TextView) (view.findViewById(R.id.permission_desc_content_tv))).setText(permissionInfo.content);
                            // The explanation plays the ios_top_pop_in animation each time it is
                            // shown.
                            Animation springAnim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.ios_top_pop_in);
                            view.startAnimation(springAnim);
                        }
                    }

                })
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setLanguage(LanguageConfig.CHINESE)
                .isDisplayCamera(true)
                .isLoopAutoVideoPlay(false)
                .isBmp(false)
                .isGif(false)
                .isWithSelectVideoImage(false)
                .isOriginalControl(true)
                .isSelectZoomAnim(true)
                .isPreviewZoomEffect(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isOpenClickSound(false)
                .isFastSlidingSelect(true)
                .isAutoVideoPlay(false)
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                .isDisplayTimeAxis(false);
        // Zero or a negative value leaves the selector's own maximum in place; for example
        // maxSelection 9 caps the selection at nine items, while maxSelection 0 skips this call.
        if (maxSelection > 0) {
            selector.setMaxSelectNum(maxSelection);

        }

        // forResult launches the gallery; the anonymous listener below decides whether the
        // caller's callback is reached.
        selector
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> list) {
                        Log.i(TAG, "文件选中" + list.toString());
                        // The selection is logged before this check, but if the activity is
                        // already finishing or destroyed, neither the detailed media log nor the
                        // caller's callback runs.
                        if (!canShow(activity)) return;
                        logMediaInfo(activity, list);
                        // Queued with zero delay rather than called inline, so the activity may
                        // have died by the time it runs; dispatchSelected therefore checks
                        // liveness again.
                        ThreadUtils.postDelayed(() -> dispatchSelected(activity, callback, list),0);

                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "取消文件选择");
                        // Cancellation has no check before queuing; dispatchCancel alone decides
                        // whether the caller hears about it.
                        ThreadUtils.postDelayed(() -> dispatchCancel(activity, callback),0);

                    }

                    private static void dispatchCancel(FragmentActivity activity, OnResultCallbackListener<LocalMedia> callback) {
                        if (canShow(activity) && callback != null) {
                            callback.onCancel();
                        }
                    }

                    // A null callback is allowed and simply drops the result, as in
                    // dispatchCancel.
                    private static void dispatchSelected(FragmentActivity activity, OnResultCallbackListener<LocalMedia> callback, ArrayList<LocalMedia> list) {
                        if (canShow(activity) && callback != null) {
                            callback.onResult(list);
                        }
                    }
                });
    }

    /**
     * Produces video thumbnails for the selector by decoding the video with Glide, compressing the
     * bitmap to JPEG and writing it as a new file under the directory fixed at construction.
     */
    private static class ThumbnailGenerator implements OnVideoThumbnailEventListener {
        private final String dir;

        private ThumbnailGenerator(String dir) {
            this.dir = dir;
        }

        @Override
        public void onVideoThumbnail(Context context, String filePath, OnKeyValueResultCallbackListener listener) {
            Glide.with(context)
                    .asBitmap()
                    .sizeMultiplier(0.6f)
                    .load(filePath)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Compressed to an in-memory JPEG at quality 60 before any file is
                            // opened.
                            resource.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            FileOutputStream fos = null;
                            String thumbnailPath = null;
                            try {
                                // The file name is made from the current time in milliseconds, so
                                // each call writes a new file rather than reusing one per video.
                                File thumbnailFile = new File(dir, "thumbnails_" + System.currentTimeMillis() + ".jpg");
                                fos = new FileOutputStream(thumbnailFile);
                                fos.write(bos.toByteArray());
                                fos.flush();
                                // The path is set only after the write and flush succeed; on
                                // IOException it stays null and the listener is told null for this
                                // video.
                                thumbnailPath = thumbnailFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Both streams are closed whether or not the write failed.
                                PictureFileUtils.close(fos);
                                PictureFileUtils.close(bos);
                            }
                            if (null != listener) {
                                listener.onCallback(filePath, thumbnailPath);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (null != listener) {
                                // When the load is cleared the listener still hears back, with an
                                // empty path in place of a thumbnail.
                                listener.onCallback(filePath, "");
                            }
                        }
                    });
        }
    }

    private static boolean canShow(Activity activity) {
        return isActivityAlive(activity);
    }

    private static boolean isActivityAlive(Activity activity) {
        // Alive means neither finishing nor destroyed; either state stops results and
        // cancellations from reaching the caller.
        return !activity.isFinishing() && !activity.isDestroyed();
    }


    /**
     * Builds the Thumbnail folder inside the root of the app's external files directory, creating
     * it and any missing parents, and returns its path with a trailing separator.
     */
    private static String getThumbnailDir(Context context) {
        File file = new File(context.getExternalFilesDir("").getAbsolutePath(), "Thumbnail");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }


    //region 日志输出
    public static void logMediaInfo(Activity activity, ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            Log.i(TAG, "文件名: " + media.getFileName());
            Log.i(TAG, "是否压缩:" + media.isCompressed());
            Log.i(TAG, "压缩:" + media.getCompressPath());
            Log.i(TAG, "初始路径:" + media.getPath());
            Log.i(TAG, "绝对路径:" + media.getRealPath());
            Log.i(TAG, "是否裁剪:" + media.isCut());
            Log.i(TAG, "裁剪路径:" + media.getCutPath());
            Log.i(TAG, "是否开启原图:" + media.isOriginal());
            Log.i(TAG, "原图路径:" + media.getOriginalPath());
            Log.i(TAG, "沙盒路径:" + media.getSandboxPath());
            Log.i(TAG, "水印路径:" + media.getWatermarkPath());
            Log.i(TAG, "视频缩略图:" + media.getVideoThumbnailPath());
            Log.i(TAG, "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Log.i(TAG, "裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());
            Log.i(TAG, "文件大小: " + PictureFileUtils.formatFileSize(media.getSize()));
            Log.i(TAG, "文件时长: " + media.getDuration());
        }
    }
}
