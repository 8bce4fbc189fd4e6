package app.datepicker

/** Told the range picked in [DateRangeDialog]: start and end year, month (1-12) and day. */
fun interface PageStateHelper {
    fun onChanged(startYear: Int, startMonth: Int, startDay: Int, endYear: Int, endMonth: Int, endDay: Int)
}
