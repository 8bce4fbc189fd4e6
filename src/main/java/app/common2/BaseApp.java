/*
 * Sets up the application. attachBaseContext wraps the base context through LocaleHelper and
 * installs multidex. onCreate then stores the instance in a static, registers an activity hook,
 * runs startup setup and the activity tracker, and wires locale change logging. Finally it
 * attaches preferences and configures the HTTP client.
 */
package app.common2;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import gf.ActivityHookRegistry;

import locale.LocaleChangeListener;
import locale.LocaleHelper;

import app.prefs.Prefs;
import app.net.HttpClientFactory;
import app.log.Logger;

import java.util.Locale;

public class BaseApp extends Application {

    public static BaseApp instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.attach(base));
        // A multidex install failure is only printed, so startup continues.
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the initializers below run, so any of them that reads BaseApp.instance sees
        // this application.
        instance = this;
        ActivityHookRegistry.register(new ActivityHookRegistry.ActivityHook());

        StartupInitializer.init(this);
        // Registered in onCreate so the lifecycle callbacks cover the first activity and every
        // later one.
        ActivityTracker.register(this);
        LocaleHelper.init(this);
        LocaleHelper.setOnLocaleChangeListener(new LocaleChangeListener() {
            @Override
            public void onSystemLocaleChange(Locale oldLocale, Locale newLocale) {
                Logger.log("onSystemLocaleChange: oldLocale: " + oldLocale + " newLocale: " + newLocale);
                // 系统语言变化
            }

            @Override
            public void onAppLocaleChange(Locale oldLocale, Locale newLocale) {
                Logger.log("onAppLocaleChange: oldLocale: " + oldLocale + " newLocale: " + newLocale);
                // 应用语言变化
            }
        });
        Prefs.INSTANCE.attach(this);
        HttpClientFactory.configure(this);
    }
}
