package app.common2

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter

/** The running application, for work that needs a context but no screen. */
val myApplication: Application
    get() = BaseApp.instance

fun Context.showCenteredMessage(msg: String?) = AppFacade.showCenteredMessage(this, msg)

/** Shows a number or amount, in bold when [bold] is set, in the view's font otherwise. */
fun TextView.setFontText(bold: Boolean, text: CharSequence?) {
    typeface = Typeface.create(typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
    this.text = text
}

@JvmName("setFontTextOf")
fun setFontText(view: TextView, bold: Boolean, text: CharSequence?) = view.setFontText(bold, text)

/** See [NumberFormatter.formatAmountPrecision]. */
fun String?.formatAmountPrecision(removeEmptyDecimal: Boolean): String =
    NumberFormatter.formatAmountPrecision(this, removeEmptyDecimal)

/** The same as [setSafeClickListener]: a second tap within its interval is dropped. */
fun View.cannotBeRepeated(l: View.OnClickListener?) = setSafeClickListener(l)

fun BaseQuickAdapter<*, *>.isEmpty(): Boolean = isAdapterEmpty()

@get:JvmName("adapterIsEmpty")
val BaseQuickAdapter<*, *>.isEmpty: Boolean
    get() = isAdapterEmpty()

fun BaseQuickAdapter<*, *>.isEmptyData(): Boolean = isAdapterEmpty()

fun BaseQuickAdapter<*, *>.isDataEmpty(): Boolean = isAdapterEmpty()

@JvmName("isEmptyListOf")
fun Collection<*>?.isEmptyList(): Boolean = this == null || this.isEmpty()

fun isEmptyList(list: Collection<*>?): Boolean = list.isEmptyList()

/** See [JsonUtils.toJson]. */
fun Any?.toJson(): String = JsonUtils.toJson(this)

private var iconTypeface: Typeface? = null

/**
 * Shows one glyph of the app's icon font (assets/iconfont.ttf) in [color]. Without the font
 * file the view keeps its own typeface.
 */
fun setIconFont(view: TextView?, text: String?, color: Int) {
    view ?: return
    val face = iconTypeface ?: try {
        Typeface.createFromAsset(view.context.assets, "iconfont.ttf").also { iconTypeface = it }
    } catch (e: RuntimeException) {
        null
    }
    if (face != null) view.typeface = face
    view.text = text
    view.setTextColor(color)
}
