package app.common2

import android.view.View
import android.widget.TextView

/** bindDeleteIcon with the text view as first argument: `bindDeleteIcon(tv, icon) { ... }`. */
fun bindDeleteIcon(textView: TextView, deleteIcon: View, onClear: (() -> Unit)? = null) =
    textView.bindDeleteIcon(deleteIcon, onClear)
