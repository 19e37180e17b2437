// Stand-in for the SignSeekBar library view (no registry here serves it), with the names the code
// calls: a seek bar whose position maps onto a float range set through getConfigBuilder().
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SignSeekBar extends SeekBar {

    /** Told on every change, on the finger's lift, and after the user lets go (final value). */
    public interface OnProgressChangedListener {
        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);
    }

    public float min = 0, max = 100;
    public boolean floatType;

    public SignSeekBar(Context context) {
        super(context);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignConfigBuilder getConfigBuilder() {
        return new SignConfigBuilder(this);
    }

    public float getProgressFloat() {
        float value = min + (max - min) * getProgress() / getMax();
        return floatType ? Math.round(value * 10) / 10f : Math.round(value);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.getProgressOnActionUp(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat());
                listener.getProgressOnFinally(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), true);
            }
        });
    }
}
