package testutil

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric's runner, with the server stand-in (and the Gson its records are made of) loaded once, outside the
 * sandboxes: every sandbox (one per distinct @Config) then talks to the one stand-in on its fixed ports.
 */
class StandInRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver.")
            .doNotAcquirePackage("com.google.gson.")
            .build()
}
