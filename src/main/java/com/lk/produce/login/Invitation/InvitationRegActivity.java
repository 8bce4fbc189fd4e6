/*
 * Registration form reached from InvitationCodeActivity: it shows the username and name carried in
 * the user extra, collects email, phone and a password pair, and posts them with the invite code
 * through InvitationRegPresenter. loadingHelper is shown on submit and dismissed in hideLoading,
 * which the presenter calls when the request finishes. A Boolean result shows a success message
 * and closes the screen after 1200 ms.
 */
package com.lk.produce.login.Invitation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.login.entity.InvitationRegParams;
import com.lk.produce.login.entity.VerifyCodeEntity;

import com.jaeger.library.StatusBarUtil;

import app.common2.ThreadUtils;
import app.common2.AppFacade;
import app.common2.LoadingDialog;

public class InvitationRegActivity extends BaseMvpActivity<BasePresenter> implements View.OnClickListener {

    public EditText telInput;
    public EditText emailInput;
    public TextView usernameText;
    public TextView nameText;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public Button registerButton;
    public ImageView passwordToggle;
    public View passwordLayout;
    public LoadingDialog loadingHelper;
    /**
     * Read from the code extra; 0 if the extra is absent.
     */
    public int inviteCode;
    /**
     * Toggle state, false at start, so the first toggle click makes passwordLayout visible.
     */
    public boolean passwordVisible = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_self_info;
    }

    @Override
    public void initViews() {
        passwordToggle = findViewById(R.id.back_icon);
        usernameText = findViewById(R.id.et_username);
        nameText = findViewById(R.id.et_name);
        passwordInput = findViewById(R.id.et2);
        confirmPasswordInput = findViewById(R.id.et3);
        passwordLayout = findViewById(R.id.content_layout);
        telInput = findViewById(R.id.tel_et);
        emailInput = findViewById(R.id.email_et);
        registerButton = findViewById(R.id.reg_but);

        loadingHelper = new LoadingDialog(this);

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // user may be null if the extra is missing; the two labels are then cleared rather than
        // crashing.
        VerifyCodeEntity user = (VerifyCodeEntity) intent.getSerializableExtra("user");
        inviteCode = intent.getIntExtra("code", 0);

        usernameText.setText(user == null ? null : user.username);
        nameText.setText(user == null ? null : user.name);
        passwordToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public BasePresenter createPresenter() {
        return new InvitationRegPresenter();
    }

    @Override
    public void hideLoading() {
        // Also dismisses loadingHelper, since the presenter's onFinish calls hideLoading after
        // success or failure.
        super.hideLoading();
        loadingHelper.dismiss();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // Each click flips passwordVisible and sets both the icon and passwordLayout's
                // visibility from the new value, so the two stay in step.
                passwordVisible = !passwordVisible;
                passwordToggle.setImageResource(passwordVisible
                        ? R.drawable.ic_eye_true : R.drawable.ic_eye_false);
                passwordLayout.setVisibility(passwordVisible ? View.VISIBLE : View.GONE);
                break;
            case R.id.reg_but:
                // Checks stop at the first failure: email non-blank, password and confirmation
                // non-blank, both equal, then length at least 6; phone is not checked.
                if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                    AppFacade.showCenteredMessage(this, "请输入邮箱");
                    return;
                }
                String password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    AppFacade.showMessageRes(this, R.string.please_enter_password);
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    AppFacade.showMessageRes(this, R.string.please_confirm_password);
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    AppFacade.showMessageRes(this, R.string.password_do_not_match);
                    return;
                }
                // Length is measured after trim, so "  abc12  " counts as 5 and is refused.
                if (password.length() < 6) {
                    AppFacade.showMessageRes(this, R.string.password_too_short);
                    return;
                }
                // Shown before the request; only hideLoading dismisses it.
                loadingHelper.show();
                InvitationRegParams params = new InvitationRegParams();
                // name and username come from the labels filled in initData and are not trimmed.
                params.name = nameText.getText().toString();
                params.password = password;
                // The int code goes out as a string, so 123 becomes "123", and a missing extra
                // sends "0".
                params.shareCode = String.valueOf(inviteCode);
                params.userEmail = emailInput.getText().toString().trim();
                params.userTel = telInput.getText().toString().trim();
                params.username = usernameText.getText().toString();
                params.wechatUserId = "";
                ((InvitationRegPresenter) getPresenter()).registerByShareCode(params);
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Boolean) {
            AppFacade.showMessageRes(null, R.string.register_success);
            // Delays finish by 1200 ms, so the success message is shown before the screen closes.
            ThreadUtils.postDelayed(this::finish, 1200L);
        }
    }
}
