/*
 * Base presenter that holds a nullable view, collects RxJava subscriptions so they can be cleared
 * together, and can register itself on the default EventBus. The constructor calls onStart, so
 * useEventBus is evaluated there. A subclass override of it therefore runs before that subclass's
 * own fields are set. onDestroy undoes the registration, cancels OkGo requests tagged with the
 * view, clears subscriptions and drops the view.
 */
package com.example.mvpcore;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.example.commonsdk.base.BaseFragment;

import app.common2.ActivityUtils;

import mvp.ApiResponse;
import mvp.MvpView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;

public class BasePresenter implements DefaultLifecycleObserver {

    /**
     * Created lazily by addDispose and set back to null in onDestroy; a later addDispose creates a
     * fresh one.
     */
    private CompositeDisposable mCompositeDisposable;

    @Nullable
    private MvpView mvpView;

    public BasePresenter() {
        onStart();
    }

    /**
     * 记录每个订阅，便于统一取消
     */
    public void addDispose(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * The view object serves as the OkGo request tag, which onDestroy uses to cancel that view's
     * requests.
     */
    public Object getTag() {
        return getView();
    }

    public void bindView(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    public MvpView getView() {
        return mvpView;
    }

    public ApiResponse obtainMessage() {
        return ApiResponse.obtain(getView());
    }

    public boolean isValid() {
        if (getView() == null) {
            return false;
        }
        if (getView() instanceof Fragment) {
            // BaseFragment is tested before plain Fragment so that its own activity-alive check
            // wins over isAdded.
            if (getView() instanceof BaseFragment) {
                return ((BaseFragment) getView()).isActivityAlive();
            }
            return ((Fragment) getView()).isAdded();
        } else if (getView() instanceof Activity) {
            return ActivityUtils.isAlive(((Activity) getView()));
        }
        // A view that is neither a Fragment nor an Activity counts as valid.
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
            // clear disposes every held subscription but keeps the container usable for new
            // additions.
            mCompositeDisposable.clear();
        }
    }

    public void onStart() {
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Must run before mvpView is cleared, since getTag returns the view.
        com.lzy.okgo.OkGo.getInstance().cancelTag(getTag());
        unDispose();
        mCompositeDisposable = null;
        mvpView = null;
    }
}
