package com.lk.produce

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import m5.a_2

/**
 * 分屏占位
 */
class SplitPlaceHolderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_split_place_holder)
        a_2.i(this, 0, null)
        a_2.e(this)
    }
}
