package com.lk.produce.core

import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.widget.SwipeRefreshLayout

/**
 * Base for a detail screen whose content layout holds a SwipeRefreshLayout (refresh_lay): pulling
 * it calls onRefresh.
 */
abstract class BasicRefreshActivity<T : BasePresenter> : BaseMvpActivity<T>() {

    abstract fun getContentLayoutId(): Int

    override fun getLayoutId(): Int = getContentLayoutId()

    override fun initViews() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_lay)?.refreshCallBack = { onRefresh() }
    }

    open fun onRefresh() {}
}
