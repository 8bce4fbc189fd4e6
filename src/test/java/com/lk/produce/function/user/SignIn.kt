package com.lk.produce.function.user

import app.common2.JsonUtils
import com.google.gson.JsonObject
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.home.entity.PermitBean
import com.lk.produce.login.entity.LoginEntity
import stubserver.StubServer

/** Stores a login of a seeded user the way the app keeps one: a stand-in session, its LoginEntity and PermitBean. */
object SignIn {
    fun asUser(username: String = "admin") {
        val store = StubServer.store()
        val user = store.find("users", "username", username)!!
        val login = JsonObject()
        for (f in listOf("userId", "username", "name", "email", "mobilePhone")) login.add(f, user[f])
        login.addProperty("token", store.login(user))
        LoginHelper.login(JsonUtils.fromJson(login.toString(), LoginEntity::class.java))
        val permit = JsonObject()
        for (f in listOf("permitList", "roleDist", "companyId", "companyName")) permit.add(f, user[f])
        LoginHelper.savePermission(JsonUtils.fromJson(permit.toString(), PermitBean::class.java))
    }
}
