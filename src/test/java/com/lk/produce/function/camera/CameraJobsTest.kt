package com.lk.produce.function.camera

import android.content.Intent
import com.lk.produce.function.scheduling.SchedSearchTesting
import com.lk.produce.function.scheduling.SchedSearchTesting.awaitText
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testutil.StandInRunner

/** Site cameras against the stand-in (the hk paths and the stream host). */
@RunWith(StandInRunner::class)
class CameraJobsTest {
    @Before
    fun setUp() = SchedSearchTesting.loginAdmin()

    @Test
    fun cameraListOfAnHkTypeShowsItsCameras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java).putExtra("hktype", "20019")
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        awaitText(activity, "装配车间")
        awaitText(activity, "仓库门口")
    }

    @Test
    fun liveCamerasOfADeviceAreListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraListActivity::class.java)
            .putExtra("id", "D-01").putExtra("cameraType", 2)
        val activity = Robolectric.buildActivity(CameraListActivity::class.java, intent).setup().get()
        awaitText(activity, "一号门")
    }

    @Test
    fun snapshotsOfACameraAreShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraStaticActivity::class.java)
            .putExtra("hkId", "HK-01").putExtra("title", "装配车间")
        val activity = Robolectric.buildActivity(CameraStaticActivity::class.java, intent).setup().get()
        awaitText(activity, "08:00:00")
        awaitText(activity, "20:00:00")
    }
}
