// Stand-in for PrivacySentry's PrivacyProxyResolver (com.github.allenymt.PrivacySentry:privacy-proxy), not served:
// the proxied ContentResolver calls go straight to the platform.
package com.yl.lib.privacy_proxy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PrivacyProxyResolver {
    public static class Proxy {
        public static Uri insert(ContentResolver resolver, Uri url, ContentValues values) {
            return resolver.insert(url, values);
        }

        public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
