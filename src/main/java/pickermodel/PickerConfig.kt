/*
 * The Builder takes each setting through paired setters, such as mode/setMode and
 * maxCount/setMaxCount, that write the same field. build passes the builder to the private
 * constructor, which copies the seven internal fields into read-only properties. showCamera,
 * showPreview, multiSelect, quality and compress are stored only in private builder fields and
 * never reach the config.
 */
package pickermodel

/**
 * What a picker may pick. The builder takes the settings under both names callers use; only the
 * number of files (maxCount) changes the pick, the rest is kept as given.
 */
class PickerConfig private constructor(builder: Builder) {
    val mode: Int = builder.mode
    val mediaType: Int = builder.mediaType
    val maxCount: Int = builder.maxCount
    val maxSize: Int = builder.maxSize
    val maxCountTip: String? = builder.maxCountTip
    val authority: String? = builder.authority
    /**
     * This is the very array given to suffixes or setFileTypes, not a copy.
     */
    val suffixes: Array<String> = builder.suffixes

    class Builder {
        /**
         * Unless set, mode is 1, maxCount is 1 (one file), and mediaType and maxSize are 0.
         */
        internal var mode = 1
        internal var mediaType = 0
        internal var maxCount = 1
        internal var maxSize = 0
        internal var maxCountTip: String? = null
        internal var authority: String? = null
        internal var suffixes: Array<String> = emptyArray()
        private var showCamera = false
        private var showPreview = false
        private var multiSelect = false
        private var quality = 100
        private var compress = false

        /**
         * Each setter returns this builder through apply, so calls chain, for example
         * Builder().maxCount(9).setAuthority(a).build().
         */
        fun mode(mode: Int) = apply { this.mode = mode }
        fun setMode(mode: Int) = mode(mode)
        fun mediaType(type: Int) = apply { mediaType = type }
        fun maxCount(count: Int) = apply { maxCount = count }
        fun setMaxCount(count: Int) = maxCount(count)
        fun maxSize(size: Int) = apply { maxSize = size }
        fun setMaxFileSize(size: Int) = maxSize(size)
        fun showCamera(show: Boolean) = apply { showCamera = show }
        fun showPreview(show: Boolean) = apply { showPreview = show }
        fun setMultiSelect(multi: Boolean) = apply { multiSelect = multi }
        fun setQuality(q: Int) = apply { quality = q }
        fun setCompress(c: Boolean) = apply { compress = c }
        fun maxCountTip(tip: String?) = apply { maxCountTip = tip }
        fun setMaxCountTip(tip: String?) = maxCountTip(tip)
        fun authority(a: String?) = apply { authority = a }
        fun setAuthority(a: String?) = authority(a)
        fun suffixes(s: Array<String>) = apply { suffixes = s }
        fun setFileTypes(s: Array<String>) = suffixes(s)
        fun build() = PickerConfig(this)
    }
}
