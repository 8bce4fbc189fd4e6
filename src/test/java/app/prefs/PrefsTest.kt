package app.prefs

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    @Test
    fun storedValuesReadBackAndAWrongTypeFallsBackToTheDefault() {
        Prefs.attach(ApplicationProvider.getApplicationContext<Application>())
        Prefs.commitString("language", "en")
        Prefs.commitBoolean("agreed", true)

        assertEquals("en", Prefs.getString("language", "zh"))
        assertEquals(true, Prefs.getBoolean("agreed", false))
        // "language" holds a String: reading it as an Int gives the default, not an exception.
        assertEquals(7, Prefs.getInt("language", 7))
    }
}
