/*
 * Base activity for the MVP layer. During registerEventBus it creates its presenter through the
 * overridable createPresenter, binds itself as the view, then calls the parent. It also drives an
 * optional loading dialog and destroys both dialog and presenter in onDestroy.
 */
package com.example.mvpcore;

import com.example.commonsdk.base.BaseActivity;

import app.common2.LoadingDialog;

import mvp.MvpView;

/**
 * Activity中的MVP基类
 */
public abstract class BaseMvpActivity<Presenter extends BasePresenter> extends BaseActivity implements MvpView {
    /**
     * Null until registerEventBus runs, and stays null when createPresenter is not overridden.
     */
    public Presenter presenter;
    /**
     * Never assigned here; every dialog call is skipped unless a subclass sets it.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void registerEventBus() {
        // The presenter is bound before super.registerEventBus, so it has its view by the time the
        // parent's registration runs.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
        }
        super.registerEventBus();
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void hideLoading() {
        MvpView.super.hideLoading();
        if (loadingDialog != null) {
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.hideDialog();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
        MvpView.super.showLoading();
        // Shows only if not already showing, and resets the tips to null first.
        if (loadingDialog != null && !loadingDialog.isDialogShowing()) {
            loadingDialog.setTips(null);
            loadingDialog.showDialog();
        }
    }

    @Override
    public void showLoading(String tips) {
        MvpView.super.showLoading(tips);
        if (loadingDialog != null) {
            // Unlike the no-argument form, this shows even if the dialog is already up, so it can
            // also replace the visible tips.
            loadingDialog.setTips(tips);
            loadingDialog.showDialog();
        }
    }
}
