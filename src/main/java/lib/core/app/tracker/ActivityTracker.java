/*
 * Ignores the Application passed in, so constructing it has no effect.
 */
package lib.core.app.tracker;

import android.app.Application;

/**
 * Made once by the application at start. Nothing in the app reads from it, so it holds nothing.
 */
public class ActivityTracker {

    public ActivityTracker(Application application) {
    }
}
