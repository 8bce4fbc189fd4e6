package app.common2

import android.content.Context

/** dp to pixel conversion and the screen width, from the context's display metrics. */
object DensityUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun screenWidth(context: Context): Int = getScreenWidth(context)
}

/** [value] dp in pixels. */
fun Context.dp(value: Float): Int = DensityUtils.dp2px(this, value)
