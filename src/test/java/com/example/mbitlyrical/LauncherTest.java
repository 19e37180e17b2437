/*
 * Checks where the launcher activity routes. UnityPlayerActivity must be what MAIN/LAUNCHER
 * resolves to. After thirty seconds of looper time it must have opened MainActivity on a plain
 * launch, or NotificationActivity when started with a "details" extra.
 */
package com.example.mbitlyrical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.NotificationActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsAndOpensHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager()
                .resolveActivity(launch, 0);
        // resolveActivity answers from the manifest Robolectric loaded, so this pins the launcher
        // entry itself.
        assertEquals(UnityPlayerActivity.class.getName(), info.activityInfo.name);

        UnityPlayerActivity splash = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        // No ad ever fills, so the splash's fallback timer opens home.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // getNextStartedActivity gives null if nothing was started, so a missing navigation fails
        // as a NullPointerException on the next line.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchFromAThemesNotificationOpensItsList() {
        // The extra holds an empty JSON list, and even that turns the splash's target from home to
        // NotificationActivity.
        Intent launch = new Intent(ApplicationProvider.getApplicationContext(), UnityPlayerActivity.class)
                .putExtra("details", "[]");

        UnityPlayerActivity splash = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        // The same thirty seconds as the plain launch, long enough for the splash's timer to fire.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
    }
}
