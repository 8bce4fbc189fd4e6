// Stand-in for AndroidPicker's OnOptionPickedListener (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served: the option confirmed with OK.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionPickedListener {
    void onOptionPicked(int position, Object item);
}
