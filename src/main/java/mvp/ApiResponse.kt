package mvp

/**
 * What a presenter hands its view through [MvpView.onSuccess], [MvpView.onError] and
 * [MvpView.handleMessage]: a tag naming the request that finished, the result in [data], and two
 * int slots, [arg1] (a total, a position or a media type) and [arg2]. Screens written at other
 * times read the same slots under other names; those names are kept below as aliases of one slot.
 */
open class ApiResponse<T>(@JvmField var tag: String? = null) {

    @JvmField
    var data: T? = null

    @JvmField
    var arg1: Int = 0

    @JvmField
    var arg2: Int = 0

    @JvmField
    var code: Int = 0

    @JvmField
    var extra: Any? = null

    /** Further objects that go with [data], e.g. the request params of a result. */
    var extras: Array<*>? = null

    @JvmField
    var name: String? = null

    @JvmField
    var pageNum: Int = 0

    @JvmField
    var pageType: Int = 0

    @JvmField
    var flag: Int = 0

    @JvmField
    var columnCount: Int = 0

    @JvmField
    var target: MvpView? = null

    private var text: String? = null

    /** A text to show; without one it is the tag. */
    var message: String?
        get() = text ?: tag
        set(value) {
            text = value
        }

    var action: String?
        get() = tag
        set(value) {
            tag = value
        }

    var type: String?
        get() = tag
        set(value) {
            tag = value
        }

    var event: String?
        get() = tag
        set(value) {
            tag = value
        }

    var requestId: String?
        get() = tag
        set(value) {
            tag = value
        }

    var requestType: String?
        get() = tag
        set(value) {
            tag = value
        }

    var status: String?
        get() = tag
        set(value) {
            tag = value
        }

    var payload: Any?
        get() = data
        set(value) {
            setObject(value)
        }

    var result: Any?
        get() = data
        set(value) {
            setObject(value)
        }

    var obj: Any?
        get() = data
        set(value) {
            setObject(value)
        }

    var list: Any?
        get() = data
        set(value) {
            setObject(value)
        }

    var id: Any?
        get() = data
        set(value) {
            setObject(value)
        }

    var total: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var count: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var value: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var number: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var mediaType: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var loadType: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var dateType: Int
        get() = arg1
        set(value) {
            arg1 = value
        }

    var args: Array<*>?
        get() = extras
        set(value) {
            extras = value
        }

    var respArray: Array<*>?
        get() = extras
        set(value) {
            extras = value
        }

    @Suppress("UNCHECKED_CAST")
    private fun setObject(value: Any?) {
        data = value as T?
    }

    companion object {
        /** A new response addressed to [view]. */
        @JvmStatic
        fun obtain(view: MvpView?): ApiResponse<Any?> = ApiResponse<Any?>().also { it.target = view }
    }
}

/** An untyped response with [tag], for callers that give no type argument. */
fun ApiResponse(tag: String?): ApiResponse<Any?> = ApiResponse<Any?>(tag)

fun ApiResponse(): ApiResponse<Any?> = ApiResponse<Any?>(null)
