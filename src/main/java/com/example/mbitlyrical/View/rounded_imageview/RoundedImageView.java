/*
 * Builds a rounded-rectangle clip over the whole view on every draw and applies it before the
 * superclass paints the image, so the picture's corners are cut away.
 */
package com.example.mbitlyrical.View.rounded_imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {

    public Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is 8 dp converted to pixels, so corners look alike across densities.
        // On a density-2.0 screen it is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
