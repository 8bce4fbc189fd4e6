/*
 * Screen where the user types an invitation code: once the input view reports a complete code, it
 * is parsed to an int and sent to VerifyCodePresenter. A VerifyCodeEntity result opens
 * InvitationRegActivity with the user and the code, then closes this screen.
 */
package com.lk.produce.login.Invitation;

import android.content.Intent;
import android.graphics.Color;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.login.entity.VerifyCodeEntity;
import com.lk.produce.login.entity.VerifyCodeParams;
import com.wynsbin.vciv.VerificationCodeInputView;

import com.jaeger.library.StatusBarUtil;

public class InvitationCodeActivity extends BaseMvpActivity {

    public VerificationCodeInputView codeInputView;
    /**
     * Integer rather than int; stays null until the first complete input.
     */
    public Integer inviteCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_invitation_code;
    }

    @Override
    public void initViews() {
        codeInputView = findViewById(R.id.et_verify_code);

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        codeInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                // code must be digits that fit in an int, or valueOf throws. Leading zeros are
                // dropped, so "0123" becomes 123.
                inviteCode = Integer.valueOf(code);
                // The parsed value goes out as the share code and stays in inviteCode for
                // onSuccess to forward.
                VerifyCodeParams params = new VerifyCodeParams();
                params.setShareCode(inviteCode);
                ((VerifyCodePresenter) getPresenter()).verifyShareCode(params);
            }

            @Override
            public void onInput() {

            }
        });
        codeInputView.showKeyboard();
    }

    @Override
    public BasePresenter createPresenter() {
        return new VerifyCodePresenter();
    }

    @Override
    public void onSuccess(Object result) {
        // Results of any other type are ignored, leaving the user on this screen.
        if (result instanceof VerifyCodeEntity) {
            Intent intent = new Intent(this, InvitationRegActivity.class);
            intent.putExtra("user", (VerifyCodeEntity) result);
            // Passed under key code, which InvitationRegActivity reads back with getIntExtra.
            intent.putExtra("code", inviteCode);
            startActivity(intent);
            // finish removes this screen, so going back from registration does not return to it.
            finish();
        }
    }
}
