/*
 * Decides whether the installed version is under audit, using a configs entry shaped
 * "version_flag".
 */
package com.lk.produce.core.userInfo

import app.common2.AppUtils
import app.common2.BaseApp

object LKConfig {

    fun isHwAuditing(): Boolean {
        var isAuditing = false
        try {
            val versionName = AppUtils.getVersionName(BaseApp.instance)
            val huaweiAudit = LoginHelper.configs["huaweiAuditSwitch"]?.toString()
            val list = (huaweiAudit ?: "").split("_")
            // A missing entry splits to one element, so list[1] throws and the catch returns
            // false.
            if (list[0] == versionName && list[1].toBoolean()) {
                isAuditing = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isAuditing = false
        }
        return isAuditing
    }
}
