/*
 * Base fragment for the MVP layer. It creates and binds its presenter in registerEventBus, and
 * shows or hides a subclass-supplied loading dialog. Unlike the activity version, it destroys the
 * presenter when the view is destroyed rather than the whole fragment.
 */
package com.example.mvpcore;

import com.example.commonsdk.base.BaseFragment;

import app.common2.LoadingDialog;

import mvp.MvpView;

/**
 * Fragment中的MVP基类
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment implements MvpView {
    public P presenter;

    /**
     * Never assigned here; dialog calls are skipped while it is null.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void registerEventBus() {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
        }
        super.registerEventBus();
    }

    public P getPresenter() {
        return presenter;
    }

    public P createPresenter() {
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
    public void onDestroyView() {
        super.onDestroyView();
        // Called from onDestroyView, so the presenter loses its view and subscriptions each time
        // the fragment's view is torn down.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
        MvpView.super.showLoading();
        if (loadingDialog != null && !loadingDialog.isDialogShowing()) {
            loadingDialog.setTips(null);
            loadingDialog.showDialog();
        }
    }
}
