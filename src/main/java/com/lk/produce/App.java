/*
 * Application class that sets up app-wide services in a fixed order. PrivacyManager's launch init
 * runs in attachBaseContext, before onCreate. onCreate then turns StockLog off, registers
 * MainActivity with ActivityTracker, sets the privacy dialog as the PermissionDialogConfig show
 * action, starts push and adds a lifecycle callback for the message badge. The badge is refreshed
 * only for a logged-in user. The static block runs once, when the class loads, before any of these
 * steps.
 */
package com.lk.produce;

import android.app.Activity;
import android.content.Context;

import permissiondialog.PermissionDialog;
import permissiondialog.PermissionDialogConfig;

import com.lk.produce.core.umeng.push.PushHelper;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lk.produce.core.userInfo.LoginHelper;

import app.common2.ActivityTracker;
import app.common2.BaseApp;
import app.common2.StockLog;
import app.privacy2.PrivacyManager;
import badge.BadgeNumberManager;

public class App extends BaseApp {

    static {
        // Pull-to-refresh lists take this header; without one autoRefresh() and a pull never reach the refresh listener.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
    }

    /**
     * Builds and shows a new PermissionDialog on each call. onCreate hands this method to
     * PermissionDialogConfig as its show action.
     */
    public static void showPrivacyDialog(Context context) {
        PermissionDialog dialog = new PermissionDialog(context);
        dialog.show();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Because this runs in attachBaseContext, PrivacyManager's launch init comes before
        // onCreate and so before initPush.
        PrivacyManager.initSdkOnLaunch(this);
    }

    public final void initPush() {
        // preInit always runs before initUmengSDK. initPush is public and final, so other code can
        // call it outside onCreate.
        PushHelper.preInit(this);

        PushHelper.initUmengSDK(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StockLog.setEnabled(false);

        ActivityTracker.getInstance().setMainActivityClass(MainActivity.class);

        // After this line, any show request from PermissionDialogConfig opens showPrivacyDialog
        // with the requesting context.
        PermissionDialogConfig.setShowDialogAction(context -> showPrivacyDialog(context));

        initPush();

        // 已登录时刷新消息角标
        ActivityTracker.getInstance().addCallbacks(this, new ActivityTracker.EmptyActivityCallback() {
            @Override
            public void onResumed(Activity activity) {
                super.onResumed(activity);
                // Returns early for a logged-out user. Otherwise only MainActivity's resume
                // refreshes the badge, so resuming other screens does not.
                if (!LoginHelper.isLogin()) return;

                if (activity instanceof MainActivity) {
                    BadgeNumberManager.getInstance().refreshBadge();
                }
            }

            @Override
            public void onEnterBackground(Activity activity) {
                super.onEnterBackground(activity);
                // Unlike onResumed, this refreshes the badge when any activity goes to background,
                // as long as the user is logged in.
                if (LoginHelper.isLogin()) {
                    BadgeNumberManager.getInstance().refreshBadge();
                }
            }
        });

    }

}
