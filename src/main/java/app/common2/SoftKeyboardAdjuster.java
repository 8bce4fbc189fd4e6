/*
 * Resizes a view to the bottom edge of its window's visible frame on every layout pass. Content
 * therefore shrinks above the soft keyboard when it opens and grows back when it closes. attach
 * builds one adapter for the view, and the registered layout listener keeps it alive.
 */
package app.common2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class SoftKeyboardAdjuster {
    public View rootView;
    public int lastVisibleHeight;
    public ViewGroup.LayoutParams contentLayoutParams;

    public SoftKeyboardAdjuster(View view) {
        // A null view leaves the object inactive, with no listener registered.
        if (view == null) {
            return;
        }

        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            adjustContentHeight();
        });
        // Captured once; later passes change this same LayoutParams object in place.
        this.contentLayoutParams = rootView.getLayoutParams();
    }

    public static void attach(View rootView) {
        new SoftKeyboardAdjuster(rootView);
    }


    public final int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Returns the bottom coordinate, not the height. For example, a 2400-pixel screen with a
        // 900-pixel keyboard gives 1500.
        return r.bottom;
    }

    public final void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // Only a change triggers requestLayout, so repeated passes at the same value do not loop.
        // lastVisibleHeight starts at 0, so the first pass always applies.
        if (visibleHeight != lastVisibleHeight) {
            contentLayoutParams.height = visibleHeight;
            rootView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
