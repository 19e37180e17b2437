/*
 * Hosts one Drawable. setIndicator makes this view its callback and verifyDrawable accepts it, so
 * the drawable's own invalidateSelf calls redraw this view. onDraw stretches the drawable over the
 * area inside the padding.
 */
package com.example.mbitlyrical.View.waveView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading view that draws the animated indicator drawable it is given.
 */
public class AVLoadingIndicatorView extends View {

    public Drawable indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Drawable indicator) {
        if (this.indicator != null) {
            // Detaches the previous drawable so its invalidations no longer reach this view.
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        // indicator must not be null, since its callback is set straight away.
        indicator.setCallback(this);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The indicator is drawn only while the view itself is VISIBLE.
        if (indicator != null && getVisibility() == VISIBLE) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            indicator.draw(canvas);
        }
    }
}
