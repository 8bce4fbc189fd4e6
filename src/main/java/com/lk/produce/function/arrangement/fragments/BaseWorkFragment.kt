/*
 * Abstract MVP fragment base: initView reads a serialized "tabItem" from the arguments when any
 * are set and creates a non-dismissible loading dialog. Subclasses override the empty hooks for
 * data init, refresh and unread messages. onDestroyView calls the overridable clearViewCache after
 * the base teardown.
 */
package com.lk.produce.function.arrangement.fragments

import android.os.Bundle
import android.view.View
import com.example.mvpcore.BaseMvpFragment
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.UnReadMsgDTO
import com.lk.produce.function.arrangement.entity.TabItem
import app.common2.LoadingDialog

abstract class BaseWorkFragment < T: BasePresenter> :BaseMvpFragment<T>() {

    var tabItem: TabItem<*>? = null

    open fun clearViewCache() {
        viewCache.clear()
    }
    open fun onInitData() {

    }
    open fun refresh(bundle: Bundle?, showLoading: Boolean = false) {

    }

    open fun showUnReadMsg(unReadMsgDTOS: List<UnReadMsgDTO>) {

    }

    override fun initView(rootView: View) {
        if (arguments != null) {
            tabItem = arguments?.getSerializable("tabItem") as TabItem<*>?
        }

        loadingDialog = LoadingDialog(activity).apply {
            setDismissible(false)
        }

    }

    /**
     * Views keyed by id; emptied when the view is destroyed, so a subclass that overrides
     * clearViewCache decides what gets cleared.
     */
    protected val viewCache = mutableMapOf<Int, View>()
    val logTag = this::class.java.simpleName

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
