package wechat

import android.content.Context
import com.lk.produce.wxapi.WXEntryActivity
import com.lk.produce.wxapi.bean.TokenResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login: asks the WeChat app to authorize this app; WXEntryActivity receives the answer.
 * The result carries the user's openId and the auth code (in accessToken's place), with an empty
 * unionId (a SendAuth answer has none); null when the user cancels or WeChat refuses.
 */
object WechatHelper {

    /** The same app id WXEntryActivity registers with. */
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    @JvmStatic
    fun isInstalled(context: Context): Boolean =
        try {
            WXAPIFactory.createWXAPI(context, APP_ID, false).isWXAppInstalled
        } catch (e: Throwable) {
            false
        }

    @JvmStatic
    fun login(context: Context, onResult: (TokenResp?) -> Unit) {
        val api = WXAPIFactory.createWXAPI(context, APP_ID, false)
        api.registerApp(APP_ID)
        WXEntryActivity.setCallback(object : WXEntryActivity.AuthCallback {
            override fun onAuthResult(result: SendAuth.Resp?) {
                onResult(result?.let { TokenResp(it.openId, it.code, "") })
            }

            override fun cancel() {
                onResult(null)
            }
        })
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        if (!api.sendReq(req)) {
            WXEntryActivity.setCallback(null)
            onResult(null)
        }
    }
}
