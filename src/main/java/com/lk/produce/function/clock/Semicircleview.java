/*
 * Custom view that draws a semicircular gauge: a red arc spans the whole half circle, and a blue
 * arc over it sweeps in proportion to a value against a maximum. Callers set the target and the
 * maximum with setValues and then call startAnimation. That method animates a value from 0 to the
 * target and redraws on each frame, and onDraw turns the value into a share of 180 degrees.
 */
package com.lk.produce.function.clock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Semicircleview extends View {

    public int targetValue;//目标值
    public int totalValue;//最高值
    public float animatedValue;//实时值
    public float sweepRatio;//扫过的比例
    public Semicircleview(Context context) {
        super(context);
    }

    public Semicircleview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the values; nothing is redrawn until startAnimation runs or the view is
     * invalidated some other way.
     */
    public void setValues(int targetValue, int totalValue) {
        this.targetValue = targetValue;
        this.totalValue = totalValue;
    }

    public void startAnimation() {
        // Starts from 0 on every call, so calling it again replays the fill from empty.
        ValueAnimator animator = ValueAnimator.ofFloat(0, targetValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                // Schedules onDraw, so each animated value is shown as it changes.
                postInvalidate();
            }
        });
        animator.setDuration(150); // 动画持续时间
        animator.start();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景半圆画笔
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setStrokeWidth(30);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        // 目标半圆画笔
        Paint targetPaint = new Paint();
        targetPaint.setColor(Color.BLUE);
        targetPaint.setStrokeWidth(30);
        targetPaint.setAntiAlias(true);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeCap(Paint.Cap.ROUND); // 设置末端为圆弧状
        // The arc bounds come from the view width. For a width of 660 this gives 300 here and 157
        // on the next line (630/4 with integer division), so the rectangle runs from (200,30) to
        // (557,457).
        int width = getWidth() / 2 - 30;
        int height = (getWidth() - 30) / 4;
        RectF rectF = new RectF(200, 30, width + height + 100, width + height);
        // Share of the maximum reached so far; for example, 30 of 120 gives 0.25, so the blue arc
        // sweeps 45 degrees.
        sweepRatio = animatedValue / totalValue ;
        // Both arcs start at -180 degrees, the left end, and sweep clockwise across the top;
        // useCenter false draws only the stroke, not a wedge.
        canvas.drawArc(rectF, -180, 180, false, backgroundPaint);
        canvas.drawArc(rectF, -180, sweepRatio * 180, false, targetPaint);
    }

}
