/*
 * Screen that loads a video picked elsewhere, reads its length from the file's metadata and hands
 * the video to a timeline trimmer capped at a maximum clip length. onCreate sets the layout,
 * registers the screen in an application-wide field and shows or hides a banner based on remote
 * config. It then calls bindViews, initTrimmer and setNavigationListener in that order, because
 * the last two use the views the first one finds. The trimmer reports results through the listener
 * callbacks, and saving starts from the toolbar's save button.
 */
package com.example.mbitlyrical.Trimer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.video.trimmer.ui.view.listeners.TrimListener;
import lib.video.trimmer.ui.view.listeners.K4LVideoListener;
import app.util.Logger;
import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;

import com.example.mbitlyrical.Trimer.videotrimer.VideoTrimmerByTime;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

public class VideoTrimActivityByTime extends AppCompatActivity implements TrimListener, K4LVideoListener  {

    /**
     * Static, so every instance shares the value last read from an intent in initTrimmer.
     */
    public static String selectedVideoUri = "";

    /**
     * Largest clip length handed to the trimmer; it stays 30 unless the intent's "Time" extra
     * gives another value.
     */
    public int maxDuration = 30;

    public VideoTrimmerByTime trimmer;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;

    /**
     * Needs bindViews to have run first, since it uses toolbar and trimmer.
     */
    private void initTrimmer() {
        toolbar.setTitle("Trim Video");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            selectedVideoUri = intent.getStringExtra("SelectedVideoUri");
            maxDuration = intent.getIntExtra("Time", 30);
        }

        // Reads only the duration; the retriever is released right after.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.parse(selectedVideoUri));

        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Milliseconds are truncated to whole seconds, e.g. 125400 ms gives 125. A video whose
        // metadata has no duration counts as 0.
        long durationSeconds = (duration == null ? 0L : Long.parseLong(duration)) / 1000L;
        long minutes = (durationSeconds - (durationSeconds / 3600L) * 3600L) / 60L;
        // A failure to release is ignored so the rest of the setup still runs.
        try {
            mediaMetadataRetriever.release();
        } catch (Exception ignored) {
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        // If the layout has no timeLine view, trimmer is null and the trimmer setup is skipped.
        if (trimmer != null) {
            trimmer.setMaxDuration(maxDuration);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(Uri.parse(selectedVideoUri));
            trimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onTrimError(final String message) {
        // The toast goes through runOnUiThread, which runs it at once on the UI thread or posts it
        // there from any other thread.
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(VideoTrimActivityByTime.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTrimComplete() {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public final void setNavigationListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoTrimActivityByTime.this.onBackPressed();
            }
        });
    }

    public final void bindViews() {
        trimmer = findViewById(R.id.timeLine);
        toolbar = findViewById(R.id.toolbar_trimmer);
    }

    /**
     * Back closes the screen directly, with no confirmation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);

        // The onDestroy check clears this field only while it still points to this screen.
        MyApplication.videoTrimActivity = this;

        try {
            // A remote value of "off", in any letter case, hides the ad container. Any other
            // value, including the default "0", is passed as the banner tag. A failure here is
            // only printed, so the screen still opens.
            String bannerTag = RemoteConfig.getInstance(VideoTrimActivityByTime.this)
                    .getString("tag_banner_photo_crop", "0");
            if (!bannerTag.equalsIgnoreCase("off"))
                new BannerAdLoader().loadBanner(VideoTrimActivityByTime.this, R.id.ad_view_container, bannerTag);
            else
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The views must be bound before initTrimmer and setNavigationListener use them.
        bindViews();
        initTrimmer();
        setNavigationListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the screen kept for the trim task; a newer trim screen keeps its own.
        if (MyApplication.videoTrimActivity == this) {
            MyApplication.videoTrimActivity = null;
        }
    }

    public static VideoTrimmerByTime getTrimmer(VideoTrimActivityByTime activity) {
        return activity.trimmer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_trimmer_video, menu);
        // The save item uses a Button as its action view, so its clicks arrive through this
        // listener and not through onOptionsItemSelected.
        Button button = (Button) menu.findItem(R.id.action_save).getActionView();
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    VideoTrimActivityByTime.getTrimmer(VideoTrimActivityByTime.this).onSaveClicked();
                } catch (Exception e) {
                    // Save errors are logged and swallowed, leaving the screen open.
                    Logger.log("LangError", "Error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Covers a save item that is selected as a plain menu item instead of through its button.
        if (menuItem.getItemId() == R.id.action_save) {
            trimmer.onSaveClicked();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
