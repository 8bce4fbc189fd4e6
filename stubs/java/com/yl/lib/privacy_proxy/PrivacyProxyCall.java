// Stand-in for PrivacySentry's PrivacyProxyCall (com.github.allenymt.PrivacySentry:privacy-proxy), not served: the
// proxied calls go straight to the platform.
package com.yl.lib.privacy_proxy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PrivacyProxyCall {
    public static class Proxy {
        public static void setPrimaryClip(ClipboardManager manager, ClipData clip) {
            manager.setPrimaryClip(clip);
        }

        public static PackageInfo getPackageInfo(PackageManager manager, String packageName, int flags)
                throws PackageManager.NameNotFoundException {
            return manager.getPackageInfo(packageName, flags);
        }
    }
}
