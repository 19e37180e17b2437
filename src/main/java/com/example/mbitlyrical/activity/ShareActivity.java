/*
 * Shows a finished video's name, duration, size and thumbnail, and offers ways to share it, rate
 * the app or open other screens. onCreate loads a banner ad and resets app-wide flags, then runs
 * initLayout, setData and setListener in that order, because the later two use the views that
 * initLayout finds. setData copies the video Uri, index and preview flag from the Intent extras
 * into fields that onClick, shareToApp and onBackPressed read later. The share buttons build an
 * ACTION_SEND intent carrying the video Uri, aimed either at one installed app or at any app. The
 * rating buttons log an event and then open a feedback dialog or the store page, and
 * onActivityResult finishes the feedback step with the chosen account.
 */
package com.example.mbitlyrical.activity;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.Logger;
import app.dialog.FeedbackDialog;
import app.model.MediaItem;
import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;

import app.storage.PrefStore;

import com.bumptech.glide.Glide;
import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.MyCreationPlayer;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.mbit.lyricsvideostatus.R;

import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public ArrayList<MediaItem> items;
    public TextView videoName,videoSize, whatsApp,facebook,instagram,youtube,more,tikTok;
    public ImageView thumb;
    /**
     * Set from the "videoPath" extra in setData and stays null if that step throws; it is the
     * stream attached to each share intent and the source of the Glide thumbnail.
     */
    public Uri videoUri = null;
    /**
     * Empty until setData formats the duration; it is then shown in front of the size label.
     */
    public String videoDuration = "";
    public Toolbar toolbar;
    public RadioButton rbBad,rbGood,rbExcellent;
    public FeedbackDialog feedbackDialog;
    /**
     * Read from the "is_from_preview" extra. It decides whether going back relaunches
     * VideoCreationActivity, and it is passed on to MyCreationPlayer.
     */
    public boolean isFromPreview = false;
    /**
     * Read from the "video_index" extra and only forwarded, unchanged, to MyCreationPlayer.
     */
    public int  videoIndex =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        try {
            // The remote value, which defaults to "0", is also the tag handed to BannerAdLoader;
            // only "off", in any letter case, hides the container instead. The try keeps an ad
            // failure from stopping the rest of onCreate.
            String tag = RemoteConfig.getInstance(this).getString("tag_banner_share_screen", "0");
            if (!tag.equalsIgnoreCase("off")) {
                new BannerAdLoader().load(ShareActivity.this, R.id.ad_view_container, tag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets app-wide flags held in MyApplication every time this screen is created.
        // updateFilterLabel("0") is sent only when unityActivity is set.
        MyApplication.videoReady = false;
        MyApplication.audioReady=false;
        MyApplication.mergeStarted =false;
        MyApplication.pendingPath="";
        if(MyApplication.getInstance().unityActivity!=null){
            MyApplication.getInstance().unityActivity.updateFilterLabel("0");
        }
        // initLayout must run first, since setData and setListener dereference the views it finds.
        initLayout();
        setData();
        setListener();
    }
    public final void initLayout() {
        videoName = findViewById(R.id.videoName);
        videoSize = findViewById(R.id.videoSize);
        whatsApp = findViewById(R.id.ivVideoShareWhatsApp);
        facebook = findViewById(R.id.ivVideoShareFb);
        instagram = findViewById(R.id.ivVideoShareInsta);
        youtube = findViewById(R.id.ivVideoShareYoutube);
        more = findViewById(R.id.ivVideoShareMore);
        tikTok = findViewById(R.id.ivVideoShareTikTok);
        thumb = findViewById(R.id.ivThumb);
        toolbar = findViewById(R.id.toolbar);
        rbBad = findViewById(R.id.rbBad);
        rbGood = findViewById(R.id.rbGood);
        rbExcellent = findViewById(R.id.rbExcellent);
    }


    private void setData() {
        ImageView freeAppsButton = findViewById(R.id.ivFreeApps);
        freeAppsButton.setImageResource(R.drawable.ad_more_vd);
        Logger.log("btnDone",""+freeAppsButton);


        // This button gets its listener here rather than in setListener, so it is wired even when
        // the later steps of setData fail.
        freeAppsButton.setOnClickListener(this);
        items = new ArrayList<>();
        items.clear();
        try {
            // path is parsed only when extras exist, while videoUri is parsed again from the same
            // extra without that check.
            Uri path = null;
            if (getIntent().getExtras() != null) {
                path = Uri.parse(getIntent().getExtras().getString("videoPath"));
            }
            videoUri = Uri.parse(getIntent().getExtras().getString("videoPath"));
            videoIndex =  getIntent().getExtras().getInt("video_index");
            isFromPreview =  getIntent().getExtras().getBoolean("is_from_preview");

            videoName.setText(getDisplayName(path));
            // Integer division truncates at each step. For example, 5,767,168 bytes gives 5632 KB
            // and then 5 MB, and any file under 1 MB shows 0.
            long size = getFileSize(path) / 1024 / 1024;
            videoDuration = getVideoDuration(path);
            // For a 65-second clip of 5.5 MB this shows "01:05(5 MB)".
            videoSize.setText(videoDuration + "(" + size + " MB)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the thumbnail is still requested when the name, size or
        // duration lookup throws.
        Glide.with(this).load(videoUri).into(thumb);
    }

    /**
     * For content Uris this reads OpenableColumns.DISPLAY_NAME from the first row of the resolver
     * query. Other schemes, or a missing name, fall through to the path-based name.
     */
    public String getDisplayName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The finally block releases the cursor even when the column lookup or getString
                // throws.
                cursor.close();
            }
        }
        // Fall back to the last path segment
        if (result == null) {
            result = uri.getPath();
            // For example, "/storage/Movies/clip.mp4" yields "clip.mp4", and a path with no slash
            // is returned whole.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Returns the OpenableColumns.SIZE value in bytes from the first row of the resolver query.
     * The cursor is closed in finally, whether the read succeeds or throws.
     */
    public final long getFileSize(Uri uri) {
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
        try {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            return returnCursor.getLong(sizeIndex);
        } finally {
            returnCursor.close();
        }
    }

    /**
     * METADATA_KEY_DURATION is a millisecond count as a string. release() runs even when reading
     * fails, and has its own try so that a failure there does not lose the formatted time.
     */
    public final String getVideoDuration(Uri path) {
        String time = "";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this, path);
            // Long.parseLong throws when the metadata value is absent or not numeric. That
            // exception passes through this method to setData's catch, after release has run.
            long videoDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            time = formatDuration(videoDuration);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
            }
        }
        return time;
    }

    // Formats milliseconds as mm:ss, or hh:mm:ss when at least one hour
    public static String formatDuration(long duration) {
        String durationFormatted = "";
        long second = (duration / 1000) % 60;
        long minute = (duration / (1000 * 60)) % 60;
        long hour = (duration / (1000 * 60 * 60)) % 24;

        if (hour > 0) {
            durationFormatted = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            durationFormatted = String.format("%02d:%02d", minute, second);
        }
        return durationFormatted;
    }

    /**
     * Sends the five named share buttons, the More button and the top panel to onClick, and sends
     * the toolbar's navigation icon to onBackPressed.
     */
    public final void setListener() {
        whatsApp.setOnClickListener(this);
        facebook.setOnClickListener(this);
        instagram.setOnClickListener(this);
        youtube.setOnClickListener(this);
        more.setOnClickListener(this);
        tikTok.setOnClickListener(this);
        findViewById(R.id.llTopPanel).setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rbBad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard skips the second callback, which fires with false when the button is
                // unchecked below.
                if (isChecked) {
                    MyApplication.getInstance().logEvent("tap_experience_share_bad_from_player",new Bundle());
                    // Level 1 marks this as the "bad" rating. The dialog is kept in a field so
                    // onActivityResult can give it the chosen account.
                    feedbackDialog = FeedbackDialog.newInstance(ShareActivity.this,1);
                    feedbackDialog.show(getSupportFragmentManager(), "LanguageDialog");
                    // Unchecking right away lets the same rating be tapped again later.
                    getBadRadio(ShareActivity.this).setChecked(false);
                }
            }
        });
        rbGood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApplication.getInstance().logEvent("tap_experience_share_good_from_player",new Bundle());

                    // Same flow as the bad rating, with level 2.
                    feedbackDialog = FeedbackDialog.newInstance(ShareActivity.this,2);
                    feedbackDialog.show(getSupportFragmentManager(), "LanguageDialog");
                    getGoodRadio(ShareActivity.this).setChecked(false);
                }
            }
        });

        rbExcellent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyApplication.getInstance().logEvent("tap_experience_share_excellent_from_player",new Bundle());
                    // Unlike the other two ratings, this one opens the store instead of a dialog
                    // and leaves the button checked.
                    openPlayStore(ShareActivity.this);
                }
            }
        });
    }

    /**
     * Static accessors that return the given activity's radio fields, used by the listeners above.
     */
    public static RadioButton getBadRadio(ShareActivity shareActivity) {
        return shareActivity.rbBad;
    }

    public static RadioButton getGoodRadio(ShareActivity shareActivity) {
        return shareActivity.rbGood;
    }

    public static void openPlayStore(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + context.getPackageName()));
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
        }
    }

    // Receives the account picked for the feedback dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and requestCode is not checked, so any successful result is
        // treated as an account pick.
        if (resultCode == RESULT_OK) {
            try {
                // The email is stored on the dialog and saved in preferences before sendFeedback
                // runs. A null Intent or a null dialog ends up in the catch.
                String authAccountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                feedbackDialog.accountEmail = authAccountEmail;
                PrefStore.getInstance(this).putString("pref_key_email_id", authAccountEmail);

                feedbackDialog.sendFeedback();
                Log.d("feedback", "Account  " + authAccountEmail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    @Override
    public void onBackPressed() {
        // When coming from preview, VideoCreationActivity is started with is_from_preview true;
        // finish then runs in both cases.
        if(isFromPreview){
            Logger.log("MediaPlayerErr","isFromPriview");
             Intent intent = new Intent(this, VideoCreationActivity.class);
             intent.putExtra("is_from_preview",true);
             startActivity(intent);
        }finish();
    }

    @Override
    public void onClick(View v) {
        String pkgName;
        String appName;
        // Each named share button looks up its target package and display name from string
        // resources and passes them to shareToApp.
        switch (v.getId()) {
            case R.id.ivVideoShareWhatsApp:
                pkgName = getResources().getString(R.string.whatsapp_package);
                appName = getResources().getString(R.string.whatsapp);
                shareToApp(pkgName, appName);
                break;
            case R.id.ivVideoShareFb:
                pkgName = getResources().getString(R.string.facebook_package);
                appName = getResources().getString(R.string.facebook);
                shareToApp(pkgName, appName);
                break;
            case R.id.ivVideoShareInsta:
                pkgName = getResources().getString(R.string.instagram_package);
                appName = getResources().getString(R.string.instagram);
                shareToApp(pkgName, appName);
                break;
            case R.id.ivVideoShareYoutube:
                pkgName = getResources().getString(R.string.youtube_package);
                appName = getResources().getString(R.string.youtube);
                shareToApp(pkgName, appName);
                break;
            case R.id.ivVideoShareTikTok:
                pkgName = getResources().getString(R.string.tiktok_package);
                appName = getResources().getString(R.string.tiktok);
                shareToApp(pkgName, appName);
                break;
            case R.id.ivVideoShareMore:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ": " + getString(R.string.get_free_) + getString(R.string.app_name)+" Music at here : https://play.google.com/store/apps/details?id="+getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent = Intent.createChooser(intent, getString(R.string.share_vdo));
                startActivity(intent);
                break;
            // freeAppsButton gets this listener in setData, not in setListener.
            case R.id.ivFreeApps:
                intent = new Intent(this, OnlineAdsActivity.class);
                startActivity(intent);
                break;
            case R.id.llTopPanel:
                // Wraps the preview flag and index in a "video_info" bundle for MyCreationPlayer,
                // then finishes this screen so it is not kept underneath.
                intent = new Intent(this, MyCreationPlayer.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_preview",isFromPreview);
                bundle.putInt("video_index",videoIndex);
                intent.putExtra("video_info",bundle);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    public final boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToApp(String pkgName, String appName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Demo Clip Studio");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // The read grant lets the receiving app open the content Uri passed as EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null pkgName skips targeting. A target that is not installed shows a toast naming the
        // app and returns without sharing.
        if (pkgName != null) {
            if (isPackageInstalled(pkgName, ShareActivity.this)) {
                shareIntent.setPackage(pkgName);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.please_install) + appName, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // A chooser is still shown when a package is set; setPackage limits its choices to that
        // app's matching activities.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_vdo)));
    }


}
