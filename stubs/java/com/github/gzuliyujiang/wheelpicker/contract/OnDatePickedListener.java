// Stand-in for AndroidPicker's OnDatePickedListener (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served: the date confirmed with OK (month and day 1-based).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
