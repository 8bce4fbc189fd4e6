package locale

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's own language, chosen in Settings and kept in preferences; until one is chosen the
 * phone's language is used. Contexts are given that language when they attach.
 */
object LocaleHelper {

    private const val PREFS = "app_locale"
    private const val KEY = "locale_tag"

    private var listener: LocaleChangeListener? = null
    private var systemLocale: Locale = Locale.getDefault()

    /** The chosen language, or null when none has been chosen. */
    private fun savedLocale(context: Context): Locale? {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return if (tag.isNullOrEmpty()) null else Locale.forLanguageTag(tag)
    }

    @JvmStatic
    fun getCurrentLocale(context: Context): Locale = savedLocale(context) ?: systemLocale

    /** Same language and country. */
    @JvmStatic
    fun isSameLocale(a: Locale?, b: Locale?): Boolean =
        a != null && b != null && a.language == b.language && a.country == b.country

    /** [context] with the app's language applied to its resources. */
    @JvmStatic
    fun applyLocale(context: Context): Context {
        val locale = getCurrentLocale(context)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    @JvmStatic
    fun attach(base: Context): Context = applyLocale(base)

    /**
     * Chooses [locale] for the app. Returns false when it is the language already in use, true
     * when it changed; screens opened afterwards show it.
     */
    @JvmStatic
    fun applyLocale(context: Context, locale: Locale): Boolean {
        val old = getCurrentLocale(context)
        if (isSameLocale(old, locale)) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, locale.toLanguageTag()).apply()
        Locale.setDefault(locale)
        listener?.onAppLocaleChange(old, locale)
        return true
    }

    /** Starts watching the phone's language. */
    @JvmStatic
    fun init(app: Application) {
        systemLocale = app.resources.configuration.locales[0] ?: Locale.getDefault()
        app.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val newLocale = newConfig.locales[0] ?: return
                if (!isSameLocale(systemLocale, newLocale)) {
                    val old = systemLocale
                    systemLocale = newLocale
                    listener?.onSystemLocaleChange(old, newLocale)
                }
            }

            override fun onLowMemory() {}
        })
    }

    @JvmStatic
    fun setOnLocaleChangeListener(l: LocaleChangeListener?) {
        listener = l
    }
}
