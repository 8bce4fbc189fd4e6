/*
 * Video player built on the GSY standard player that shows a cover image, from a URL through Glide
 * or from a drawable resource, until the video surface is ready. The cover source is kept in
 * fields so that startWindowFullscreen can apply it again to the separate fullscreen player
 * instance. setViewShowState refuses to hide the thumbnail layout, so only the surface callbacks
 * hide it, by setting its visibility directly. The userTouching flag is set by taps and seek drags
 * and cleared in changeUiToNormal; it decides whether the playing and buffering states auto-hide
 * the bottom bar and the start button.
 */
package com.lk.produce.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.lk.produce.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import com.bumptech.glide.request.RequestOptions;

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public ImageView coverImageView;
    public int coverResId = 0;
    /**
     * coverUrl, coverResId and coverSize hold the last cover source; when the fullscreen copy gets
     * its cover, a non-null coverUrl wins over coverResId.
     */
    public String coverUrl;
    public int coverSize;
    public boolean userTouching;

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载封面图
     */
    public void loadCover(String url, int size) {
        coverUrl = url;
        coverSize = size;
        // frame(1000000L) asks Glide for the video frame at 1,000,000 microseconds, one second in;
        // size is used as the drawable resource for both the placeholder and the error image.
        // coverImageView is bound in init, so this needs the view to be initialised first.
        Glide.with(getContext().getApplicationContext())
            .load(url)
            .apply(new RequestOptions().frame(1000000L).centerCrop().error(size).placeholder(size))
            .into(coverImageView);
    }

    /**
     * 设置封面图
     */
    public void setCoverResource(int res, int size) {
        // coverUrl is not cleared here, so if a URL was loaded earlier, the fullscreen copy still
        // gets that URL rather than this resource.
        coverResId = res;
        coverSize = size;
        coverImageView.setImageResource(res);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sample_cover_video;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        coverImageView = findViewById(R.id.thumbImage);
        // The thumbnail layout is made visible only when the current state is one of the three
        // listed values.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == 0 || mCurrentState == 7)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClickUiToggle(MotionEvent e) {
        // When fullscreen, with the screen locked and locking enabled, a tap only shows the lock
        // button; it neither toggles the controls nor sets userTouching.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        userTouching = true;
        super.onClickUiToggle(e);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userTouching = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For render types other than texture the thumbnail is hidden as soon as the surface
        // exists; for texture it stays until onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                // setVisibility is called directly because setViewShowState below ignores any
                // request to hide the thumbnail layout.
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // Base-class UI state changes that try to hide the thumbnail layout are dropped, while
        // requests to show it still pass through.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
    }

    private static void restoreNormal(SampleCoverVideo video) {
        video.backToNormal();
    }

    @Override
    public void clearFullscreenLayout() {
        // Does nothing until the fullscreen animation has ended.
        if (!mFullAnimEnd) {
            return;
        }
        mIfCurrentIsFullscreen = false;
        int delay = 0;
        if (mOrientationUtils != null) {
            // The orientation helper's return value becomes the delay before the normal layout is
            // restored; the helper is then disabled, its listener released and the field cleared.
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            if (mOrientationUtils != null) {
                mOrientationUtils.releaseListener();
                mOrientationUtils = null;
            }
        }
        // Without the fullscreen animation the restore happens at once, whatever delay the
        // orientation helper returned.
        if (!mShowFullAnimation) {
            delay = 0;
        }
        final ViewGroup content = CommonUtil.scanForActivity(getContext())
                .findViewById(android.R.id.content);
        // The fullscreen copy is looked up by getFullId in the activity's content view, cast to
        // this class and marked as no longer fullscreen.
        final View full = content.findViewById(getFullId());
        if (full != null) {
            SampleCoverVideo gsyVideoPlayer = (SampleCoverVideo) full;
            gsyVideoPlayer.mIfCurrentIsFullscreen = false;
        }
        if (delay == 0) {
            backToNormal();
        } else {
            // With a delay the restore is posted on this view; restoreNormal only calls
            // backToNormal on it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreNormal(SampleCoverVideo.this);
                }
            }, delay);
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // The base class returns a different player instance for fullscreen, so the cover has to
        // be applied to it again; if neither a URL nor a resource was set, it gets no cover.
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) gsyBaseVideoPlayer;
        if (coverUrl != null) {
            sampleCoverVideo.loadCover(coverUrl, coverSize);
        } else if (coverResId != 0) {
            sampleCoverVideo.setCoverResource(coverResId, coverSize);
        }
        return gsyBaseVideoPlayer;
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        ((SampleCoverVideo) to).mShowFullAnimation = ((SampleCoverVideo) from).mShowFullAnimation;
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        // Once playback starts after preparing, the controls are hidden and only the bottom
        // progress bar is shown.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.showSmallVideo(size, actionBar, statusBar);
        // The start button is hidden and the field nulled on the small-window copy only, not on
        // this player.
        sampleCoverVideo.mStartButton.setVisibility(GONE);
        sampleCoverVideo.mStartButton = null;
        return sampleCoverVideo;
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        // The controls stay visible if the user has touched the player since the last return to
        // the normal state.
        if (!userTouching) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!userTouching) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // Clearing the flag here lets the next prepare-and-play cycle auto-hide the controls
        // again.
        userTouching = false;
    }
}
