// Stand-in for AndroidPicker's OnTimePickedListener (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served: the time confirmed with OK.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnTimePickedListener {
    void onTimePicked(int hour, int minute, int second);
}
