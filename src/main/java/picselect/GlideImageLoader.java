/*
 * Supplies the picture selector's image engine by loading images and thumbnails into ImageViews
 * with Glide, and by pausing or resuming Glide requests for a context. getInstance hands out one
 * shared instance, and each method builds its own independent Glide request from the given
 * context.
 */
package picselect;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.commonsdk.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * 本地选择 Glide加载器的实现
 */
public class GlideImageLoader implements ImageEngine {
    /**
     * Private so that the holder's instance is the only one.
     */
    private GlideImageLoader() {

    }

    public static GlideImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM creates the instance the first time getInstance touches this class, which gives
     * lazy, thread-safe creation without locking.
     */
    private static final class InstanceHolder {
        private static final GlideImageLoader instance = new GlideImageLoader();
    }


    // 停止加载
    @Override
    public void pauseRequests(Context context) {
        // Every method returns without touching Glide unless ActivityCompatHelper.assertValidRequest accepts the context.
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context).pauseRequests();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context).resumeRequests();
    }


    //加载缩略图
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // Decoded as a bitmap at 180x180 scaled by 0.5, about 90x90, then center-cropped and given
        // 8 px rounded corners, with the placeholder shown until it loads.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }


    //加载指定大小、压缩
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // The caller's width and height set the decode size directly.
        Glide.with(context)
                .load(url)
                .override(width, height)
                .into(imageView);
    }


    //此处设置图片的大小为200*200
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // Unlike loadAlbumCover there is no size multiplier and no corner rounding: the image is
        // fitted to 200x200 and center-cropped.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }
}
