package app.common2

import com.lk.produce.core.http.HttpConstants
import java.net.URLEncoder

/** Full request URLs from API paths, and the keys and file names made from them. */
object UrlUtil {

    /** [path] under the server's base URL, as the requests use it; also their cache key. */
    @JvmStatic
    fun buildUrl(path: String): String = HttpConstants.BASE_URL + path

    @JvmStatic
    fun getPath(path: String): String = buildUrl(path)

    @JvmStatic
    fun toCacheKey(path: String): String = buildUrl(path)

    @JvmStatic
    fun toCacheName(path: String): String = buildUrl(path)

    /** [text] URL-encoded, so it is safe in a key or a file name; null gives "". */
    @JvmStatic
    fun encode(text: String?): String = URLEncoder.encode(text ?: "", "UTF-8")

    /** The last path segment of [url], without any query. */
    @JvmStatic
    fun getFileName(url: String?): String {
        val path = (url ?: "").substringBefore('?').substringBefore('#')
        return path.substringAfterLast('/')
    }
}
