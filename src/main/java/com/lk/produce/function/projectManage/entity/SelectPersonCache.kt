/*
 * Holds the state of one person selection: the list of users, the chosen user (null until set),
 * two flags that start true, the last keywords, and its own PersonSelectPresenter.
 */
package com.lk.produce.function.projectManage.entity

import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.logistics.presenter.PersonSelectPresenter

class SelectPersonCache {
    val personEntities = mutableListOf<UserInfoDTO>()
    var selectPerEntity: UserInfoDTO? = null
    var needRequestUsers = true
    var lastKeyWords: String? = null
    var isFirst = true

    val personPresenter = PersonSelectPresenter()
}
