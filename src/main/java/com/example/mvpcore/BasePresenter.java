package com.example.mvpcore;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.example.commonsdk.base.BaseFragment;

import app.common2.ActivityUtils;

import mvp.ApiResponse;
import mvp.MvpView;

import qc.a_2;
import qc.b_2;

public class BasePresenter implements DefaultLifecycleObserver {

    private a_2 mCompositeDisposable;

    @Nullable
    private MvpView IView;

    public BasePresenter() {
        // Runs from the constructor before subclass fields are set, so useEventBus overrides must
        // not depend on them.
        onStart();
    }

    /**
     * 记录每个订阅，便于统一取消
     */
    public void addDispose(b_2 disposable) {
        // Created lazily. After onDestroy clears it, the next addDispose makes a new one.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new a_2();
        }
        mCompositeDisposable.b(disposable);
    }

    public Object getTag() {
        return getView();
    }

    public void bindView(MvpView IView) {
        this.IView = IView;
    }

    public MvpView getView() {
        return IView;
    }

    public ApiResponse obtainMessage() {
        return ApiResponse.obtain(getView());
    }

    public boolean isValid() {
        if (getView() instanceof Fragment) {
            if (getView() instanceof BaseFragment) {
                return ((BaseFragment) getView()).isActivityAlive();
            }
            return ((Fragment) getView()).isAdded();
        } else if (getView() instanceof Activity) {
            return ActivityUtils.isAlive(((Activity) getView()));
        }
        // A null view, or one that is neither a Fragment nor an Activity, counts as valid.
        return true;
    }

    public boolean useEventBus() {
        return false;
    }

    /**
     * 取消所有订阅
     */
    public void unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.d();
        }
    }

    public void onStart() {
        if (useEventBus()) {
            cf.c_2.c().o(this);
        }
    }

    public void onDestroy() {
        if (useEventBus()) {
            cf.c_2.c().q(this);
        }
        // Must run before IView is cleared, since getTag returns the view.
        z9.a_2.i().a(getTag());
        unDispose();
        mCompositeDisposable = null;
        IView = null;
    }
}
