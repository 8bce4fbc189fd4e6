/*
 * Gives Java and Kotlin callers one shared cached thread pool and one main-thread Handler, with
 * helpers that route a Runnable to the thread it needs.
 */
package app.common2

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils {
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // Runs synchronously when already on the main looper, so the runnable finishes before this
        // returns; otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * 始终在后台线程执行任务
     */
    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        executor.execute(runnable)
    }

    /**
     * 如果当前线程是主线程，则切换到后台线程运行；否则直接在当前线程运行
     */
    @JvmStatic
    fun runInBackgroundIfOffMain(runnable: Runnable) {
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            runInBackground(runnable)
        } else {
            runnable.run()
        }
    }
}
