package app.common2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A tap on a list inside a row, on one of its items or between them, reported as a click on the
 * list (see [RecyclerView.setClickListener]), so the row reacts as if it were tapped. Every name
 * here does that one thing; a view that is no list gets a plain [setSafeClickListener].
 */
object RecyclerDividers {

    @JvmStatic
    fun setOnClick(view: View, l: View.OnClickListener?) {
        if (view is RecyclerView) view.setClickListener(l) else view.setSafeClickListener(l)
    }

    @JvmStatic
    fun setClickListener(view: View, l: View.OnClickListener?) = setOnClick(view, l)

    @JvmStatic
    fun addClickListener(view: View, l: View.OnClickListener?) = setOnClick(view, l)

    @JvmStatic
    fun setAnnexClickListener(view: View, l: View.OnClickListener?) = setOnClick(view, l)

    @JvmStatic
    fun bindClick(view: View, l: View.OnClickListener?) = setOnClick(view, l)

    @JvmStatic
    fun addDivider(view: View, l: View.OnClickListener?) = setOnClick(view, l)

    @JvmStatic
    fun addDividers(view: View, l: View.OnClickListener?) = setOnClick(view, l)
}
