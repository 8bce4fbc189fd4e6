package app.common2

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testutil.StandInRunner

/**
 * The helper rules jobs rest on: no double taps, amounts as the screens show them. Run as the stand-in tests are, so the
 * sandbox it leaves for them keeps the stand-in outside (a plain runner's sandbox, reused by later tests, loaded a
 * second stand-in that waited for the ports the first one holds).
 */
@RunWith(StandInRunner::class)
class HelperRulesTest {

    @Test
    fun setSafeClickListenerDropsASecondTapWithinItsInterval() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val button = View(activity)
        var taps = 0
        button.setSafeClickListener { taps++ }
        button.performClick()
        button.performClick()
        assertEquals(1, taps)
        Thread.sleep(350)
        button.performClick()
        assertEquals(2, taps)
    }

    @Test
    fun amountsAreGroupedByThousandsAndEmptyDecimalsDropped() {
        assertEquals("1,234,567", "1234567".formatAmountPrecision(true))
        assertEquals("1,234,567.00", "1234567".formatAmountPrecision(false))
        assertEquals("1,234.5", "1234.5".formatAmountPrecision(true))
        assertEquals("12", "12.00".formatAmountPrecision(true))
        assertEquals("0", null.formatAmountPrecision(true))
        assertEquals("0.00", "".formatAmountPrecision(false))
    }
}
