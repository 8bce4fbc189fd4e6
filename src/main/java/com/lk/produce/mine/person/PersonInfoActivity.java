/*
 * Shows the logged-in user's profile from LoginHelper and lets the user edit phone, email and
 * avatar. The submit button flips isEdit: entering edit mode enables phone and email and shows the
 * avatar row. Leaving edit mode sends the fields plus any uploaded portraitUrl through
 * PersonPresenter. The avatar row opens an image picker, uploads the picked image with OssUpload
 * and keeps the returned URL. A Boolean result then shows a message and makes mPageHeaderPresenter
 * reload the user info.
 */
package com.lk.produce.mine.person;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.example.commonsdk.SystemMediaPickerActivity;
import com.example.mvpcore.BaseMvpActivity;
import com.lk.produce.core.BasicPresenter;
import com.lk.produce.core.userInfo.LoginHelper;
import com.lk.produce.mine.person.entity.PersonParams;
import com.lk.produce.util.OssBean;
import com.lk.produce.util.OssUpload;

import java.util.ArrayList;
import java.util.List;

import com.jaeger.library.StatusBarUtil;

import kotlin.Pair;

import app.common2.AppFacade;
import app.common2.AppUtils;
import app.common2.LoadingDialog;
import app.common2.MediaPicker;

public class PersonInfoActivity extends BaseMvpActivity<PersonPresenter> implements View.OnClickListener {
    /**
     * Drives showLoading and hideLoading for the update request; uploadDialog is a separate dialog
     * that shows upload progress.
     */
    public LoadingDialog loadingDialog3;
    public LoadingDialog uploadDialog;
    public ImageView ivAvatar;
    public EditText etName;
    public EditText etPhone;
    public EditText etEmail;
    public EditText etNiName;
    /**
     * Null until an avatar upload completes on this screen, and sent as-is with the next update.
     */
    public String portraitUrl;
    public RelativeLayout rlAvatarLayout;
    public Button btnSubmit;
    /**
     * A second presenter bound to this activity in initViews, used only in onSuccess to reload the
     * user info after an update.
     */
    public final BasicPresenter mPageHeaderPresenter = new BasicPresenter();

    /**
     * False while the profile is read-only; each tap on the submit button flips it.
     */
    public boolean isEdit = false;


    @Override
    public int getLayoutId() {
        return 2131427448;
    }

    @Override
    public void initViews() {
        mPageHeaderPresenter.bindView(this);
        ivAvatar = findViewById(2131231775);
        rlAvatarLayout = findViewById(2131231014);
        etName = findViewById(2131231518);
        // All four fields start disabled, and only phone and email are ever enabled, in edit mode.
        etName.setEnabled(false);
        etNiName = findViewById(2131231511);
        etNiName.setEnabled(false);
        etPhone = findViewById(2131231510);
        etPhone.setEnabled(false);
        etEmail = findViewById(2131231508);
        etEmail.setEnabled(false);
        btnSubmit = findViewById(2131230995);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        // Both dialogs are created here, so showLoading and the upload callbacks depend on
        // initData having already run.
        loadingDialog3 = new LoadingDialog(this);
        loadingDialog3.setDismissible(false);
        uploadDialog = new LoadingDialog(this);
        uploadDialog.setDismissible(false);
        uploadDialog.setMaskSize(
                getResources().getDimensionPixelSize(2131099867),
                getResources().getDimensionPixelSize(2131101132),
                getResources().getDimensionPixelSize(2131100132));

        Glide.with(this).load(LoginHelper.getHeadIcon()).circleCrop().into(ivAvatar);
        etName.setText(LoginHelper.getUserName());
        etNiName.setText(LoginHelper.getNickName());
        etPhone.setText(LoginHelper.getPhoneNum());
        etEmail.setText(LoginHelper.INSTANCE.getEmail());
        btnSubmit.setOnClickListener(this);
        rlAvatarLayout.setOnClickListener(this);
    }

    @Override
    public PersonPresenter createPresenter() {
        return new PersonPresenter();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 2131230995) {
            // The first tap only enters edit mode. The second tap builds and sends the request,
            // then falls through to leave edit mode whatever the request's outcome.
            if (isEdit) {
                PersonParams params = new PersonParams();
                // The name comes from the nickname field, which stays disabled, so it sends the
                // value loaded in initData.
                params.name = etNiName.getText().toString().trim();
                params.portraitUrl = portraitUrl;
                params.userEmail = etEmail.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                // An empty field or the literal text "null" leaves userTel unset.
                if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
                    params.userTel = phone;
                }
                getPresenter().updateUserInfo(params);
            }

            isEdit = !isEdit;
            rlAvatarLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            btnSubmit.setText(isEdit ? 2131755295 : 2131755918);

            etPhone.setEnabled(isEdit);
            if (isEdit) {
                //设置焦点
                etPhone.requestFocus();
                // Places the cursor after the existing text, for example at position 11 for an
                // 11-digit number.
                etPhone.setSelection(etPhone.length());
            }
            etEmail.setEnabled(isEdit);

        } else if (id == 2131231014) {
            //隐藏键盘
            AppUtils.INSTANCE.setKeyboardVisible(false, etPhone, etEmail);
            // Requests a single image; onNoResult closes the loading dialog, while a picked image
            // goes on to upload.
            SystemMediaPickerActivity.start(this, null, 1,
                    false, SystemMediaPickerActivity.MEDIA_TYPE_IMAGE, null, new MediaPicker.PickerCallback() {
                        @Override
                        public void onNoResult() {
                            loadingDialog3.dismissDialog();
                        }

                        @Override
                        public void onMultipleResult(int requestCode, @Nullable List<Uri> uris, @Nullable List<String> paths) {
                            MediaPicker.PickerCallback.super.onMultipleResult(requestCode, uris, paths);
                            uploadDialog.showDialog();
                            List<OssBean> ossFileModels = new ArrayList<>();
                            // Only the first URI is used, which matches the count of one requested
                            // from the picker.
                            OssBean fileModel = new OssBean(null, null, uris.get(0));
                            OssUpload.Companion companion = OssUpload.Companion;
                            String basePath = OssUpload.getAvatarDir();
                            // The object key is built from the avatar directory and the file model
                            // before the model is queued for upload.
                            fileModel.setKey(companion.buildObjectKey(basePath, fileModel));
                            ossFileModels.add(fileModel);
                            new OssUpload(ossFileModels, new OssUpload.UploadListener() {

                                @Override
                                public void onUploadError() {
                                    uploadDialog.dismissDialog();
                                }

                                @Override
                                public void onProgress(int currentIndex, int progress) {
                                    // currentIndex is zero-based, so the first file at 40 percent
                                    // shows as 1 and 40%.
                                    uploadDialog.updateMessage(getString(2131755329, currentIndex + 1, progress + "%"));
                                }

                                @Override
                                public void onUploadComplete(@NonNull List<Pair<String, String>> results, @NonNull List<String> urlList) {
                                    uploadDialog.dismissDialog();
                                    // The new URL is displayed at once but is saved to the profile
                                    // only when the user next leaves edit mode.
                                    portraitUrl = urlList.get(0);
                                    Glide.with(PersonInfoActivity.this).load(portraitUrl).circleCrop().into(ivAvatar);
                                }
                            }).fetchOssToken(PersonInfoActivity.this);
                        }
                    });
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Any Boolean, true or false, shows the message and reloads the user info; other results
        // are ignored.
        if (result instanceof Boolean) {
            AppFacade.showMessageRes(null, 2131755252);
            mPageHeaderPresenter.getUserInfo(true);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        loadingDialog3.showDialog();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loadingDialog3.dismissDialog();
    }
}
