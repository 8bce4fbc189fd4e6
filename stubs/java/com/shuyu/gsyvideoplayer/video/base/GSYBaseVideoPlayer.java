// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu:gsyVideoPlayer-java), not served: full-screen and
// small-window copies of a player, added over the activity's content and sharing its MediaPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    private static int fullScreenId;
    private static int smallId;

    private GSYBaseVideoPlayer originPlayer;
    private boolean hideActionBar;
    private boolean hideStatusBar;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public static int getFullScreenId() {
        if (fullScreenId == 0) {
            fullScreenId = View.generateViewId();
        }
        return fullScreenId;
    }

    public int getFullId() {
        return getFullScreenId();
    }

    /** The player a full-screen or small-window copy was made from; null for the player itself. */
    public GSYBaseVideoPlayer getOriginPlayer() {
        return originPlayer;
    }

    /** The full-screen copy while there is one, else this player. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        View full = content().findViewById(getFullId());
        return full instanceof GSYBaseVideoPlayer ? (GSYBaseVideoPlayer) full : this;
    }

    private ViewGroup content() {
        return CommonUtil.scanForActivity(getContext()).findViewById(android.R.id.content);
    }

    /** Adds a full-screen copy of this player over the activity's content and moves playback to it. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        hideActionBar = actionBar;
        hideStatusBar = statusBar;
        Activity activity = CommonUtil.scanForActivity(context);
        ViewGroup content = content();
        View old = content.findViewById(getFullId());
        if (old != null) {
            content.removeView(old);
        }
        CommonUtil.hideSupportActionBar(context, actionBar, statusBar);
        GSYBaseVideoPlayer full = newCopy(true);
        full.setId(getFullId());
        full.originPlayer = this;
        cloneParams(this, full);
        content.addView(full, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mNeedOrientationUtils) {
            mOrientationUtils = new OrientationUtils(activity, full, null);
            mOrientationUtils.setEnable(false);
        }
        full.getBackButton().setOnClickListener(v -> clearFullscreenLayout());
        full.getFullscreenButton().setOnClickListener(v -> clearFullscreenLayout());
        takeOver(full);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /** Leaves full screen: on this (the original) player, removes the copy and takes playback back. */
    public void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        if (mOrientationUtils != null) {
            mOrientationUtils.backToProtVideo();
            mOrientationUtils.releaseListener();
            mOrientationUtils = null;
        }
        backToNormal();
    }

    protected void backToNormal() {
        ViewGroup content = content();
        View full = content.findViewById(getFullId());
        if (full instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) full).takeOver(this);
            content.removeView(full);
        }
        CommonUtil.showSupportActionBar(getContext(), hideActionBar, hideStatusBar);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    /** Copies what a full-screen or small copy needs from the player it is made from. */
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mMapHeadData = from.mMapHeadData;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mNeedOrientationUtils = from.mNeedOrientationUtils;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mTitleTextView.setText(from.mTitle);
    }

    /** Adds a small copy of this player in the corner of the activity's content and moves playback to it. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        ViewGroup content = content();
        if (smallId == 0) {
            smallId = View.generateViewId();
        }
        View old = content.findViewById(smallId);
        if (old != null) {
            content.removeView(old);
        }
        GSYBaseVideoPlayer small = newCopy(false);
        small.setId(smallId);
        small.originPlayer = this;
        cloneParams(this, small);
        content.addView(small, new LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END));
        takeOver(small);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterSmallWidget(mUrl, mTitle, small);
        }
        return small;
    }

    /** Landscape opens full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        boolean hasFull = content().findViewById(getFullId()) != null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !hasFull) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && hasFull) {
            clearFullscreenLayout();
        }
    }

    private GSYBaseVideoPlayer newCopy(boolean fullFlag) {
        try {
            return getClass().getConstructor(Context.class, Boolean.class).newInstance(getContext(), fullFlag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
    }

    /** Moves the shared player's output and this player's state to the other view. */
    private void takeOver(GSYBaseVideoPlayer to) {
        to.addTextureView();
        to.setStateAndUi(mCurrentState);
        if (GSYVideoManager.instance().getListener() == this) {
            GSYVideoManager.instance().bind(to, to.mSurface);
        }
    }
}
