/*
 * Converts dp to pixels through the system Resources, so it works without a Context or Activity.
 */
package app.core.common.ui.dimen;

import android.content.res.Resources;

import app.player.ThemeManager;

/**
 * ThemeManager's dp to pixel conversion for callers without Resources at hand, on this screen's
 * density.
 */
public class DimenUtils {

    public static int dpToPx(int dp) {
        return (int) ThemeManager.dpToPx(Resources.getSystem(), dp);
    }
}
