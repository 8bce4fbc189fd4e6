package de

/** Keeps an index from going below a bound. */
object RangeUtils {

    /** [value], but at least [lowerBound]; e.g. (0, size - 1) stays a valid insert index. */
    @JvmStatic
    fun ConstrainInteger(lowerBound: Int, value: Int): Int = maxOf(lowerBound, value)
}
