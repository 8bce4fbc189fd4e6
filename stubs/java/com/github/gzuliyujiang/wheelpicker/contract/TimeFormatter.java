// Stand-in for AndroidPicker's TimeFormatter (com.github.gzu-liyujiang.AndroidPicker:WheelPicker), not served: labels of the time wheels.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface TimeFormatter {
    String formatHour(int hour);

    String formatMinute(int minute);

    String formatSecond(int second);
}
