package com.lk.produce.core.base.video;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import bb.c_2;

import cb.a_2;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.OrientationOption;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;

import eb.i_2;

/**
 * @description: videoBaseActivity
 */
public abstract class GsyVideoBaseActivity<T extends GSYBaseVideoPlayer, K extends BasePresenter> extends BaseMvpActivity<K> implements i_2 {

    /**
     * Set only in l, after orientationUtils exists. It gates player release in onDestroy and
     * handling in onConfigurationChanged.
     */
    public boolean isVideoInited;

    /**
     * True between onPause and onResume; while true, configuration changes are not passed to the
     * player.
     */
    public boolean isPaused;

    public OrientationUtils orientationUtils;

    public abstract T getVideoPlayer();

    public abstract a_2 getVideoBuilder();


    /**
     * The null default is passed straight into the OrientationUtils constructor.
     */
    public OrientationOption getOrientationOption() {
        return null;
    }

    public boolean isActionBarShown() {
        return true;
    }

    public boolean isStatusBarShown() {
        return true;
    }

    /**
     * With the false default, onPause pauses the current player. getVideoPlayer must then be
     * non-null there.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void onFullscreenStarted() {
    }

    /**
     * With the false default, orientationUtils stays disabled after l, and neither i nor
     * configuration changes rotate anything.
     */
    public boolean isRotationEnabled() {
        return false;
    }

    /**
     * Calls getVideoPlayer, so the player must already exist. Rotation starts disabled and is
     * enabled only in l.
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
        // orientationUtils is created first because a click on the fullscreen button uses it. The
        // builder is built last, with this activity as its callback.
        initOrientationUtils();
        bindFullscreenButton();
        getVideoBuilder().setVideoAllCallBack(this).build(getVideoPlayer());
    }

    /**
     * orientationUtils must already be set by initOrientationUtils, or this throws
     * NullPointerException.
     */
    public void startFullscreen() {
        // 外部辅助的旋转，帮助全屏
        if (orientationUtils.getIsLand() != 1) {
            orientationUtils.resolveByClick();
        }

        // 第一个参数是否需要隐藏ActionBar，第二个参数是否需要隐藏StatusBar
        getVideoPlayer().startWindowFullscreen(this, isActionBarShown(), isStatusBarShown());
    }

    /**
     * Returns without binding if there is no player or no fullscreen button.
     */
    public final void bindFullscreenButton() {
        GSYVideoControlView videoControlView = getVideoPlayer();
        if (videoControlView == null) return;

        View fullscreenButton = videoControlView.getFullscreenButton();
        if (fullscreenButton != null) {
            fullscreenButton.setPadding(
                    fullscreenButton.getPaddingLeft(),
                    fullscreenButton.getPaddingTop(),
                    fullscreenButton.getPaddingRight(),
                    fullscreenButton.getPaddingBottom()
            );
            fullscreenButton.setOnClickListener(this::onFullscreenClick);
        }
    }

    private void onFullscreenClick(View v) {
        startFullscreen();
        onFullscreenStarted();
    }

    /**
     * The callbacks with empty bodies take no action here; subclasses may override them.
     */
    @Override
    public void a(String key, Object... objects) {

    }

    @Override
    public void b(String key, Object... objects) {
    }

    @Override
    public void c(String url, Object... objects) {

    }

    @Override
    public void d(String url, Object... objects) {

    }

    @Override
    public void e(String url, Object... objects) {
    }

    @Override
    public void f(String url, Object... objects) {
    }

    @Override
    public void g(String url, Object... objects) {

    }

    @Override
    public void h(String key, Object... objects) {
    }

    /**
     * Returns to portrait only when rotation is enabled and orientationUtils exists.
     */
    @Override
    public void i(String key, Object... objects) {
        if (isRotationEnabled()) {
            if (orientationUtils != null) {
                orientationUtils.backToProtVideo();
            }
        }
    }

    @Override
    public void j(String url, Object... objects) {

    }

    @Override
    public void k(String url, Object... objects) {

    }

    /**
     * Throws if initialisation has not run, so orientationUtils can be used below without a null
     * check.
     */
    @Override
    public void l(String url, Object... objects) {
        if (orientationUtils == null) {
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // 开始播放了才能旋转和全屏
        orientationUtils.setEnable(isRotationEnabled());
        isVideoInited = true;
    }

    @Override
    public void m(String url, Object... objects) {

    }

    @Override
    public void n(String url, Object... objects) {

    }

    @Override
    public void o(String url, Object... objects) {

    }

    @Override
    public void p(String url, Object... objects) {

    }

    @Override
    public void q(String url, Object... objects) {

    }

    @Override
    public void r(String url, Object... objects) {

    }

    @Override
    public void s(String url, Object... objects) {

    }

    @Override
    public void u(String url, Object... objects) {

    }

    @Override
    public void v(String url, Object... objects) {

    }

    @Override
    public void w(String url, Object... objects) {

    }

    @Override
    public void x(String url, Object... objects) {

    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (c_2.p(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The player is released only if l ran, so a player that never reached l is not released
        // here.
        super.onDestroy();

        if (isVideoInited) {
            getVideoPlayer().getCurrentPlayer().release();
        }

        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Forwards only when rotation is enabled, l has run and the activity is not paused.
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
        // getVideoPlayer().getCurrentPlayer() must be non-null whenever background play is
        // disabled.
        super.onPause();

        if (!isBackgroundPlayEnabled()) {
            getVideoPlayer().getCurrentPlayer().onVideoPause();
        }

        if (isRotationEnabled()) {
            if (orientationUtils != null) {
                orientationUtils.setIsPause(true);
            }
        }

        // Set even when rotation is disabled, so onConfigurationChanged always sees the paused
        // state.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isRotationEnabled()) {
            if (orientationUtils != null) {
                orientationUtils.setIsPause(false);
            }
        }

        isPaused = false;
    }

}
