/*
 * Walks the app from launch to home the way a device would, printing instead of asserting. It
 * installs the signed app, links ffmpeg and resolves the launcher intent. It builds each activity
 * in turn from the next intent the current one started, until it reaches MainActivity. Then it
 * waits for the tabs and the first pager page, and prints the tab titles and that page's themes.
 * Time passes through run, which lets background threads work in real time while it moves the main
 * looper's clock.
 */
package com.example.mbitlyrical;

import static app.TestHost.installSigned;
import static app.TestHost.linkFfmpeg;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.model.ThemeItem;
import app.pager.ThemePageFragment;

import com.example.mbitlyrical.activity.MainActivity;
import com.mbit.lyricsvideostatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): does the host's part under Robolectric and no more. It installs the
 * app signed with the stand-in server's certificate and with Debian's ffmpeg where the app carries
 * its own, launches the manifest's launcher activity with the launcher intent, lets it run, and
 * prints each screen it reaches and what home shows. The API stand-in server should be running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        installSigned(context);
        linkFfmpeg(context);

        // getLaunchIntentForPackage resolves the activity the manifest marks as launcher, so the
        // walk starts where the installed app would.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is loaded by the name in the intent's component. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        while (!(screen instanceof MainActivity)) {
            Intent next = null;
            // At most 600 steps of 100 ms each, so one minute of looper time per screen before
            // giving up.
            for (int i = 0; i < 600 && next == null; i++) {
                run(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // A screen that starts nothing in that minute ends the walk quietly rather than
            // failing the test.
            if (next == null) return;
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
        }

        MainActivity home = (MainActivity) screen;
        // Tabs appear only after the category list arrives, so this waits up to 100 steps of 100
        // ms, ten seconds.
        for (int i = 0; i < 100 && home.tabLayout.getTabCount() == 0; i++) run(100);
        for (int i = 0; i < home.tabLayout.getTabCount(); i++) {
            System.out.println("tab: " + ((TextView) home.tabLayout.getTabAt(i).getCustomView()
                    .findViewById(R.id.tvThemeName)).getText());
        }
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment at position 0.
        ThemePageFragment first = (ThemePageFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":0");
        // The fragment is looked up again on every step, since the pager may create it only after
        // a later looper pass.
        for (int i = 0; i < 100 && (first == null || first.themeAdapter == null); i++) {
            run(100);
            first = (ThemePageFragment) home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":0");
        }
        // Prints no themes if the page or its list never appeared within the wait.
        if (first != null && first.themes != null) {
            for (ThemeItem theme : first.themes) {
                System.out.println("theme: " + theme.getName());
            }
        }
    }

    /** Lets the main looper run for a while, as the phone would. */
    private static void run(long millis) throws InterruptedException {
        // Sleeps a tenth of the span in real time so network and worker threads can progress, then
        // advances the looper clock by the full span. For example, run(100) sleeps 10 ms and idles
        // 100 ms.
        Thread.sleep(millis / 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
