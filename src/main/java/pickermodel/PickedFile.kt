package pickermodel

/** A picked file: its path, or its content Uri as text when there is no path. */
class PickedFile(val path: String?)
