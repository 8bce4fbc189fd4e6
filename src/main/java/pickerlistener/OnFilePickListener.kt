package pickerlistener

import pickermodel.PickedFile

/** The files picked; null when the pick is cancelled. */
interface OnFilePickListener {
    fun onPicked(resultList: List<PickedFile?>?)
}
