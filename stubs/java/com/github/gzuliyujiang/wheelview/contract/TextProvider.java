// Stand-in for AndroidPicker's TextProvider (com.github.gzu-liyujiang.AndroidPicker:WheelView), not served:
// an item that gives its own text to a wheel.
package com.github.gzuliyujiang.wheelview.contract;

public interface TextProvider {
    String provideText();
}
