/*
 * Receives push messages and token refreshes and turns them into notifications, local broadcasts
 * and stored preferences. A notification payload only has an effect while the app is in
 * foreground, where it is broadcast as "pushNotification" with a sound. A data payload is parsed
 * into JSON and passed to handleDataMessage, which reads fixed fields, saves some of them through
 * PrefStore and then branches on whether the app is in background. In background it posts a tray
 * notification, or, for "Update Msg" messages, stores the version and calls checkVersionAndNotify,
 * which may post the update notification built by showUpdateNotification. In foreground it
 * broadcasts the message and plays a sound. New tokens are stored in shared preferences and
 * announced with a "registrationComplete" broadcast.
 */
package com.example.mbitlyrical.fcm.notification.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import app.notification.NotificationHelper;
import app.storage.PrefStore;
import com.mbit.lyricsvideostatus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag for most output here; the token and big-image paths log under their own tags.
     */
    private static final String TAG = "Firebase";
    /**
     * Overwritten with a new helper on every text or image notification, so it only ever holds the
     * last one created.
     */
    public NotificationHelper notificationHelper;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A null message is dropped before either payload is read.
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            // The body goes through showMessageNotification, which does nothing while the app is
            // in background.
            showMessageNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map's string form is parsed as JSON, and handleDataMessage expects a
                // nested "data" object inside it; any failure here is only logged.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Order: the token is saved first, then passed to sendRegistrationToServer (which only
        // logs), then broadcast locally under the "token" extra.
        super.onNewToken(token);

        Log.d("HHH", "refreshedToken received");
        // Saving reg id to shared preferences
        storeRegistrationId(token);

        sendRegistrationToServer(token);

        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    public final void sendRegistrationToServer(final String token) {
        Log.e(TAG, "sendRegistrationToServer");
    }

    public final void storeRegistrationId(String regId) {
        // commit writes synchronously, so "regId" in "ah_firebase" is saved before this method
        // returns.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        editor.commit();
    }

    /**
     * Method to show notification with text only
     */
    public final void showNotificationMessage(final Context context, String title, String message, String timeStamp, Intent intent) {
        // timeStamp is accepted but not passed to the helper.
        notificationHelper = new NotificationHelper(context);

        // NEW_TASK lets the activity start from this non-activity context; CLEAR_TASK drops any
        // existing task, so the tap opens a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessage(title, message, intent);
    }

    /**
     * Method to show notification with text and image
     */
    public final void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {

        Log.d("Firebase","showNotificationMessageWithBigImage Call");

        notificationHelper = new NotificationHelper(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showMessageWithImage(title, message, intent, imageUrl);
    }

    /**
     * Method to parse json data and show notification
     */
    public final void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // All four fields are required: a missing one makes getString throw JSONException,
            // caught at the outer catch, so nothing is stored or shown. For example, a payload
            // without "TimeStamp" stops here.
            JSONObject data = json.getJSONObject("data");
            String appName = data.getString("AppName");
            String appDes = data.getString("AppDes");
            String imgUrl = data.getString("ImgUrl");
            String timeStamp = data.getString("TimeStamp");

            try {
                // ApiCall is optional and has its own try, so a failure here does not stop the
                // notification.
                if (data.has("ApiCall")) {
                    String apiCall = data.getString("ApiCall");
                    PrefStore.getInstance(this).putString("pref_key_fource_call_api", apiCall);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String details = "";
            try {
                if (data.has("Details")) {
                    details = data.getString("Details");
                }

                // The description of an update message is saved whether the app is in background
                // or foreground.
                if (appName.equals("Update Msg")) {
                    PrefStore.getInstance(this).putString("pref_key_description", appDes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The later "Update Msg" checks are separate in the two branches, so the same message
            // is handled differently depending on app state.
            if (NotificationHelper.isAppInBackground(getApplicationContext())) {

                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), UnityPlayerActivity.class);
                resultIntent.putExtra("message", appDes);

                // This adds "details" only when a non-empty Details value was present.
                if (!details.equalsIgnoreCase("")) {
                    resultIntent.putExtra("details", details);
                }

                // For update messages, ImgUrl holds the Play Store version name
                if (appName.equals("Update Msg")) {
                    // Returning here skips the regular notification. An update message shows only
                    // the update notification, and only if its version is newer.
                    saveLatestAppVersion(imgUrl);
                    saveLatestAppFeature(appDes);
                    checkVersionAndNotify(imgUrl, getApplicationContext());
                    return;
                }

                // check for image attachment
                if (TextUtils.isEmpty(imgUrl)) {
                    showNotificationMessage(getApplicationContext(), appName, appDes, timeStamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), appName, appDes, timeStamp, resultIntent, imgUrl);
                }

            } else {

                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", appDes);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
                notificationUtils.playNotificationSound();

                // In foreground the version is stored but not compared.
                // MyApplication.ACTION_UPDATE_DATA is broadcast to local receivers instead.
                if (appName.equals("Update Msg")) {
                    saveLatestAppVersion(imgUrl);
                    saveLatestAppFeature(appDes);

                    Intent updateData = new Intent(MyApplication.ACTION_UPDATE_DATA);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateData);
                }
            }
        } catch (JSONException e) {
            // Other exceptions reach the second catch, including a NumberFormatException thrown by
            // checkVersionAndNotify for a non-numeric version.
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public final void showMessageNotification(String msgBody) {
        // While the app is in background, a notification-payload message produces no notification
        // or broadcast from this method.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", msgBody);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    public final void saveLatestAppVersion(String versionName) {
        PrefStore.getInstance(getApplicationContext()).putString("pref_key_latest_app_version", versionName);
    }

    public final void saveLatestAppFeature(String featureText) {
        PrefStore.getInstance(getApplicationContext()).putString("pref_key_latest_app_feature", featureText);
    }

    public static void checkVersionAndNotify(String playStoreVersionName, Context context) {

        // Version names are compared as floats. For example, "1.5" against an installed "1.4"
        // gives 1.5 > 1.4 and notifies, while equal values do not. A non-numeric name throws
        // outside the try, to the caller.
        float playStoreVersionCode = Float.parseFloat(playStoreVersionName);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String currentAppVersionName = info.versionName;
            float currentAppVersionCode = Float.parseFloat(currentAppVersionName);

            Log.d("VER","playStoreVersionCode = "+playStoreVersionCode);
            Log.d("VER","currentAppVersionName = "+currentAppVersionCode);

            // This is saved only after the installed version parsed, and whether or not an update
            // is found.
            PrefStore.getInstance(context).putString("pref_key_latest_version", playStoreVersionName);

            if (playStoreVersionCode > currentAppVersionCode) {
                showUpdateNotification(
                        context, R.drawable.icon_update,
                        "Update Vidora Lyrical", "Update App and Enjoy new video theme!");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showUpdateNotification(
            Context context,
            int smallIconDrawableId,
            String contentTitle,
            String contentText) {

        // A single fixed channel id is used, so on Android O and later the channel is created only
        // on the first call and reused afterwards.
        String CHANNEL_ID = "com.photo.slideshow.birthdaywishes.appupdate_id";// The id of the channel.
        CharSequence name = "com.photo.slideshow.birthdaywishes.appupdate";// The user-visible name of the channel.

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

                mChannel.setDescription("com.photo.slideshow.birthdaywishes_appupdate_channel");
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{0});
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Both branches build the same notification. The pre-O branch also sets the priority,
            // because channels, and so channel importance, do not exist there.
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            Intent launchIntent;
            try {
                launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
            } catch (ActivityNotFoundException e) {
                launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for the
            // same target and updates its extras. FLAG_IMMUTABLE is added from M on.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, launchIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
            mBuilder.setSmallIcon(smallIconDrawableId);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            // No sound and the single-zero vibration pattern make the notification arrive
            // silently.
            mBuilder.setSound(null);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            mBuilder.setVibrate(new long[]{0});
        } else {
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            Intent launchIntent;
            try {
                launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
            } catch (ActivityNotFoundException e) {
                launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, launchIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
            mBuilder.setSmallIcon(smallIconDrawableId);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSound(null);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            mBuilder.setVibrate(new long[]{0});
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The id is fixed at 1003, so a later update notification replaces an earlier one instead
        // of stacking.
        mNotificationManager.notify(1003, mBuilder.build());
    }
}
