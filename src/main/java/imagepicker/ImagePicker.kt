/*
 * Wraps FilePicker.pickFiles: maxCount comes from the stored config, and each returned path or Uri
 * string becomes a MediaItem for the callback.
 */
package imagepicker

import android.app.Activity
import filepicker.FilePicker
import pickerlistener.ImageLoader
import pickerlistener.ResultCallback
import pickermodel.MediaItem
import pickermodel.PickerConfig

/** The same pick as [FilePicker], under the builder names the notice screen uses. */
class ImagePicker private constructor() {

    private var config: PickerConfig = PickerConfig.Builder().build()
    private var imageLoader: ImageLoader? = null

    fun imageLoader(loader: ImageLoader?) = apply { imageLoader = loader }

    fun config(config: PickerConfig) = apply { this.config = config }

    fun start(activity: Activity, callback: ResultCallback?) {
        // A cancel gives the callback null; an empty pick gives an empty list.
        FilePicker.pickFiles(activity, config.maxCount) { paths -> callback?.onResult(paths?.map { MediaItem(it) }) }
    }

    companion object {
        /**
         * Each call returns a fresh instance, so configs do not carry over.
         */
        @JvmStatic
        fun getInstance() = ImagePicker()
    }
}
