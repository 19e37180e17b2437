/*
 * Rebuilds a circular clip path on every draw and applies it to the canvas before the ordinary
 * image drawing runs, so anything the superclass paints outside the circle is cut away.
 */
package com.example.mbitlyrical.Videogallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to the largest circle that fits it.
 */
public class CircleImageview extends AppCompatImageView {

    public Path clipPath = new Path();

    public CircleImageview(Context context) {
        super(context);
    }

    public CircleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side. A 200×120 view gets a circle of radius 60 centred
        // at (100, 60), which touches only the top and bottom edges.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
