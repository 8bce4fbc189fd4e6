// Stand-in for Aliyun OSS's OSSProgressCallback (com.aliyun.dpa:oss-android-sdk), not served: bytes sent so far, on
// the upload thread.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
