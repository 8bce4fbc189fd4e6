/*
 * Draws a ring-shaped progress indicator: a full background circle and, over it, an arc that
 * starts at the top and sweeps clockwise in proportion to progress divided by max. Both paints are
 * built once from the constructor, and setProgress redraws the view.
 */
package com.lk.produce.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomCircularProgressBar extends View {
    public Paint backgroundPaint;
    public Paint progressPaint;
    public float progress = 0f;
    public float max = 100f;

    public CustomCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        // 进度条画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4f);
        progressPaint.setColor(Color.parseColor("#39b54a"));

        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(4f);
        backgroundPaint.setColor(Color.parseColor("#f0f0f0"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 绘制背景圆环
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 2f, backgroundPaint);
        
        // 绘制进度圆环
        float startAngle = -90f;
        // Example: progress 25 with max 100 gives 90 degrees, a quarter ring; progress equal to
        // max gives the full 360.
        float sweepAngle = (progress * 360f) / max;
        // Insetting by 2 on each side, half the stroke width of 4, keeps the stroke inside the
        // view bounds; the background circle's radius uses the same inset.
        RectF rectF = new RectF(2f, 2f, getWidth() - 2f, getHeight() - 2f);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);
    }

    /**
     * 设置最大值
     */
    public void setMax(float max) {
        // Does not call invalidate, so a new max only shows on the next redraw, such as the one
        // setProgress triggers.
        this.max = max;
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
