package com.lk.produce.function.contract

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.Prefs
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.home.entity.PermitBean
import stubserver.StubServer

/** Signs the seeded admin in as the login screen leaves it: user info with the stand-in's token, and its roles. */
object ErpLogin {
    fun asAdmin(vararg roles: String) {
        val user = StubServer.store().find("users", "username", "admin")
        val token = StubServer.store().login(user)
        // The user info is cached once read: drop the one a previous test left.
        LoginHelper.clear()
        Prefs.putString("userInfo", """{"userId":${user.get("userId")},"token":"$token","name":"管理员","username":"admin"}""")
        LoginHelper.savePermission(PermitBean().apply {
            roleDist = listOf("admin", *roles)
            permitList = listOf()
        })
    }

    /** Every text shown under the view (visible views only). */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
