/*
 * Drives the messaging service with data messages while the app looks backgrounded, then checks
 * the notification it posts. The first test follows the notification's tap intent through
 * UnityPlayerActivity and on to NotificationActivity, which must list the themes carried in the
 * Details field. The second test points ImgUrl at a local ApiServer and expects a big-picture
 * notification on channel my_package_channel_1. Both tests first call putAppInBackground, so the
 * only running process the service can see has service importance, not a screen in front.
 */
package com.example.mbitlyrical.fcm.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.example.mbitlyrical.activity.NotificationActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * One theme as a JSON array. Its URLs point at port 1 on the loopback address, not at a real
     * server; only the theme's name is checked later.
     */
    static final String THEMES = "[{\"Id\":9,\"Theme_Name\":\"Dil Ki Baat\",\"GameobjectName\":\"dil_ki_baat\","
            + "\"App_Version\":\"1\",\"Thumnail_Big\":\"http://127.0.0.1:1/files/archives/dil_ki_baat.zip\","
            + "\"Thumnail_Small\":\"http://127.0.0.1:1/files/thumbs/dil_ki_baat.png\","
            + "\"Theme_Bundle\":\"http://127.0.0.1:1/files/bundles/dil_ki_baat.mp4\"}]";

    private final Context context = ApplicationProvider.getApplicationContext();

    /** The app's only process runs a service, not a screen. */
    void putAppInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        // setProcesses replaces the shadow ActivityManager's list, so this single entry is
        // everything that getRunningAppProcesses reports.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheUnityScreenAndThenTheThemes() throws Exception {
        putAppInBackground();
        // Details is THEMES turned into one quoted JSON string, not a nested array. ImgUrl is left
        // empty here, unlike in the second test.
        String data = "{\"AppName\":\"New themes\",\"AppDes\":\"One new theme\",\"ImgUrl\":\"\",\"TimeStamp\":\"1\","
                + "\"Details\":" + org.json.JSONObject.quote(THEMES) + "}";
        // The whole payload travels as one JSON string under the key data, and onMessageReceived
        // is called directly on the created service.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Map.of("data", data), null));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) needs at least one posted notification; an empty list throws here rather than
        // failing an assertion.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New themes", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which the
        // test then launches by hand.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());

        // The tap goes through the splash on to the list of the themes it brought.
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, opened).setup().get();
        // Runs main-thread work posted with delays of up to 30 seconds, so the hand-off to the
        // themes screen has fired before getNextStartedActivity is read.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent next = shadowOf(unity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        NotificationActivity themes = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        // Idling again runs work queued during setup, so displayItems is filled before its size is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, themes.displayItems.size());
        assertEquals("Dil Ki Baat", themes.displayItems.get(0).getName());
    }

    @Test
    public void anImageUrlGivesABigPicture() throws Exception {
        putAppInBackground();
        stubs.server.ApiServer server = stubs.server.ApiServer.start(0);
        try {
            String data = "{\"AppName\":\"New themes\",\"AppDes\":\"One new theme\",\"TimeStamp\":\"1\",\"ImgUrl\":\""
                    + server.baseUrl() + "files/icons/photo_frames.png\"}";
            Robolectric.setupService(MyFirebaseMessagingService.class)
                    .onMessageReceived(new RemoteMessage(Map.of("data", data), null));
        } finally {
            // The server is stopped before the assertions run. EXTRA_PICTURE can therefore only be
            // present if the image was fetched before onMessageReceived returned.
            server.stop();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("my_package_channel_1", notification.getChannelId());
        // The tap intent carries the AppDes text as its message extra.
        assertEquals("One new theme", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("message"));
    }
}
