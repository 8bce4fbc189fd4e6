package com.lk.produce.core

import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.widget.SwipeRefreshLayout

/**
 * A screen whose content sits in a pull-to-refresh layout (id refresh_lay): the subclass gives the
 * content layout and reloads in onRefresh.
 */
abstract class BasicRefreshActivity<T : BasePresenter> : BaseMvpActivity<T>() {

    override fun getLayoutId(): Int = R.layout.activity_basic_refresh

    abstract fun getContentLayoutId(): Int

    override fun initViews() {
        val refreshLay = findViewById<SwipeRefreshLayout>(R.id.refresh_lay)
        refreshLay.addContentView(getContentLayoutId())
        refreshLay.refreshCallBack = { onRefresh() }
    }

    open fun onRefresh() {}
}
