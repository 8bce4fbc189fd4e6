// Stand-in for AndroidPicker's OptionWheelLayout (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served:
// one wheel of options.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionWheelLayout extends BaseWheelLayout {
    private WheelView wheelView;

    public OptionWheelLayout(Context context) {
        super(context);
    }

    @Override
    public void onInit(Context context) {
        wheelView = addWheel(context);
    }

    @Override
    public List<WheelView> provideWheelViews() {
        return Collections.singletonList(wheelView);
    }

    public final WheelView getWheelView() {
        return wheelView;
    }
}
