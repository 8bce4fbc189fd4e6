// Stand-in for Umeng push's UPushThirdTokenCallback (com.umeng.umsdk:push), not served: a vendor channel's token.
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
