package fourlevel

/** FourLevelPickerHelper's result: the four confirmed values. */
fun interface FourLevelListener {
    fun onItemSelected(first: Any?, second: Any?, third: Any?, fourth: Any?)
}
