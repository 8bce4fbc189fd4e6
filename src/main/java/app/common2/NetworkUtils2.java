/*
 * Checks connectivity and passes connectivity changes on to listeners. isNetworkConnected asks the
 * ConnectivityManager whether the active network is connected and available.
 * registerNetworkListener adds a listener to one shared NetworkReceiver. The receiver registers
 * itself on the application context for CONNECTIVITY_ACTION when its set goes from empty to one
 * listener. onReceive then reports only transitions between connected and disconnected, tracked in
 * isAvailable.
 */
package app.common2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class NetworkUtils2 {

    public static boolean isNetworkConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi，net等连接的管理）
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no network. A CONNECTED state alone is not enough;
        // isAvailable must also be true.
        if (null != info && NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
            return true;
        }
        return false;
    }

    public static void registerNetworkListener(Context context, NetworkListener listener) {
        NetworkReceiver.getInstance().addListener(context, listener);
    }

    public interface NetworkListener {
        void onNetworkConnected(int type, NetworkInfo info);
        void onNetworkDisconnected();
    }

    public static class NetworkReceiver extends BroadcastReceiver {
        /**
         * The single shared receiver; its listener set and isAvailable flag are common to every
         * caller.
         */
        public static final NetworkReceiver INSTANCE = new NetworkReceiver();
        /**
         * A HashSet, so adding the same listener twice keeps one entry, and that listener is
         * called once per event.
         */
        public final Set<NetworkListener> listeners = new HashSet<>();
        /**
         * The last state reported to listeners, starting as disconnected. Broadcasts that repeat
         * this state are dropped.
         */
        public boolean isAvailable = false;

        public static NetworkReceiver getInstance() {
            return INSTANCE;
        }

        public void addListener(Context context, NetworkListener listener) {
            if (listener == null) return;
            // The set is changed on the main thread. A receiver registered without a handler also
            // gets onReceive there, so both touch the set from one thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int preCount = listeners.size();
                    listeners.add(listener);
                    // Registration happens once, when the first listener arrives. Later listeners
                    // reuse it, and if the network is already known as connected they hear nothing
                    // until the state changes.
                    if (preCount == 0 && listeners.size() == 1) {
                        context.getApplicationContext().registerReceiver(INSTANCE, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
                    }
                }
            });
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (null != info && NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    // Example: two connected broadcasts in a row notify listeners only once,
                    // because the second one sees isAvailable already true.
                    if (isAvailable) return;
                    isAvailable = true;
                    int type;
                    // WiFi is reported as -101, mobile as the NetworkInfo subtype, and any other
                    // network type as 0.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = -101; // 用于区分 WiFi
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = info.getSubtype();
                    } else {
                        type = 0;
                    }
                    for (NetworkListener networkListener : listeners) {
                        networkListener.onNetworkConnected(type, info);
                    }
                } else {
                    // Disconnection is reported only after a connected state has been reported.
                    if (!isAvailable) return;
                    isAvailable = false;
                    for (NetworkListener networkListener : listeners) {
                        networkListener.onNetworkDisconnected();
                    }
                }
            }
        }
    }

}
