/*
 * Fallback platform layer: attaches suppressed exceptions through reflection and supplies a
 * default b_2 strategy, which API-level subclasses override.
 */
package throwable

import app.random.b_2
import app.random.c_2
import java.lang.reflect.Method

open class PlatformThrowable {

    /*
     * Reflectively check for `Throwable#addSuppressed` and `Throwable#getSuppressed`.
     */
    object MethodCache {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            // Looked up once, when MethodCache first loads; a method that isn't found leaves its
            // field null.
            val throwableMethods = Throwable::class.java.methods

            val nullableTmp1: Method? = throwableMethods.find {
                // Only the overload taking exactly one Throwable matches.
                it.name == "addSuppressed"
                        && it.parameterTypes.singleOrNull() == Throwable::class.java
            }

            val nullableTmp2: Method? = throwableMethods.find {
                it.name == "getSuppressed"
            }

            addSuppressedMethod = nullableTmp1

            getSuppressedMethod = nullableTmp2
        }
    }

    open fun addSuppressed(cause: Throwable, suppressed: Throwable) {
        // Call method if found, otherwise do nothing.
        MethodCache.addSuppressedMethod?.invoke(cause, suppressed)
    }

    /**
     * Api34Throwable swaps this for a_2 on API 34 and up.
     */
    open fun createStrategy(): c_2 = b_2()
}
