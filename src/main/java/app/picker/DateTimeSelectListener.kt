package app.picker

/** DateTimePickerHelper's result: the picked date and the raw hour, minute and second items. */
fun interface DateTimeSelectListener {
    fun onDateTimeSelected(year: Int, month: Int, day: Int, hour: Any?, minute: Any?, second: Any?)
}
