/*
 * Turns a tap on a related-user row into a SelectRelObjParam holding that row's objId, relUserId
 * and relUsername, and posts it on the default EventBus for any subscriber.
 */
package com.lk.produce.function.arrangement.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.function.arrangement.entity.RelateOtherUserGoatItem
import com.lk.produce.function.arrangement.entity.SelectRelObjParam
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.greenrobot.eventbus.EventBus

class RelateOtherUserClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position with no item, or with an item of another type, is ignored and nothing is
        // posted.
        val item = adapter.getItemOrNull(position) as? RelateOtherUserGoatItem ?: return

        val param = SelectRelObjParam()
        param.objId = item.objId
        param.relUserId = item.relUserId
        param.relUsername = item.relUsername
        EventBus.getDefault().post(param)
    }
}
