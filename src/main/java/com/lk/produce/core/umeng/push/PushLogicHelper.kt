/*
 * Handles taps on push notifications by routing a JSON payload to the matching screen.
 * dealWithCustomAction parses the message's data extra into a PushItem. For known paths it either
 * opens the target screen directly, sends the payload through LoginActivity or MainActivity under
 * the push_json_key extra, or launches the app; unknown paths just launch the app. mainPushDeal
 * reads that same extra back once the user is logged in and calls startActivity. startActivity
 * maps the path to an activity and its extras.
 */
package com.lk.produce.core.umeng.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.lk.produce.MainActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.DailyDetailActivity
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.lk.produce.function.checking.CheckingActivity
import com.lk.produce.function.logistics.ui.eat.EatDetailActivity
import com.lk.produce.function.logistics.ui.hotel.HotelDetailActivity
import com.lk.produce.function.logistics.ui.notice.NoticeActivity
import com.lk.produce.function.salary.SalaryActivity
import com.lk.produce.function.worknew.TargetDetailActivity
import com.lk.produce.login.ui.LoginActivity
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import app.common2.ActivityTracker
import app.common2.JsonUtils

object PushLogicHelper : UmengNotificationClickHandler() {
    val TAG = "umeng-tag-PushLogicHelper"

    /**
     * Maps item.path to a target class and puts that target's extras on the same intent. These
     * paths, together with the two detail paths below, must match the list in
     * dealWithCustomAction, or a routed payload opens nothing.
     */
    private fun startActivity(context: Context, item: PushItem) {
        val intent = Intent()
        val clazz = when (item.path) {
            "/root/userAttendance" -> CheckingActivity::class.java
            "/root/okrProject" -> {
                intent.putExtra("work_type", "okrProject")
                WorkPlanActivity::class.java
            }
            // 日报
            "/root/workmanager/dailyList" -> {
                intent.putExtra(
                    "work_switch_user",
                    UserDtoDTo(item.name, item.userId, 0)
                )
                intent.putExtra("work_type", "daily")
                WorkPlanActivity::class.java
            }
            // 公告
            "/root/LogisticsSystem/Announcement/detail" -> NoticeActivity::class.java
            // 就餐详情
            "/root/LogisticsSystem/StaffCanteen/detail" -> {
                // These two screens take the id as an Int extra, while the two detail screens
                // below receive item.id through their own start methods.
                intent.putExtra("id", item.id.toInt())
                EatDetailActivity::class.java
            }
            // 酒店申请详情
            "/root/LogisticsSystem/DormApply/detail" -> {
                intent.putExtra("id", item.id.toInt())
                HotelDetailActivity::class.java
            }
            // 工资单
            "/root/salary" -> SalaryActivity::class.java

            else -> null
        }
        // The two detail paths map to null above and are opened through their start helpers
        // instead; any other unmatched path does nothing.
        if (clazz != null) {
            intent.component = ComponentName(context, clazz)
            // NEW_TASK is required because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else if (item.path == "/root/okrProject/detail") { // okr详情
            TargetDetailActivity.start(context, item.id, true)
        } else if (item.path == "/root/workmanager/dailyDetail") { // 跳转日记详情
            DailyDetailActivity.start(context, item.id, false)
        }
    }

    @JvmStatic
    fun startApp(context: Context) {
        val launchIntent = Intent(Intent.ACTION_MAIN)
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Targets the splash screen by explicit component name and starts it as a launcher intent
        // in a new task.
        launchIntent.component =
            ComponentName.unflattenFromString("com.lk.produce/.SplashActivity")
        context.startActivity(launchIntent)
    }

    override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
        super.dealWithCustomAction(context, msg)
        Log.i(
            TAG,
            "$context  ${ActivityTracker.getInstance().currentActivity}  ${ActivityTracker.getInstance().activityStack}"
        )
        // Everything below needs a context; a null context returns right after logging.
        context ?: return
        var item: PushItem? = null
        // Malformed JSON is only logged, and a failed or null parse is replaced by a default
        // PushItem below.
        try {
            val data = msg?.extra?.get("data")
            item = JsonUtils.fromJson(
                data, PushItem::class.java
            )
            Log.i(TAG, "dealWithCustomAction: $data")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (item == null) {
            item = PushItem()
        }
        when (item.path) {
            "/root/LogisticsSystem/Announcement/detail",
            "/root/userAttendance",
            "/root/workmanager/dailyDetail",
            "/root/okrProject/detail",
            "/root/okrProject",
            "/root/workmanager/dailyList",
            "/root/LogisticsSystem/StaffCanteen/detail",
            "/root/LogisticsSystem/DormApply/detail",
            "/root/salary" -> {
                // With home on top, a logged-in user gets the target screen at once, and a
                // logged-out user goes to LoginActivity carrying the payload. Otherwise a
                // logged-in user is sent to MainActivity with the payload under push_json_key, the
                // extra mainPushDeal reads. A logged-out user only gets startApp, and the payload
                // is dropped.
                if (ActivityTracker.getInstance().isHomeActivityOnTop) {
                    if (LoginHelper.isLogin) {
                        startActivity(context, item)
                    } else {
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.putExtra("push_json_key", JsonUtils.toJson(item))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                } else if (LoginHelper.isLogin) {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtra("push_json_key", JsonUtils.toJson(item))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } else {
                    startApp(context)
                }
            }
            else -> startApp(context)
        }
        // When this handler runs inside MfrMessageActivity, that activity is closed after
        // dispatch.
        if (context is MfrMessageActivity) {
            context.finish()
        }
    }

    /**
     * Acts only when logged in; an empty payload or a null parse result is ignored.
     */
    fun mainPushDeal(context: Context, intent: Intent?) {
        if (LoginHelper.isLogin) {
            val json = intent?.getStringExtra("push_json_key")
            if (TextUtils.isEmpty(json)) return
            val item = JsonUtils.fromJson(json, PushItem::class.java) ?: return
            startActivity(context, item)
        }
    }
}
