/*
 * Holds the adapter-backed update callback and the executors for diffing. callbackExecutor uses
 * the configured main-thread executor, or else MainThreadExecutor, which posts each runnable to
 * the main looper.
 */
package evtarel

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.ListUpdateCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.diff.BrvahListUpdateCallback
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class AsyncListDiffer<T>(
    val adapter: BaseQuickAdapter<T, *>,
    val config: AsyncDifferConfig<T>
) {

    val listUpdateCallback: ListUpdateCallback = BrvahListUpdateCallback(adapter)
    val mainThreadExecutor: Executor = MainThreadExecutor()
    var callbackExecutor: Executor = config.mainThreadExecutor ?: mainThreadExecutor
    val listeners: MutableList<Any> = CopyOnWriteArrayList()

    class MainThreadExecutor : Executor {

        val handler = Handler(Looper.getMainLooper())

        override fun execute(r: Runnable) {
            handler.post(r);
        }
    }
}
