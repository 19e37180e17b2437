// Stand-in for the LoadingView library view (no registry here serves it): an indeterminate
// spinner; q() shows it running.
package com.github.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void q() {
        setIndeterminate(true);
        setVisibility(View.VISIBLE);
    }
}
