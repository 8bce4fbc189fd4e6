/*
 * Handles draft-edit replies by adding nothing to BusCallback: success and error both only call
 * the superclass, so this class itself tells no view or caller of the result.
 */
package com.lk.produce.function.quotation.presenter

import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lzy.okgo.model.Response

/**
 * 编辑草稿回调
 */
class EditDraftsWithOutCancelCallback() : BusCallback<BaseResp<DraftsDTO>>() {
    override fun onBusinessSuccess(response: Response<BaseResp<DraftsDTO>>, fromCache: Boolean) {
        super.onBusinessSuccess(response, fromCache)
    }

    override fun onError(response: Response<BaseResp<DraftsDTO>>?) {
        super.onError(response)

    }
}
