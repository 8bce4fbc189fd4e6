// Stand-in for Aliyun OSS's ClientException (com.aliyun.dpa:oss-android-sdk), not served: the request did not get
// an answer (file unreadable, connection failed).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
