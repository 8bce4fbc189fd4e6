/*
 * Passes download progress from the update service to an optional Int callback; with a null
 * callback the values are dropped.
 */
package com.lk.produce.update

import app.common2.ValueCallback2

class UpdateProgressListener(private val callBack:ValueCallback2<Int>?):DownloadUpdateService.DownloadCallbackAdapter() {
    override fun onProgress(progress: Int, downloadedSize: Float, fileSize: Long) {
        super.onProgress(progress, downloadedSize, fileSize)
        callBack?.invoke(progress)
    }
}
