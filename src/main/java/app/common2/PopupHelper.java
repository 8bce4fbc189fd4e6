/*
 * Wraps a focusable PopupWindow that drops below an anchor and fills the visible space under it.
 * The constructor builds the window through initPopup. showAsDropDown sizes it with updateHeight
 * and shows it. When the anchor's context is an Activity, showAsDropDown also hooks a layout
 * listener on the activity's content root that resizes the window whenever those bounds change.
 * The listener is kept in anchorView's tag under pop_window_listener, and the dismiss callback
 * removes it and clears anchorView.
 */
package app.common2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.commonsdk.R;

public class PopupHelper {
    // Context
    public Context context;
    // PopupWindow
    public PopupWindow popupWindow;
    /**
     * Set only while a popup shown from an Activity context is up. The dismiss callback uses it to
     * remove the layout listener and then sets it to null.
     */
    public View anchorView; // 被观察布局变化的根视图
    // 配置项
    public boolean dismissOnTouchOutside;
    public DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public PopupHelper(Context context, View contentView, int width, int height, boolean dismissOnTouchOutside, DismissListener dismissListener) {
        this.context = context;
        this.dismissListener = dismissListener;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        // Built without an animation style, since 0 skips setAnimationStyle.
        initPopup(0, contentView, width, height);
    }

    /**
     * 配置页面
     */
    public final void initPopup(int animStyleId, View contentView, int width, int height) {
        popupWindow = new PopupWindow(contentView, width, height);
        if (animStyleId != 0) {
            // 配置页面动画
            popupWindow.setAnimationStyle(animStyleId);
        }
        // Focusable, so the popup takes key events such as Back while it is shown.
        popupWindow.setFocusable(true); // 获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 空白背景
        // 设置消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The caller's listener runs before the layout listener is detached.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // 移除旧监听
                if (anchorView != null) {
                    // The listener is looked up by tag, because the tag is where showAsDropDown
                    // keeps the registered instance.
                    Object tag = anchorView.getTag(R.id.pop_window_listener);
                    if (tag instanceof View.OnLayoutChangeListener) {
                        anchorView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) tag);
                    }
                    anchorView = null;
                }
            }
        });
        // Touches outside the window dismiss it.
        popupWindow.setOutsideTouchable(true); // 外部触摸关闭
        // 监听点击关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With the flag set, any touch event that reaches the content view's own handling
                // dismisses the popup, starting with the down event. Returning false leaves the
                // view's normal touch handling in place.
                if (dismissOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * PopupWindow显示状态
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * PopupWindow显示逻辑
     */
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Focus is reapplied on each call.
        popupWindow.setFocusable(true);
        // A call while the popup is already showing does nothing, so the layout listener is added
        // at most once per show.
        if (!popupWindow.isShowing()) {
            // 弹出Pop窗
            updateHeight(anchor, xOff, yOff);
            popupWindow.showAsDropDown(anchor, xOff, yOff);
            // 监听布局变化更新PopupWindow高度
            if (popupWindow.getContentView() == null) {
                return;
            }
            Context context = anchor.getContext();
            // Only an anchor whose context is an Activity gets the resizing listener. Otherwise
            // the height stays as first computed.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // 获取Activity的根视图作为被观察视图
                anchorView = activity.findViewById(android.R.id.content);
                View.OnLayoutChangeListener changeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only a change in bounds triggers a resize; a layout pass that leaves the
                        // bounds unchanged is ignored.
                        if (left != oldLeft || top != oldTop
                                || right != oldRight || bottom != oldBottom) {
                            // 重新计算高度
                            updateHeight(anchor, xOff, yOff);
                            // 使用update方法更新PopupWindow
                            if (popupWindow.isShowing()) { // 安全判断
                                // Width -1 keeps the current width while the new height is applied
                                // at the same anchor.
                                popupWindow.update(anchor, -1, popupWindow.getHeight());
                            }
                        }
                    }
                };
                // Stored as a tag so the dismiss callback can find and remove this same listener
                // later.
                anchorView.setTag(R.id.pop_window_listener, changeListener);
                Object tag = anchorView.getTag(R.id.pop_window_listener);
                if (tag instanceof View.OnLayoutChangeListener) {
                    // 注册布局变化监听
                    anchorView.addOnLayoutChangeListener((View.OnLayoutChangeListener) tag);
                }
            }
        }
    }

    /**
     * 关闭页面
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 弹窗高度
     */
    public final void updateHeight(View anchor, int xOff, int yOff) {
        // The height is the space from the anchor's bottom edge to the bottom of the visible
        // display frame, minus yOff. Example: frame bottom 2000, anchor top 300 on screen, anchor
        // height 100 and yOff 20 give 2000 - 100 - 300 - 20 = 1580 pixels.
        View contentView = popupWindow.getContentView();
        // 锚点位置
        int anchorHeight = anchor.getHeight();
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        // 屏幕信息
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        // 高度适配
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // A content view without layout params gets match-parent params, and the height is then
        // written into them.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(params);
        }
        // 向下显示 高度为锚点下方剩余空间
        params.height = displayFrame.bottom - anchorHeight - anchorLoc[1] - yOff;
        // Width mode -1 is match parent, and height mode 0 defers to the explicit height set
        // below. Any throwable from this call is ignored.
        try {
            // 设置失败时忽略
            popupWindow.setWindowLayoutMode(-1, 0);
        } catch (Throwable ignore) {

        }
        // The popup window itself uses this height when it is shown or updated.
        popupWindow.setHeight(params.height);
    }

}
