// Stand-in for the SignSeekBar library view (no registry here serves it), with the names the code
// calls: a seek bar whose position maps onto a float range set through getConfigBuilder().
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SignSeekBar extends SeekBar {

    /** a: after the user lets go (final value), b: on every change, c: on the finger's lift. */
    public interface f_2 {
        void a(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void b(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void c(SignSeekBar signSeekBar, int progress, float progressFloat);
    }

    public float min = 0, max = 100;
    public boolean floatType;

    public SignSeekBar(Context context) {
        super(context);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c.m.a.a.c_2 getConfigBuilder() {
        return new c.m.a.a.c_2(this);
    }

    public float getProgressFloat() {
        float value = min + (max - min) * getProgress() / getMax();
        return floatType ? Math.round(value * 10) / 10f : Math.round(value);
    }

    public void setOnProgressChangedListener(final f_2 listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.b(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.c(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat());
                listener.a(SignSeekBar.this, Math.round(getProgressFloat()), getProgressFloat(), true);
            }
        });
    }
}
