/*
 * Each method posts one JSON request through OkGo, tagged with the presenter's tag, and handles
 * the reply in a BusCallback. Profile and permission replies are stored in LoginHelper, and the
 * global config JSON is parsed into LoginHelper.configs. List replies go to the given callback, or
 * otherwise to the attached view as an ApiResponse with a tag. Profile and permission requests are
 * skipped without a login; the other requests are sent either way. getDepartments always shows and
 * hides the view's loading state, while getCompanyList does so only when there is no callback.
 */
package com.lk.produce.core

import app.common2.JsonUtils
import com.example.mvpcore.BasePresenter
import com.lk.produce.bean.CommonConfigDTO
import com.lk.produce.bean.CommonPagination
import com.lk.produce.bean.LkDictionaryDTO
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.Constonts
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.event.LoginStateChangeEvent
import com.lk.produce.function.clock.detailclock.entity.ClockDepartMent
import com.lk.produce.home.entity.PermitBean
import com.lk.produce.login.Invitation.entity.CompanyEntity
import com.lk.produce.login.Invitation.entity.CompanyParams
import com.lk.produce.login.entity.LoginEntity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import mvp.ApiResponse
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The requests many screens share: the user's profile, role permissions and the app's global
 * settings (kept in LoginHelper), company and department lists, dictionaries, and marking items
 * read. Lists go to the callback when one is given, otherwise to the view as an ApiResponse.
 */
class BasicPresenter : BasePresenter() {

    /** Reloads the logged-in user's profile; with [notify] the screens showing it refresh too. */
    fun getUserInfo(notify: Boolean) {
        // Without a logged-in user this returns with no request, so nothing is refreshed and no
        // event is posted.
        if (!LoginHelper.isLogin) return
        OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + Constonts.LK_getUserInfoByToken)
            .tag(tag)
            .upJson(JSONObject())
            .execute(object : BusCallback<BaseResp<LoginEntity>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<LoginEntity>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A reply without data keeps the stored profile and posts no event.
                    val entity = response.body()?.data ?: return
                    LoginHelper.refreshUserInfo(entity)
                    if (notify) {
                        // Posted only after LoginHelper holds the new profile, so subscribers that
                        // read it see the refreshed data.
                        EventBus.getDefault().post(LoginStateChangeEvent(true))
                    }
                }
            })
    }

    /** Reloads the user's role permissions into LoginHelper. */
    fun requestUserPermission() {
        if (!LoginHelper.isLogin) return
        OkGo.post<BaseResp<PermitBean>>(HttpConstants.BASE_URL + Constonts.HomePermit_Url)
            .tag(tag)
            .upJson(JSONObject())
            .execute(object : BusCallback<BaseResp<PermitBean>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<PermitBean>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A reply without data keeps the permissions that were saved before.
                    val permitBean = response.body()?.data ?: return
                    LoginHelper.savePermission(permitBean)
                }
            })
    }

    /**
     * Loads the app's global settings (a JSON map, config type [GLOBAL_CONFIG_TYPE]) into
     * LoginHelper.configs, e.g. "huaweiAuditSwitch".
     */
    fun requestGlobalConfig() {
        OkGo.post<BaseResp<CommonConfigDTO>>(HttpConstants.BASE_URL + "lkCommon/loadByType")
            .tag(tag)
            .upJson(JSONObject().apply { put("type", GLOBAL_CONFIG_TYPE) })
            .execute(object : BusCallback<BaseResp<CommonConfigDTO>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<CommonConfigDTO>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    // The config arrives as a JSON string inside the data and is parsed into a
                    // map.
                    val map: Map<String, Any>? = JsonUtils.fromJsonMap(response.body()?.data?.json)
                    // When fromJsonMap returns null, the configs loaded earlier stay in place.
                    if (map != null) {
                        LoginHelper.configs = map
                    }
                }
            })
    }

    /** One page of companies; "company-list-success" with the list when no [callback] is given. */
    @JvmOverloads
    fun getCompanyList(params: CompanyParams, callback: ((MutableList<CompanyEntity>) -> Unit)? = null) {
        // Loading is shown only when the result will go to the view. This matches the hideLoading
        // in onFinish, which has the same condition.
        view?.takeIf { callback == null }?.showLoading()
        OkGo.post<BaseResp<CommonPagination<CompanyEntity>>>(HttpConstants.BASE_URL + Constonts.LK_Company)
            .tag(tag)
            .upJson(JsonUtils.toJson(params))
            .execute(object : BusCallback<BaseResp<CommonPagination<CompanyEntity>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<CompanyEntity>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // A missing page or list becomes an empty list, so the callback or the view
                    // always gets a list.
                    val list: MutableList<CompanyEntity> = response.body()?.data?.list?.toMutableList() ?: mutableListOf()
                    if (callback != null) {
                        callback(list)
                    } else {
                        // When no view is attached, the result is dropped.
                        view?.onSuccess(ApiResponse("company-list-success").apply { data = list })
                    }
                }

                // Hides loading whether the request succeeded or failed, so the spinner never
                // stays up after an error.
                override fun onFinish() {
                    super.onFinish()
                    if (callback == null) view?.hideLoading()
                }
            })
    }

    /** The departments of the user's company, as "clock-depart-success" with the list. */
    fun getDepartments() {
        // Unlike getCompanyList, this always shows loading, because the result always goes to the
        // view.
        view?.showLoading()
        OkGo.post<BaseResp<List<ClockDepartMent>>>(HttpConstants.BASE_URL + Constonts.LK_department)
            .tag(tag)
            .upJson(JSONObject().apply { put("companyId", LoginHelper.getCompanyId()) })
            .execute(object : BusCallback<BaseResp<List<ClockDepartMent>>>() {
                override fun onBusinessSuccess(response: Response<BaseResp<List<ClockDepartMent>>>, isFromCache: Boolean) {
                    super.onBusinessSuccess(response, isFromCache)
                    val list = response.body()?.data?.toMutableList() ?: mutableListOf()
                    view?.onSuccess(ApiResponse("clock-depart-success").apply { data = list })
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    /** The entries of dictionary [dicTypeId]; the callback gets an empty list on failure. */
    fun requestSysDicByDicTypeId(dicTypeId: Int, callback: (MutableList<LkDictionaryDTO>?) -> Unit) {
        OkGo.post<BaseResp<CommonPagination<LkDictionaryDTO>>>(HttpConstants.BASE_URL + Constonts.LK_selectSysDic)
            .tag(tag)
            .upJson(JSONObject().apply { put("id", dicTypeId) })
            .execute(object : BusCallback<BaseResp<CommonPagination<LkDictionaryDTO>>>() {
                override fun onBusinessSuccess(
                    response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>>,
                    isFromCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isFromCache)
                    // On success a missing page or list reaches the callback as an empty list.
                    callback(response.body()?.data?.list?.toMutableList() ?: mutableListOf())
                }

                override fun onError(response: Response<BaseResp<CommonPagination<LkDictionaryDTO>>>) {
                    super.onError(response)
                    // On an error reply the callback still runs, with an empty list, so callers
                    // can treat a failure as having no entries.
                    callback(mutableListOf())
                }
            })
    }

    /** Marks item [id] of kind [type] (1 daily report, 3 project) as read. */
    fun uploadRead(type: Int, id: Int?) {
        // A null id sends nothing.
        if (id == null) return
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + Constonts.uploadObjRead)
            .tag(tag)
            .upJson(JSONObject().apply {
                // The server tells the kinds apart by "type", so the same id under another type
                // marks a different item.
                put("type", type)
                put("id", id)
            })
            .execute(object : BusCallback<BaseResp<Boolean>>() {})
    }

    companion object {
        /**
         * Sent as "type" in requestGlobalConfig to pick the global settings out of the common
         * configs.
         */
        const val GLOBAL_CONFIG_TYPE = "global_config"
    }
}
