// Stand-in for AndroidPicker's WheelFormatter (WheelView module), not served: turns a wheel item into its label.
package com.github.gzuliyujiang.wheelview.contract;

public interface WheelFormatter {
    String formatItem(Object item);
}
