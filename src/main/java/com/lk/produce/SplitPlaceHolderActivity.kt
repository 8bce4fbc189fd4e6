/*
 * Fills the placeholder pane of a split with a fixed layout, with a translucent status bar over
 * the content and light status-bar mode.
 */
package com.lk.produce

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jaeger.library.StatusBarUtil

/**
 * 分屏占位
 */
class SplitPlaceHolderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_split_place_holder)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }
}
