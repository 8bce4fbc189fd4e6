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

import j9.i_2;
import j9.j_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import k9.e_2;

import n9.a_2;

import p9.b0_2;
import p9.f0_2;
import p9.o_2;

import permissiondialog.PermissionInfo;

import y9.l_2;

@SuppressLint("LogNotTimber")
public class PicSelectHelper {
    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "c";

    /**
     * true maps to outerType 0 and false to 1, so this never reaches the default type.
     */
    public static void selectMedia(FragmentActivity activity,boolean isPhoto, int maxSelection, PermissionInfo imageInput, b0_2<a_2> callback) {
        int outerType = isPhoto ? 0 : 1;
        selectMediaWithMode(activity, outerType, maxSelection, imageInput, callback);
    }

    public static void selectMediaWithMode(FragmentActivity activity,int outerType, int maxSelection, PermissionInfo imageInput, b0_2<a_2> callback) {
        // 仅 0 和 1 指定媒体类型，其他值使用默认类型
        int selectMode = e_2.a();

        if (0 == outerType) {
            selectMode = e_2.c();
        } else if (1 == outerType) {
            selectMode = e_2.d();
        }

        i_2 selector = j_2
                .b(activity)
                .e(selectMode)

                .x(new w9.c_2())
                // 外部传入图片加载引擎
                .q(GlideImageLoader.getInstance())
                // 外部传入视频播放引擎
                .y(new PlayerPresenter())
                .z(new ThumbnailGenerator(getThumbnailDir(activity)))// 缩略图生成
                .i(true)
                // 申请权限时显示权限说明
                .u(new o_2() {

                    // Holds the one explanation view that b shows, so a can remove it again.
                    private View view;

                    @Override
                    public void a(Fragment fragment) {
                        if (null != view) {
                            ((ViewGroup) (fragment.getView())).removeView(view);
                            // Cleared so that a second call to a does nothing.
                            view = null;
                        }
                    }

                    @Override
                    public void b(Fragment fragment, String[] permissionArray) {
                        // Shown only when the fragment is attached and its root can hold children.
                        // Otherwise view stays null and a skips the removal.
                        if (fragment.isAdded() && fragment.getView() instanceof ViewGroup){
                            // The parent is passed only for layout params, with attachToRoot
                            // false, and the view is added on the next line.
                            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.permission_des_item, (ViewGroup) fragment.getView(), false);
                            ((ViewGroup) (fragment.getView())).addView(view);
                            ((TextView) (view.findViewById(R.id.permission_desc_title_tv))).setText(imageInput.title);
                            ((TextView) (view.findViewById(R.id.permission_desc_content_tv))).setText(imageInput.content);
                            Animation springAnim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.ios_top_pop_in);
                            view.startAnimation(springAnim);
                        }
                    }

                })
                .w(2)
                .r(0)
                .d(true)
                .h(false)
                .c(false)
                .g(false)
                .p(false)
                .k(true)
                .o(true)
                .n(false)
                .l(true)
                .m(true)
                .j(false)
                .f(true)
                .b(false)
                .v(-1)
                .e(false);
        // A value of zero or less keeps the selector's own limit.
        if (maxSelection > 0) {
            selector.s(maxSelection);

        }

        selector
                .a(new b0_2<a_2>() {
                    @Override
                    public void a(ArrayList<a_2> list) {
                        Log.i(TAG, "文件选中" + list.toString());
                        // A result that arrives after the activity is finishing or destroyed is
                        // dropped, and the callback never hears of it.
                        if (!canShow(activity)) return;
                        logMediaInfo(activity, list);
                        // The post with zero delay runs the callback on a later turn of the loop,
                        // outside the selector's own callback, and the activity is checked again
                        // there.
                        ThreadUtils.postDelayed(() -> dispatchSelected(activity, callback, list),0);

                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "取消文件选择");
                        // Cancel is posted without a check first; dispatchCancel does the activity
                        // check when it runs.
                        ThreadUtils.postDelayed(() -> dispatchCancel(activity, callback),0);

                    }

                    private static void dispatchCancel(FragmentActivity activity, b0_2<a_2> callback) {
                        // A null callback is allowed and is silently skipped.
                        if (canShow(activity) && callback != null) {
                            callback.onCancel();
                        }
                    }

                    private static void dispatchSelected(FragmentActivity activity, b0_2<a_2> callback, ArrayList<a_2> listC) {
                        if (canShow(activity) && callback != null) {
                            callback.a(listC);
                        }
                    }
                });
    }

    /**
     * Writes a JPEG thumbnail for a file into dir and reports its path to the listener.
     */
    private static class ThumbnailGenerator implements f0_2 {
        private final String dir;

        private ThumbnailGenerator(String dir) {
            this.dir = dir;
        }

        @Override
        public void a(Context context, String filePath, p9.l_2 listener) {
            // The decode is scaled to 60% of the target size.
            Glide.with(context)
                    .asBitmap()
                    .sizeMultiplier(0.6f)
                    .load(filePath)
                    .into(new r0.c_2<Bitmap>() {
                        @Override
                        public void e(@NonNull Bitmap resource, @Nullable s0.b_2<? super Bitmap> transition) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Compressed at JPEG quality 60 in memory first, then written out in
                            // one call.
                            resource.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            FileOutputStream fos = null;
                            String thumbnailPath = null;
                            try {
                                // The name comes from the current time in milliseconds.
                                File thumbnailFile = new File(dir, "thumbnails_" + System.currentTimeMillis() + ".jpg");
                                fos = new FileOutputStream(thumbnailFile);
                                fos.write(bos.toByteArray());
                                fos.flush();
                                thumbnailPath = thumbnailFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                l_2.a(fos);
                                l_2.a(bos);
                            }
                            // If writing failed, thumbnailPath is still null and the listener
                            // receives null.
                            if (null != listener) {
                                listener.a(filePath, thumbnailPath);
                            }
                        }

                        @Override
                        public void j(@Nullable Drawable placeholder) {
                            if (null != listener) {
                                // This path reports an empty string, not null, as the thumbnail
                                // path.
                                listener.a(filePath, "");
                            }
                        }
                    });
        }
    }

    private static boolean canShow(Activity activity) {
        return isActivityAlive(activity);
    }

    private static boolean isActivityAlive(Activity mainActivity) {
        // Alive means neither finishing nor destroyed.
        return !mainActivity.isFinishing() && !mainActivity.isDestroyed();
    }


    private static String getThumbnailDir(Context context) {
        // The thumbnails go in the Thumbnail folder under the app's external files directory,
        // which is created if it is missing.
        File file = new File(context.getExternalFilesDir("").getAbsolutePath(), "Thumbnail");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Ends with a separator, so the result is the folder path plus a trailing slash.
        return file.getAbsolutePath() + File.separator;
    }


    //region 日志输出
    private static void logMediaInfo(Activity activity, ArrayList<a_2> result) {
        // Logs every field of each item; an empty list logs nothing.
        for (a_2 media : result) {
            Log.i(TAG, "文件名: " + media.n());
            Log.i(TAG, "是否压缩:" + media.Q());
            Log.i(TAG, "压缩:" + media.g());
            Log.i(TAG, "初始路径:" + media.I());
            Log.i(TAG, "绝对路径:" + media.K());
            Log.i(TAG, "是否裁剪:" + media.R());
            Log.i(TAG, "裁剪路径:" + media.k());
            Log.i(TAG, "是否开启原图:" + media.V());
            Log.i(TAG, "原图路径:" + media.y());
            Log.i(TAG, "沙盒路径:" + media.L());
            Log.i(TAG, "水印路径:" + media.O());
            Log.i(TAG, "视频缩略图:" + media.N());
            Log.i(TAG, "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Log.i(TAG, "裁剪宽高: " + media.i() + "x" + media.h());
            Log.i(TAG, "文件大小: " + l_2.e(media.M()));
            Log.i(TAG, "文件时长: " + media.m());
        }
    }
}
