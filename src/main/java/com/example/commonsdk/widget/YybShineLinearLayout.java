/*
 * Draws a moving diagonal white highlight across the view's bounds. On the first non-zero size,
 * onSizeChanged builds a gradient shader, a SRC_ATOP paint and a translation matrix. A 2500 ms
 * animator from 0 to 1 then moves the shader's local matrix each frame and invalidates, and onDraw
 * fills the rect with that paint only while started is true. If autoRun is true when setupAnimator
 * runs, the animation repeats forever and starts after the first global layout. Detaching stops
 * the shine, and going GONE pauses it until the view is VISIBLE again.
 */
package com.example.commonsdk.widget;

import android.animation.ValueAnimator;
import android.view.View;

public class YybShineLinearLayout extends View {
    //动画View的宽高
    public int viewWidth = 0;
    public int viewHeight = 0;
    //闪光的x,y
    public float translateX = 0;
    public float translateY = 0;
    //动画
    public ValueAnimator animator;
    //是否启动了动画
    public boolean started = false;
    //是否自动开启动画
    public boolean autoRun = true;
    //隐藏前是否在运行动画
    private boolean resumeOnShow = false;

    /**
     * rect and paint are created in init, but matrix and shader stay null until the first non-zero
     * onSizeChanged, which is why the update listener and onDraw test them.
     */
    public android.graphics.Rect rect;
    public android.graphics.Paint paint;
    public android.graphics.Matrix matrix;
    public android.graphics.Shader shader;

    public YybShineLinearLayout(android.content.Context context) {
        super(context);
        init();
    }

    public YybShineLinearLayout(android.content.Context context, @androidx.annotation.Nullable android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YybShineLinearLayout(android.content.Context context, @androidx.annotation.Nullable android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        rect = new android.graphics.Rect();
        paint = new android.graphics.Paint();
        setupAnimator();
    }

    public final void setupAnimator() {
        animator = android.animation.ValueAnimator.ofFloat(0, 1);
        // Without setRepeatCount below, one pass plays from 0 to 1 and stops.
        animator.setDuration(2500);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // Example with viewWidth 100: value 0 gives -200, 0.25 gives -100, 0.5 gives 0 and
                // 1 gives 200.
                translateX = value * viewWidth * 4 - 2 * viewWidth;
                translateY = value * viewHeight;
                // The animator can tick before a size is known, so null matrix or shader are
                // skipped and only invalidate runs.
                if (matrix != null) matrix.setTranslate(translateX, translateY);
                if (shader != null) shader.setLocalMatrix(matrix);
                invalidate();
            }
        });
        // autoRun is read only here, during construction, so a later setAutoRun call does not
        // change repeat or auto-start.
        if (autoRun) {
            animator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the auto-start happen once, after the
                    // first layout pass, rather than on every relayout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    started = true;
                    if (animator != null) animator.start();
                }
            });
        }
    }

    public void startShine() {
        // The started guard keeps a second call from restarting the animator mid-pass.
        if (!started) {
            if (animator != null) {
                started = true;
                animator.start();
            }
        }
    }

    public void stopShine() {
        if (started) {
            if (animator != null) {
                started = false;
                animator.cancel();
                // Invalidating after cancel redraws with started false, so onDraw skips the
                // rectangle and the highlight disappears.
                invalidate();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShine();
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // With SRC_ATOP, the highlight shows only where pixels already drawn beneath it are
        // non-transparent.
        if (started && matrix != null) canvas.drawRect(rect, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (viewWidth > 0) {
                // ARGB values: all stops are fully transparent white except the middle one, which
                // is white at alpha 0xe6. Together with positions 0.45 to 0.55, this leaves a
                // narrow bright band.
                int[] colors = new int[]{0x00ffffff, 0x00ffffff, 0xe6ffffff, 0x00ffffff, 0x00ffffff};
                float[] positions = new float[]{0f, 0.45f, 0.5f, 0.55f, 1f};
                // The gradient runs from (0, 0) to (viewWidth, viewHeight / 2), so the band is
                // slanted rather than vertical; CLAMP keeps the transparent end colors outside it.
                shader = new android.graphics.LinearGradient(0, 0, viewWidth, viewHeight / 2f, colors, positions, android.graphics.Shader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                matrix = new android.graphics.Matrix();
                // Same offset the update listener produces for value 0, so the band starts
                // off-screen before the first tick.
                matrix.setTranslate(-2 * viewWidth, viewHeight);
                shader.setLocalMatrix(matrix);
                rect.set(0, 0, w, h);
            }
        }
    }

    @Override
    public void onVisibilityChanged(@androidx.annotation.NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE) {
            // OR-ing keeps a pending resume when GONE arrives twice: the second time started is
            // already false but resumeOnShow stays true.
            resumeOnShow = resumeOnShow || started;
            stopShine();
        } else if (visibility == View.VISIBLE && resumeOnShow) {
            resumeOnShow = false;
            startShine();
        }
    }

    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
    }
}
