package picker

/** DateTimePicker's OK: the date wheel's year, month, day and the current items of the hour, minute, second wheels. */
fun interface OnSelectListener {
    fun onSelect(year: Int, month: Int, day: Int, hour: Any?, minute: Any?, second: Any?)
}
