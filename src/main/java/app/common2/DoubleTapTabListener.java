/*
 * Detects a double tap on the tab that is already selected. onTabReselected calls the overridable
 * onTabDoubleTapped when two reselections come less than 450 ms apart; selection and unselection
 * do nothing, so they never start a pair.
 */
package app.common2;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * 双击TabLayout监听
 */
public class DoubleTapTabListener implements TabLayout.OnTabSelectedListener {
    public long lastTapTime = 0; // 上次点击时间戳
    // 双击阈值(上限)
    private static final long THRESHOLD = 450;

    @Override
    public void onTabSelected(TabLayout.Tab tab) { }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        long now = System.currentTimeMillis();
        // Example: reselections at 1000 and 1300 ms differ by 300, so the second one fires. The
        // reset to 0 then makes a third tap start a new pair.
        if (now - lastTapTime < THRESHOLD) {
            lastTapTime = 0; // 重置防止连点触发
            onTabDoubleTapped(tab); // 双击事件
            return;
        }
        // 刷新时间戳
        lastTapTime = now;
    }

    public void onTabDoubleTapped(@NonNull TabLayout.Tab tab) { }



}
