// Stand-in for SignSeekBar's config builder (com.zhouyou.view.seekbar.SignConfigBuilder): the
// range, progress, float values, number of steps and colour of the chosen part, applied to the bar
// by build.
package com.zhouyou.view.seekbar;

import android.content.res.ColorStateList;

public class SignConfigBuilder {
    private final SignSeekBar bar;
    private float min, max, progress;
    private boolean floatType;
    private int sections, color;

    public SignConfigBuilder(SignSeekBar bar) {
        this.bar = bar;
        min = bar.min;
        max = bar.max;
        progress = bar.getProgressFloat();
        floatType = bar.floatType;
        sections = bar.getMax();
    }

    public SignConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public SignConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public SignConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    public SignConfigBuilder floatType() {
        floatType = true;
        return this;
    }

    public SignConfigBuilder sectionCount(int sections) {
        this.sections = sections;
        return this;
    }

    public SignConfigBuilder secondTrackColor(int color) {
        this.color = color;
        return this;
    }

    public void build() {
        bar.min = min;
        bar.max = max;
        bar.floatType = floatType;
        bar.setMax(sections);
        bar.setProgress(Math.round((progress - min) / (max - min) * sections));
        if (color != 0) bar.setProgressTintList(ColorStateList.valueOf(color));
    }
}
