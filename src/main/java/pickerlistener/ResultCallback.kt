package pickerlistener

import pickermodel.MediaItem

/** The files picked; null when the pick is cancelled. */
interface ResultCallback {
    fun onResult(data: List<MediaItem>?)
}
