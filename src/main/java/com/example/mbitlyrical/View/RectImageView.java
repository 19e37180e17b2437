/*
 * Adds no behaviour to AppCompatImageView. The two constructors let it be created in code and
 * inflated from layout XML.
 */
package com.example.mbitlyrical.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Plain rectangular image view used for theme thumbnails.
 */
public class RectImageView extends AppCompatImageView {

    public RectImageView(Context context) {
        super(context);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
