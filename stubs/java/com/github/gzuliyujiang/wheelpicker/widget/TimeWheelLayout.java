// Stand-in for AndroidPicker's TimeWheelLayout (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served:
// hour, minute and second wheels on the 24-hour clock.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.contract.TimeFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeWheelLayout extends BaseWheelLayout {
    /** Time modes: hour and minute, hour, minute and second; anything below 0 hides the wheels. */
    public static final int HOUR_24_NO_SECOND = 0;
    public static final int HOUR_24_HAS_SECOND = 1;

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;

    public TimeWheelLayout(Context context) {
        super(context);
    }

    public TimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context) {
        hourWheel = addWheel(context);
        minuteWheel = addWheel(context);
        secondWheel = addWheel(context);
        hourWheel.setData(range(0, 23));
        minuteWheel.setData(range(0, 59));
        secondWheel.setData(range(0, 59));
    }

    @Override
    public List<WheelView> provideWheelViews() {
        return Arrays.asList(hourWheel, minuteWheel, secondWheel);
    }

    /** Null bounds mean the whole day; only the hours are bounded. */
    public void setRange(TimeEntity startValue, TimeEntity endValue, TimeEntity defaultValue) {
        int minHour = startValue == null ? 0 : startValue.getHour();
        int maxHour = endValue == null ? 23 : Math.max(minHour, endValue.getHour());
        hourWheel.setData(range(minHour, maxHour));
        if (defaultValue != null) {
            hourWheel.setDefaultValue(defaultValue.getHour());
            minuteWheel.setDefaultValue(defaultValue.getMinute());
            secondWheel.setDefaultValue(defaultValue.getSecond());
        }
    }

    /**
     * Hours always run on the 24-hour clock here, so modes above 1 show hour and minute only,
     * unlike the library, whose 12-hour modes use a 12-hour clock.
     */
    public void setTimeMode(int timeMode) {
        setVisible(hourWheel, timeMode >= 0);
        setVisible(minuteWheel, timeMode >= 0);
        setVisible(secondWheel, timeMode == HOUR_24_HAS_SECOND);
    }

    public void setTimeFormatter(TimeFormatter formatter) {
        hourWheel.setFormatter((Object item) -> formatter.formatHour((Integer) item));
        minuteWheel.setFormatter((Object item) -> formatter.formatMinute((Integer) item));
        secondWheel.setFormatter((Object item) -> formatter.formatSecond((Integer) item));
    }

    /** The minute and second wheels do not depend on the hour, so there is nothing to reset. */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
    }

    public int getSelectedHour() {
        Integer hour = hourWheel.getCurrentItem();
        return hour == null ? 0 : hour;
    }

    public int getSelectedMinute() {
        Integer minute = minuteWheel.getCurrentItem();
        return minute == null ? 0 : minute;
    }

    public int getSelectedSecond() {
        if (secondWheel.getVisibility() != VISIBLE) {
            return 0;
        }
        Integer second = secondWheel.getCurrentItem();
        return second == null ? 0 : second;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }
}
