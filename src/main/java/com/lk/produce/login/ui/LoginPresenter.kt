/*
 * Sends the login, verification-code and WeChat binding requests as JSON POSTs through OkGo and
 * passes results to the attached view. Every request carries the presenter's tag and is handled by
 * a BusCallback subclass. Data reaches the view only from onBusinessSuccess, either as a
 * LoginEntity or as an ApiResponse whose type string tells the view which call finished. Where a
 * loading indicator is shown, either before the request or in onStart, onFinish hides it again.
 * The view may be detached while a request runs, so each callback checks it for null before use.
 */
package com.lk.produce.login.ui

import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.login.entity.LoginEntity
import com.lk.produce.login.entity.LoginParams
import com.lk.produce.login.entity.VerificationCodeParam
import mvp.ApiResponse
import mvp.MvpView
import com.lzy.okgo.request.base.Request
import org.json.JSONObject
import app.common2.AppFacade
import app.common2.JsonUtils
import com.lzy.okgo.OkGo

class LoginPresenter : BasePresenter() {
    fun loginByEmail(loginParams: LoginParams?) {
        // Loading is shown here, before the request is built, unlike the mobile and WeChat calls
        // that show it in onStart; onFinish hides it in both styles.
        if (view != null) view!!.showLoading()
        OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + "user/emailLogin")
            .tag(tag)
            .upJson(JsonUtils.toJson(loginParams))
            .execute(object : BusCallback<BaseResp<LoginEntity>>() {
                override fun onFinish() {
                    super.onFinish()
                    if (view != null) view!!.hideLoading()
                }

                override fun onBusinessSuccess(response: com.lzy.okgo.model.Response<BaseResp<LoginEntity>?>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // A response whose body or data is null ends the callback here, so there is no
                    // success toast, no stored login and no view callback.
                    val entity = response.body()?.data ?: return
                    AppFacade.showMessageRes(null, R.string.lg_login_success)
                    // This is the only login call that stores the user itself through
                    // LoginHelper.login; the mobile and binding logins leave that to the view,
                    // which WxBindActivity.onLoginSuccess does.
                    LoginHelper.login(entity)
                    if (view != null) view!!.onSuccess(entity)
                }
            })
    }

    fun requestVerificationCode(codeParam: VerificationCodeParam) {
        // The body is the JSON form of codeParam, and the response payload is ignored: only
        // reaching onBusinessSuccess matters.
        OkGo.post<BaseResp<Any?>?>(HttpConstants.BASE_URL + "verification/generate")
            .tag(tag)
            .upJson(JsonUtils.toJson(codeParam))
            .execute(object : BusCallback<BaseResp<Any?>?>() {
                override fun onFinish() {
                    super.onFinish()
                    if (view != null) view!!.hideLoading()
                }

                override fun onBusinessSuccess(response: com.lzy.okgo.model.Response<BaseResp<Any?>?>, isCache: Boolean) {
                    super.onBusinessSuccess(response, isCache)
                    // The view recognises this result only by the literal type
                    // "login-code_success"; WxBindActivity.onSuccess compares against the same
                    // string to start its countdown, so both must change together.
                    if (view != null) view!!.onSuccess(ApiResponse("login-code_success"))
                }
            })
    }

    fun loginByMobile(loginParams: LoginParams?) {
        OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + "user/mobileLogin")
            .tag(tag)
            .upJson(JsonUtils.toJson(loginParams))
            .execute(object : BusCallback<BaseResp<LoginEntity>>() {
                override fun onFinish() {
                    super.onFinish()
                    if (view != null) view!!.hideLoading()
                }

                override fun onStart(request: Request<BaseResp<LoginEntity>, out Request<out Any, Request<*, *>>?>) {
                    if (view != null) view!!.showLoading()
                    super.onStart(request)
                }

                override fun onBusinessSuccess(
                    response: com.lzy.okgo.model.Response<BaseResp<LoginEntity>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // Same null rule as the email login, but the entity goes straight to the view
                    // without being stored here.
                    val entity = response.body()?.data ?: return
                    if (view != null) view!!.onSuccess(entity)
                }
            })
    }

    //解绑
    fun unbindWechat(openId: String) {
        // The body is a JSONObject holding only openId, passed through upJson(JSONObject) rather than the JSON
        // string the login calls pass to upJson.
        val jsonObject = JSONObject()
        jsonObject.put("openId", openId)
        OkGo.post<BaseResp<Boolean?>?>(HttpConstants.BASE_URL + "userRegister/deleteOpenId")
            .tag(tag)
            .upJson(jsonObject)
            .execute(object : BusCallback<BaseResp<Boolean?>?>() {
                override fun onBusinessSuccess(
                    response: com.lzy.okgo.model.Response<BaseResp<Boolean?>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // Success only shows a centered toast; the view is not told and no loading
                    // state is touched.
                    AppFacade.showCenteredMessage(null, "解绑成功")
                }
            })
    }

    /**
     * 微信登录，获取用户信息
     *  userRegister/getUserInfoByOpenIdForApp
     */
    fun getWechatUserInfo(openId: String, unionId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("openId", openId)
        jsonObject.put("unionId", unionId)
        OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + "userRegister/getUserInfoByOpenIdForApp")
            .tag(tag)
            .upJson(jsonObject)
            .execute(object : BusCallback<BaseResp<LoginEntity>>() {
                override fun onFinish() {
                    super.onFinish()
                    if (view != null) view!!.hideLoading()
                }

                override fun onStart(request: Request<BaseResp<LoginEntity>, out Request<out Any, Request<*, *>>?>) {
                    if (view != null) view!!.showLoading()
                    super.onStart(request)
                }

                override fun onBusinessSuccess(
                    response: com.lzy.okgo.model.Response<BaseResp<LoginEntity>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // Data is not null-checked here: the view receives an ApiResponse typed
                    // "wx_login" even when data is null, so the receiver must accept a null
                    // entity.
                    val entity = response.body()?.data
                    val apiResponse = ApiResponse("wx_login")
                    apiResponse.data = entity
                    if (view != null) view!!.onSuccess(apiResponse)
                }
            })

    }

    /**
     * 绑定微信
     */
    fun loginByOpenIdAndUsername(loginParams: LoginParams?) {
        // LoginParams carries openId plus either username and password or email and code,
        // depending on how the caller filled it; WxBindActivity sends both of its login modes to
        // this one endpoint.
        OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + "userRegister/getUserInfoByOpenIdAndUsernameForApp")
            .tag(tag)
            .upJson(JsonUtils.toJson(loginParams))
            .execute(object : BusCallback<BaseResp<LoginEntity>>() {

                override fun onFinish() {
                    super.onFinish()
                    if (view != null) view!!.hideLoading()
                }

                override fun onStart(request: Request<BaseResp<LoginEntity>, out Request<out Any, Request<*, *>>?>) {
                    if (view != null) view!!.showLoading()
                    super.onStart(request)
                }

                override fun onBusinessSuccess(
                    response: com.lzy.okgo.model.Response<BaseResp<LoginEntity>?>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    // Null data ends the callback; otherwise the entity goes to the view, which in
                    // WxBindActivity stores it and opens the main screen.
                    val entity = response.body()?.data ?: return
                    if (view != null) view!!.onSuccess(entity)
                }
            })
    }
}
