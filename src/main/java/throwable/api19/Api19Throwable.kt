package throwable.api19

import throwable.PlatformThrowable

open class Api19Throwable : PlatformThrowable() {
    /*
     * 该类在类加载的时候获取 sdk 信息
     * Reflectively check the value of `Build.VERSION.SDK_INT`. On non-Android platforms the value
     * will be null.
     */
    object SdkVersionHolder {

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

    fun isApiAtLeast(api: Int): Boolean {
        // An unknown SDK level counts as meeting every level. This covers non-Android platforms,
        // reflection failures and non-positive values.
        return (SdkVersionHolder.sdkInt ?: return true) >= api
    }

    override fun addSuppressed(cause: Throwable, suppressed: Throwable) {
        // Below 19, falls back to the reflective path.
        if (isApiAtLeast(19)) {
            cause.addSuppressed(suppressed)
        } else {
            super.addSuppressed(cause, suppressed)
        }
    }
}
