/*
 * Modal dialog whose body is a FourLinkageWheelLayout; when OK is pressed it passes the current
 * item of each of the four wheels to linkageListener, and cancelling does nothing.
 */
package com.lk.produce.widget.floorPicker;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.github.gzuliyujiang.dialog.ModalDialog;

import linkage.OnFourLinkageSelectedListener;

/**
 * 四级tab选择器
 */
public class FourLinkagePicker  extends ModalDialog {

    /**
     * This is separate from the layout's own listener; only onOk reports to this one.
     */
    public OnFourLinkageSelectedListener linkageListener;
    /**
     * Created in createBodyView, so it stays null until the dialog has built its body; onOk and
     * getWheelLayout rely on that.
     */
    public FourLinkageWheelLayout wheelLayout;

    public FourLinkagePicker(@NonNull Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public View createBodyView() {
        wheelLayout = new FourLinkageWheelLayout(activity);
        return wheelLayout;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOk() {
        if (linkageListener != null) {
            // The items are read from the wheels at the moment of confirming, not from the
            // layout's stored indices.
            Object firstItem = wheelLayout.getFirstWheelView().getCurrentItem();
            Object secondItem = wheelLayout.getSecondWheelView().getCurrentItem();
            Object thirdItem = wheelLayout.getThirdWheelView().getCurrentItem();
            Object fourItem = wheelLayout.getFourWheelView().getCurrentItem();
            linkageListener.onLinkageSelected(firstItem, secondItem, thirdItem,fourItem);
        }
    }

    /**
     * 获取布局控件
     *
     */
    public final FourLinkageWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setLinkageListener(OnFourLinkageSelectedListener listener) {
        this.linkageListener = listener;
    }
}
