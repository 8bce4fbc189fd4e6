package app.common

import android.text.Html
import android.text.TextUtils
import android.widget.TextView

/**
 * Text the server sends as HTML, where search hits come wrapped in red font tags.
 */
object HtmlTextHelper {

    private val RED_TAG = Regex("(?i)<font[^>]*>|</font>")

    /** Shows [html] with its tags applied; null shows nothing. */
    @JvmStatic
    fun setHtmlText(textView: TextView?, html: String?) {
        textView ?: return
        textView.text = if (html == null) "" else Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

    /** [text] without the red highlight tags around its hits. */
    @JvmStatic
    fun stripRedTags(text: String?): String? = text?.replace(RED_TAG, "")

    /** Shows [text] with each occurrence of [keyword] in red, ignoring case. */
    @JvmStatic
    fun setHighlightedHtml(textView: TextView?, keyword: String?, text: String?) {
        textView ?: return
        val plain = TextUtils.htmlEncode(stripRedTags(text) ?: "")
        if (keyword.isNullOrEmpty()) {
            setHtmlText(textView, plain)
            return
        }
        val pattern = Regex("(${Regex.escape(TextUtils.htmlEncode(keyword))})|&#?\\w+;", RegexOption.IGNORE_CASE)
        setHtmlText(textView, plain.replace(pattern) {
            if (it.groups[1] != null) "<font color='red'>${it.value}</font>" else it.value
        })
    }
}
