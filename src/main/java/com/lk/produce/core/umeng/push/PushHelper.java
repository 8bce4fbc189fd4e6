/*
 * Sets up Umeng push once the user has agreed to the privacy policy, then binds the resulting
 * registration id to the logged-in user on the server. preInit can run earlier; initUmengSDK
 * records consent, turns SDK logging off and runs init on a new thread. init configures the SDK
 * and installs the message and click handlers from pushSetting before onAppStart and registration.
 * Only a successful registration registers the vendor channels and calls bindToken. The handlers
 * and the registration all use the PushAgent returned by PushAgent.getInstance.
 */
package com.lk.produce.core.umeng.push;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lk.produce.core.http.BusCallback;
import com.lk.produce.core.http.HttpConstants;
import com.lk.produce.core.userInfo.LoginHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

import com.lk.produce.AppConstants;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONObject;

import app.common2.BaseApp;

import app.privacy2.PrivacyManager;

import com.lzy.okgo.OkGo;

public class PushHelper {
    /**
     * Log tag for SDK callbacks; bindToken logs under AppConstants.LOG_TAG instead.
     */
    public static final String TAG = "umeng-tag-pushHelper";

    /**
     * 预初始化
     *
     * @param context 上下文
     */
    public static void preInit(Context context) {
       // 预初始化
        UMConfigure.preInit(context, PushConstants.APP_KEY, PushConstants.CHANNEL);
    }

    /**
     * Without consent it returns before touching the SDK and remembers nothing, so push starts
     * only when this is called again after the user agrees.
     */
    public static void initUmengSDK(Application application) {
        if (!PrivacyManager.hasAgreedPrivacy()) {
            return;
        }

        // 同意 Umeng SDK 隐私授权
        UMConfigure.submitPolicyGrantResult(application, true);
        // 关闭友盟日志
        UMConfigure.setLogEnabled(false);
        // 执行初始化操作
        new Thread(() -> {
            // Each call starts its own thread, so calling initUmengSDK twice runs init twice.
            init(application);
        }).start();

    }

    /**
     * start 初始化 UMeng Push 各个环节
     *
     * @param context 上下文
     */
    public static void init(final Context context) {
        // 初始化友盟 SDK
        UMConfigure.init(context, PushConstants.APP_KEY, PushConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, PushConstants.MESSAGE_SECRET);
        // 初始化推送 SDK(包括初始化SDK/注册反馈,自定义消息,通知打开动作)
        PushAgent pushAgent = PushAgent.getInstance(context);
        // Fixed package name the SDK uses to find notification resources; it must change along
        // with the app's resource package.
        pushAgent.setResourcePackageName("com.lk.produce");
        // 设置消息处理及通知点击处理
        pushSetting(context);
        // 初始化完成后, 执行 onAppStart
        PushAgent.getInstance(context).onAppStart();
        //获取厂商通道deviceToken，使用前需确保已完成厂商推送后台配置
        pushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            // The vendor token is only logged here; nothing is sent to the server.
            @Override
            public void onToken(String type, String token) {
                // type: 厂商通道缩写
                Log.i(TAG, "三方push注册 回调 push type:" + type + " token:" + token);
            }
        });

        // U 注册
        pushAgent.register(new UPushRegisterCallback() {
            // Vendor channels are registered only after Umeng registration succeeds, and the
            // registration id is uploaded straight after.
            @Override
            public void onSuccess(String deviceToken) {
                // 向服务端上报 deviceToken
                Log.i(TAG, "deviceToken: " + deviceToken);
                registerDevicePush(context);
                // bindToken reads the id from PushAgent rather than using the deviceToken
                // argument, and it does nothing when nobody is logged in.
                PushHelper.bindToken();
            }

            @Override
            public void onFailure(String code, String desc) {
                // Failure is only logged and nothing retries, so vendor channels stay unregistered
                // and no id is bound until init runs again.
                Log.e(TAG, "register failed! " + "code:" + code + "," + "desc:" + desc);
            }
        });

    }

    /**
     * 注册小米华为等各厂商自SDK
     *
     * @param context 上下文
     */
    private static void registerDevicePush(Context context) {

        // 注册小米推送
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY, false);
        // 注册华为推送
        HuaWeiRegister.register(context.getApplicationContext());
        // 注册OPPO推送
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET);
        // 注册vivo推送
        VivoRegister.register(context);
        // 注册荣耀推送
        HonorRegister.register(context);

    }


    /**
     * U Push
     * 回调函数, 设置消息处理及通知相关
     *
     * @param context 上下文
     */
    private static void pushSetting(Context context) {

        // The same PushAgent that init uses, so these handlers apply to the registration made in
        // init.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // 通知栏显示的通知数量
        mPushAgent.setDisplayNotificationNumber(0);
        // 自定义通知, 透传消息 显示
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the SDK's default notification unchanged.
                return super.getNotification(context, msg);
            }


            // 自定义消息(透传) 到达
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // The default handling runs first; the log line only records the raw payload.
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:\n" + uMessage.getRaw().toString());
            }

            // 通知消息 到达
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // The SDK still shows the notification through the default path; this override
                // only adds a log line.
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:\n" + uMessage.getRaw().toString());
            }
        };
        // Installed before onAppStart and register in init, so messages that arrive early already
        // reach this handler.
        mPushAgent.setMessageHandler(messageHandler);


        // [消息点击后]自定义跳转内容
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            // 打开 Activity
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Log.i(TAG, "click open activity:\n" + uMessage.getRaw().toString());
            }

            // 自定义消息[自定义通知]的点击 自定义跳转
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                super.dealWithCustomAction(context, uMessage);
                Log.i(TAG, "click open dealWithCustomAction:\n" + uMessage.toString());
                // Custom-action clicks on the Umeng channel go to the same PushLogicHelper routine
                // as vendor-channel clicks in MfrMessageActivity, so both paths open the same
                // page.
                PushLogicHelper.INSTANCE.dealWithCustomAction(context, uMessage);
            }

            // 打开链接
            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                Log.i(TAG, "click open deeplink:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                Log.i(TAG, "click launch app:\n context = " + context + "  " + uMessage.getRaw().toString());
                // The SDK's default launch runs first, then PushLogicHelper gets the message for
                // any extra handling.
                PushLogicHelper.INSTANCE.launchApp(context, uMessage);
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
                Log.i(TAG, "dismissNotification:\n" + uMessage.getRaw().toString());
            }
        };
        // The Umeng-channel counterpart of MfrMessageActivity, which handles clicks that come
        // through vendor channels.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Sends the Umeng registration id to the server for the current user. It returns early when
     * nobody is logged in or the id is empty. It uses BaseApp.instance, so it needs no context
     * argument.
     */
    public static void bindToken() {
        // A user who logs in after registration is bound only when this method is called again.
        if (!LoginHelper.isLogin()) {
            return;
        }

        PushAgent pushAgent = PushAgent.getInstance(BaseApp.instance);
        // The id is empty until registration has succeeded, which the next check covers.
        String token = pushAgent.getRegistrationId();
        Log.i(AppConstants.LOG_TAG, "bindToken: " + token);

        if (TextUtils.isEmpty(token)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // A failed put only prints the stack trace; the request is still sent, without a
        // deviceToken.
        try {
            jsonObject.put("deviceToken", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts {"deviceToken": id} to the bind endpoint; the response goes to BusCallback and is
        // not checked here.
        OkGo.post(HttpConstants.BASE_URL + "andriodIos/bindDeviceToken").upJson(jsonObject).execute(new BusCallback<>());

    }
}
