/*
 * A lazily created singleton that holds the most recently attached activity. attach must be called
 * before requestDelete, which takes its content resolver from that activity. On API 30 and above
 * the request becomes an IntentSenderRequest launched through the caller's launcher, and the item
 * goes only if the user confirms; below that the delete happens at once.
 */
package com.lyrical.app.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.Collections;

/**
 * Deletes a media store item: from Android 11 on the user confirms the media store's delete
 * request, which comes back to the given launcher; earlier the row and its file are deleted
 * directly.
 */
public class MediaDeleteHelper {

    private static MediaDeleteHelper instance;
    private Activity activity;

    public static MediaDeleteHelper getInstance() {
        if (instance == null) {
            instance = new MediaDeleteHelper();
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void requestDelete(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // createDeleteRequest takes a collection, so the single uri is wrapped in a
            // one-element list.
            PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            launcher.launch(new IntentSenderRequest.Builder(request.getIntentSender()).build());
        } else {
            activity.getContentResolver().delete(uri, null, null);
        }
    }
}
