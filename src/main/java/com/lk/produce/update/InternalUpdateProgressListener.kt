/*
 * Passes download progress from the update service on to the Int callback given to
 * InternalUpdatePresenter.startCheck.
 */
package com.lk.produce.update

import app.common2.ValueCallback2

class InternalUpdateProgressListener(private val callBack:ValueCallback2<Int>):DownloadUpdateService.DownloadCallbackAdapter() {
    override fun onProgress(progress: Int, downloadedSize: Float, fileSize: Long) {
        super.onProgress(progress, downloadedSize, fileSize)
        callBack.invoke(progress)
    }
}
