/*
 * Holds the settings the logger reads: output printers, a callback, a result file name, flags for
 * file writing, thread info and old-file cleanup, a timeout, and whether logging has started.
 * Every setter returns the same instance, so calls can be chained. The two enabled properties are
 * derived from the started and writeFile flags. The result file name is prefixed with the process
 * name outside the main process. The companion hands out the Logger's config, or a fresh unstarted
 * one when the Logger has none.
 */
package app.log

import app.privacy.ProcessHelper
import printer.BasePrinter
import printer.DefaultPrinter

class LogConfig {
    /**
     * Created lazily by addPrinter or addPrinters, so it is non-null once init has run.
     */
    private var printers: ArrayList<BasePrinter>? = null
    private var callback: LogCallback? = null
    private var resultFileName: String? = null

    @Volatile
    private var writeFile: Boolean = false

    @Volatile
    private var started: Boolean = false
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    private var timeoutMillis: Long = 3 * 60 * 1000 //日志默认最长输出3分钟
    private var threadInfo: Boolean = true

    @Volatile
    private var cleanOld: Boolean = true

    init {
        // Every config begins with one DefaultPrinter, so later addPrinter calls append to it
        // rather than replace it.
        addPrinter(DefaultPrinter())
    }

    fun addPrinter(basePrinter: BasePrinter): LogConfig {
        if (printers == null) {
            printers = ArrayList<BasePrinter>()
        }
        printers?.add(basePrinter)
        return this
    }

    fun addPrinters(basePrinter: List<BasePrinter>): LogConfig {
        if (printers == null) {
            printers = ArrayList<BasePrinter>()
        }
        // addAll copies the elements present at call time, so later changes to the caller's list
        // are not seen here.
        printers?.addAll(basePrinter)
        return this
    }

    fun setCallback(callback: LogCallback?): LogConfig {
        this.callback = callback
        return this
    }

    fun setResultFileName(resultFileName: String): LogConfig {
        this.resultFileName = resultFileName
        return this
    }

    fun setWriteFile(writeFile: Boolean): LogConfig {
        this.writeFile = writeFile
        return this
    }

    fun setTimeoutMillis(timeoutMillis: Long): LogConfig {
        this.timeoutMillis = timeoutMillis
        return this
    }

    fun setThreadInfo(threadInfo: Boolean): LogConfig {
        this.threadInfo = threadInfo
        return this
    }

    fun setCleanOld(cleanOld: Boolean): LogConfig {
        this.cleanOld = cleanOld
        return this
    }

    fun isStarted(): Boolean {
        return started
    }

    fun getPrinters(): ArrayList<BasePrinter>? {
        return printers
    }

    fun getCallback(): LogCallback? {
        return callback
    }

    fun getResultFileName(): String? {
        val application = AppHolder.application
        // Only the main process gets the bare name; for example, a process named app:push with
        // name log.txt gets app:push_log.txt.
        if (ProcessHelper.isMainProcess(application)) return resultFileName
        val processName = application?.let { ProcessHelper.processName(it) } ?: ""
        return "${processName}_$resultFileName"
    }

    fun getTimeoutMillis(): Long? {
        return timeoutMillis
    }

    fun isThreadInfo(): Boolean {
        return threadInfo
    }

    fun isCleanOld(): Boolean {
        return cleanOld
    }

    /**
     * started is volatile, so isDebugEnabled read on another thread sees the new value.
     */
    fun setStarted(started: Boolean): LogConfig {
        this.started = started
        return this
    }

    /** Debug output is on while logging runs; info output also when lines go to a file. */
    val isDebugEnabled: Boolean get() = started
    val isInfoEnabled: Boolean get() = started && writeFile

    companion object {
        /** The config the Logger was given, else a default (not started). */
        val instance: LogConfig get() = Logger.instance.config ?: LogConfig()
    }
}
