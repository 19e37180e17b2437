/*
 * Draws a full grey track ring and, over it, a teal arc whose sweep is progress/max of 360
 * degrees. setMax and setProgress only store the value and invalidate, so all geometry is worked
 * out in onDraw from the current size.
 */
package com.example.mbitlyrical.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with progress out of max; shows a song's download.
 */
public class DonutProgress extends View {

    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is an eighth of the shorter side. The oval is inset by a full stroke, so the
        // half of the line outside the oval stays inside the view: a 160×160 view gets a 20 px
        // stroke on an oval from 20 to 140.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        // Starts at -90 degrees, which is twelve o'clock. Progress 25 of max 100 gives 360*25/100
        // = 90 degrees, a quarter ring ending at three o'clock. The float literal keeps fractional
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
