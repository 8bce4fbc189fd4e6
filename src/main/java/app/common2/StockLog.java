/*
 * Static logging switch: the three log methods write through android.util.Log only while enabled
 * is true, and setEnabled sets both flags to the same value.
 */
package app.common2;

import android.util.Log;

import java.text.SimpleDateFormat;

public class StockLog {
    public static boolean consoleEnabled = false;
    /**
     * 开启控制台输出
     */
    public static boolean enabled = false;
    public static String[] levelNames = {"", "", "verbose", "debug", "info", "warn", "error", "ASSERT"};
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat fileDateFormat = new SimpleDateFormat("/yyyy-MM-dd");
    /**
     * 标签
     */
    public static String TAG = "stock_log";

    /**
     * 调试日志
     */
    public static void logDebug(String message) {
        // A null message is replaced by an empty string before it reaches Log. Debug messages
        // always use the shared TAG, while error and info messages take the caller's tag.
        if (null == message) {
            message = "";
        }
        if (enabled) {
            Log.d(TAG, message);
        }
    }
    /**
     * 错误日志
     */
    public static void logError(String tag, String message) {
        if (null == message) {
            message = "";
        }
        if (enabled) {
            Log.e(tag, message);
        }
    }


    public static void logInfo(String tag, String message) {
        if (null == message) {
            message = "";
        }
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void setEnabled(boolean enabled) {
        StockLog.enabled = enabled;
        StockLog.consoleEnabled = enabled;
    }

}
