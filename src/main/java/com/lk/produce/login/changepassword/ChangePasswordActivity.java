/*
 * Password-change screen. initViews binds three masked text fields and a submit button and sets a
 * translucent, light status bar; initData then wires a tap on the container to hide the keyboard
 * and wires the button to onSubmitClick. initData uses submitButton bound in initViews, so
 * initViews must run first. A submission that passes the local checks goes to
 * ChangePasswordPresenter, which reports back through onSuccess, and the screen closes only on a
 * true result.
 */
package com.lk.produce.login.changepassword;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.google.android.material.R;
import com.lk.produce.login.changepassword.entity.ChangePasswordParams;

import com.jaeger.library.StatusBarUtil;

import app.common2.AppFacade;
import app.common2.AppUtils;

/**
 * 修改密码页
 */
public class ChangePasswordActivity extends BaseMvpActivity {

    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public Button submitButton;


    /**
     * Written only by onSubmitClick, which overwrites both on every submit.
     */
    public String newPassword;
    public String confirmPassword;

    @Override
    public int getLayoutId() {
        return 2131427384;
    }

    @Override
    public BasePresenter createPresenter() {
        return new ChangePasswordPresenter();
    }

    @Override
    public void initViews() {
        oldPasswordEdit = findViewById(2131231513);
        // Masks the typed characters so the input is shown as dots.
        oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        newPasswordEdit = findViewById(2131231512);
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit = findViewById(2131231517);
        submitButton = findViewById(2131230991);

        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        findViewById(R.id.container).setOnClickListener(this::onContainerClick);

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onContainerClick(View v) {
        AppUtils.INSTANCE.setKeyboardVisible(false, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit);
    }

    /**
     * Inputs are trimmed, so " 12345 " counts as five characters. The mismatch check runs first:
     * "abc" against "abd" shows the mismatch message even though both are also too short.
     */
    private void onSubmitClick(View v) {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (!newPassword.equals(confirmPassword)) {
            AppFacade.showMessageRes(this, 2131755643);
            return;
        }

        // Length is counted after trimming; "abc123" passes at six characters, while "abc12" stops
        // here with a message.
        if (newPassword.length() < 6) {
            AppFacade.showMessageRes(this, 2131755792);
            return;
        }

        AppUtils.INSTANCE.setKeyboardVisible(false, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit);

        ChangePasswordParams params = new ChangePasswordParams();
        params.setOldPwd(oldPassword);
        params.setNewPwd(newPassword);
        ((ChangePasswordPresenter) getPresenter()).updatePassword(params);
    }

    @Override
    public void onSuccess(Object result) {
        // Anything other than Boolean true, including false or null, leaves the screen open.
        if (result instanceof Boolean && (Boolean) result) {
            finish();
        }
    }
}
