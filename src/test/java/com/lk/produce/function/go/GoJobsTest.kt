package com.lk.produce.function.go

import com.google.android.material.tabs.TabLayout
import com.lk.produce.R
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import com.lk.produce.function.scheduling.SchedSearchTesting.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testutil.StandIn
import testutil.StandInRunner

/** The factory order board (零维, type 1) against the stand-in. */
@RunWith(StandInRunner::class)
class GoJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Ignore("open: passes alone, fails after other test classes in the same run (a login state left behind)")
    @Test
    fun boardShowsTheDistrictsAndTheOrdersOfTheChosenOne() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), GoActivity::class.java)
            .putExtra("factoryType", 1)
        val activity = Robolectric.buildActivity(GoActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.filter_tl)
        StandIn.awaitMain { tabs.tabCount >= 2 }
        awaitText(activity, "SO-2401")
        tabs.getTabAt(tabs.tabCount - 1)!!.select()
        awaitText(activity, "SO-2402")
        assertEquals(0, texts(activity).count { it == "SO-2401" })
    }
}
