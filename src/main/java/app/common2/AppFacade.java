/*
 * Routes app setup and toast display to ToastHelper. init passes the Application on, and the show
 * methods pass either a string or a string resource id. The centered variant first sets center
 * gravity with zero offsets.
 */
package app.common2;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;

import androidx.annotation.StringRes;

import toast.ToastHelper;

public class AppFacade {
    public static void init(Application app) {
        ToastHelper.init(app);
    }

    public static void showMessage(Context context, String msg) {
        ToastHelper.showText(msg);
    }

    public static void showMessageRes(Context context, @StringRes int msg) {
        ToastHelper.showTextRes(msg);
    }

    public static void showCenteredMessage(Context context, String msg) {
        ToastHelper.setGravity(Gravity.CENTER, 0, 0);
        ToastHelper.showAtGravity(msg);
    }
}
