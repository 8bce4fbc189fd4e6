package locale

import java.util.Locale

/** The two languages the app offers. */
object LocaleConstants {
    @JvmStatic
    fun chinese(): Locale = Locale.SIMPLIFIED_CHINESE

    @JvmStatic
    fun english(): Locale = Locale.ENGLISH
}
