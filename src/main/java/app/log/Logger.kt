package app.log

import android.app.Application
import java.io.File

/**
 * Collects log lines while started and hands each to the printers of its [LogConfig]. With
 * writeFile set, [flush] writes the lines kept so far to the result file in the app's files dir
 * and tells the config's callback its path. Lines after the config's timeout are dropped.
 */
class Logger private constructor() {

    var config: LogConfig? = null
        private set
    private val lines = ArrayList<String>()
    private var startedAt = 0L

    fun init(application: Application, config: LogConfig) {
        AppHolder.application = application
        this.config = config
        if (config.isStarted()) {
            start()
        }
    }

    fun start() {
        val c = config ?: return
        c.setStarted(true)
        startedAt = System.currentTimeMillis()
        if (c.isCleanOld()) {
            resultFile()?.delete()
        }
    }

    fun print(msg: String) {
        val c = config ?: return
        if (!c.isStarted()) return
        val timeout = c.getTimeoutMillis() ?: 0L
        if (timeout > 0 && System.currentTimeMillis() - startedAt > timeout) return
        val line = if (c.isThreadInfo()) "[${Thread.currentThread().name}] $msg" else msg
        c.getPrinters()?.forEach { it.print(TAG, line) }
        synchronized(lines) { lines.add(line) }
    }

    fun flush() {
        val c = config ?: return
        val file = resultFile() ?: return
        val text = synchronized(lines) { lines.joinToString("\n").also { lines.clear() } }
        try {
            file.appendText(if (text.isEmpty()) "" else text + "\n")
            c.getCallback()?.onResult(file.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resultFile(): File? {
        val app = AppHolder.application ?: return null
        val name = config?.getResultFileName() ?: return null
        return File(app.filesDir, name)
    }

    companion object {
        const val TAG = "Logger"

        @JvmStatic
        val instance: Logger by lazy { Logger() }

        @JvmStatic
        fun log(msg: String) = instance.print(msg)
    }
}
