/*
 * Keeps the signed-in user's login record and permission record in Prefs as JSON under "userInfo"
 * and "permissionInfo", with in-memory copies loaded on first read. Every user property getter
 * reads through getLoginInfo, so each reflects whatever was stored last. login and logout clear
 * the stored data, then post a LoginStateChangeEvent on EventBus; refreshUserInfo replaces only
 * the user record and posts nothing. Role and permission checks search the cached PermitBean and
 * return false or an empty list when none is stored.
 */
package com.lk.produce.core.userInfo

import android.text.TextUtils
import org.greenrobot.eventbus.EventBus
import app.common2.JsonUtils
import app.prefs.Prefs
import com.lk.produce.event.LoginStateChangeEvent
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import com.lk.produce.home.entity.DpEntity
import com.lk.produce.home.entity.PermitBean
import com.lk.produce.login.entity.LoginEntity

object LoginHelper {

    /**
     * Null means not loaded yet or cleared, so getPermission reads Prefs again.
     */
    private var permission: PermitBean? = null

    @JvmStatic
    val headIcon: String
        get() = getLoginInfo()?.portraitUrl ?: ""

    @JvmStatic
    val nickName: String
        get() = getLoginInfo()?.name ?: ""

    val userId: Int?
        get() = getLoginInfo()?.userId

    @JvmStatic
    val phoneNum: String
        get() = getLoginInfo()?.mobilePhone ?: ""

    @get:JvmStatic
    val token: String
        get() = getLoginInfo()?.token.orEmpty()

    @JvmStatic
    val userName: String
        get() = getLoginInfo()?.username ?: ""

    /**
     * LKConfig.isHwAuditing reads "huaweiAuditSwitch" from here; starts empty.
     */
    var configs: Map<String, Any> = LinkedHashMap()

    val editPermission: List<String>
        get() {
            val list = mutableListOf<String>()
            getPermission()?.permitList?.forEach {
                // Matching is by substring and adds the fixed code once per matching entry, so
                // duplicates are possible; an entry containing both codes counts only as edit.
                if (it.contains("APP:enterpriseBase:database:edit")) {
                    list.add("APP:enterpriseBase:database:edit")
                } else if (it.contains("basicData:fileDataRecords:delete")) {
                    list.add("basicData:fileDataRecords:delete")
                }
            }
            return list
        }


    val email: String
        get() = getLoginInfo()?.email ?: ""


    /**
     * Built from whatever user is stored when the object initializes and rebuilt in login;
     * isWorkMySelf compares it with the logged-in user.
     */
    var curWorkMUser: UserDtoDTo = UserDtoDTo(nickName, userId, 0)

    @JvmStatic
    val isLogin: Boolean
        get() = !TextUtils.isEmpty(token) && userId != null

    /***
     * @param clearPermission 是否同时清除权限
     */
    fun clear(clearPermission:Boolean = true) {
        Prefs.remove("userInfo")
        if (clearPermission){
            Prefs.remove("permissionInfo")
            permission = null
        }
        // Dropping the cache makes the next getLoginInfo reread Prefs, where userInfo is now gone.
        loginEntity = null
    }
    fun refreshUserInfo(entity: LoginEntity) {
        clear(false)
        Prefs.putString("userInfo", JsonUtils.toJson(entity))
    }
    fun login(entity: LoginEntity) {
        clear()
        Prefs.putString("userInfo", JsonUtils.toJson(entity))
        // Posted after the new record is stored, so listeners already see the new user.
        EventBus.getDefault().post(LoginStateChangeEvent(true))
        // Reset because the old value was built from the previous user.
        curWorkMUser = UserDtoDTo(nickName, userId, 0)
    }

    fun logout(){
        clear()
        EventBus.getDefault().post(LoginStateChangeEvent(false))
    }
    private var loginEntity: LoginEntity? = null
    fun getLoginInfo(): LoginEntity? {
        // Loads only while null, so a read that yields null is retried on the next call.
        if (loginEntity == null) {
            try {
                loginEntity = JsonUtils.fromJson(Prefs.getString("userInfo", null), LoginEntity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return loginEntity
    }

    fun savePermission(permitBean: PermitBean) {
        try {
            Prefs.putString("permissionInfo", JsonUtils.toJson(permitBean))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Updated even if persisting fails, so this session still sees the new permissions.
        permission = permitBean
    }

    fun getPermission(): PermitBean? {
        if (permission == null) {
            try {
                permission =
                    JsonUtils.fromJson(Prefs.getString("permissionInfo", null), PermitBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return permission
    }

    // 以会话级别存储用户的openid
    var openId: String? = null

    fun getCompanyId(): Int? {
        return getPermission()?.companyId
    }

    fun getDpPermission(): List<DpEntity> {
        val list = mutableListOf<DpEntity>()
        getPermission()?.permitList?.forEach {
            if (it.startsWith("DP")) {
                // "DP3" gives index 2; "DP" alone is skipped as empty, and "DPx" fails toInt and
                // is skipped.
                val numberText = it.substring(2)
                if (!TextUtils.isEmpty(numberText)) {
                    try {
                        val number = numberText.toInt()
                        list.add(DpEntity(
                            permission = it,
                            index = number - 1,
                        ))
                    } catch (e: Exception) {
                        // 编号无法解析时跳过
                    }

                }


            }
        }
        return list
    }


    fun isWorkMySelf():Boolean{
        return curWorkMUser.userId == getLoginInfo()?.userId
    }

    fun isAdmin():Boolean{
        return getPermission()?.roleDist?.contains("admin")?:false
    }
    fun hasErpApproveAddUpdatePermission():Boolean{
        return getPermission()?.roleDist?.contains("ErpApprove_AddUpdate")?:false
    }
    fun isErpAdmin():Boolean{
        // Either ERP role is enough; each side falls back to false when no permissions are stored.
        return getPermission()?.roleDist?.contains("lk_erp_admin")?:false || getPermission()?.roleDist?.contains("lk_erp_subadministrator")?:false
    }
    fun isShipmentApproveAdmin(): Boolean {
        return getPermission()?.roleDist?.contains("outApprove_admin") ?: false
    }
    fun isProductApproveAdmin():Boolean{
        return getPermission()?.roleDist?.contains("productApprove_admin")?:false
    }

    fun isProductDeptRole():Boolean{
        return getPermission()?.roleDist?.contains("lk_erp_IDRA_ProDept")?:false
    }
}
