// Stand-in for the SignSeekBar library's config builder under the short name the code writes
// (c.m.a.a.c_2): d min, c max, e progress, b float values, g number of steps, f colour of the
// chosen part, a applies them to the bar.
package c.m.a.a;

import android.content.res.ColorStateList;

import com.zhouyou.view.seekbar.SignSeekBar;

public class c_2 {
    private final SignSeekBar bar;
    private float min, max, progress;
    private boolean floatType;
    private int sections, color;

    public c_2(SignSeekBar bar) {
        this.bar = bar;
        min = bar.min;
        max = bar.max;
        progress = bar.getProgressFloat();
        floatType = bar.floatType;
        sections = bar.getMax();
    }

    public c_2 d(float min) {
        this.min = min;
        return this;
    }

    public c_2 c(float max) {
        this.max = max;
        return this;
    }

    public c_2 e(float progress) {
        this.progress = progress;
        return this;
    }

    public c_2 b() {
        floatType = true;
        return this;
    }

    public c_2 g(int sections) {
        this.sections = sections;
        return this;
    }

    public c_2 f(int color) {
        this.color = color;
        return this;
    }

    public void a() {
        bar.min = min;
        bar.max = max;
        bar.floatType = floatType;
        bar.setMax(sections);
        bar.setProgress(Math.round((progress - min) / (max - min) * sections));
        if (color != 0) bar.setProgressTintList(ColorStateList.valueOf(color));
    }
}
