package com.lk.produce.function.camera.adapter

import android.view.View
import app.common.HtmlTextHelper
import cf.c_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent
import listener.ItemClickListener

class SearchKeywordClickListener : ItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Returns when the position has no item.
        val item = adapter.T(position)?:return
        val eventBus= SearchRefreshEvent()
        // A non-String item passes null here.
        eventBus.keyWord= HtmlTextHelper.stripRedTags(item as? String)
        c_2.c().k(eventBus)
    }
}
