package linkage

/** The four items shown when a four-level linkage picker is confirmed. */
fun interface OnFourLinkageSelectedListener {
    fun onLinkageSelected(first: Any?, second: Any?, third: Any?, fourth: Any?)
}
