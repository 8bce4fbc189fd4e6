// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push), not served: registration hands back a device token
// made once per install and kept in preferences; no server is contacted. A message is delivered to the app's handlers
// with deliverMessage (arrival) and deliverClick (a tap on its notification), e.g. from a test.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private UPushThirdTokenCallback thirdTokenCallback;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        } else if (context.getApplicationContext() != null) {
            // one application per process; under tests each test has its own
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback thirdTokenCallback) {
        this.thirdTokenCallback = thirdTokenCallback;
    }

    /** Reports the device token on the main thread. */
    public void register(UPushRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("device_token", token).apply();
        }
        String deviceToken = token;
        mainHandler.post(() -> callback.onSuccess(deviceToken));
    }

    /** The device token, or "" before the first registration. */
    public String getRegistrationId() {
        return prefs().getString("device_token", "");
    }

    public void deliverMessage(UMessage message) {
        messageHandler.handleMessage(context, message);
    }

    public void deliverClick(UMessage message) {
        notificationClickHandler.handleMessage(context, message);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }
}
