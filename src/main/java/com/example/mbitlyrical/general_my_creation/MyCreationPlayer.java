/*
 * Plays the user's saved videos in a full-screen activity, with a seek bar, play/pause,
 * previous/next that wraps around, a full-screen toggle and buttons that share the current video.
 * onCreate inflates the layout and calls findViews and then setupPlayerLayout. setupPlayerLayout
 * runs loadVideos, which queries MediaStore for videos under the Movies/MyApplication.appName
 * folder, and takes the starting index from the "video_info" extras. Listeners, including the
 * surface callback, are bound only when videos were found. surfaceCreated then calls prepareVideo,
 * which builds a fresh MediaPlayer for videoUri, and onCompletion chains to playNext. Playback
 * state lives in mediaPlayer, playlist, currentIndex and videoUri; two self-stopping runnables
 * refresh the time text and the seek bar only while the player is playing.
 */
package com.example.mbitlyrical.general_my_creation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.model.VideoItem;
import app.core.common.playback.PlaybackTracker;
import app.core.common.ui.dimen.DimenUtils;
import app.util.ConnectivityChecker;
import app.util.Logger;

import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.activity.VideoCreationActivity;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the SurfaceHolder callback, as the MediaPlayer prepared, size and completion
 * listener, and as the click listener for the back, share and free-apps buttons.
 */
public class MyCreationPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance. onCreate sets it to false and onBackPressed sets
     * it to true; while it is true, surfaceCreated neither prepares nor attaches a player.
     */
    public static boolean isExiting = false;
    RelativeLayout surfaceContainer;
    LinearLayout infoLayout, adContainer, centerLayout, rightLayout;
    TextView startTimeText,endTimeText;
    MediaPlayer mediaPlayer;

    SurfaceView surfaceView;
    View loadingView;

    ImageButton playPauseButton;
    ImageView playPauseIcon, backButton, youtubeButton, instaButton,
            facebookButton, whatsAppButton,moreButton;

    ImageView fullScreenButton, prevButton, nextButton;

    /**
     * fromPreview comes from the "is_from_preview" extra and decides what onBackPressed passes to
     * VideoCreationActivity. fromVideoCommunity turns off the folder-name filter in loadVideos.
     */
    boolean fromPreview, fromVideoCommunity;
    Bundle extras;
    private Uri videoUri;
    /**
     * Index into playlist of the video now loaded. playNext sets it to -1 for a moment when it
     * wraps from the last item.
     */
    private int currentIndex;
    /**
     * Stays empty unless setupPlayerLayout finds videos and extras are present. It then points at
     * the same list object as foundVideos.
     */
    private List<VideoItem> playlist = new ArrayList<>();

    private ArrayList<VideoItem> foundVideos;
    private SeekBar seekBar;
    private boolean controlsVisible = true;
    /**
     * Written only by the full-screen branch of the toggle: 1080x1920 or 720x1280, depending on
     * the display size.
     */
    private int targetWidth = 0, targetHeight = 0;
    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper,
     * where both updater runnables and all UI calls run.
     */
    private Handler handler = new Handler();

    /**
     * Reschedules itself on startTimeText once a second while the player is playing. The first
     * tick after playback stops removes it, and it stays stopped until prepareVideo, a play toggle
     * or the end of a seek drag posts it again.
     */
    private Runnable counterUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                setStartTimeText(mediaPlayer.getCurrentPosition());
                startTimeText.postDelayed(this, 1000);
            } else {
                startTimeText.removeCallbacks(this);
            }
        }
    };

    /**
     * Must run after findViews, because every field used here is dereferenced at once. onCreate
     * calls it only when foundVideos is non-empty, so with no videos the surface callback is never
     * added and prepareVideo never runs.
     */
    private void bindClickListeners() {

        backButton.setOnClickListener(this);

        whatsAppButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Both arrows save the current position and then move through the playlist with
        // wrap-around; see playNext and playPrevious.
        nextButton.setOnClickListener(view -> playNext());

        prevButton.setOnClickListener(view -> playPrevious());

        // The full-screen state is not stored; it is read from the views. If the ad container and
        // the right column are both visible, this click enters full screen; any other combination
        // restores the normal layout.
        fullScreenButton.setOnClickListener(view -> {
            if (adContainer.getVisibility() == View.VISIBLE && rightLayout.getVisibility() == View.VISIBLE) {
                // full screen
                fullScreenButton.setImageResource(R.drawable.icon_player_small);

                Logger.info("LLRIGHT", "LLRIGHT H : " + rightLayout.getHeight() + " LLRIGHT W : " + rightLayout.getWidth());
                adContainer.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.music_player_bg_bootom));

                surfaceContainer.setPadding(0, 0, 0, 0);

                // heightPixels and widthPixels follow the current orientation. Example: a portrait
                // 1080x2340 screen gives 1080x1920, while the same screen in landscape reports a
                // height of 1080, which is below 1920, so it falls back to 720x1280.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int displayHeight = metrics.heightPixels;
                int displayWidth = metrics.widthPixels;
                if (displayHeight >= 1920 && displayWidth >= 1080) {
                    targetWidth = 1080;
                    targetHeight = 1920;
                } else {
                    targetWidth = 720;
                    targetHeight = 1280;
                }

                // The same LayoutParams instance goes to both the container and the surface view,
                // so both get the fixed target size centred vertically.
                RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
                videoContainerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);    // to center the content vertically in the container
                surfaceContainer.setLayoutParams(videoContainerParams);

                surfaceContainer.setMinimumHeight(targetHeight);
                surfaceContainer.setMinimumWidth(targetWidth);

                surfaceView.setLayoutParams(videoContainerParams);

                // no margin
                LinearLayout.LayoutParams centerLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                centerLayoutParam.setMargins(0, 0, 0, 0);
                centerLayout.setLayoutParams(centerLayoutParam);
                centerLayout.setGravity(Gravity.CENTER);
                centerLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.black));

            } else {
                // not full screen
                fullScreenButton.setImageResource(R.drawable.icon_player_fullscreen);

                // Restores the layout that setupPlayerLayout builds: ads and the right column are
                // shown, and the container is placed above the info bar.
                adContainer.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;

                // This screen-width, wrap-content size is only a first step; lines further down
                // replace the width and height with a fixed 720x1280.
                RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                surfaceContainer.setLayoutParams(videoContainerParams);
                infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.music_player_bg_bootom));

                centerLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.dark_toolbar_bg_color));
                // place the video container above the info bar
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                // The rule is added to the params object set just above, so the container sits
                // above llInfo again after full screen had replaced its params.
                lp.addRule(RelativeLayout.ABOVE, R.id.llInfo);

                surfaceView.setMinimumHeight(screenHeight);
                surfaceView.setMinimumWidth(screenWidth);

                // surface view container params
                LinearLayout.LayoutParams centerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // 720x1280 is applied to both the surface and its container whatever the screen
                // size, matching what setupPlayerLayout sets on start.
                ViewGroup.LayoutParams layoutparams = surfaceView.getLayoutParams();
                layoutparams.width = 720;
                layoutparams.height = 1280;
                surfaceView.setLayoutParams(layoutparams);

                RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                lpp.width = 720;
                lpp.height = 1280;
                surfaceContainer.setLayoutParams(lpp);
                surfaceContainer.setGravity(Gravity.CENTER);
                // to set padding around the video
                surfaceContainer.setPadding(10, 10, 10, 10);
                // to set margin around the surface view container
                centerLayoutParam.setMargins(DimenUtils.dpToPx(32), DimenUtils.dpToPx(32), DimenUtils.dpToPx(32), DimenUtils.dpToPx(32));

                centerLayout.setLayoutParams(centerLayoutParam);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last reported progress. One unit is 10 ms, because prepareVideo sets the
            // maximum to the duration divided by 10.
            int progressValue = 0;

            // Fires for programmatic setProgress calls as well as user drags. Only the former
            // restart the updates, which stay off while the user drags.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress;
                if (!fromUser) startSeekUpdates();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the seek updater during a drag so it cannot pull the thumb back to the
                // playing position.
                handler.removeCallbacks(seekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress units to milliseconds and then snaps the bar to whole seconds.
                // Example: progressValue 1234 seeks to 12340 ms, and the bar is set to 12340 /
                // 1000 * 100 = 1200.
                mediaPlayer.seekTo(progressValue * 10);
                seekBar.setProgress(progressValue * 10 / 1000 * 100);
                // Both updaters are restarted. If the player is paused, each one stops again on
                // its first tick.
                startTimeText.post(counterUpdater);
                startSeekUpdates();
            }
        });

        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only toggle the controls while in full screen, which is when the ads and
                // the right column are both gone.
                if (adContainer.getVisibility() == View.GONE
                        && rightLayout.getVisibility() == View.GONE) {
                    Animation animation;
                    if (controlsVisible) {
                        // Hiding removes the seek bar at once; the info bar is set to GONE only
                        // when the slide-out ends, so the animation stays visible.
                        controlsVisible = false;
                        seekBar.setVisibility(View.GONE);
                        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
                        infoLayout.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                infoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                        });
                    } else {
                        // Showing works the other way: the info bar and the seek bar become
                        // visible only after the slide-in finishes.
                        controlsVisible = true;
                        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
                        infoLayout.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                infoLayout.setVisibility(View.VISIBLE);
                                seekBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                        });
                    }
                }
            }
        });

        // The image button and the image icon toggle the same player, but each one updates only
        // its own image.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback(MyCreationPlayer.this, playPauseButton);
            }
        });
        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlaybackWithIcon(MyCreationPlayer.this, playPauseIcon);
            }
        });
        surfaceView.getHolder().addCallback(this);

    }

    /**
     * Must run after setContentView and before setupPlayerLayout and bindClickListeners, both of
     * which use these fields.
     */
    private void findViews() {
        // video view related containers
        surfaceContainer = findViewById(R.id.videoSurfaceContainer);
        infoLayout = findViewById(R.id.llInfo);
        centerLayout = findViewById(R.id.llCenter);
        rightLayout = findViewById(R.id.llRight);
        startTimeText = findViewById(R.id.tvVideoStartCounter);
        endTimeText = findViewById(R.id.tvVideoEndCounter);

        // video view surface, playback controller related views bind
        surfaceView = findViewById(R.id.videoSurface);
        loadingView = findViewById(R.id.loading);
        playPauseButton = findViewById(R.id.ibPlayPauseVideo);
        playPauseIcon = findViewById(R.id.ivPlayerPlayPause);
        seekBar = findViewById(R.id.bottom_seekbar);
        prevButton = findViewById(R.id.ivPlayerPrev);
        nextButton = findViewById(R.id.ivPlayerNext);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        // top , left , right bar container
        backButton = findViewById(R.id.ivIconBackFromMyCreation);

        whatsAppButton = findViewById(R.id.ivVideoShareWhatsApp);
        facebookButton = findViewById(R.id.ivVideoShareFb);
        instaButton = findViewById(R.id.ivVideoShareInsta);
        youtubeButton = findViewById(R.id.ivVideoShareYoutube);
        moreButton = findViewById(R.id.ivVideoShareMore);
    }

    /**
     * Does nothing while there is no player, which is the case before the surface first appears
     * and after release. Pausing does not cancel the updaters; they stop on their next tick
     * because isPlaying is then false.
     */
    private void togglePlayback(Context context, ImageButton playPauseButton) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                // The counter and the seek bar stopped themselves while paused.
                mediaPlayer.start();
                startTimeText.post(counterUpdater);
                startSeekUpdates();
            }
            updateButtonIcon(context, playPauseButton);
        }
    }

    /**
     * Same as togglePlayback, except that it posts seekUpdater directly instead of going through
     * startSeekUpdates, and it refreshes only the icon.
     */
    private void togglePlaybackWithIcon(Context context, ImageView playPauseIcon) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                // The counter and the seek bar stopped themselves while paused, so they are
                // posted again on resume of playback.
                mediaPlayer.start();
                startTimeText.post(counterUpdater);
                // Click handlers already run on the UI thread, so runOnUiThread executes this at
                // once rather than queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(seekUpdater, 100);
                    }
                });
            }
            updateIconState(context, playPauseIcon);
        }
    }

    void loadVideos(String pathOfDir) {
        // foundVideos must already be non-null here. setupPlayerLayout creates it before calling
        // this method. pathOfDir is only logged; the query path comes from
        // MyApplication.appName.
        foundVideos.clear();
        Logger.debug("videoPath", "pathOfDir : " + pathOfDir);
        Logger.debug("videoPath", "pathOfDir exist: " + new File(pathOfDir).exists());
        foundVideos = new ArrayList<VideoItem>();
        Uri uri;
        // From API 29 the query targets the VOLUME_EXTERNAL content URI; older versions use the
        // legacy EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.WIDTH};
        // From API 29 the match is on RELATIVE_PATH, for example "%Movies/<appName>%". Older
        // versions match the absolute DATA path under external storage. The surrounding %
        // wildcards also match deeper subfolders.
        String path = "";
        // Newest first by DATE_TAKEN. The "video_index" extra read in setupPlayerLayout counts
        // positions in this order.
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        String cursorSelection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName;
            cursorSelection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName;
            cursorSelection = MediaStore.Video.Media.DATA + " like ? ";
        }
        Logger.debug("Facebook", " path : " + path);
        String[] selectionArgs = new String[]{
                "%" + path + "%",
        };
        // If query returns null, getCount throws a NullPointerException. The catch below swallows
        // it and foundVideos stays empty, which leads to the "Video Not Found" dialog.
        try (Cursor cursor = getContentResolver().query(
                uri,
                projection,
                cursorSelection,
                selectionArgs,
                sortOrder
        )) {
            Logger.debug("contentUri", "" + cursor.getCount());
            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                // The item URI is always built on EXTERNAL_CONTENT_URI plus the row id, even when
                // the query used the API 29 volume URI.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id);
                String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                Logger.debug("videoPath", videoPath);
                String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // Rows whose file no longer exists on disk are skipped, so deleted files that the
                // index still lists never reach the playlist.
                if (new File(videoPath).exists()) {
                    Logger.info("ISFROMCOM", " val : " + fromVideoCommunity + " :: " + !videoPath.contains("VideoCommunityDir"));
                    // When opened from the community screen, every existing video is kept.
                    // Otherwise, any path that contains one of the four excluded folder names is
                    // dropped.
                    if (fromVideoCommunity) {
                        foundVideos.add(new VideoItem(contentUri, videoId, videoName));
                    } else {
                        if (!videoPath.contains("VideoCommunityDir")
                                && !videoPath.contains("MbitInstaSaver")
                                && !videoPath.contains("MBit Status Saver")
                                && !videoPath.contains("Mbit Facebook Downloader")) {
                            foundVideos.add(new VideoItem(contentUri, videoId, videoName));
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the default layout, loads the playlist and either selects the starting video or shows
     * a blocking dialog. It needs findViews to have run first.
     */
    private void setupPlayerLayout() {

        ImageView freeAppsButton = findViewById(R.id.ivFreeApps);
        freeAppsButton.setImageResource(R.drawable.ad_more_vd);
        Logger.debug("btnDone", "" + freeAppsButton);
        Drawable freeAppsDrawable = freeAppsButton.getDrawable();
        // The free-apps image is animated only when its drawable supports Animatable; other
        // drawables are shown as still images.
        if (freeAppsDrawable instanceof Animatable) {
            ((Animatable) freeAppsDrawable).start();
        }

        freeAppsButton.setOnClickListener(MyCreationPlayer.this);
        // whether the player was opened from the video community
        fromVideoCommunity = getIntent().hasExtra("is_from_video_community");
        foundVideos = new ArrayList<VideoItem>();
        foundVideos.clear();
        // place the video container above the info bar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, R.id.llInfo);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        surfaceContainer.setLayoutParams(videoContainerParams);
        infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.music_player_bg_bootom));
        // The params object replaced at the previous step has lost the ABOVE rule, so it is added
        // again on the new object.
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        lpp.addRule(RelativeLayout.ABOVE, R.id.llInfo);
        surfaceView.setMinimumHeight(screenHeight);
        surfaceView.setMinimumWidth(screenWidth);

        // The fixed 720x1280 overrides the screen width that was just set, so the screen size only
        // feeds setMinimumWidth and setMinimumHeight.
        RelativeLayout.LayoutParams llParam = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        llParam.width = 720;
        llParam.height = 1280;
        surfaceContainer.setLayoutParams(llParam);
        surfaceContainer.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams layoutparams = surfaceView.getLayoutParams();
        layoutparams.width = 720;
        layoutparams.height = 1280;
        surfaceView.setLayoutParams(layoutparams);
        // load the saved videos
        loadVideos(ConnectivityChecker.mediaDirectory.getAbsolutePath());
        extras = getIntent().getBundleExtra("video_info");
        if (foundVideos.size() > 0) {

            // video_index must lie in 0..size-1 of the list in loadVideos order. Without extras,
            // playlist stays empty and videoUri stays null.
            if (extras != null) {
                playlist = foundVideos;
                currentIndex = extras.getInt("video_index");
                videoUri = playlist.get(currentIndex).uri;
                fromPreview = extras.getBoolean("is_from_preview");
            }
        } else {
            // Cannot be dismissed without the button. Go back opens VideoCreationActivity unless
            // the extras say is_from_preview, and the player finishes in both cases.
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                    this);
            myAlertDialog.setCancelable(false);
            myAlertDialog.setTitle("Video Not Found");
            myAlertDialog.setMessage("No videos found on storage");
            myAlertDialog.setPositiveButton("Go back",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (extras == null || !extras.getBoolean("is_from_preview", false)) {
                                startActivity(new Intent(MyCreationPlayer.this, VideoCreationActivity.class));
                            }
                            finish();
                        }
                    });
            myAlertDialog.show();
        }
    }

    /**
     * Uses getPackageInfo as an existence probe: a NameNotFoundException means the package is not
     * installed.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the current position, then advances. At the end it wraps: with 3 items and index 2, it
     * sets -1 and calls itself; that call skips the save because -1 is out of range, and loads
     * index 0. An empty list finishes the activity. mediaPlayer must be non-null; otherwise the
     * exception is caught and nothing changes.
     */
    public void playNext() {
        try {
            if (playlist != null) {
                if (playlist.size() == 0) {
                    finish();
                    return;
                }

                if (currentIndex >= 0 && currentIndex < playlist.size()) {
                    playPauseButton.setImageResource(R.drawable.icon_player_pause);
                    PlaybackTracker.savePosition(MyCreationPlayer.this, mediaPlayer.getCurrentPosition(), "" + playlist.get(currentIndex).getId());
                }
            }
            // For an index already inside the list, this is the normal advance. The -1 wrap case
            // reaches this same test on the recursive call.
            if (currentIndex + 1 < playlist.size()) {
                currentIndex += 1;
                loadCurrentVideo();
            } else {
                currentIndex = -1;
                playNext();
            }
            playPauseIcon.setImageResource(R.drawable.icon_player_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors playNext, but wraps backwards directly without recursion. Example: with 3 items and
     * index 0, it loads index 2. Here the save is skipped when there is no player.
     */
    public void playPrevious() {
        try {
            if (playlist != null) {
                if (playlist.size() == 0) {
                    finish();
                    return;
                }

                if (currentIndex >= 0 && currentIndex < playlist.size()) {
                    if (mediaPlayer != null) {
                        PlaybackTracker.savePosition(MyCreationPlayer.this, mediaPlayer.getCurrentPosition(), "" + playlist.get(currentIndex).getId());
                    }
                }
            }
            if (currentIndex - 1 >= 0) {
                currentIndex -= 1;
            } else {
                currentIndex = playlist.size() - 1;
            }
            loadCurrentVideo();
            playPauseIcon.setImageResource(R.drawable.icon_player_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the id through PlaybackTracker.saveLastPlayed, points videoUri at the item and
     * rebuilds the player through prepareVideo.
     */
    private void loadCurrentVideo() {
        long videoId = playlist.get(currentIndex).getId();
        PlaybackTracker.saveLastPlayed(MyCreationPlayer.this, true, "" + videoId);
        videoUri = playlist.get(currentIndex).uri;

        prepareVideo();
    }

    /**
     * Dot-separated; only the seconds are zero-padded, and hours appear only when non-zero.
     * Examples: 65000 ms gives "1.05", and 3725000 ms gives 3725 s = 62 min = 1 h, so "1.2.05".
     */
    public String formatTime(long millis) {
        String output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;

        if (hours > 0) {
            output = output + hours + ".";
        }
        output += minutes + ".";
        if (seconds < 10) {
            output += "0" + seconds;
        } else {
            output += "" + seconds;
        }

        return output;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // reset comes before release, and the field is cleared so the null checks elsewhere
            // treat the player as gone.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Each call discards the old player and prepares a new one synchronously on the UI thread. The
     * screen is kept on while the activity is in front.
     */
    private void prepareVideo() {
        releasePlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        loadingView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(MyCreationPlayer.this, videoUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);

            long duration = mediaPlayer.getDuration();

            // Minutes are not wrapped into hours. Example: 125000 ms gives 2 min and 125 - 120 = 5
            // s, shown as "02.05"; 3725000 ms gives "62.05".
            endTimeText.setText(String.format("%02d.%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(duration))
            ));

            startTimeText.post(counterUpdater);
            Logger.info("MAXTIME", "Val : " + (mediaPlayer.getDuration() / 10));
            // Both values use 10 ms units; the current position is truncated to whole seconds
            // first. Example: duration 65000 gives a maximum of 6500, and position 12345 gives 12
            // * 100 = 1200.
            seekBar.setMax(mediaPlayer.getDuration() / 10);
            seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);

        } catch (NullPointerException e) {
            Logger.error("EXCEPTION ", " NullPointerException " + e.getMessage());
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(MyCreationPlayer.this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(MyCreationPlayer.this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(MyCreationPlayer.this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(MyCreationPlayer.this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        }
        try {
            // Attaches the surface to whatever player now exists. Errors here are only logged.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            playPauseButton.setImageResource(R.drawable.icon_player_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null packageName restricts the intent to that app; if the app is missing, a toast
     * names it and nothing is shared. A null packageName sends to any app that accepts video.
     */
    public void shareVideo(String packageName, String appName) {
        Logger.info("SHAREP", "path : " + videoUri + " p : " + packageName + " a : " + appName);
        try {
            // If playback is paused when sharing starts, the centre icon is set to play.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playPauseIcon.setImageResource(R.drawable.icon_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The text carries a store link built from this app's own package name.
        String body = getString(R.string.get_free_) + getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "MBit Lyrics : Particle.ly Video Status Maker");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiving app read the content URI of the video.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            if (isPackageInstalled(packageName, MyCreationPlayer.this)) {
                shareIntent.setPackage(packageName);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.please_install) + appName, Toast.LENGTH_LONG).show();
                return;
            }
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_vdo)));
    }

    /**
     * Both icon helpers must be called after start or pause so that isPlaying reflects the new
     * state. Neither one does anything without a player.
     */
    private void updateButtonIcon(Context context, ImageButton button) {
        if (mediaPlayer != null) {
            button.setImageResource(mediaPlayer.isPlaying() ? R.drawable.icon_player_pause : R.drawable.icon_player_play);
        }
    }

    private void updateIconState(Context context, ImageView button) {
        if (mediaPlayer != null) {
            button.setImageResource(mediaPlayer.isPlaying() ? R.drawable.icon_player_pause : R.drawable.icon_player_play);
        }
    }

    private void setStartTimeText(int startTime) {
        startTimeText.setText(formatTime(startTime));
    }

    /**
     * Runs every 100 ms while playing, using the same scale as prepareVideo. It stops without
     * removing itself once playback stops; startSeekUpdates or the icon toggle starts it again.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);
                handler.postDelayed(this, 100);  // 100 ms before calling again
            }
        }
    };

    public void startSeekUpdates() {
        // One updater at a time: each progress change it makes calls this again.
        handler.removeCallbacks(seekUpdater);
        handler.postDelayed(seekUpdater, 100);
    }

    /**
     * Called before super.onCreate and again from onResume. From KitKat on it sets only the sticky
     * immersive flag.
     */
    void setSystemUiFlags() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position of the current item, then pauses and releases the player. isExiting is
     * set so that a late surfaceCreated will not build a new player. It then opens
     * VideoCreationActivity with is_from_preview equal to fromPreview and finishes.
     */
    @Override
    public void onBackPressed() {
        if (playlist != null) {
            if (currentIndex >= 0 && currentIndex < playlist.size()) {
                if (mediaPlayer != null) {
                    PlaybackTracker.savePosition(MyCreationPlayer.this, mediaPlayer.getCurrentPosition(), "" + playlist.get(currentIndex).getId());
                }
            }
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isExiting = true;
        if (fromPreview) {
            Logger.debug("MediaPlayerErr", "isFromPriview");
            Intent myProject = new Intent(MyCreationPlayer.this, VideoCreationActivity.class);
            myProject.putExtra("is_from_preview", true);
            startActivity(myProject);
        } else {
            Intent myProject = new Intent(MyCreationPlayer.this, VideoCreationActivity.class);
            myProject.putExtra("is_from_preview", false);
            startActivity(myProject);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        String packageName, appName;
        // Each share button reads its target package and display name from string resources and
        // passes them to shareVideo.
        switch (v.getId()) {
            case R.id.ivIconBackFromMyCreation: {
                onBackPressed();
                break;
            }
            case R.id.ivVideoShareYoutube: {
                packageName = getResources().getString(R.string.youtube_package);
                appName = getResources().getString(R.string.youtube);
                shareVideo(packageName, appName);
                break;
            }
            case R.id.ivVideoShareInsta: {
                packageName = getResources().getString(R.string.instagram_package);
                appName = getResources().getString(R.string.instagram);
                shareVideo(packageName, appName);
                break;
            }
            case R.id.ivVideoShareFb: {
                packageName = getResources().getString(R.string.facebook_package);
                appName = getResources().getString(R.string.facebook);
                shareVideo(packageName, appName);
                break;
            }
            case R.id.ivVideoShareWhatsApp: {
                packageName = getResources().getString(R.string.whatsapp_package);
                appName = getResources().getString(R.string.whatsapp);
                shareVideo(packageName, appName);
                break;
            }
            // The "more" button opens a chooser over every app that accepts video, with no package
            // restriction.
            case R.id.ivVideoShareMore: {
                try {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        playPauseIcon.setImageResource(R.drawable.icon_player_play);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // body variable has the link of this applicaion on google play store
                String body = getResources().getString(R.string.app_name) + ": " + getString(R.string.get_free_) + getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_vdo)));
                break;
            }
        }
    }

    /**
     * Chains straight to playNext, so playback loops through the whole playlist without end.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playNext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters. findViews must come before setupPlayerLayout, and adContainer is looked
     * up separately before them because the full-screen toggle reads it. Listeners are bound last
     * and only when videos exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemUiFlags();
        isExiting = false;
        super.onCreate(savedInstanceState);
        // An empty builder installs a VM policy with no checks, replacing any policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.player_activity_video_player);
        Logger.debug("MyCreationPlayer", "onCreate");

        try {
            MyApplication.getInstance().resetMediaData();
            Intent refreshGallery;
            // Asks the media scanner to rescan ConnectivityChecker.mediaDirectory so that newly
            // saved videos can reach MediaStore. Before KitKat, a media-mounted broadcast on the
            // directory is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                refreshGallery = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                refreshGallery.setData(Uri.fromFile(ConnectivityChecker.mediaDirectory));
            } else {
                refreshGallery = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + ConnectivityChecker.mediaDirectory));
            }

            sendBroadcast(refreshGallery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These MyApplication flags are cleared each time the player opens.
        MyApplication.videoReady = false;
        MyApplication.audioReady = false;
        MyApplication.mergeStarted = false;
        MyApplication.pendingPath = "";

        adContainer = findViewById(R.id.llAdContainer);
        try {
            // The remote value is used as the banner unit id and defaults to "0". The value "off",
            // in any letter case, hides the ad view container instead.
            String bannerUnitId = RemoteConfig.getInstance(MyCreationPlayer.this).getString("tag_banner_my_player", "0");
            if (!bannerUnitId.equalsIgnoreCase("off")) {
                new BannerAdLoader().load(MyCreationPlayer.this, R.id.ad_view_container, bannerUnitId);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViews();
        setupPlayerLayout();
        // With no videos, only the dialog from setupPlayerLayout is active; no controls respond.
        if (foundVideos.size() > 0) {
            bindClickListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player if the activity ends without going through onBackPressed.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Uses isInteractive from API 20 and isScreenOn before that. Playback is paused only
            // when the screen is off; a pause with the screen still on leaves the video playing.
            boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
            if (!isScreenOn) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    playPauseIcon.setImageResource(R.drawable.icon_player_play);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view and picks sensor landscape for wider-than-tall videos and portrait
     * otherwise. It starts playback and only now registers the completion listener.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        int videoHeight = mp.getVideoHeight();
        int videoWidth = mp.getVideoWidth();
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(this);
        playPauseButton.setImageResource(R.drawable.icon_player_pause);

        if ((playlist != null) & (playlist.size() > 0)) {
            long savedPosition = PlaybackTracker.getSavedPosition(MyCreationPlayer.this, "" + playlist.get(currentIndex).getId());
            Logger.error("vieoLastPlayTrack", "." + PlaybackTracker.getLastPlayed(MyCreationPlayer.this));
            if (savedPosition != -1) {
                if (savedPosition != 0 && mediaPlayer.getDuration() >= 1000) {
                    PlaybackTracker.getLastPlayed(MyCreationPlayer.this);
                }
            }
        }
        try {
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            for (int i = 0; i < trackInfo.length; i++) {
                trackInfo[i].getTrackType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing player is paused on resume, so returning to the activity shows the play icon
     * and waits for a tap.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSystemUiFlags();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (playPauseIcon != null && playPauseIcon.getVisibility() == View.GONE) {
                playPauseIcon.setVisibility(View.VISIBLE);
            }
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playPauseIcon.setImageResource(R.drawable.icon_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves touches at the activity level unhandled; taps reach the views
        // through their own listeners.
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * On first creation there is no player, so one is prepared and attached. After the surface is
     * destroyed and created again, the existing paused player is reattached.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isExiting) {
            if (mediaPlayer == null) {
                prepareVideo();
                Logger.error("SURFACE_", "SURFACE_");
                mediaPlayer.setDisplay(surfaceView.getHolder());

            } else {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
        }
    }

    /**
     * The player is paused and detached but not released, so the next surfaceCreated can reuse it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }
}
