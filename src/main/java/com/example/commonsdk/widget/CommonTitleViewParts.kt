package com.example.commonsdk.widget

/** The title bar's right-hand views, read as properties by Kotlin callers. */
val CommonTitleView.rightTextTv get() = getRightTextTv()

val CommonTitleView.rightIconIv get() = getRightIconIv()
