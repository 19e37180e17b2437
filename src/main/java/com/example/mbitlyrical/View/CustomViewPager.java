/*
 * Gates both touch entry points on one flag. When pagingEnabled is false the pager neither
 * intercepts touches from its children nor handles its own, so swipes never change the page.
 * setCurrentItem is not overridden and still works.
 */
package com.example.mbitlyrical.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so that only its tabs change the page.
 */
public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep touches that a swipe would otherwise have
        // claimed.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
