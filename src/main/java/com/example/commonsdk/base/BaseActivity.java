/*
 * Base activity that fixes the setup order for subclasses. attachBaseContext applies the locale
 * and, where SplitRuleManager.INSTANCE reports support, a smallest-width override. Without that
 * support, onCreate locks the screen to portrait. It then inflates getLayoutId(), registers with
 * EventBus if enabled, and calls initViews then initData. Rx subscriptions collected through
 * addDisposable, OkGo requests tagged with the activity and the EventBus registration are all torn
 * down in onDestroy.
 */
package com.example.commonsdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import permissiondialog.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import locale.LocaleHelper;

import app.common2.SplitRuleManager;
import app.common2.ActivityTracker;

import com.lzy.okgo.OkGo;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily by addDisposable, so it stays null for activities that never add one;
     * clearDisposables checks for that.
     */
    public CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if(disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public abstract int getLayoutId();

    public abstract void initViews();
    public void initData(){}

    public boolean isEventBusEnabled() {
        return false;
    }

    public void registerEventBus() {
        // isEventBusEnabled must return the same value here and in onDestroy, or register and
        // unregister fall out of step; EventBus also rejects registering an object that has no
        // @Subscribe methods.
        if(isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * clear() disposes every held subscription but leaves the container usable for later adds; any
     * throwable from a disposal is only printed.
     */
    public void clearDisposables() {
        if(disposables != null) {
            try {
                disposables.clear();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With split support on, smallestScreenWidthDp is forced to 370 so resources resolve as for a
     * 370dp-wide screen, and a context built from that configuration is returned; the passed
     * context's resources are updated too. Otherwise the context comes back unchanged.
     */
    public Context adjustScreenWidth(Context context) {
        Context newContext = context;

        if(SplitRuleManager.INSTANCE.getSupported()) {
            Configuration config = context.getResources().getConfiguration();
            config.smallestScreenWidthDp = 370;
            newContext = context.createConfigurationContext(config);

            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return newContext;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Locale first, then the width override, so the configuration context is derived from the
        // localized one.
        newBase = LocaleHelper.applyLocale(newBase);
        newBase = adjustScreenWidth(newBase);

        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(!SplitRuleManager.INSTANCE.getSupported()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        // When recreated from saved state, bring up the main activity again
        if (savedInstanceState != null) {
            // A non-null bundle means the system recreated this activity; unless this activity is
            // itself the tracked main activity class, the main activity is started as well.
            Class<?> mainClass = ActivityTracker.getMainActivityClass();
            if (mainClass != null && !mainClass.getName().equals(getClass().getName())) {
                Intent intent = new Intent(this, mainClass);
                startActivity(intent);
            }
        }

        // Content is set before initViews so subclasses can look up views there; EventBus is
        // registered before either init step runs.
        setContentView(getLayoutId());
        registerEventBus();
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every OkGo request that was tagged with this activity.
        OkGo.getInstance().cancelTag(this);
        clearDisposables();

        if(isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the framework first, then to PermissionHelper along with this activity.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
