package printer

/** Where the [app.log.Logger] sends each line. */
abstract class BasePrinter {
    abstract fun print(tag: String, msg: String)
}
