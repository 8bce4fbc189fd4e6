// Stand-in for AndroidPicker's BaseWheelLayout (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served:
// a row of wheels built by the subclass, with the shared styling setters.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.List;

public abstract class BaseWheelLayout extends LinearLayout implements OnWheelChangedListener {

    public BaseWheelLayout(Context context) {
        this(context, null);
    }

    public BaseWheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Inflates provideLayoutRes() (none when 0), then onInit, listens to the wheels, then onAttributeSet. */
    public BaseWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int layout = provideLayoutRes();
        if (layout != 0) {
            inflate(context, layout, this);
        }
        onInit(context);
        for (WheelView wheel : provideWheelViews()) {
            wheel.setOnWheelChangedListener(this);
        }
        onAttributeSet(context, attrs);
    }

    public int provideLayoutRes() {
        return 0;
    }

    public void onInit(Context context) {
    }

    public void onAttributeSet(Context context, AttributeSet attrs) {
    }

    public abstract List<WheelView> provideWheelViews();

    @Override
    public void onWheelSelected(WheelView view, int position) {
    }

    @Override
    public void onWheelScrollStateChanged(WheelView view, int state) {
    }

    /** Adds a wheel built in code, sharing the row's width with the others. */
    protected WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setCurtainEnabled(boolean enabled) {
        for (WheelView wheel : provideWheelViews()) {
            wheel.setBackgroundColor(enabled ? 0x0F000000 : 0);
        }
    }

    public void setIndicatorEnabled(boolean enabled) {
        if (!enabled) {
            setIndicatorSize(0);
        }
    }

    /**
     * Empty in this stub, so the color is ignored; the library's layout passes the indicator color
     * to each of its wheels.
     */
    public void setIndicatorColor(int color) {
    }

    public void setIndicatorSize(float size) {
        for (WheelView wheel : provideWheelViews()) {
            wheel.setSelectionDividerHeight((int) size);
        }
    }

    /**
     * Empty in this stub, so the color is ignored; the library's layout sets the text color on
     * each of its wheels.
     */
    public void setTextColor(int color) {
    }

    /**
     * Empty in this stub, so the size is ignored; the library's layout sets the text size on each
     * of its wheels.
     */
    public void setTextSize(float size) {
    }

    /** The platform wheel draws every row alike, so the selected style is the one applied. */
    public void setSelectedTextColor(int color) {
        for (WheelView wheel : provideWheelViews()) {
            wheel.setTextColor(color);
        }
    }

    public void setSelectedTextSize(float size) {
        for (WheelView wheel : provideWheelViews()) {
            wheel.setTextSize(size);
        }
    }

    protected static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }
}
