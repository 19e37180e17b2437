/*
 * Builds and posts the app's notifications. showMessageWithImage turns an Intent into a
 * PendingIntent. When given a valid web image URL, it fetches the bitmap and posts a big picture
 * notification, and falls back to a plain one when the fetch yields nothing. Both posting methods
 * put the notification on the same high-importance channel under id 1002, so each new one replaces
 * the last. Static helpers cancel the app's notifications and test whether the app's package is in
 * the foreground.
 */
package app.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import app.util.Logger;

import com.mbit.lyricsvideostatus.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class NotificationHelper {

    public static String TAG = "a";
    /**
     * Used for every system service, resource, package name and PendingIntent lookup in the
     * instance methods.
     */
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }
    /**
     * Removes every notification this app has posted, not only those with id 1002.
     */
    public static void cancelAllNotifications (Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    /**
     * Starts at true, and any match turns it false; the loops don't stop at the first match.
     */
    public static boolean isAppInBackground (Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Newer than KITKAT_WATCH, getRunningTasks no longer reports other apps' tasks, so the
        // process list is read instead. Any foreground process whose package list holds this
        // package counts as foreground.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activePackage : processInfo.pkgList) {
                        if(activePackage.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // On older versions only the top task is read, and the app counts as foreground when
            // its top activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if(topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
    /**
     * The expanded view shows bitmap with the message stripped of HTML as its summary, while the
     * collapsed text gets the message as passed.
     */
    public void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_package_channel_1");
            // The channel is created only when it is missing. Android keeps a channel's first
            // settings, so changing its name, importance or vibration here won't reach devices
            // that already have it.
            if (channel == null) {
                channel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("my_package_first_channel");
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[] {0});
                mNotificationManager.createNotificationChannel(channel);
            }

            // A fresh builder bound to the channel is made here, so the settings below are the
            // only ones the notification gets.
            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setStyle(bigPictureStyle);
            // No sound is set on the notification itself; playNotificationSound plays one
            // separately on the plain path of showMessageWithImage.
            mBuilder.setSound(null);
            mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
            // icon is a drawable resource id decoded into the large icon; the callers here pass
            // the app icon.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            mBuilder.setVibrate(new long[] {0});
        } else {
            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setStyle(bigPictureStyle);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            mBuilder.setVibrate(new long[] {0});
            // Before channels existed, priority on the builder does the job that the channel's
            // importance does from Android O on.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = mBuilder.build();
        // A fixed id: a new notification replaces the one shown instead of stacking beside it.
        mNotificationManager.notify(1002 , notification);
    }
    /**
     * Same as showBigPictureNotification without the picture style, and on the same channel and
     * id.
     */
    public void showPlainNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel("my_package_channel_1");
            if (channel == null) {
                channel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("my_package_first_channel");
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[] {0});
                mNotificationManager.createNotificationChannel(channel);
            }

            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            mBuilder.setVibrate(new long[] {0});
        } else {
            mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            mBuilder.setVibrate(new long[] {0});
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = mBuilder.build();
        mNotificationManager.notify(1002 , notification);
    }
    /**
     * A blocking HTTP fetch, and Android throws on network use from the main thread, so callers
     * must run it on a worker thread. Returns null when the URL is malformed, the request fails,
     * or the bytes don't decode to an image.
     */
    public Bitmap downloadBitmap(String stringUrl) {
        Logger.debug("NNN", "getBitmapFromURL() called");
        URL url;
        Bitmap myBitmap = null;
        try {
            url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed before the finally block runs, and then the connection is
            // released.
            try (InputStream input = connection.getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
            Logger.debug("NNN", "OK Bmp Created...");
            Logger.debug("NNN", null == myBitmap ? "myBitmap == null" : "myBitmap != null");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("NNN", "Err Gen Bitmap:" + e.getMessage());
        }

        return myBitmap;
    }

    /**
     * Plays the raw resource named notification through the ringtone API, apart from the
     * notification itself; any failure is printed and ignored.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/raw/notification");
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With a null image URL this always takes the no-image path, which is also the path that plays
     * the sound.
     */
    public void showMessage(String title, String message, Intent intent) {
        showMessageWithImage(title, message, intent, null);
    }
    public void showMessageWithImage(String title, String message, Intent intent, String imageUrl) {

        Logger.debug(TAG, "showNotificationMessage Call : " + message);
        // An empty or null message posts nothing.
        if (TextUtils.isEmpty(message)) return;
        PendingIntent resultPendingIntent;

        // Brings an existing instance of the target activity to the top and hands it this intent,
        // instead of starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is always 0, and FLAG_UPDATE_CURRENT makes the newest intent's extras
        // replace those of an earlier pending intent with the same code.
        int requestCode = 0;
        // FLAG_IMMUTABLE exists only from Android M, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
        Logger.debug(TAG, "showNotificationMessage Title : " + title);
        Logger.debug("NNN", "imageUrl = >>" + imageUrl + "<<");
        if (!TextUtils.isEmpty(imageUrl)) {
            // A URL must be longer than 4 characters and match the platform's web URL pattern
            // before any fetch is tried.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Logger.debug("NNN", "In IF Step 2");
                // This call blocks the method until the image arrives or the fetch fails.
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    Logger.debug("NNN", "bitmap != null");
                    showBigPictureNotification(bitmap, mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
                } else {
                    Logger.debug("NNN", "bitmap == null");
                    // A failed fetch still posts a notification, without the picture and without
                    // the extra sound.
                    showPlainNotification(mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
                }
            } else {
                Logger.debug("NNN", "In ELSE Step 2");
            }
        } else {
            Logger.debug("NNN", "In ELSE Step 1");
            showPlainNotification(mBuilder, R.drawable.app_icon, title, message, resultPendingIntent, alarmSound);
            // The sound plays after posting, and only on this path.
            playNotificationSound();
        }
    }
}
