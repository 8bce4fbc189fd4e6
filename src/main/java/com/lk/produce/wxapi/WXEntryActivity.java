/*
 * Receives the results that the WeChat OpenSDK sends back to the app, and passes a successful
 * login authorization on to a static callback. onCreate and onNewIntent hand the incoming intent
 * to api.handleIntent, which calls onResp. onResp shows a message for any code other than success.
 * For an OK auth response it sets authorized and passes the SendAuth.Resp to the callback, then it
 * finishes the activity. onDestroy reports cancel if no authorization happened and clears the
 * callback, so a caller has to set it again before each attempt.
 */
package com.lk.produce.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lk.produce.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common2.AppFacade;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public IWXAPI api;
    /**
     * Set only in onResp on an OK auth response; onDestroy reads it to choose between success and
     * cancel.
     */
    public boolean authorized = false;
    /**
     * Shared by all instances: setCallback writes it, onResp and onDestroy read it, and onDestroy
     * resets it to null.
     */
    public static AuthCallback callback;

    public static void setCallback(AuthCallback callback) {
        WXEntryActivity.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXEntryActivity", "onActivityCreate " + this.getClass().getName());
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        Log.i("WXEntryActivity", "onActivityDestroy " + this.getClass().getName());
        // Leaving without a successful login counts as a cancellation
        if (!authorized && callback != null) {
            callback.cancel();
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() matched to the newest delivery when the
        // activity is reused.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int prompt;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                prompt = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                prompt = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                prompt = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                prompt = R.string.errcode_unsupport;
                break;
            default:
                prompt = R.string.errcode_unknown;
                break;
        }

        // Success shows nothing; a user cancel, for example, shows the cancel text followed by ",
        // type=" and the response type.
        if (prompt != R.string.errcode_success) {
            AppFacade.showCenteredMessage(this, getString(prompt) + ", type=" + baseResp.getType());
        }

        // An OK response for a command other than auth finishes without reaching the callback.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            authorized = true;
            SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
            if (callback != null)
                callback.onAuthResult(resp);
        }
        // Finishing leads to onDestroy, where the authorized flag decides whether cancel is sent.
        finish();
    }

    public interface AuthCallback {
        void onAuthResult(SendAuth.Resp result);

        void cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("WXEntryActivity", "onActivityResumed " + this.getClass().getName());
    }
}
