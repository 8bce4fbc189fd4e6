/*
 * Offers to upload offline records when the network comes back. On connect, a background check
 * confirms a logged-in user with stored submits or targets. The prompt is then shown on the main
 * thread on the current activity, or kept in pendingTask while no activity is alive. The resume
 * callback later binds that task to the next resumed activity and runs it once. Either way,
 * tapping the prompt starts UploadTaskService only if the network is still connected.
 */
package app.offline

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.net.NetworkInfo
import app.common2.ActivityLifecycleAdapter
import app.common2.ActivityTracker
import app.common2.ActivityUtils
import app.common2.BaseApp
import app.common2.NetworkUtils2
import app.common2.StockLog
import com.lk.produce.AppConstants
import app.dialog.DialogTask
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.service.UploadTaskService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object PendingTaskRunner {

    /**
     * Holds at most one deferred prompt; a later deferral replaces one not yet shown.
     */
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    var pendingTask: DialogTask? = null

    fun clearPendingTask() {
        pendingTask = null
    }

    /**
     * Both hooks belong together: the network listener may only park a prompt, and only the resume
     * callback shows it.
     */
    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(ActivityResumeCallback())
        // 监听网络状态
        NetworkUtils2.registerNetworkListener(app, NetworkStateListener(app))
    }

    /**
     * Resume 生命周期中回调
     */
    class ActivityResumeCallback : ActivityLifecycleAdapter() {

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            // The parked task was built without an activity, so it gets the resumed one before
            // running, and it is cleared so it shows once.
            pendingTask?.let {
                it.setActivity(activity)
                it.run()
                pendingTask = null
            }
        }
    }

    /**
     * 监听网络状态
     */
    class NetworkStateListener(private val app: Application) : NetworkUtils2.NetworkListener {
        @SuppressLint("CheckResult")
        override fun onNetworkConnected(type: Int, info: NetworkInfo) {
            StockLog.logInfo(AppConstants.TAG, "网路恢复正常使用")
            // The emitted 1 only triggers the chain; the database check runs on io, and the dialog
            // runs on the main thread.
            Observable.just(1)
                .map(LoginCheckFunction)//登录检查
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShowUploadPrompt(app))
        }

        override fun onNetworkDisconnected() {
            StockLog.logInfo(AppConstants.TAG, "网路断开链接")
        }

        //登录状态下，本地库中有数据 才能启动上传
        object LoginCheckFunction : (Int) -> Boolean {
            override fun invoke(p1: Int): Boolean {
                // A logged-out user yields false without querying either store.
                return if (LoginHelper.isLogin) {
                    OfflineWorkStore.hasOfflineSubmits() || TargetOfflineStore.hasOfflineTargets()
                } else {
                    false
                }
            }
        }

        class ShowUploadPrompt(private val app: Application): (Boolean) -> Unit {

            override fun invoke(canUpload: Boolean) {
                promptUpload(canUpload)
            }

            fun promptUpload(canUpload: Boolean) {
                if (canUpload) {
                    val resumedActivity = ActivityTracker.getInstance().currentActivity
                    // If no live activity is current, e.g. the app is in the background, the
                    // prompt is parked instead of shown.
                    if (ActivityUtils.isActivityAlive(resumedActivity)) {
                        DialogTask(resumedActivity, app.getString(R.string.message_upload_task_records), DialogInterface.OnClickListener { dialog, which ->
                            startUploadServiceOnClick(app,dialog, which) }).run()
                    } else {
                        pendingTask = DialogTask(null, app.getString(R.string.message_upload_task_records), DialogInterface.OnClickListener{ dialog, which ->
                            startUploadServiceOnPendingClick(app,dialog, which)})
                    }
                }
            }


            private fun startUploadServiceOnClick(app: Application, dialog: DialogInterface, which: Int) {
                // Connectivity is rechecked at tap time because it may have dropped since the
                // prompt appeared.
                if (NetworkUtils2.isNetworkConnected(BaseApp.instance)) {
                    UploadTaskService.start(app)
                }
            }

            private fun startUploadServiceOnPendingClick(app: Application, dialog: DialogInterface, which: Int) {
                if (NetworkUtils2.isNetworkConnected(BaseApp.instance)) {
                    UploadTaskService.start(app)
                }
            }
        }
    }
}
