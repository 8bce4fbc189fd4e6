// Stand-in for GSYVideoPlayer's GSYVideoView/GSYVideoControlView (com.shuyu:gsyVideoPlayer-java), not served: a
// player view over the shared platform MediaPlayer (GSYVideoManager), with start, seek, lock, back, title and
// full-screen controls. Views come from getLayoutId() by the library's id names (surface_container, thumb, start,
// fullscreen, back, title, layout_bottom, progress, bottom_progressbar, lock_screen); missing ones are made in code.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class GSYVideoControlView extends FrameLayout
        implements SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** -1 until setUp. */
    protected int mCurrentState = -1;
    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected long mSeekOnStart;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mShowFullAnimation = true;
    protected boolean mFullAnimEnd = true;
    protected boolean mNeedOrientationUtils = true;
    protected boolean mIsTouchWiget = true;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected VideoAllCallBack mVideoAllCallBack;
    protected OrientationUtils mOrientationUtils;
    protected Surface mSurface;

    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected View mStartButton;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ImageView mLockScreen;

    public GSYVideoControlView(Context context) {
        this(context, (AttributeSet) null);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoControlView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    /** 0 builds the standard controls in code. */
    public int getLayoutId() {
        // Returns 0 here so the controls are built in code, while the library declares getLayoutId
        // abstract and each player subclass supplies its own layout.
        return 0;
    }

    public void init(Context context) {
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextureViewContainer = find("surface_container", new FrameLayout(context), new LayoutParams(match, match));
        mThumbImageViewLayout = find("thumb", new RelativeLayout(context), new LayoutParams(match, match));
        mStartButton = find("start", new ImageView(context), new LayoutParams(wrap, wrap, Gravity.CENTER));
        mBackButton = find("back", new ImageView(context), new LayoutParams(wrap, wrap, Gravity.TOP | Gravity.START));
        mTitleTextView = find("title", new TextView(context), new LayoutParams(wrap, wrap, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mLockScreen = find("lock_screen", new ImageView(context), new LayoutParams(wrap, wrap, Gravity.CENTER_VERTICAL | Gravity.START));
        LinearLayout bottom = new LinearLayout(context);
        mBottomContainer = find("layout_bottom", bottom, new LayoutParams(match, wrap, Gravity.BOTTOM));
        mProgressBar = find("progress", new SeekBar(context), null);
        if (mProgressBar.getParent() == null) {
            bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, wrap, 1f));
        }
        mFullscreenButton = find("fullscreen", new ImageView(context), null);
        if (mFullscreenButton.getParent() == null) {
            bottom.addView(mFullscreenButton, new LinearLayout.LayoutParams(wrap, wrap));
        }
        mBottomProgressBar = find("bottom_progressbar",
                new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), new LayoutParams(match, wrap, Gravity.BOTTOM));
        if (getLayoutId() == 0) {
            setBackgroundColor(Color.BLACK);
        }
        mStartButton.setOnClickListener(v -> clickStartIcon());
        mThumbImageViewLayout.setOnClickListener(v -> {
            if (mCurrentState <= CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
                startPlayLogic();
            } else {
                onClickUiToggle(null);
            }
        });
        mTextureViewContainer.setOnClickListener(v -> onClickUiToggle(null));
        mLockScreen.setOnClickListener(v -> mLockCurScreen = !mLockCurScreen);
        mProgressBar.setOnSeekBarChangeListener(this);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(mBottomProgressBar, GONE);
    }

    /** The view with the library's id name in the inflated layout, else fallback added with params. */
    @SuppressWarnings("unchecked")
    private <V extends View> V find(String name, V fallback, LayoutParams params) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view != null) {
            return (V) view;
        }
        if (params != null) {
            addView(fallback, params);
        }
        return fallback;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay is ignored in this stub; in the library it turns on caching the stream to
        // disk while it plays.
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Prepares the url on the shared player; playback starts once it is prepared. */
    public void startPlayLogic() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        GSYVideoManager.instance().setPlayTag(mPlayTag);
        GSYVideoManager.instance().setPlayPosition(mPlayPosition);
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            GSYVideoManager.instance().prepare(this, mUrl, mMapHeadData, getContext());
            if (mSurface != null) {
                GSYVideoManager.instance().setDisplay(mSurface);
            }
        } catch (Exception e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    protected void addTextureView() {
        if (mTextureViewContainer.getChildCount() > 0) {
            return;
        }
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(textureView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    protected void clickStartIcon() {
        if (mCurrentState <= CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
            }
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
            }
        }
    }

    public void onVideoPause() {
        MediaPlayer player = boundPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        MediaPlayer player = boundPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && player != null) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops playback if this view has the shared player. */
    public void release() {
        if (GSYVideoManager.instance().getListener() == this) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    private MediaPlayer boundPlayer() {
        return GSYVideoManager.instance().getListener() == this ? GSYVideoManager.instance().getMediaPlayer() : null;
    }

    /** From the shared player. */
    public void onPrepared() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        startAfterPrepared();
    }

    public void startAfterPrepared() {
        MediaPlayer player = boundPlayer();
        if (player == null) {
            return;
        }
        if (mSeekOnStart > 0) {
            player.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
        }
        player.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** From the shared player: played to the end. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /** The shared player was taken away or released. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onComplete(mUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mBottomContainer, VISIBLE);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mThumbImageViewLayout, VISIBLE);
                break;
            default:
                changeUiToNormal();
        }
    }

    public void changeUiToNormal() {
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, GONE);
    }

    public void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    public void changeUiToPlayingShow() {
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    public void changeUiToPlayingBufferingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    public void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** A tap on the video: shows or hides the controls, or only the lock while the full screen is locked. */
    public void onClickUiToggle(MotionEvent e) {
        if (mIfCurrentIsFullscreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            if (mLockCurScreen) {
                return;
            }
        }
        boolean show = mBottomContainer.getVisibility() != VISIBLE;
        setViewShowState(mBottomContainer, show ? VISIBLE : INVISIBLE);
        setViewShowState(mStartButton, show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Seeks to the bar's position as a percentage of the duration. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MediaPlayer player = boundPlayer();
        if (player != null && mCurrentState >= CURRENT_STATE_PLAYING) {
            player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / Math.max(1, seekBar.getMax())));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (GSYVideoManager.instance().getListener() == this) {
            GSYVideoManager.instance().setDisplay(null);
        }
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        onSurfaceUpdated(mSurface);
    }

    public void onSurfaceAvailable(Surface surface) {
        if (GSYVideoManager.instance().getListener() == this) {
            GSYVideoManager.instance().setDisplay(surface);
        }
    }

    /** A new frame was drawn. */
    public void onSurfaceUpdated(Surface surface) {
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData == null ? new HashMap<>() : mapHeadData;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        // Only stored here; the library uses this flag to allow swipe gestures on the video for
        // seeking, volume and brightness, which this stub does not have.
        mIsTouchWiget = isTouchWiget;
    }

    public void setNeedOrientationUtils(boolean needOrientationUtils) {
        mNeedOrientationUtils = needOrientationUtils;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    /** The cover shown until the video plays. */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public int getCurrentState() {
        return mCurrentState;
    }
}
