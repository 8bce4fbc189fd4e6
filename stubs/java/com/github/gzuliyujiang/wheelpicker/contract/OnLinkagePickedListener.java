// Stand-in for AndroidPicker's OnLinkagePickedListener (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served: the linked items confirmed with OK.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnLinkagePickedListener {
    void onLinkagePicked(Object first, Object second, Object third);
}
