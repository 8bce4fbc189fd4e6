/*
 * Turns a tap on a label into a search request. It takes the tapped item as a String, passes it
 * through HtmlTextHelper.stripRedTags and posts the result as the keyword of a SearchRefreshEvent
 * on the default EventBus.
 */
package com.lk.produce.function.camera.adapter

import android.view.View
import app.common.HtmlTextHelper
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchKeywordClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // An out-of-range position returns here. An item that is not a String passes null to
        // stripRedTags.
        val item = adapter.getItemOrNull(position)?:return
        val event= SearchRefreshEvent()
        event.keyWord= HtmlTextHelper.stripRedTags(item as? String)
        EventBus.getDefault().post(event)
    }
}
