package testutil

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/** What a screen shows: its visible texts, printed, and a PNG of it under target/screenshots. */
object Screens {

    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val t = v.text?.toString()?.trim().orEmpty()
                if (t.isNotEmpty()) out += t
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Taps [word] as a finger would: it must be shown with a size, is scrolled into view, and the tap goes where a touch on
     * its middle goes, to the topmost clickable view under that point.
     */
    fun tap(root: View, word: String) {
        fun find(v: View): View? = when {
            !v.isShown || v.width == 0 || v.height == 0 -> null
            v is TextView && v.text?.toString()?.trim() == word -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        val label = find(root) ?: throw AssertionError("\"$word\" not shown; the screen shows: ${texts(root)}")
        label.requestRectangleOnScreen(android.graphics.Rect(0, 0, label.width, label.height), true) // scrolled to, as a finger would
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        val x = at[0] + label.width / 2
        val y = at[1] + label.height / 2
        fun under(v: View): View? {
            val p = IntArray(2).also { v.getLocationInWindow(it) }
            if (!v.isShown || x < p[0] || y < p[1] || x >= p[0] + v.width || y >= p[1] + v.height) return null
            if (v is ViewGroup) (v.childCount - 1 downTo 0).forEach { i -> under(v.getChildAt(i))?.let { return it } }
            return if (v.isClickable) v else null
        }
        (under(root) ?: throw AssertionError("\"$word\" is in no tap area")).performClick()
    }

    fun show(activity: Activity, name: String = activity.javaClass.simpleName): List<String> {
        val root = activity.window.decorView
        val texts = texts(root)
        println("== ${activity.javaClass.name}: ${texts.joinToString(" | ")}")
        val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots")
        dir.mkdirs()
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawColor(Color.WHITE); root.draw(this) }
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return texts
    }
}
