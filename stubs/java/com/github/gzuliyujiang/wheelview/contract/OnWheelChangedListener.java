// Stand-in for AndroidPicker's OnWheelChangedListener (WheelView module), not served: the two events the
// wheel layouts handle.
package com.github.gzuliyujiang.wheelview.contract;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

public interface OnWheelChangedListener {
    /** position is the newly selected index. */
    void onWheelSelected(WheelView view, int position);

    /** state is 0 when the wheel comes to rest, non-zero while it scrolls. */
    void onWheelScrollStateChanged(WheelView view, int state);
}
