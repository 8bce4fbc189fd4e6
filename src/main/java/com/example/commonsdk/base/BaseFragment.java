/*
 * Base fragment that turns three signals into onVisible and onInvisible callbacks: resume and
 * pause, show and hide through onHiddenChanged, and the user-visible hint. onLazyLoad runs once,
 * the first time the fragment is both resumed and shown. View creation goes through createView,
 * then initView, initData and initListeners in that order. The EventBus registration, tagged OkGo
 * requests and collected disposables are tied to the view and released in onDestroyView.
 */
package com.example.commonsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.lzy.okgo.OkGo;

public abstract class BaseFragment extends Fragment {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Set after the first onLazyLoad and never reset, so lazy loading happens at most once per
     * fragment instance, not once per view.
     */
    public boolean lazyLoaded = false;


    public void registerEventBus() {
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isEventBusEnabled() {
        return false;
    }

    public void clearDisposables() {
        if (disposables != null) {
            try {
                disposables.clear();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater);

        // Registering here pairs with the unregister in onDestroyView, so a fragment whose view is
        // recreated registers again each time.
        registerEventBus();

        return view;
    }

    @Override
    public void onDestroyView() {
        if(isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }

        OkGo.getInstance().cancelTag(this);
        clearDisposables();
        super.onDestroyView();
    }

    /**
     * True between onResume and onPause; visibility changes that arrive while it is false are
     * ignored, and onResume checks visibility itself.
     */
    public boolean resumed;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!resumed) {
            return;
        }

        if (!hidden) {
            if (!lazyLoaded) {
                onLazyLoad();
                lazyLoaded = true;
            }

            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Only a fragment that counted as visible (user-visible hint set and not hidden) reports
        // onInvisible when paused.
        if(getUserVisibleHint() && !isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if(getUserVisibleHint() && !isHidden()) {
            // Example: a hidden fragment resumes without loading; a later onHiddenChanged(false)
            // while it is still resumed runs onLazyLoad, then onVisible.
            if (!lazyLoaded) {
                onLazyLoad();
                lazyLoaded = true;
            }

            onVisible();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View references are bound before initData and initListeners use them.
        initView(view);
        initData();
        initListeners();
    }

    public void onInvisible() {

    }

    public void initListeners() {

    }

    public void onLazyLoad() {

    }

    public void onVisible() {

    }

    public void initData(){}

    public CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public abstract View createView(@NonNull LayoutInflater inflater);

    public abstract void initView(@NonNull View rootView);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint set before the fragment is resumed is skipped here and picked up when onResume
        // checks getUserVisibleHint.
        if(!resumed) {
            return;
        }

        if(getUserVisibleHint()) {
            if (!lazyLoaded) {
                onLazyLoad();
                lazyLoaded = true;
            }

            onVisible();
        } else {
            onInvisible();
        }
    }

    public boolean isActivityAlive() {
        // False once the fragment is detached, before onAttach has set activity, or while the host
        // is finishing or destroyed.
        if (!isAdded() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
