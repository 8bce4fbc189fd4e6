/*
 * Chooses a_2 as the strategy when the reflected SDK level is at least 34, and otherwise defers to
 * the inherited choice.
 */
package throwable.api34

import app.random.c_2
import ce.a_2
import throwable.api19.Api19Throwable

open class Api34Throwable : Api19Throwable() {

    /**
     * Read once at class load; a failed lookup or a non-positive value leaves it null.
     */
    object Api34SdkVersionHolder {

        // 在类加载的时候使用反射获取设备sdk
        @JvmField
        val sdkInt: Int? = try {
            (Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int)?.takeIf { value ->
                    value > 0
                }
        } catch (exception : Throwable) {
            // Failed to retrieve the value.
            null
        }
    }
    private fun isApiLevelAtLeast(api: Int): Boolean {
        // A null sdkInt returns true, so a_2 is used when the level can't be read.
        return (Api34SdkVersionHolder.sdkInt ?: return true) >= api
    }

    override fun createStrategy(): c_2 {
        // 如果当前设备机型达到Api 34, 需要重写策略
        if (isApiLevelAtLeast(34)){
            return a_2()
        }
        return super.createStrategy()
    }
}
