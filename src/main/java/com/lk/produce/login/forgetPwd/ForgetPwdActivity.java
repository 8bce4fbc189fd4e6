/*
 * Lets the user ask for a password-reset email. The submit listener puts the typed email into a
 * ResetPwdSenderEmailParams as the username and passes it to ForgetPwdPresenter. The presenter
 * shows loading, runs the request, hides loading, and then reports back through onSuccess. Only a
 * true Boolean result opens ForgetPwdNextActivity and closes this screen.
 */
package com.lk.produce.login.forgetPwd;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.login.entity.ResetPwdSenderEmailParams;

import app.common2.LoadingDialog;

import com.jaeger.library.StatusBarUtil;

public class ForgetPwdActivity extends BaseMvpActivity<BasePresenter> {
    public Button btnSubmit;
    public EditText etEmail;
    public LoadingDialog loadingDialog2;


    @Override
    public int getLayoutId() {
        return 2131427462;
    }

    @Override
    public void initViews() {
        etEmail = findViewById(2131231518);
        btnSubmit = findViewById(2131230990);
        // Created here so that showLoading and hideLoading have a dialog to drive when the
        // presenter calls them around each request.
        loadingDialog2 = new LoadingDialog(this);

        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        // The cast holds because createPresenter below returns a ForgetPwdPresenter.
        ForgetPwdPresenter presenter = (ForgetPwdPresenter) getPresenter();
        btnSubmit.setOnClickListener(v -> {
            String email = etEmail.getText().toString();
            ResetPwdSenderEmailParams params = new ResetPwdSenderEmailParams();
            params.setUsername(email + "");
            presenter.sendResetEmail(params);
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return new ForgetPwdPresenter();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        loadingDialog2.showDialog();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loadingDialog2.dismissDialog();
    }

    @Override
    public void onSuccess(Object result) {
        // A false value, null or any non-Boolean result leaves the user on this screen to submit
        // again.
        if (result instanceof Boolean && (Boolean) result) {
            startActivity(new Intent(this, ForgetPwdNextActivity.class));
            finish();
        }
    }

}
