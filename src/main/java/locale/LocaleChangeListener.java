package locale;

import java.util.Locale;

/** Told when the phone's language or the app's own language changes. */
public interface LocaleChangeListener {

    void onSystemLocaleChange(Locale oldLocale, Locale newLocale);

    void onAppLocaleChange(Locale oldLocale, Locale newLocale);
}
