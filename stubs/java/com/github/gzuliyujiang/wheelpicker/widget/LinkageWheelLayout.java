// Stand-in for AndroidPicker's LinkageWheelLayout (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served:
// three wheels where each level's items come from the provider by the indices above it.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class LinkageWheelLayout extends BaseWheelLayout {
    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;
    private LinkageProvider provider;
    private Object firstValue;
    private Object secondValue;
    private Object thirdValue;

    public LinkageWheelLayout(Context context) {
        super(context);
    }

    public LinkageWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context) {
        firstWheel = addWheel(context);
        secondWheel = addWheel(context);
        thirdWheel = addWheel(context);
    }

    @Override
    public List<WheelView> provideWheelViews() {
        return Arrays.asList(firstWheel, secondWheel, thirdWheel);
    }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        setVisible(firstWheel, provider.firstLevelVisible());
        setVisible(thirdWheel, provider.thirdLevelVisible());
        select(firstValue, secondValue, thirdValue);
    }

    /** Applied at once when a provider is set, else kept for setData. Values not found select the first item. */
    public void setDefaultValue(Object first, Object second, Object third) {
        firstValue = first;
        secondValue = second;
        thirdValue = third;
        if (provider != null) {
            select(first, second, third);
        }
    }

    public final WheelView getFirstWheelView() {
        return firstWheel;
    }

    public final WheelView getSecondWheelView() {
        return secondWheel;
    }

    public final WheelView getThirdWheelView() {
        return thirdWheel;
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        if (provider == null) {
            return;
        }
        if (view == firstWheel) {
            secondWheel.setData(provider.linkageSecondData(position));
            secondWheel.setDefaultPosition(0);
            fillThird(position, 0, 0);
        } else if (view == secondWheel) {
            fillThird(firstWheel.getCurrentPosition(), position, 0);
        }
    }

    private void select(Object first, Object second, Object third) {
        int firstIndex = Math.max(0, provider.findFirstIndex(first));
        firstWheel.setData(provider.provideFirstData());
        firstWheel.setDefaultPosition(firstIndex);
        int secondIndex = Math.max(0, provider.findSecondIndex(firstIndex, second));
        secondWheel.setData(provider.linkageSecondData(firstIndex));
        secondWheel.setDefaultPosition(secondIndex);
        fillThird(firstIndex, secondIndex, Math.max(0, provider.findThirdIndex(firstIndex, secondIndex, third)));
    }

    private void fillThird(int firstIndex, int secondIndex, int thirdIndex) {
        if (provider.thirdLevelVisible()) {
            thirdWheel.setData(provider.linkageThirdData(firstIndex, secondIndex));
            thirdWheel.setDefaultPosition(thirdIndex);
        }
    }
}
