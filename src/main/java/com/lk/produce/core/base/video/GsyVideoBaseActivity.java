/*
 * Base activity for screens built on a GSY video player. Subclasses supply the player and an
 * option builder, then call initVideoBuilderMode. That creates orientationUtils with rotation off,
 * binds the fullscreen button and builds the player with this activity as its VideoAllCallBack.
 * onPrepared then enables rotation if isRotationEnabled and sets isVideoInited; that flag and
 * isPaused gate configuration forwarding and player release. initVideoBuilderMode must run before
 * the player is prepared, or onPrepared throws.
 */
package com.lk.produce.core.base.video;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.OrientationOption;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * @description: videoBaseActivity
 */
public abstract class GsyVideoBaseActivity<T extends GSYBaseVideoPlayer, K extends BasePresenter> extends BaseMvpActivity<K> implements VideoAllCallBack {

    /**
     * Set only in onPrepared, after orientationUtils exists. It gates player release in onDestroy and
     * handling in onConfigurationChanged.
     */
    public boolean isVideoInited;

    /**
     * Set in onPause and cleared in onResume. While true, onConfigurationChanged does not forward
     * to the player.
     */
    public boolean isPaused;

    /**
     * Null until initOrientationUtils runs. Most users null-check it, but startFullscreen and
     * onPrepared do not.
     */
    public OrientationUtils orientationUtils;

    public abstract T getVideoPlayer();

    public abstract GSYVideoOptionBuilder getVideoBuilder();


    /**
     * The null default is passed straight to the OrientationUtils constructor.
     */
    public OrientationOption getOrientationOption() {
        return null;
    }

    /**
     * Passed as the first flag to startWindowFullscreen and to the player's
     * onConfigurationChanged.
     */
    public boolean isActionBarShown() {
        return true;
    }

    /**
     * Passed as the second flag in the same two calls as isActionBarShown.
     */
    public boolean isStatusBarShown() {
        return true;
    }

    /**
     * With the false default, onPause pauses the current player.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Hook that runs after startFullscreen when the fullscreen button is clicked.
     */
    public void onFullscreenStarted() {
    }

    /**
     * With the false default, orientationUtils stays disabled after onPrepared, and configuration
     * changes are not passed to the player.
     */
    public boolean isRotationEnabled() {
        return false;
    }

    /**
     * Calls getVideoPlayer, so the player must already exist. Rotation starts disabled and is
     * enabled only in onPrepared.
     */
    public void initOrientationUtils() {
        orientationUtils = new OrientationUtils(this, getVideoPlayer(), getOrientationOption());

        orientationUtils.setEnable(false);
        // 关闭IJK视频内的日志
        IjkPlayerManager.setLogLevel(8);
    }

    /**
     * 配置视频播放器
     */
    public void initVideoBuilderMode() {
        // orientationUtils is created first because the fullscreen click handler bound next uses
        // it. The build passes this activity as the callback, so onPrepared and the other events
        // arrive here.
        initOrientationUtils();
        bindFullscreenButton();
        getVideoBuilder().setVideoAllCallBack(this).build(getVideoPlayer());
    }

    public void startFullscreen() {
        // 外部辅助的旋转，帮助全屏
        if (orientationUtils.getIsLand() != 1) {
            orientationUtils.resolveByClick();
        }

        // 第一个参数是否需要隐藏ActionBar，第二个参数是否需要隐藏StatusBar
        getVideoPlayer().startWindowFullscreen(this, isActionBarShown(), isStatusBarShown());
    }

    public final void bindFullscreenButton() {
        GSYVideoControlView videoControlView = getVideoPlayer();
        // Returns without binding anything when the subclass has no player yet.
        if (videoControlView == null) return;

        View fullscreenButton = videoControlView.getFullscreenButton();
        if (fullscreenButton != null) {
            fullscreenButton.setPadding(
                    fullscreenButton.getPaddingLeft(),
                    fullscreenButton.getPaddingTop(),
                    fullscreenButton.getPaddingRight(),
                    fullscreenButton.getPaddingBottom()
            );
            // Replaces any click listener already on the button, so a fullscreen click always goes
            // through startFullscreen and then onFullscreenStarted.
            fullscreenButton.setOnClickListener(this::onFullscreenClick);
        }
    }

    private void onFullscreenClick(View v) {
        startFullscreen();
        onFullscreenStarted();
    }

    /**
     * This and the other callbacks down to onClickBlankFullscreen do nothing here, except
     * onQuitFullscreen and onPrepared; subclasses override the ones they need.
     */
    @Override
    public void onStartPrepared(String key, Object... objects) {

    }

    @Override
    public void onClickStartIcon(String key, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {

    }

    @Override
    public void onClickStop(String url, Object... objects) {

    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbar(String key, Object... objects) {
    }

    /**
     * Returns to portrait whenever orientationUtils exists: the fullscreen button turns the screen
     * to landscape whether or not rotation is enabled.
     */
    @Override
    public void onQuitFullscreen(String key, Object... objects) {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {

    }

    @Override
    public void onPrepared(String url, Object... objects) {
        // Thrown when the player prepares before initVideoBuilderMode or initOrientationUtils has
        // run.
        if (orientationUtils == null) {
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // 开始播放了才能旋转和全屏
        orientationUtils.setEnable(isRotationEnabled());
        isVideoInited = true;
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }

    @Override
    public void onComplete(String url, Object... objects) {

    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }

    @Override
    public void onBackPressed() {
        // Returns to portrait first. If backFromWindowFull returns true, the player has left
        // window fullscreen and the press is consumed; otherwise the activity handles back
        // normally.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The player is released only if onPrepared ran, so a player that never reached it is not released
        // here.
        super.onDestroy();

        if (isVideoInited) {
            getVideoPlayer().getCurrentPlayer().release();
        }

        // Runs whether or not the player was released, as long as orientationUtils was created.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Forwards only when rotation is enabled, onPrepared has run and the activity is not paused.
        super.onConfigurationChanged(newConfig);

        // 如果配置已更改（键盘、方向等）需要发生变化
        if (isRotationEnabled() && isVideoInited && !isPaused) {
            getVideoPlayer().onConfigurationChanged(this,
                    newConfig,
                    orientationUtils,
                    isActionBarShown(),
                    isStatusBarShown());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isBackgroundPlayEnabled()) {
            // Pauses playback in onPause unless the subclass allows background play.
            getVideoPlayer().getCurrentPlayer().onVideoPause();
        }

        if (isRotationEnabled()) {
            if (orientationUtils != null) {
                orientationUtils.setIsPause(true);
            }
        }

        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause for orientationUtils and isPaused, but does not resume playback.
        // Resuming is left to the player or the subclass.
        if (isRotationEnabled()) {
            if (orientationUtils != null) {
                orientationUtils.setIsPause(false);
            }
        }

        isPaused = false;
    }

}
