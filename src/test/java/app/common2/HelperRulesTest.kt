package app.common2

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The helper rules jobs rest on: no double taps, amounts as the screens show them. */
@RunWith(RobolectricTestRunner::class)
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
