package app.log

/** Told the path of the result file once [Logger.flush] has written it. */
interface LogCallback {
    fun onResult(filePath: String)
}
