// Stand-in for AndroidPicker's DateWheelLayout (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served:
// year, month and day wheels kept inside a range.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateWheelLayout extends BaseWheelLayout {
    /** Date modes: all three wheels, no day wheel, no year wheel, none. */
    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;
    public static final int MONTH_DAY = 2;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private DateEntity startValue;
    private DateEntity endValue;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        super(context);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context) {
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
    }

    @Override
    public List<WheelView> provideWheelViews() {
        return Arrays.asList(yearWheel, monthWheel, dayWheel);
    }

    public void setDateMode(int dateMode) {
        setVisible(yearWheel, dateMode == YEAR_MONTH_DAY || dateMode == YEAR_MONTH);
        setVisible(monthWheel, dateMode >= YEAR_MONTH_DAY);
        setVisible(dayWheel, dateMode == YEAR_MONTH_DAY || dateMode == MONTH_DAY);
    }

    /** A null start is today, a null end is the start, a null or out-of-range selection is the nearest bound. */
    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        this.startValue = startValue != null ? startValue : DateEntity.target(Calendar.getInstance());
        this.endValue = endValue != null && endValue.toNumber() >= this.startValue.toNumber() ? endValue : this.startValue;
        DateEntity selected = defaultValue != null ? defaultValue : this.startValue;
        if (selected.toNumber() < this.startValue.toNumber()) {
            selected = this.startValue;
        } else if (selected.toNumber() > this.endValue.toNumber()) {
            selected = this.endValue;
        }
        yearWheel.setData(range(this.startValue.getYear(), this.endValue.getYear()));
        yearWheel.setDefaultValue(selected.getYear());
        fillMonths(selected.getMonth());
        fillDays(selected.getDay());
    }

    public void setDateFormatter(DateFormatter formatter) {
        yearWheel.setFormatter((Object item) -> formatter.formatYear((Integer) item));
        monthWheel.setFormatter((Object item) -> formatter.formatMonth((Integer) item));
        dayWheel.setFormatter((Object item) -> formatter.formatDay((Integer) item));
    }

    /** When false, a changed year or month keeps the month and day picked below it where they still exist. */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public int getSelectedYear() {
        Integer year = yearWheel.getCurrentItem();
        return year == null ? 0 : year;
    }

    public int getSelectedMonth() {
        Integer month = monthWheel.getCurrentItem();
        return month == null ? 0 : month;
    }

    public int getSelectedDay() {
        Integer day = dayWheel.getCurrentItem();
        return day == null ? 0 : day;
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        if (view == yearWheel) {
            fillMonths(resetWhenLinkage ? 0 : getSelectedMonth());
            fillDays(resetWhenLinkage ? 0 : getSelectedDay());
        } else if (view == monthWheel) {
            fillDays(resetWhenLinkage ? 0 : getSelectedDay());
        }
    }

    private void fillMonths(int month) {
        int year = getSelectedYear();
        int min = year == startValue.getYear() ? startValue.getMonth() : 1;
        int max = year == endValue.getYear() ? endValue.getMonth() : 12;
        monthWheel.setData(range(min, max));
        monthWheel.setDefaultValue(Math.min(Math.max(month, min), max));
    }

    private void fillDays(int day) {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        boolean first = year == startValue.getYear() && month == startValue.getMonth();
        boolean last = year == endValue.getYear() && month == endValue.getMonth();
        int min = first ? startValue.getDay() : 1;
        int max = last ? endValue.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setData(range(min, max));
        dayWheel.setDefaultValue(Math.min(Math.max(day, min), max));
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }
}
