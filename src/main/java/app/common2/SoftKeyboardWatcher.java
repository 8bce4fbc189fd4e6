/*
 * Infers soft keyboard visibility from a view's layout passes. The constructor registers the
 * watcher as a global layout listener. Each pass subtracts the status bar height and the visible
 * display frame height from the root view height. When that difference crosses 350 pixels,
 * keyboardVisible flips and every non-null listener is notified; on opening, the difference is
 * passed on as the keyboard height.
 */
package app.common2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 存储监听Listener的容器
     */
    public final List<KeyboardListener> listeners = new LinkedList<>();

    /**
     * 监听布局变化的视图
     */
    public final View view;

    /**
     * 键盘打开状态
     */
    public boolean keyboardVisible;

    /**
     * 键盘高度
     */
    public int keyboardHeight;

    public SoftKeyboardWatcher(View view) {
        this(view, false);
    }

    public SoftKeyboardWatcher(View view, boolean isOpen) {
        this.view = view;
        // isOpen sets the starting state; starting with true makes the first small difference
        // report a hide.
        this.keyboardVisible = isOpen;
        // 设置全局布局监听
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    /**
     * 添加监听器
     */
    public void addListener(KeyboardListener listener) {
        // A LinkedList, so duplicates and nulls are kept. A listener added twice is called twice,
        // and null entries are skipped when notifying.
        listeners.add(listener);
    }

    /**
     * 通知软键盘关闭
     */
    public final void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * 通知软键盘打开
     */
    public final void notifyKeyboardShown(int keyboardHeight) {
        // keyboardHeight keeps the last opened height; hiding does not reset it.
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Reads the platform status_bar_height dimension through BaseApp.instance's resources.
        int resourceId = BaseApp.instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return BaseApp.instance.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void onGlobalLayout() {
        // 获取当前根视图在屏幕上显示的大小
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int sBarHeight = getStatusBarHeight();
        int height = view.getRootView().getHeight();
        int visibleHeight = r.bottom - r.top;
        // Example: root height 2400, status bar 80 and visible frame 1500 give 820, above 350, so
        // the keyboard counts as shown with height 820. A later visible frame of 2320 gives 0 and
        // reports it hidden. A difference of exactly 350 changes nothing in either state.
        int heightDifference = height - sBarHeight - visibleHeight;
        // 根视图显示高度变小超过350，可以看做软键盘显示了
        if (!keyboardVisible && heightDifference > 350) {
            keyboardVisible = true;
            notifyKeyboardShown(heightDifference);
            return;
        }
        // 根视图显示高度变大，差值小于350，可以看做软键盘隐藏了
        if (keyboardVisible && heightDifference < 350) {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    public interface KeyboardListener {

        default void onKeyboardShown(int keyboardHeight) {
        }

        default void onKeyboardHidden() {
        }
    }
}
