/*
 * Holds a config whose maxCount caps the pick and hands the pick to pickFiles. pickFiles starts
 * SystemMediaPickerActivity for files and turns each of its callbacks into a single list of
 * strings. start wraps each string in a PickedFile for the listener, and ImagePicker calls
 * pickFiles in the same way.
 */
package filepicker

import android.app.Activity
import android.net.Uri
import app.common2.MediaPicker
import com.example.commonsdk.SystemMediaPickerActivity
import pickerlistener.ImageLoader
import pickermodel.PickerConfig

/**
 * Picks files through SystemMediaPickerActivity (the system document picker) and reports their
 * paths, or their Uris where no path is known.
 */
class FilePicker private constructor() {

    /**
     * Default config until setConfig replaces it.
     */
    private var config: PickerConfig = PickerConfig.Builder().build()
    private var imageLoader: ImageLoader? = null

    fun setImageLoader(loader: ImageLoader?) = apply { imageLoader = loader }

    fun setConfig(config: PickerConfig) = apply { this.config = config }

    fun start(activity: Activity, listener: pickerlistener.OnFilePickListener?) {
        // A cancel reaches the listener as null, not as an empty list.
        pickFiles(activity, config.maxCount) { paths -> listener?.onPicked(paths?.map { pickermodel.PickedFile(it) }) }
    }

    companion object {
        /**
         * Every call returns a new picker, so settings never carry over between calls.
         */
        @JvmStatic
        fun getInstance() = FilePicker()

        /** Shared by FilePicker and ImagePicker: [onResult] gets the picked paths, null on cancel. */
        @JvmStatic
        fun pickFiles(activity: Activity, maxCount: Int, onResult: (List<String>?) -> Unit) {
            SystemMediaPickerActivity.start(
                activity,
                isMultiPick = maxCount.coerceAtLeast(1),
                mediaType = SystemMediaPickerActivity.MEDIA_TYPE_FILE,
                singleOpt = SystemMediaPickerActivity.OPT_PICK_FILE,
                resultListener = object : MediaPicker.PickerCallback {
                    override fun onSingleResult(type: Int, uri: Uri?, path: String?) {
                        // The path is preferred; without one the Uri's string is used, and with
                        // neither the list is empty.
                        onResult(listOfNotNull(path ?: uri?.toString()))
                    }

                    override fun onMultipleResult(type: Int, uriList: List<Uri>?, pathList: List<String>?) {
                        // Paths if there are any, otherwise Uri strings, otherwise an empty list.
                        onResult(pathList?.takeIf { it.isNotEmpty() } ?: uriList?.map { it.toString() } ?: emptyList())
                    }

                    override fun onCancel() = onResult(null)

                    // No result counts as an empty pick, unlike cancel, which gives null.
                    override fun onNoResult() = onResult(emptyList())
                })
        }
    }
}
