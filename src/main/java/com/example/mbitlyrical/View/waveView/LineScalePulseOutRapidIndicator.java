/*
 * Animates without an Animator. Each draw reads the uptime clock, works out every bar's height
 * from it and then calls invalidateSelf, which asks the callback view to draw again. The bars
 * therefore keep moving for as long as a host view keeps drawing this drawable.
 */
package com.example.mbitlyrical.View.waveView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Five vertical bars that pulse out from the middle one, redrawn while shown.
 */
public class LineScalePulseOutRapidIndicator extends Drawable {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineScalePulseOutRapidIndicator() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Five bars and six gaps of equal width share the width in elevenths. Bar i starts at
        // (2i+1) bar widths, so the bars sit at slots 1, 3, 5, 7 and 9.
        float barWidth = b.width() / 11f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            // The middle bar leads and the outer ones follow, one 900 ms cycle each.
            double phase = ((now + Math.abs(2 - i) * 200) % 900) / 900.0;
            // The cosine over half a cycle takes the scale from 1.0 down to 0.4 and back. Phase 0
            // gives 1.0, and phase 0.5 gives cos(π/2) = 0, so the scale is 0.4.
            float scale = (float) (0.4 + 0.6 * Math.abs(Math.cos(Math.PI * phase)));
            float h = b.height() * scale;
            float left = b.left + barWidth * (2 * i + 1);
            canvas.drawRoundRect(new RectF(left, b.centerY() - h / 2, left + barWidth, b.centerY() + h / 2), barWidth / 2, barWidth / 2, paint);
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the bars are painted and the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
