/*
 * Plays one video from a URL passed in the intent, using a GSY video player view. The companion
 * start method packs url, title, transition flag and an optional start position into the intent.
 * initViews reads these extras and configures the player, and initData then starts playback. The
 * lifecycle callbacks pause, resume and release the player. The transition flag, when false,
 * suppresses window animations on both entry and exit.
 */
package com.lk.produce.core.base.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : BaseMvpActivity<BasePresenter>() {

    var url:String = ""
    lateinit var orientationUtils: OrientationUtils

    override fun getLayoutId(): Int = R.layout.activity_video_play

    override fun initViews() {
        url = intent.getStringExtra("url") ?: ""
        // The flag passed to setUp is true only for http or https URLs, matched
        // case-insensitively.
        val isNetUrl: Boolean = (url.startsWith("http://", true)
                || url.startsWith("https://", true))
        detail_player.setUp(url, isNetUrl, intent.getStringExtra("title"))
        orientationUtils = OrientationUtils(this, detail_player)
        detail_player.setNeedOrientationUtils(false)
        // Only URLs on this host get a Referer header; all others play without extra headers.
        if (url.startsWith("https://media-bucket.example")){
            detail_player.setMapHeadData(mutableMapOf("Referer" to "https://referer.example/"))
        }
        detail_player.setIsTouchWiget(true)
        detail_player.fullscreenButton.setVisibility(View.GONE)

        // -1 means no seek. When start() received no position, the extra is null, so the default
        // -1 comes back and no seek is set.
        intent.getLongExtra("position", -1).apply {
            if (this != -1L) {
                detail_player.setSeekOnStart(this)
            }
        }
        detail_player.backButton.setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        super.initData()
        detail_player.startPlayLogic()
    }

    override fun finish() {
        super.finish()
        // The default is true, so only an explicit false from start() disables the exit animation.
        if (!intent.getBooleanExtra("transition", true)) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onBackPressed() {
        // Detaches the player's callbacks before the activity is popped.
        detail_player.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Resets any requested orientation so the system picks it again after a configuration
        // change.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        // orientationUtils is lateinit and only assigned in initViews, so it must have run before
        // onDestroy.
        orientationUtils.releaseListener()
    }

    override fun onPause() {
        super.onPause()
        detail_player.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        detail_player.onVideoResume()
    }

    companion object {
        fun start(context: Context, url:String?, transition: Boolean = true, title: String? = null, position: Long? = null) {
            // Null or empty URLs launch nothing.
            if (TextUtils.isEmpty(url)) return
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("transition", transition)
            intent.putExtra("title", title)
            intent.putExtra("position", position)
            context.startActivity(intent)
            // Only an Activity context can override the enter animation; other contexts start with
            // the default one.
            if (!transition && context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }
}
