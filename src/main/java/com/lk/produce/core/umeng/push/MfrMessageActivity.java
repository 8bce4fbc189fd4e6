/*
 * Receives clicks on push notifications delivered through vendor channels and routes them into the
 * app. onCreate and onNewIntent pass the intent to the Umeng click helper, which calls onMessage
 * with the parsed message. A message with text goes to PushLogicHelper on the main thread; an
 * empty one just starts the app and closes this activity.
 */
package com.lk.produce.core.umeng.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import com.jaeger.library.StatusBarUtil;

import app.common2.ActivityUtils;

/**
 * 用于接收厂商通道消息点击事件回调
 */

public class MfrMessageActivity extends Activity {

    private static final String TAG = "umeng-tag-activity";
    /**
     * Keeps one Umeng click helper per activity instance, so onCreate and onNewIntent feed the
     * same callback.
     */
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(final UMessage message) {
            String messageText = message.toString();
            Log.d(TAG, "获取 msg: "+message);
            if (!TextUtils.isEmpty(messageText)) {
                // runOnUiThread runs the routing on the main thread, posting it there if the SDK
                // calls back from another thread.
                runOnUiThread(() -> {
                    // The posted work may run after the activity has finished, so routing is
                    // skipped once it is no longer alive.
                    if (ActivityUtils.isActivityAlive(MfrMessageActivity.this)) {
                        // 使用自定义参数跳转
                        PushLogicHelper.INSTANCE.dealWithCustomAction(MfrMessageActivity.this, message);
                    }
                });
            } else {
                // With no message text there is nothing to route, so the app is opened normally
                // and this activity finishes.
                PushLogicHelper.startApp(MfrMessageActivity.this);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        Log.d(TAG, "MfrMessageActivity onCreate 走到这里了");
        // Without this hand-off onMessage is never called and the click does nothing.
        mNotificationClick.onCreate(MfrMessageActivity.this, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the next click here rather than through onCreate.
        mNotificationClick.onNewIntent(intent);
    }
}
