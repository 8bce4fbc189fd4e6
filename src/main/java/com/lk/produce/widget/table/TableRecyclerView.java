/*
 * A RecyclerView that locks each drag to one axis by toggling flags on its TableLayoutManager. On
 * a down event while idle, both axes are enabled. On move, whichever of dx and dy has the smaller
 * magnitude has its axis disabled. Both onInterceptTouchEvent and onTouchEvent write the same
 * pointer and position fields, and onPointerUp hands tracking to another finger when the tracked
 * one lifts. The layout manager is cast to TableLayoutManager in both touch methods, so any other
 * manager type causes a ClassCastException on the first touch.
 */
package com.lk.produce.widget.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** TableRecyclerView
 * <p>触摸滑动时按主要方向锁定横向或纵向滚动；
 */

public class TableRecyclerView extends RecyclerView {
    /**
     * Set from ViewConfiguration in every constructor; onTouchEvent uses it to ignore movements
     * smaller than the platform slop.
     */
    public int mTouchSlop;
    public int lastX;
    public int lastY;
    /**
     * The initial and last positions are reset together; neither is updated on move, so each move
     * measures distance from the last down or handover point.
     */
    public int initialX;
    public int initialY;
    /**
     * Stored as an id rather than an index, because pointer indices can shift when other fingers
     * go down or up; MOVE resolves it with findPointerIndex.
     */
    public int activePointerId;

    public TableRecyclerView(@NonNull Context context) {
        super(context);
        initTouchSlop(context);
    }

    public TableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public TableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    public final void initTouchSlop(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, velocityY);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Whether to intercept is left entirely to RecyclerView, and its result is returned
        // unchanged; the code below only adjusts the axis flags.
        boolean canScroll = super.onInterceptTouchEvent(e);
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        TableLayoutManager tableLayoutManager = (TableLayoutManager) getLayoutManager();
        int xInt,yInt;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TableLayoutManager", "onInterceptTouchEvent:  ACTION_DOWN");
                activePointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                xInt = (int) (e.getX() + 0.5f);
                yInt = (int) (e.getY() + 0.5f);
                lastX = xInt;
                lastY = yInt;
                initialX = xInt;
                initialY = yInt;
                // Both axes are re-enabled only when idle, so a touch that catches a scroll in
                // progress keeps the axis already chosen.
                if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    tableLayoutManager.setVerticalScrollEnabled(true);
                    tableLayoutManager.setHorizontalScrollEnabled(true);
                }

                break;

            // Here the origin moves to the new finger but activePointerId is kept; onTouchEvent
            // also switches the active pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                xInt = (int) (e.getX(actionIndex) + 0.5f);
                yInt = (int) (e.getY(actionIndex) + 0.5f);
                lastX = xInt;
                lastY = yInt;
                initialX = xInt;
                initialY = yInt;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(e, actionIndex);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    Log.e("TableLayoutManager", "Error processing scroll; pointer index for " +
                            "id " + activePointerId + " not found. Did any MotionEvents get skipped?");
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                if (canScroll) {
                    Log.e("TableLayoutManager", "onInterceptTouchEvent: "+x+"   "+y);
                    // For example, down at (100,100) and move to (130,110) gives |30| > |10|, so
                    // vertical scrolling is disabled.
                    int dx = x - initialX;
                    int dy = y - initialY;

                    if (Math.abs(dx) > Math.abs(dy)) {
                        tableLayoutManager.setVerticalScrollEnabled(false);
                    } else {
                        tableLayoutManager.setHorizontalScrollEnabled(false);
                    }
                }
            }
            break;
        }
        return canScroll;
    }


    /** If the tracked finger lifts, another finger takes over and becomes the new origin. */
    private void onPointerUp(MotionEvent e, int actionIndex) {
        if (e.getPointerId(actionIndex) == activePointerId) {
            // The replacement is the other low index: if the lifted finger is at index 0, index 1
            // takes over; otherwise index 0 does.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = e.getPointerId(newIndex);
            int x = (int) (e.getX(newIndex) + 0.5F);
            int y = (int) (e.getY(newIndex) + 0.5F);
            lastX = x;
            lastY = y;
            initialX = x;
            initialY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();
        TableLayoutManager tableLayoutManager = (TableLayoutManager) getLayoutManager();
        boolean canScrollHorizontally = tableLayoutManager.canScrollHorizontally();
        boolean canScrollVertically = tableLayoutManager.canScrollVertically();
        int x, y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TableLayoutManager", "onTouchEvent: ACTION_DOWN");
                activePointerId = e.getPointerId(0);
                x = (int) (e.getX() + 0.5f);
                y = (int) (e.getY() + 0.5f);
                lastX = x;
                lastY = y;
                initialX = x;
                initialY = y;
                if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    tableLayoutManager.setVerticalScrollEnabled(true);
                    tableLayoutManager.setHorizontalScrollEnabled(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The finger that just went down becomes both the tracked pointer and the new
                // origin.
                activePointerId = e.getPointerId(actionIndex);
                x = (int) (e.getX(actionIndex) + 0.5F);
                y = (int) (e.getY(actionIndex) + 0.5F);
                lastX = x;
                lastY = y;
                initialX = x;
                initialY = y;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(e, actionIndex);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    Log.e("TableLayoutManager", "Error processing scroll; pointer index for " +
                            "id " + activePointerId + " not found. Did any MotionEvents get skipped?");
                    return false;
                }
                x = (int) (e.getX(index) + 0.5f);
                y = (int) (e.getY(index) + 0.5f);
                // Positive when the finger moves left or up; the distance is measured from the
                // origin, not from the previous move.
                int dx = lastX - x;
                int dy = lastY - y;
                Log.e("TableLayoutManager", "onTouchEvent: ACTION_MOVE state" + getScrollState());
                // Once RecyclerView has started dragging, the axis is no longer re-evaluated, so
                // the lock chosen at drag start holds.
                if (getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    break;
                }
                boolean startScrollX = canScrollHorizontally;
                boolean startScrollY = canScrollVertically;
                if (startScrollX) {
                    // The slop is subtracted toward zero; with slop 8, dx 20 becomes 12 and dx −5
                    // becomes 0, which does not start an X scroll.
                    dx = dx > 0 ? Math.max(0, dx - mTouchSlop) : Math.min(0, dx + mTouchSlop);
                    startScrollX = dx != 0;
                }
                if (startScrollY) {
                    dy = dy > 0 ? Math.max(0, dy - mTouchSlop) : Math.min(0, dy + mTouchSlop);
                    startScrollY = dy != 0;
                }
                if (startScrollX || startScrollY) {
                    Log.e("TableLayoutManager", "onTouchEvent: ACTION_MOVE  "+dy+"  "+dx);

                    // The comparison uses slop-reduced values; on a tie, the else branch disables
                    // horizontal scrolling.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        tableLayoutManager.setVerticalScrollEnabled(false);
                    } else {
                        tableLayoutManager.setHorizontalScrollEnabled(false);
                    }
                }
            }
            break;
        }
        // RecyclerView performs the actual scroll, and it sees the axis flags already updated for
        // this event.
        return super.onTouchEvent(e);
    }


}
