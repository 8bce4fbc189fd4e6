package com.lk.produce.util

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** The plain row dividers of the menu lists (Mine, Privacy). */
object ItemDecoration {

    @JvmStatic
    fun decorate(recyclerView: RecyclerView?) {
        recyclerView ?: return
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }
}
