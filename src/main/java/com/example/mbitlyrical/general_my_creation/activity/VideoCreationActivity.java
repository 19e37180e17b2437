/*
 * Lists the videos this app saved to its Movies folder, queried from MediaStore, in a two-column
 * grid, and shows a placeholder layout when there are none. videoList is the shared state:
 * loadVideos fills it during onCreate and again in LoadVideosTask after each pause. deleteVideo
 * and RemoveMarkedVideosTask trim it, and shareVideo, openPlayerAt and indexOfVideo take positions
 * in it. Back navigation and the create button both leave for MainActivity and finish this screen.
 * The activity stores itself in MyApplication.videoCreationActivity, and openPlayer finishes it
 * through that reference.
 */
package com.example.mbitlyrical.general_my_creation.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.OnlineAdsActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.example.mbitlyrical.general_my_creation.MyCreationPlayer;
import com.lyrical.app.creation.adapter.VideoCreationAdapter;
import app.model.VideoItem;
import app.util.Logger;
import com.lyrical.app.utils.MediaDeleteHelper;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.util.ArrayList;

public class VideoCreationActivity extends AppCompatActivity {
    /**
     * Set in onPause so that onResume reloads only on returning to the screen, not on the first
     * resume after onCreate, which already loaded the list.
     */
    public boolean paused = false;
    public Button createButton;
    public Context context;
    public VideoCreationAdapter adapter;
    public ArrayList<VideoItem> videoList;
    public RecyclerView recyclerView;
    public LinearLayout noVideoLayout;
    public ProgressDialog progressDialog;
    /**
     * Set by openPlayerAt and sent to the player as "video_index".
     */
    public int selectedIndex;

    public Toolbar toolbar;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.setupTransparentStatusBar(this);
        setContentView(R.layout.activity_mycreations);

        // openPlayer finishes the instance stored here, so this must be set before any player can
        // be opened.
        MyApplication.videoCreationActivity = this;

        context = this;

        try {
            RemoteConfig remoteConfig = RemoteConfig.getInstance(this);
            // Defaults to "0" when no value is configured. "off" in any case hides the ad
            // container, and any other value is passed on as the banner tag.
            String bannerTag = remoteConfig.getString("tag_banner_my_creation", "0");
            if (!bannerTag.equalsIgnoreCase("off")) {
                new BannerAdLoader().loadBanner(this, R.id.ad_view_container, bannerTag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: bindViews supplies the views that the later steps use, and
        // setupFreeAppsButton runs loadVideos, which creates the videoList that setupRecyclerView
        // reads.
        bindViews();
        setupFreeAppsButton();
        setupRecyclerView();
        setupListeners();
    }

    private void setupFreeAppsButton() {
        try {
            // This first load runs on the main thread; later reloads use LoadVideosTask.
            loadVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView freeAppsButton = findViewById(R.id.ivFreeApps);
        freeAppsButton.setImageResource(R.drawable.ad_more_vd);
        Logger.log("btnDone", "" + freeAppsButton);
        freeAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VideoCreationActivity.this, OnlineAdsActivity.class));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            // Each reload shows the progress dialog until onPostExecute dismisses it.
            new LoadVideosTask().execute();
        }
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        createButton = findViewById(R.id.iv_create_now);
        noVideoLayout = findViewById(R.id.rl_novideo);
        recyclerView = findViewById(R.id.rvAlubmPhotos);
    }

    public final void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                navigateToMain();
            }
        });
    }

    public final void navigateToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward, clearing activities above it. finish
        // removes this screen, and the zero transition suppresses the animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public final void setupRecyclerView() {
        // The same empty-state toggle is repeated in deleteVideo and both tasks: the grid shows
        // with one or more videos, and the placeholder shows otherwise.
        if (videoList.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        adapter = new VideoCreationAdapter(context, this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(20));
        recyclerView.setAdapter(adapter);

        // The grid has two spans, so view type 0 fills half a row and type 1 fills a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
    }

    /**
     * Only asks the system to delete the media item, through deleteResultLauncher; videoList is
     * changed separately, by deleteVideo.
     */
    public void requestDelete(Uri videoUri) {
        MediaDeleteHelper deleteHelper = MediaDeleteHelper.getInstance();
        deleteHelper.attach(VideoCreationActivity.this);
        deleteHelper.requestDelete(deleteResultLauncher, videoUri);
    }

    /**
     * Registering in a field initializer runs during construction, which satisfies the rule that
     * result launchers be registered before the activity starts.
     */
    public final ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);

    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteVideo(int delIndex) {
        if (videoList != null && videoList.size() > 0) {
            // delIndex must be a valid position; the removal is skipped for an empty list, but the
            // refresh and the background task still run.
            videoList.remove(delIndex);
        }

        adapter.notifyDataSetChanged();
        if (videoList.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // After the visible removal, entries flagged marked are dropped on the thread pool, and
        // the list is refreshed again when that finishes.
        new RemoveMarkedVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * position indexes videoList. A null pkgName offers every share target. Otherwise only that app
     * is targeted, and if it is not installed a toast is shown and nothing is shared.
     */
    public void shareVideo(int position, String pkgName, String appName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + context.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Vidora Lyrics : Particle.ly Video Status Maker");
        // The read-permission flag lets the receiving app open this content Uri.
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoList.get(position).uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (pkgName != null) {
            // When the named app is missing, the method returns before any chooser is shown.
            if (!isPackageInstalled(pkgName, context)) {
                Toast.makeText(context, getString(R.string.please_install) + appName, Toast.LENGTH_LONG).show();
                return;
            } else {
                shareIntent.setPackage(pkgName);
            }
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_vdo)));
    }

    public final boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            // Any NameNotFoundException is treated as "not installed".
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openPlayerAt(int position) {
        this.selectedIndex = position;
        openPlayer();
    }

    public void openPlayer() {
        Intent intent = new Intent(context, MyCreationPlayer.class);

        Bundle info = new Bundle();
        info.putBoolean("is_from_preview", false);
        info.putInt("video_index", selectedIndex);

        intent.putExtra("video_info", info);
        startActivity(intent);
        // Finishes the instance last stored in onCreate, then returns from the player to a fresh
        // screen.
        MyApplication.videoCreationActivity.finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity instead of returning to the previous screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * From Android Q on, rows are matched by RELATIVE_PATH (e.g. "Movies/" + MyApplication.appName). On
     * older versions they are matched by the absolute DATA path under external storage.
     */
    public void loadVideos() {
        videoList = new ArrayList<>();
        // Both the query URI and the selection column switch at Android Q, where RELATIVE_PATH
        // became available.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
        };

        String selection;
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_MOVIES
                    + File.separator
                    + MyApplication.appName;
            selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        } else {
            path = String.valueOf(Environment.getExternalStorageDirectory())
                    + File.separator
                    + Environment.DIRECTORY_MOVIES
                    + File.separator
                    + MyApplication.appName;
            selection = MediaStore.Video.Media.DATA + " like ? ";
        }

        // Match files inside the app's Movies folder
        String[] selectionArgs = new String[]{
                "%" + path + "%"
        };

        // Order the results, newest first
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // try-with-resources closes the cursor. A null cursor would throw NullPointerException
        // from this method, which both callers catch as Exception.
        try (Cursor cursor = getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        )) {
            // Cache column indices.
            int idColumn = 0;
            try {
                // A missing column throws IllegalArgumentException before the loop starts, leaving
                // videoList empty.
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                while (cursor.moveToNext()) {
                    // Get values of columns for a given video.
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    int duration = cursor.getInt(durationColumn);

                    // The item Uri is always built on EXTERNAL_CONTENT_URI from the row id,
                    // whichever volume URI was queried.
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                    // Stores column values and the contentUri in a local object
                    // that represents the media file.
                    VideoItem currentVideo = new VideoItem();
                    // Only uri and name are filled in; the other projected columns are not kept.
                    currentVideo.uri = contentUri;
                    currentVideo.name = name;

                    Logger.log("contentUri", "" + contentUri);
                    videoList.add(currentVideo);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a position counted as if marked entries were already removed, matching the list
     * after removeMarkedVideos. Because the comparison is by reference, the Uri must be the same
     * object stored in a VideoItem, and the last match wins; -1 means no match.
     */
    public int indexOfVideo(Uri uri) {
        //Copy the video list without the marked entries
        ArrayList<VideoItem> tempList = new ArrayList<>();
        tempList.addAll(videoList);
        for (int index = 0; index < tempList.size(); index++) {
            if (tempList.get(index).marked) {
                tempList.remove(index);
                // Stepping back after a removal keeps the scan from skipping the next element. For
                // example, in [A*, B*, C] (marked entries starred), removing A at 0 returns to 0
                // and checks B.
                index--;
            }
        }

        //Find Index
        int retIndex = -1;
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getUri() == uri) {
                Logger.debug("VIndex", "Index Found : " + i);
                retIndex = i;
            }
        }
        return retIndex;
    }

    /**
     * Called on a background thread by RemoveMarkedVideosTask. It uses the same step-back removal,
     * then copies the list and refills it in the same order.
     */
    public void removeMarkedVideos() {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).marked) {
                videoList.remove(i);
                i--;
            }
        }
        ArrayList<VideoItem> tempList = new ArrayList<VideoItem>();
        tempList.addAll(videoList);
        videoList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            videoList.add(tempList.get(i));
        }
    }

    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A single dialog is created on the first run and reused on later runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VideoCreationActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(VideoCreationActivity.this.getString(R.string.please_wait));
            }
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... param) {
            try {
                // loadVideos replaces videoList with a new list on the background thread; the
                // adapter is notified on the main thread in onPostExecute.
                loadVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logger.log("ImageSelectionActivity", "errorCode : " + e.getMessage());
                e.printStackTrace();
            }
            if (videoList.size() > 0) {
                noVideoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noVideoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // A view with no adapter position gives -1, and -1 % 2 is -1 in Java, so it gets the
            // odd-column offsets.
            int position = parent.getChildAdapterPosition(view);
            // Even positions get the full left spacing, and odd values get the full right
            // spacing. With spacing 20 that gives 20/10 and 10/20.
            int column = position % 2;
            // Every item gets the full spacing below it, for example 20 pixels with the value used
            // here.
            outRect.bottom = spacing;

            if (column == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            }
        }
    }

    public class RemoveMarkedVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * A dialog separate from the activity's progressDialog, so this task and LoadVideosTask
         * never dismiss each other's dialog.
         */
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Loading Videos, please wait...");
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            removeMarkedVideos();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (videoList.size() > 0) {
                noVideoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noVideoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
