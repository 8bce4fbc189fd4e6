/*
 * Plays a camera's video stream, starting with the live FLV address handed in through start, and
 * lets the user switch to recorded playback by picking a date and scrolling a time scale. The date
 * picker and the time scale turn the choice into start and end strings for the presenter. The
 * presenter's replies come back in onSuccess, which stops the stream being replaced and plays the
 * new address. playUrl is what getVideoBuilder reads, and pendingStream keeps the playback stream
 * id until stopPlayback sends its stop request.
 */
package com.lk.produce.function.camera

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener

import app.picker.DatePickerHelper

import app.common2.withReferer

import com.lk.produce.R
import com.lk.produce.core.base.video.GsyVideoBaseActivity
import com.lk.produce.function.camera.entity.CameraLiveEntity
import com.lk.produce.function.camera.entity.LiveCameraEntity
import com.lk.produce.function.camera.presenter.CameraLivePresenter
import com.lk.produce.widget.ScaleTimeView
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.live_detail.*

import mvp.ApiResponse

import com.jaeger.library.StatusBarUtil

class CameraLiveActivity : GsyVideoBaseActivity<StandardGSYVideoPlayer, CameraLivePresenter>() {
    override fun getVideoPlayer(): StandardGSYVideoPlayer {
        return live_player
    }

    /**
     * Options start from the current playUrl; withReferer wraps the partly built builder, and the
     * remaining settings are chained onto what it returns.
     */
    override fun getVideoBuilder(): GSYVideoOptionBuilder {
        val imageView = ImageView(this)
        val builder = GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(playUrl)
            .setCacheWithPlay(false)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
        return withReferer(builder)
            .setNeedShowWifiTip(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
    }

    override fun onFullscreenStarted() {

    }

    /**
     * Because this returns true, the pause in onStop never runs and playback continues after the
     * activity stops.
     */
    override fun isBackgroundPlayEnabled(): Boolean {
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.live_detail
    }


    /**
     * deviceId and channelId are copied from the launch parameter in initViews and sent with every
     * presenter request, stop requests included.
     */
    private var deviceId = ""
    private var channelId = ""
    /**
     * Holds the stream id of the current playback session; it is set only on playback-url-success
     * and reset to null once its stop request is sent.
     */
    private var pendingStream: String? = null
    private lateinit var dateDialogHelper: DatePickerHelper
    private var selectedDate = ""
    private var playUrl: String? = null

    private lateinit var cameraParam: LiveCameraEntity
    private lateinit var playEntity: CameraLiveEntity

    private lateinit var livingUrl: String

    companion object {
        /**
         * Refuses to launch when param is null or url has no flv (a null url counts as empty) and
         * shows a message instead, so initViews can unwrap both extras with !!.
         */
        fun start(context: Activity, param: LiveCameraEntity?, url: CameraLiveEntity?) {
            if (param == null || TextUtils.isEmpty(url?.flv)) {
                AppFacade.showCenteredMessage(context, "获取播放地址失败")
                return
            }
            val intent = Intent(context, CameraLiveActivity::class.java)
            intent.putExtra("param", param)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        // Throws if the activity was started without these extras, which start prevents.
        playEntity = intent.getParcelableExtra("url")!!
        livingUrl = playEntity.flv
        cameraParam = intent.getParcelableExtra("param")!!
        deviceId = cameraParam.deviceId
        channelId = cameraParam.channelId
        common_title.setTitle(cameraParam.name)
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        loadingDialog.setStyle(
            resources.getDimensionPixelSize(R.dimen.dp_15),
            resources.getDimensionPixelSize(2131101132),
            resources.getDimensionPixelSize(2131100132)
        )
        loadingDialog.setMessage("正在获取播放地址...")
        initTimePicker()
        initScaleTimeView()
        // Posted so the scale scrolls to the current time after the scroll view has been laid out,
        // not during initViews.
        state_scroll_view.post { scrollToNow() }
        // Going back to live first resets the picker, the label and the scale to the current time,
        // then asks for a live address; the live reply hides this button again.
        switch_living_btn.setSafeClickListener {
            showLoading()
            val now = Calendar.getInstance()
            now.time = Date()
            dateDialogHelper.setSelectDate(null, now.time)
            time_tv.text = dateDialogHelper.formatDate()
            scale_time_view.scrollToDate(now.time)
            presenter.requestLiveUrl(deviceId, channelId)
        }
        initVideoBuilderMode()
        startPlayback(livingUrl)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun initTimePicker() {
        // month arrives 1-based, so it is compared with Calendar.MONTH plus one; today moves the
        // scale to the current moment, and any other day to its last second, 23:59:59.
        dateDialogHelper =
            DatePickerHelper(this) { year: Int, month: Int, dayOfMonth: Int ->
                selectedDate = dateDialogHelper.formatDate()
                time_tv.text = selectedDate
                // 如果是当天，定位到当前时刻
                val now = Calendar.getInstance()
                val isToday = now[Calendar.YEAR] == year
                        && now[Calendar.MONTH] == month - 1
                        && now[Calendar.DAY_OF_MONTH] == dayOfMonth
                if (isToday) {
                    now.time = Date()
                } else {
                    // The indexed set calls Calendar.set(year, month, day, hour, minute, second),
                    // with the assigned 59 as the seconds.
                    now[year, month - 1, dayOfMonth, 23, 59] = 59
                }
                scale_time_view.scrollToDate(now.time)
            }
        // 初始化日期
        selectedDate = dateDialogHelper.formatDate()
        time_tv.text = selectedDate
        // 设置日期点击事件
        time_ll.setSafeClickListener { v -> dateDialogHelper.show() }
    }

    private fun initScaleTimeView() {
        // 设置时间选择监听
        scale_time_view.setSelectTimeListener(object : ScaleTimeView.SelectTimeListener {
            // Builds both bounds as the picker's formatted date, a space and a time, the start
            // from the scale's selected time and the end from its current end time, then requests
            // a playback address.
            override fun onTimeChanged(time: String) {
                // 选中时间发生变化，重新加载数据
                // 将选中的时间转换为完整时间（日期+时间）
                showLoading()
                val startTime = dateDialogHelper.formatDate() + " " + scale_time_view.selectTime
                val endTime = dateDialogHelper.formatDate() + " " + scale_time_view.getCurrentEndTime()
                presenter.requestPlaybackUrl(startTime, endTime, deviceId, channelId)
            }

            // Only the label changes here; the request is made in onTimeChanged.
            override fun onTimeSelected(time: String) {
                play_back_time_tv.text = time
            }
        })
    }

    private fun scrollToNow() {
        val now = Calendar.getInstance()
        now.time = Date()
        scale_time_view.scrollToDate(now.time)
    }

    override fun createPresenter(): CameraLivePresenter {
        return CameraLivePresenter()
    }

    /**
     * The dialog is hidden together with the base class's loading state.
     */
    override fun hideLoading() {
        super.hideLoading()
        loadingDialog.dismiss()
    }

    override fun showLoading() {
        super.showLoading()
        loadingDialog.show()
    }

    /**
     * Stores the address in playUrl, which the option builder reads, then hands it to the player
     * and starts it.
     */
    private fun startPlayback(url: String) {
        playUrl = url
        videoPlayer.setUp(playUrl, false, null)
        videoPlayer.startPlayLogic()
    }

    private fun stopLiveStream() {
        presenter.stopLive(deviceId, channelId)
    }

    /**
     * A stop is sent only when a playback stream is pending, and clearing the id means the same
     * stream is never stopped twice.
     */
    private fun stopPlayback() {
        if (!TextUtils.isEmpty(pendingStream)) {
            presenter.stopPlayBackLive(deviceId, channelId, pendingStream!!)
            pendingStream = null
        }
    }

    /**
     * Both server-side streams are stopped before the base class tears the activity down.
     */
    override fun onDestroy() {
        stopPlayback()
        stopLiveStream()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Never true with the current isBackgroundPlayEnabled.
        if (!isBackgroundPlayEnabled()) {
            videoPlayer.startButton.performClick()
        }
    }

    /**
     * Both replies must carry a non-empty flv; otherwise a message is shown and nothing is
     * stopped. A playback reply stops the live stream and any earlier playback, shows the switch
     * button and remembers the new stream id. A live reply stops earlier playback and hides the
     * button. stopPlayback has to run before pendingStream is overwritten, or the old playback
     * stream would never be stopped.
     */
    override fun onSuccess(data: Any?) {
        super.onSuccess(data)
        if (data is ApiResponse<*>) {
            val response = data
            when (response.action) {
                "playback-url-success", "live-url-success" -> {
                    val entity = response.data as? CameraLiveEntity
                    if (entity?.flv.isNullOrEmpty()) {
                        AppFacade.showCenteredMessage(this, "获取播放地址失败")
                        return
                    }
                    if (response.action == "playback-url-success") {
                        stopLiveStream()
                    }
                    stopPlayback()
                    if (response.action == "playback-url-success") {
                        switch_living_btn.visibility = View.VISIBLE
                        pendingStream = entity!!.stream
                    } else if (response.action == "live-url-success") {
                        switch_living_btn.visibility = View.GONE
                    }
                    startPlayback(entity!!.flv)
                }
            }
        }
    }

}
