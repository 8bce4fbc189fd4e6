/*
 * Bundles the executors and item callback used for list diffing. Builder.build fills a missing
 * background executor with one shared two-thread pool, created lazily under LOCK so that
 * concurrent first builds create only one pool. A missing main-thread executor stays null for the
 * differ to replace.
 */
package evtarel

import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncDifferConfig<T>(
    val mainThreadExecutor: Executor?,
    val backgroundThreadExecutor: Executor,
    val diffCallback: DiffUtil.ItemCallback<T>
) {

    class Builder<T>(val diffCallback: DiffUtil.ItemCallback<T>) {

        var mainThreadExecutor: Executor? = null
        var backgroundThreadExecutor: Executor? = null

        fun build(): AsyncDifferConfig<T> {
            if (backgroundThreadExecutor == null) {
                synchronized(LOCK) {
                    if (sharedBackgroundExecutor == null) {
                        sharedBackgroundExecutor = Executors.newFixedThreadPool(2)
                    }
                }
                backgroundThreadExecutor = sharedBackgroundExecutor
            }
            return AsyncDifferConfig(
                mainThreadExecutor, backgroundThreadExecutor!!, diffCallback
            )
        }

        companion object {

            val LOCK = Any()
            var sharedBackgroundExecutor: Executor? = null
        }
    }
}
