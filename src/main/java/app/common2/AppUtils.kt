/*
 * Groups stateless helpers for an Android app: choosing a cache folder by storage state, turning
 * amounts into price strings, reading the installed version name and showing or hiding the soft
 * keyboard. The price path runs formatPrice to formatDecimal to formatPriceText, which hands the
 * digits to NumberFormatter and only adds the currency prefix itself.
 */
package app.common2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import java.io.File
import java.math.BigDecimal

object AppUtils {
    /**
     * Picks the external cache when storage reports MEDIA_MOUNTED, else the internal cache; the
     * returned folder is not created here.
     */
    fun getCacheDirectory(context: Context, dirName: String): File {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(context.externalCacheDir, dirName)
        } else {
            File(context.cacheDir, dirName)
        }
    }

    /**
     * 格式化价格文本
     *
     * 根据传入的价格字符串格式化为指定精度和货币符号的文本
     *
     * @param text 价格金额字符串
     * @param ignoreDecimals 是否忽略小数位
     * @param showCurrency 是否显示货币符号
     * @param currency 货币符号，为空时使用人民币符号
     * @return 格式化后的价格文本
     */
    fun formatPriceText(
        text: String?,
        ignoreDecimals: Boolean,
        showCurrency: Boolean,
        currency: String?
    ) =
        ((if (showCurrency) "${currency ?: "¥"} " else "")
                + NumberFormatter.formatAmountPrecision(text, ignoreDecimals)
                )

    /**
     * stripTrailingZeros plus toPlainString turns 12.500 into "12.5" and 1E+3 into "1000"; a null
     * value is passed on as an empty string.
     */
    fun formatDecimal(
        value: BigDecimal?,
        ignoreDecimals: Boolean = false,
        showCurrency: Boolean = false,
        currency: String? = null
    )= formatPriceText(value?.stripTrailingZeros()?.toPlainString()?:"",ignoreDecimals,showCurrency,currency)

    /** The name the quote screens use for [formatDecimal]. */
    fun formatPrice(value: BigDecimal?, ignoreDecimals: Boolean, showCurrency: Boolean) =
        formatDecimal(value, ignoreDecimals, showCurrency)

    /**
     * Returns null when the package lookup throws NameNotFoundException.
     */
    fun getVersionName(context: Context): String? {
        val pm = context.packageManager
        var version: String? = null
        try {
            val info = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0)
            version = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    fun setKeyboardVisible(
        visible: Boolean,
        vararg views: EditText
    ) {
        for (v in views) {
            // Each view gets its own try block, so a failure on one view does not stop the rest.
            try {
                val imm = myApplication.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (visible) {
                    imm.showSoftInput(
                        v,
                        InputMethodManager.SHOW_FORCED
                    )
                } else {
                    imm.hideSoftInputFromWindow(
                        v.getWindowToken(), 0
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
