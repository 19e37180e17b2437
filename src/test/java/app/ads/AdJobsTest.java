/*
 * Runs screens under Robolectric and checks each stays usable when an ad does not arrive. The
 * Settings banner slot is hidden both when switched off and when its load fails. The home screen's
 * template step still sends the theme to Unity and finishes. A return to the foreground starts an
 * app-open load, which ends without anything being shown.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.appopen.AppOpenHelper;

import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.SettingsActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads never fill: no screen waits on one, and a switch set to "off" hides its slot. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Test
    public void bannerSwitchOffHidesTheSlotAndAFailedLoadLeavesTheScreenUsable() {
        RemoteConfig config = RemoteConfig.getInstance(RuntimeEnvironment.getApplication());
        // The config value is written before the activity is built, so the screen sees it from its
        // first setup.
        config.putString("tag_banner_setting_screen", "off");
        SettingsActivity off = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.ad_view_container).getVisibility());

        config.putString("tag_banner_setting_screen", "1");
        SettingsActivity on = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the banner load fail. The slot is then expected hidden as well, so a failed
        // banner leaves no empty space.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, on.findViewById(R.id.ad_view_container).getVisibility());
        // performClick returns true only when a click listener ran, so this shows the share row
        // still responds.
        assertTrue(on.findViewById(R.id.llShareApp).performClick());
        assertFalse(on.isFinishing());
    }

    @Test
    public void homeInterstitialThatFailsToLoadStillLeadsOn() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial object exists even though it never fills.
        assertTrue(home.interstitialAd != null);
        // Cleared so index 0 is the message this call sends. The third element of that message is
        // compared with the theme name.
        UnityPlayer.sentMessages.clear();
        home.openTemplateOrFinish("theme");
        assertEquals("theme", UnityPlayer.sentMessages.get(0)[2]);
        assertTrue(home.isFinishing());
    }

    @Test
    public void returnToForegroundAsksAppOpenHelperForAnAd() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.appOpenAdManager instanceof AppOpenHelper);
        MyApplication.maxAppOpenDisplays = 0;
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP then ON_START acts out the app leaving and returning to the foreground. Loading
        // is expected to be under way right after ON_START, before the looper runs.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(app.appOpenAdManager.isLoading);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the failed load has completed and cleared isLoading, and with
        // maxAppOpenDisplays at zero nothing is showing.
        assertFalse(app.appOpenAdManager.isLoading);
        assertFalse(app.appOpenAdManager.isShowing);
    }
}
