package toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short toasts through the application context, so a message outlives the screen that shows it.
 * Calls from a background thread are posted to the main thread.
 */
public class ToastHelper {

    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application app) {
        appContext = app.getApplicationContext();
    }

    public static void showText(CharSequence text) {
        show(text, false);
    }

    public static void showTextRes(@StringRes int resId) {
        if (appContext == null) {
            return;
        }
        show(appContext.getString(resId), false);
    }

    /** The position used by the next {@link #showAtGravity}. */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastHelper.gravity = gravity;
        ToastHelper.xOffset = xOffset;
        ToastHelper.yOffset = yOffset;
    }

    public static void showAtGravity(CharSequence text) {
        show(text, true);
    }

    private static void show(CharSequence text, boolean atGravity) {
        // Nothing to show, or init has not run yet.
        if (appContext == null || text == null || text.length() == 0) {
            return;
        }
        Runnable r = () -> {
            Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            if (atGravity && gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
