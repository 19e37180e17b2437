/*
 * Lists the device's audio from MediaStore as one tab per parent folder and plays a chosen song in
 * a bottom controller panel. onCreate starts LoadSongsTask; its background step fills songs,
 * directories and songsInDirectories, keyed by an int made by md5Hash from the folder, then
 * derives songDirIds and tabDirIds. Its main-thread step binds the controller views and builds the
 * pager, so pager position i shows folder tabDirIds[i]. playSong records the tab and row, loads
 * the file through a handler post, and starts one progress thread that loops playback between the
 * currentProgress and totalDuration values set by the controller callbacks. The static fields
 * outlive an instance and are reset in onCreate, while onDestroy clears running to end the
 * progress loop.
 */
package com.example.mbitlyrical.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAdLoader;
import app.ads.RemoteConfig;
import app.music.list.MusicAdapter;
import app.model.MusicItem;
import app.pager.LocalSongFolderFragment;
import app.util.Logger;
import app.core.main.util.MusicPlayer;

import com.example.mbitlyrical.View.PlayMusicControllerView;
import com.example.mbitlyrical.application.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMusicPagerActivity extends AppCompatActivity implements PlayMusicControllerView.PlayMusicControllerListener {

    /**
     * Created once per instance in onStart, so onStop and the playback methods run with a non-null
     * player.
     */
    public MusicPlayer musicPlayer;
    public ImageView playImage;
    public PlayMusicControllerView controllerView;
    public TextView playTimeText;
    public TextView endTimeText;

    public SimpleDateFormat simpleDateFormat;

    public RelativeLayout cutterMainLayout;
    /**
     * Static, so it survives across instances; onCreate puts it back to -1.
     */
    public static int selectedSongId = -1;
    public static boolean keepRunning = false;
    /**
     * Pager position of the folder holding the playing song; -1 means nothing is playing yet.
     */
    public static int currentTabIndex = -1;
    /**
     * Adapter position of the playing row inside its tab, or -1; resetPreviousItemUi uses it to
     * find the row.
     */
    public static int currentSongPosition = -1;
    /**
     * Both come from the controller callbacks: the progress thread seeks back to currentProgress
     * once the player position reaches totalDuration.
     */
    public static long totalDuration = 0, currentProgress = 0;
    /**
     * Position in ms that startPlayback seeks to. pausePlayback, onPlayResumed and
     * onProgressChanged set it, and playSong resets it to 0.
     */
    public long seekPosition;

    public Toolbar toolbar;
    public TextView noMusicText;
    public RelativeLayout loadingLayout;
    /**
     * Null when the media query returns no rows, and an empty list when the query returns no
     * cursor.
     */
    public List<MusicItem> songs;
    /**
     * Keys of songsInDirectories as a list; playSong uses indexOf on it to turn a folder key into
     * a tab position.
     */
    public List<Integer>
            songDirIds;


    /**
     * Folder key from md5Hash to its folder; each key is added once, on the first song found in
     * that folder.
     */
    public Map<Integer, MusicFolder> directories;
    /**
     * Folder key to that folder's songs in cursor order, which sorts by title key.
     */
    public Map<Integer, List<MusicItem>> songsInDirectories;


    /**
     * Null until LoadSongsTask has run; the pager adapter indexes it by position.
     */
    public Integer[] tabDirIds = null;
    /**
     * Made while the activity is built on the main thread, so runnables posted to it run on the
     * main thread.
     */
    public Handler handler = new Handler();
    /**
     * Keeps onStart from making a new player each time the activity becomes visible again.
     */
    public boolean isFirstTime = true;
    /**
     * Loop flag of the progress thread; cleared in onDestroy.
     */
    public boolean running = true;
    /** The one progress thread of this screen, started by its first song. */
    public Thread progressThread;

    /**
     * On API levels above Honeycomb and below KitKat it passes View.GONE as the flags; on KitKat
     * and later it sets immersive sticky mode. Errors are printed, not thrown.
     */
    public void hideSystemUi() {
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
     * Returns the last played row to its idle look: play icon, default thumbnail and normal "use"
     * background. It does nothing when no song has played, when the tab's fragment has not been
     * made, or when the row is off screen.
     */
    public void resetPreviousItemUi() {
        View rowView;

        if (currentTabIndex != -1) {

            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the page for the tab without keeping a reference to it.
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + currentTabIndex);

            LocalSongFolderFragment localSongFolderFragment;
            RecyclerView songList;

            if (page != null) {
                localSongFolderFragment = (LocalSongFolderFragment) page;

                if (currentSongPosition != -1) {
                    songList = localSongFolderFragment.songRecycler;
                    if (songList != null) {
                        // RecyclerView children are only the visible rows, so the adapter position
                        // is made relative to the first visible one. Position 7 with first visible
                        // 5 gives child 2, and an off-screen row gives an index that getChildAt
                        // answers with null.
                        rowView = songList.getChildAt(currentSongPosition - ((LinearLayoutManager) songList.getLayoutManager()).findFirstVisibleItemPosition());

                        if (rowView != null) {
                            try {
                                rowView.findViewById(R.id.image_content).setSelected(false);
                                ((ImageView) rowView.findViewById(R.id.ivPopularPlayPause)).setImageResource(R.drawable.icon_play);
                                ((ImageView) rowView.findViewById(R.id.image_content)).setImageResource(R.drawable.icon_song_thumb);
                                rowView.findViewById(R.id.tvUseMusic).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_gradiant_use_normal));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Finds the toolbar child TextView whose text equals the title and gives it 18sp text and the
     * Ubuntu font. It stops at the first match and does nothing if none matches.
     */
    public void styleTitleView() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View item = toolbar.getChildAt(i);
            if (item instanceof TextView) {
                TextView textItem = (TextView) item;
                if (textItem.getText().equals(toolbar.getTitle())) {
                    textItem.setTextSize(18f);
                    applyUbuntuFont(this, textItem);
                    return;
                }
            }
        }
    }

    public void applyUbuntuFont(Context context, TextView textView) {
        // Loads the typeface from assets again on each call.
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-regular.ttf");

        textView.setTypeface(mTypeface);
    }

    /**
     * Back goes to OnlineSongActivity and closes this screen, in place of the default back step.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, OnlineSongActivity.class));
        finish();
    }

    /**
     * Shows the loading layout. LoadSongsTask hides it again through setupViewPager once the
     * folders are known.
     */
    public void loadMusic() {
        loadingLayout.setVisibility(View.VISIBLE);
        new LoadSongsTask().execute();
    }

    /**
     * Resumes from the last progress reported by the controller rather than from where pause
     * stopped.
     */
    @Override
    public void onPlayResumed() {
        seekPosition = currentProgress;
        startPlayback();
    }

    @Override
    public void onPauseRequested() {
        pausePlayback();
    }

    /**
     * Runs on the main thread after loading. It builds the tabs when at least one folder was found
     * and otherwise shows the no-music text and a toast.
     */
    public void setupViewPager() {


        ViewPager mViewPager = findViewById(R.id.viewpager);


        // An empty cursor leaves directories empty, so this takes the no-music branch.
        if (directories != null && directories.size() > 0) {
            noMusicText.setVisibility(View.GONE);

            FolderPagerAdapter mSectionsPagerAdapter = new FolderPagerAdapter(getSupportFragmentManager(), this);

            // Keeps one page on each side of the current tab alive, so their fragments can still
            // be found by tag.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(mViewPager);

            // setupWithViewPager has made one tab per page title; each tab then gets the inflated
            // layout with the folder name.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(mSectionsPagerAdapter.getTabView(i));
            }

            tabLayout.getTabAt(0).select();
        } else {
            noMusicText.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
        }

        Logger.info("GetIndex", "offLoading");

        // Hidden in both branches, so the loader never stays up after loading.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Maps pager position i to the folder key tabDirIds[i]; the page count comes from directories,
     * which has the same size.
     */
    public class FolderPagerAdapter extends FragmentPagerAdapter {
        public FolderPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return directories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the folder name, not its path.
            return directories.get(tabDirIds[position]).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its folder key as "dirid" and its position as "TabIndex".
            Fragment fragment = new LocalSongFolderFragment(LocalMusicPagerActivity.this);
            Bundle args = new Bundle();
            args.putInt("dirid", tabDirIds[position]);
            args.putInt("TabIndex", position);
            fragment.setArguments(args);
            return fragment;
        }

        public View getTabView(int position) {
            // Inflated with no parent, since the tab takes it as a custom view.
            View row = LayoutInflater.from(LocalMusicPagerActivity.this).inflate(R.layout.video_cat_items, null);

            ((TextView) row.findViewById(R.id.tvThemeName)).setText(directories.get(tabDirIds[position]).getName());

            return row;
        }
    }

    public boolean isPlayerPlaying() {
        return musicPlayer.isPlaying();
    }

    /**
     * Plays a song picked in a tab at the given row position and records which tab and row it came
     * from.
     */
    public void playSong(MusicItem song, int position) {

        // The result is used as a tab position, so it relies on songDirIds listing keys in the same
        // order as tabDirIds. It is -1 when the folder key is not in songDirIds.
        currentTabIndex = songDirIds.indexOf(getDirectoryHash(song.getPath()));
        currentSongPosition = position;


        // The slide-up animation runs only the first time the panel is shown; later songs reuse
        // the visible panel.
        if (cutterMainLayout.getVisibility() == View.GONE) {
            cutterMainLayout.setVisibility(View.VISIBLE);
            Animation animSlideUp = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
            animSlideUp.setInterpolator(new LinearInterpolator());

            cutterMainLayout.setAnimation(animSlideUp);
        }

        // Set before the tab's adapter is refreshed, so a rebind during the refresh already sees
        // the new song id.
        selectedSongId = song.getId();

        getPageAdapter(currentTabIndex).notifyDataSetChanged();

        // A new song starts from 0, unlike a resume, which uses currentProgress.
        seekPosition = 0;

        playSongAndTrackProgress(song);
        // Runs before the posted block in playSongAndTrackProgress, which later sets the new
        // source and starts again from seekPosition.
        musicPlayer.start();
    }

    /**
     * Stores the current position so the next startPlayback continues from there.
     */
    public final void pausePlayback() {
        musicPlayer.pause();
        seekPosition = musicPlayer.getCurrentPosition();
        playImage.setImageResource(R.drawable.icon_play);
    }

    public void togglePlayback() {
        if (musicPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Starts and then seeks to seekPosition, so each start path first sets seekPosition: 0 for a
     * new song, the pause point or the controller's progress otherwise.
     */
    public final void startPlayback() {
        musicPlayer.start();
        musicPlayer.seekTo(seekPosition);
        playImage.setImageResource(R.drawable.icon_player_pause);
    }

    /**
     * Returns null when the tab's fragment has not been created or the index matches no tab, such
     * as -1.
     */
    public final MusicAdapter getPageAdapter(int tabIndex) {
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tabIndex);
        if (page != null) {
            Logger.debug("AASS", "page != null Page YES Found");
            return ((LocalSongFolderFragment) page).localAdapter;
        }
        Logger.debug("AASS", "page == null Page Not Found");
        return null;
    }

    /**
     * Loading the file is posted to the main-thread handler, so it runs after the calling method
     * returns.
     */
    public final void playSongAndTrackProgress(final MusicItem song) {
        handler.post(new Runnable() {
            public void run() {
                // Sets, prepares and starts one after another in the same posted block, and then
                // shows the title in the controller.
                musicPlayer.setDataSource(song.getPath());
                musicPlayer.prepare();
                startPlayback();
                controllerView.setSongDetails(song.getTitle(), song.getTitle());
                controllerView.refresh();
            }
        });
        // Updates the progress every second and loops back to the trim start once the end is
        // reached. It reads the player each time, so one thread serves every later song too.
        if (progressThread != null) return;
        progressThread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    controllerView.setPlayProgress(musicPlayer.getCurrentPosition());
                    // Once the position reaches totalDuration it seeks back to currentProgress.
                    // With totalDuration 30000 and currentProgress 10000, playback repeats 10s to
                    // 30s.
                    if (musicPlayer.getCurrentPosition() >= totalDuration) {
                        Logger.verbose("TAG", "start : " + currentProgress);
                        musicPlayer.seekTo(currentProgress);
                    }
                    // Only the text update is moved to the main thread; the rest of the loop runs
                    // on the progress thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            playTimeText.setText(simpleDateFormat.format(musicPlayer.getCurrentPosition()) + " - ");
                        }
                    });
                    try {
                        Thread.sleep(1000L);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * MD5 of "path/name" in UTF-8, written as lowercase hex and reduced to an int with
     * String.hashCode. The same folder always gives the same key, and two folders can still share
     * one.
     */
    public static int md5Hash(String path, String name) {
        byte[] digest;
        String text = path + File.separator + name;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking makes the byte unsigned and the zero pad keeps two digits: byte -1 becomes
            // "ff", byte 10 becomes "0a", so the 16 digest bytes give 32 characters.
            int c = b & 255;
            if (c < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(c));
        }
        return sb.toString().hashCode();
    }

    /**
     * Key of the folder holding the file, built exactly like the keys in loadAllSongs. For
     * "/storage/emulated/0/Music/a.mp3" it hashes "/storage/emulated/0/Music" plus "/" plus
     * "Music".
     */
    public final int getDirectoryHash(String path) {
        File parent = new File(path).getParentFile();
        return md5Hash(parent.getAbsolutePath(), parent.getName());
    }

    /**
     * Queries external audio sorted by title key, keeps rows flagged as music and fills the song
     * list and both folder maps. Both maps are created fresh on each call.
     */
    public List<MusicItem> loadAllSongs() {

        directories = new ConcurrentHashMap<>();
        songsInDirectories = new ConcurrentHashMap<>();
        String cols[] = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID};

        List<MusicItem> musicLibrary = new ArrayList<>();
        try {
            Cursor cur = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null,
                    MediaStore.Audio.Media.TITLE_KEY);
            // A null cursor gives an empty list, while a cursor with no rows gives null; both
            // leave the maps empty.
            if (cur == null) {
                return musicLibrary;
            }
            if (cur.getCount() == 0) {
                cur.close();
                return null;
            }
            while (cur.moveToNext()) {
                // reading the data of each field
                int songID = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                String songTitle = cur.getString(cur.getColumnIndexOrThrow("title"));
                String songArtist = cur.getString(cur.getColumnIndexOrThrow("artist"));
                String songLocationPath = cur.getString(cur.getColumnIndexOrThrow("_data"));
                // Duration is read as an int and widened to long.
                long songDuration = cur.getInt(cur.getColumnIndexOrThrow("duration"));
                long size = cur.getLong(cur.getColumnIndexOrThrow("_size"));
                int isMusic = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                long albumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // The album art URI is the album art base with the album id added, for example
                // album 42 gives ".../audio/albumart/42".
                final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                String albumArtUri = ContentUris.withAppendedId(artworkUri, albumId).toString();

                // Rows with IS_MUSIC 0 are skipped and get no folder entry.
                if (isMusic != 0) {
                    // "<unknown>" and empty titles and artists are stored as "unknown".
                    if (songTitle.equals("<unknown>") || songTitle.equals("")) {
                        songTitle = "unknown";
                    }
                    if ("<unknown>".equals(songArtist) || "".equals(songArtist)) {
                        songArtist = "unknown";
                    }
                    MusicItem song = createSong(songID, songTitle, songArtist, songLocationPath, songDuration, albumArtUri);
                    musicLibrary.add(song);

                    File parent = new File(songLocationPath).getParentFile();

                    // Same key as getDirectoryHash, so a song played later finds its folder again.
                    int key = md5Hash(parent.getAbsolutePath(), parent.getName());
                    // Both branches add the folder only when the key is missing, so the first song
                    // seen for a folder creates its entry.
                    if (directories != null && directories.size() == 0) {
                        directories.put(key, new MusicFolder(parent.getName(), parent.getAbsolutePath()));
                    } else {
                        if (directories.get(key) == null) {
                            directories.put(key, new MusicFolder(parent.getName(), parent.getAbsolutePath()));
                        }
                    }
                    List dirSongs;

                    // Gets the song list for the key, making an empty one the first time the key
                    // is seen.
                    if (songsInDirectories.size() == 0) {
                        songsInDirectories.put(key, new ArrayList<>());
                        dirSongs = songsInDirectories.get(key);
                    } else {
                        if (songsInDirectories.get(key) == null) {
                            songsInDirectories.put(key, new ArrayList<>());
                            dirSongs = songsInDirectories.get(key);
                        } else {
                            dirSongs = songsInDirectories.get(key);
                        }
                    }
                    dirSongs.add(song);
                }
            }
            cur.close();
        } catch (Exception e) {
            // Any failure while reading is printed, and the rows read up to that point are still
            // returned.
            e.printStackTrace();
        }

        return musicLibrary;
    }

    /**
     * Builds a MusicItem that starts unselected.
     */
    public final MusicItem createSong(int songID, String songTitle, String songArtist, String songLocation, long songDuration, String albumArtUri) {
        MusicItem song = new MusicItem();
        song.setId(songID);
        song.setTitle(songTitle);
        song.setArtist(songArtist);
        song.setPath(songLocation);
        song.setDuration(songDuration);
        song.setAlbumArt(albumArtUri);
        song.setSelected(false);
        return song;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and again in onResume, since the UI flags can be reset
        // while away.
        hideSystemUi();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_music_song);

        // Stores this instance in a static field of the application class so code elsewhere can
        // reach it.
        MyApplication.localMusicPagerActivity = this;

        // These statics can keep values from an earlier instance, so each new screen starts with
        // no song.
        currentTabIndex = -1;
        currentSongPosition = -1;
        selectedSongId = -1;

        try {
            String tag = RemoteConfig.getInstance(this).getString("tag_banner_local_music", "0");

            // A config value of "off", in any case, hides the ad container; any other value is
            // handed to the banner loader.
            if (!tag.equalsIgnoreCase("off")) {
                BannerAdLoader adBanner = new BannerAdLoader();
                adBanner.loadBanner(this, R.id.ad_view_container, tag);
            } else {
                findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Formats milliseconds as minutes and seconds in GMT, so 75000 shows "01:15". Hours are
        // dropped: 3675000 also shows "01:15".
        simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        toolbar = findViewById(R.id.toolbar);
        loadingLayout = findViewById(R.id.rl_load_sound_activity);
        noMusicText = findViewById(R.id.tv_no_music_found);
        cutterMainLayout = findViewById(R.id.rl_cuttor_main);

        // The toolbar's back arrow goes the same way as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        styleTitleView();
        loadMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress thread started by playSongAndTrackProgress checks this flag and stops.
        running = false;
        // The player is released last; the progress thread may finish its current pass before it
        // sees running is false.
        keepRunning = false;
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The player is made here, not in onCreate, and only on the first start of this instance.
        if (isFirstTime) {
            musicPlayer = new MusicPlayer(this);
            isFirstTime = false;
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Pausing when the screen is hidden stores the position, so startPlayback continues from
        // there.
        if (musicPlayer.isPlaying())
            pausePlayback();
    }

    /**
     * The controller reports the length; it becomes the end point of the progress loop and the end
     * time label.
     */
    @Override
    public void onDurationChanged(long duration) {
        totalDuration = duration;
        endTimeText.setText(simpleDateFormat.format(duration));
    }

    /**
     * Moving the controller's progress sets both the loop start and the position the next
     * startPlayback seeks to.
     */
    @Override
    public void onProgressChanged(long progress) {
        currentProgress = progress;
        seekPosition = progress;
        playTimeText.setText(simpleDateFormat.format(progress) + " - ");
    }

    /**
     * Loads the library off the main thread, then builds the views on it.
     */
    public class LoadSongsTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] param) {
            // The folder maps are filled as a side effect of loadAllSongs, so the key lists below
            // are taken only after it returns.
            songs = loadAllSongs();
            // This runs off the main thread. songDirIds comes from the song buckets and tabDirIds
            // from the folder map, and both use the same keys.
            songDirIds = new ArrayList(songsInDirectories.keySet());
            if (directories != null) {
                // tabDirIds fixes the tab order: pager position i shows folder tabDirIds[i].
                tabDirIds = directories.keySet().toArray(new Integer[directories.size()]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Binds the controller views before the pager is built, since playing and the progress
            // callbacks use them.
            initControllerViews();
            setupViewPager();
        }
    }

    /**
     * Looks up the controller panel views and registers this activity as the controller's
     * listener.
     */
    public final void initControllerViews() {
        playImage = findViewById(R.id.img_play_music);
        FrameLayout playLayout = findViewById(R.id.btn_play_music);
        controllerView = findViewById(R.id.music_controller_view);
        controllerView.setOnMusicPlayControllerListener(this);
        playTimeText = findViewById(R.id.txt_play_time);
        endTimeText = findViewById(R.id.txt_end_time);

        playLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tap does nothing while getPlayer() returns null; otherwise it pauses or
                // resumes from seekPosition.
                if (musicPlayer.getPlayer() != null) {
                    if (musicPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Folder entry kept in directories; the tab title and tab view use its name.
     */
    public class MusicFolder {
        public String name;

        /**
         * path is accepted but not stored; only the name is kept.
         */
        public MusicFolder(String name, String path) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
