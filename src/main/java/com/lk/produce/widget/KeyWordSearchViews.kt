package com.lk.produce.widget

import android.widget.EditText
import com.lk.produce.R

/** Puts text into the search box (null clears it); the box's watcher reacts as to typing. */
fun KeyWordSearchView.setText(text: CharSequence?) {
    findViewById<EditText>(R.id.et_select)?.setText(text)
}
