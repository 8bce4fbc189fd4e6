/*
 * Video view built from a FrameLayout that holds one centered IjkVideoTextureView, with an
 * IjkMediaPlayer drawing into a Surface made from that view's SurfaceTexture. initMediaPlayer must
 * be called before setVideoPath, since setVideoPath uses mediaPlayer directly. setVideoPath
 * attaches the surface at once if the texture already exists; otherwise onSurfaceTextureAvailable
 * attaches it later. The player's size and rotation callbacks feed setVideoSize on the texture
 * view, whose onMeasure keeps the video's aspect ratio and, for quarter-turn rotations, rescales
 * the rotated view to fit. attachSurface and onSurfaceTextureDestroyed share playerSurface and
 * release it.
 */
package com.example.commonsdk.picselect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.luck.picture.lib.config.PictureMimeType;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public IjkVideoTextureView textureView;
    public IjkMediaPlayer mediaPlayer;

    /**
     * Last rotation in degrees reported through onInfo; it is passed on with the next size change
     * and is not applied on its own.
     */
    public int videoRotation;

    /**
     * Surface wrapping the current SurfaceTexture; this view releases it when it is replaced or
     * when the texture is destroyed.
     */
    private Surface playerSurface;

    public IjkPlayerView(@NonNull Context context) {
        super(context);
        initTextureView();
    }

    public IjkPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTextureView();
    }

    public IjkPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextureView();
    }

    public final void initTextureView() {
        textureView = new IjkVideoTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Full width, content height and centered, so a letterboxed video sits in the middle of
        // the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
        addView(textureView);
    }

    public IjkMediaPlayer initMediaPlayer() {
        // An existing player is reused, but its listeners and the decoding option are set again on
        // each call.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
        }
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                // Passes the rotation last seen by onInfo, so the texture view is re-measured with
                // size and rotation together.
                textureView.setVideoSize(width, height, videoRotation);
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // 10001: video rotation changed, extra carries the rotation in degrees
                if (what == 10001) {
                    videoRotation = extra;
                }
                return false;
            }
        });
        // enable hardware decoding
        mediaPlayer.setOption(4, "mediacodec", 1L);

        return mediaPlayer;
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // Listeners are cleared after release and the field is nulled, so the next
            // initMediaPlayer builds a new player.
            mediaPlayer.release();

            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);

            mediaPlayer = null;
        }
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVideoPath(String videoPath) {
        try {
            // Strings that PictureMimeType.isContent accepts are parsed to a Uri and opened
            // through the Context; anything else goes to the plain-path overload.
            if (PictureMimeType.isContent(videoPath)) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
            } else {
                mediaPlayer.setDataSource(videoPath);
            }

            // If the texture is not available yet, the surface is attached later in
            // onSurfaceTextureAvailable; prepareAsync does not wait for it.
            SurfaceTexture surface = textureView.getSurfaceTexture();
            if (surface != null) {
                attachSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failure to set the data source is only printed, and prepareAsync is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        attachSurface(surface);
    }

    /**
     * Expects mediaPlayer to be non-null. The new Surface is handed to the player before the old
     * one is released, so the player never holds a released surface.
     */
    private void attachSurface(SurfaceTexture texture) {
        Surface old = playerSurface;
        playerSurface = new Surface(texture);
        mediaPlayer.setSurface(playerSurface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (mediaPlayer != null) {
            // The player is detached before its surface is released, so it stops drawing into it.
            mediaPlayer.setSurface(null);
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    public void reset() {

    }

    /**
     * TextureView that sizes itself from the video dimensions and rotation stored by setVideoSize.
     */
    public static class IjkVideoTextureView extends TextureView {

        public int videoWidth;
        public int videoHeight;
        public int videoRotation;

        public IjkVideoTextureView(@NonNull Context context) {
            super(context);
        }

        public void setVideoSize(int width, int height, int rotation) {
            videoWidth = width;
            videoHeight = height;
            videoRotation = rotation;
            // Rotates the whole view; onMeasure then swaps width and height when fitting quarter
            // turns.
            setRotation(rotation);
            requestLayout();
        }


        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before a video size is known both fields are 0, so the view takes the spec size, or
            // 0 under UNSPECIFIED.
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int specW = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int specH = MeasureSpec.getSize(heightMeasureSpec);

            if (videoWidth > 0 && videoHeight > 0) {

                if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    // With both sides fixed, the ratio test cross-multiplies to stay in integers.
                    // For a 1080x1920 spec and a 1920x1080 video, 1920*1920 > 1080*1080, so height
                    // becomes 1080*1080/1920 = 607 and the view is 1080x607.
                    width = specW;
                    height = specH;

                    // adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = specW;
                    // Integer division truncates, so the height can be a pixel short of the exact
                    // ratio.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > specH) {
                        // couldn't match aspect ratio within the constraints
                        height = specH;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = specH;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > specW) {
                        // couldn't match aspect ratio within the constraints
                        width = specW;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    height = videoHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > specH) {
                        // too tall, decrease both width and height
                        height = specH;
                        // Both AT_MOST checks can apply in turn; the width check runs on the size
                        // already limited by height.
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > specW) {
                        // too wide, decrease both width and height
                        width = specW;
                        height = width * videoHeight / videoWidth;
                    }
                }
            }
            // The unscaled size is measured first; rotation is handled afterwards only through
            // scale.
            setMeasuredDimension(width, height);

            // True for 90 and 270 degrees, false for 0 and 180.
            if ((videoRotation + 180) % 180 != 0) {
                // Height and width are swapped because a quarter turn shows the view's height
                // across the screen. Continuing the 1080x607 case at 90 degrees in a 1080x1920
                // spec gives a fit of 1079x1920, so scaleX = 1079/607 and scaleY = 1920/1080, both
                // about 1.78.
                int[] fitSize = calculateFitSize(specW, specH, height, width);
                setScaleX((float) fitSize[0] / (float) height);
                setScaleY((float) fitSize[1] / (float) width);
            }
        }
    }

    /**
     * Largest size with the video's ratio that fits inside the view: bound by height when the
     * video is relatively narrower than the view, and by width otherwise.
     */
    public static int[] calculateFitSize(int viewW, int viewH,
                                         int videoW, int videoH) {
        int imageW, imageH;

        float imageRatio = (float) videoW / (float) videoH;
        float viewRatio = (float) viewW / (float) viewH;
        // Example: a 600x900 view and a 1000x1000 video give ratios 1.0 and 0.667, so the else
        // branch yields 600x600.
        if (imageRatio < viewRatio) {
            imageW = (int) (viewH * imageRatio);
            imageH = viewH;
        } else {
            imageW = viewW;
            imageH = (int) (viewW / imageRatio);
        }
        return new int[]{imageW, imageH};
    }
}
