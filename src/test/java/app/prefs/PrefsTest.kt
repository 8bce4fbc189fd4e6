package app.prefs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    @Test
    fun storedValuesReadBackAndAWrongTypeFallsBackToTheDefault() {
        Prefs.attach(RuntimeEnvironment.getApplication())
        Prefs.commitString("language", "en")
        Prefs.commitBoolean("agreed", true)

        assertEquals("en", Prefs.getString("language", "zh"))
        assertEquals(true, Prefs.getBoolean("agreed", false))
        // "language" holds a String: reading it as an Int gives the default, not an exception.
        assertEquals(7, Prefs.getInt("language", 7))
    }
}
