/*
 * Queries the device MediaStore for videos on a background AsyncTask and keeps only ".mp4"
 * entries. It groups them into folders, each keyed by an int derived from an MD5 digest of the
 * folder location. On API 29 the folder location comes from the row's resolved path with the
 * document name removed; on other versions it comes from the parent directory of the data path.
 * When loading ends, showFolders builds one ViewPager tab per folder key, and each page is a
 * FolderVideosFragment given that key and its tab index. The folders, folderVideos and folderIds
 * fields are shared by the loader, the pager adapter and the static accessors, and folderIds must
 * be filled before the adapter reads it.
 */
package app.imageselect;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.VideoItem;
import app.videofolder.FolderVideosFragment;

import com.example.mbitlyrical.View.CustomViewPager;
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

public class LocalVideoFragment extends Fragment {
    /**
     * Result of the last load; both loaders return null when the query yields zero rows, so this
     * can be null while folders is an empty map.
     */
    public List<VideoItem> videos;
    public TextView noMusicText;
    /**
     * Set up in onCreateView as minutes:seconds in UTC, so a millisecond duration is not shifted
     * by the device time zone; for example 125000 ms formats as "02:05".
     */
    public SimpleDateFormat timeFormat;
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    public FolderPagerAdapter pagerAdapter;
    /**
     * Snapshot of the folder keys in the map's key-set order, where index i is tab i; it stays
     * null until a load finishes.
     */
    public Integer[] folderIds = null;
    public RelativeLayout loadingLayout;
    /**
     * Maps a folder key to its FolderInfo; the first video seen for a key decides the folder name
     * shown on its tab.
     */
    public Map<Integer, FolderInfo> folders;
    /**
     * Maps a folder key to its videos in cursor order, which is data path descending.
     */
    public Map<Integer, List<VideoItem>> folderVideos;
    /**
     * Projection for both loader queries; the loaders read _ID, TITLE, _data, bucket name and id,
     * and DURATION from it.
     */
    public static String[] proj = {MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN};


    public static LocalVideoFragment newInstance() {

        return new LocalVideoFragment();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // All four views are looked up before startLoading, because startLoading shows
        // loadingLayout at once and showFolders later needs the pager, the tabs and the empty-text
        // view.
        View view = layoutInflater.inflate(R.layout.activity_local_music, viewGroup, false);
        this.timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        this.viewPager = view.findViewById(R.id.viewpager);
        this.tabLayout = view.findViewById(R.id.tab_layout);
        this.loadingLayout = view.findViewById(R.id.rl_load_sound_activity);
        this.noMusicText = view.findViewById(R.id.tv_no_music_found);
        startLoading();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // On API 29 the folder key is built from the path resolved through the document file name.
    public List<VideoItem> loadVideosQ(){
        // Both maps are replaced on every load, so a reload drops earlier grouping; they are
        // filled on the worker thread and read later on the UI thread.
        this.folders = new ConcurrentHashMap();
        this.folderVideos = new ConcurrentHashMap();
        List<VideoItem> videoList = new ArrayList();
        try {

            // Sorting by _data descending fixes the order of videoList and of each folder's list.
            Cursor videoCursor = requireActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, "_data DESC");
            // A null cursor gives an empty list, while a zero-row cursor gives null; in both cases
            // folders stays empty and showFolders shows the no-videos message.
            if (videoCursor == null) {
                return videoList;
            }
            if (videoCursor.getCount() == 0) {
                videoCursor.close();
                return null;
            }
            while (videoCursor.moveToNext()) {
                // Any failure on one row, such as a null duration in Long.parseLong, skips only
                // that row.
                try {
                    int videoId = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String videoTitle = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String videoData = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                    int columnBucketDisplayName = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int columnBucketId = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    String bucketDisplayName = videoCursor.getString(columnBucketDisplayName);
                    String bucketId = videoCursor.getString(columnBucketId);
                    String videoDuration = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String folderId = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));


                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);


                    // The DocumentFile over the content Uri is used here for its display name,
                    // which is both stripped from the path and checked for the extension.
                    DocumentFile documentFile = DocumentFile.fromSingleUri(requireActivity(), contentUri);
                    if (documentFile != null && documentFile.exists()) {
                        Log.i("STORAGE", "Fictional file exists");
                    }
                    Log.i("viewDiewctory", "documentFile.getUri().getPath():::: " + documentFile.getUri().getPath());
                    Log.i("viewDiewctory", "documentFile.getName():::: " + documentFile.getName());
                    Log.i("viewCursourCount", videoCursor.getCount()+"::"+bucketDisplayName+"::"+videoData+"::"+bucketId+"::"+folderId);

                    // getPathFromUri runs a second query on this single row to read its _data
                    // column.
                    String uriPath = getPathFromUri(requireActivity(), contentUri);

                    // replace removes every occurrence of the file name, not just the trailing
                    // one. For example, "/sdcard/Movies/a.mp4" with "a.mp4" gives
                    // "/sdcard/Movies/", keeping the trailing separator.
                    String viewDirectory = uriPath.replace(documentFile.getName(), "");
                    Log.i("viewDiewctory", "::VVV:: " + viewDirectory);

                    // The extension check is case-sensitive, so "clip.MP4" is skipped; the legacy
                    // loader checks the full data path instead of the display name.
                    if (!documentFile.getName().endsWith(".mp4")) {
                        continue;
                    }
                    // The title fills both title and name, and the duration string is parsed as a
                    // long in milliseconds.
                    VideoItem videoItem = createVideoItem(videoId, videoTitle, videoTitle, folderId, Long.parseLong(videoDuration), videoData, contentUri);
                    videoList.add(videoItem);
                    // The folder key combines the stripped directory with the bucket display name,
                    // so the key here differs from the legacy key for the same file.
                    int folderIdHash = folderHash(viewDirectory, bucketDisplayName);
                    // Both branches store the same value; together they mean only the first video
                    // of a key sets its FolderInfo.
                    if(folders.size() == 0){
                        folders.put(folderIdHash, new FolderInfo(bucketDisplayName, videoData));
                    }else if(folders.get(folderIdHash)==null){
                        folders.put(folderIdHash, new FolderInfo(bucketDisplayName, videoData));
                    }
                    // The list for a key is created by its first video, and every later video of
                    // that key is appended to it.
                    if (this.folderVideos.size() == 0) {
                        this.folderVideos.put(folderIdHash, new ArrayList());
                        this.folderVideos.get(folderIdHash).add(videoItem);
                    } else if (this.folderVideos.get(folderIdHash) == null) {
                        this.folderVideos.put(folderIdHash, new ArrayList());
                        this.folderVideos.get(folderIdHash).add(videoItem);
                    } else {
                        this.folderVideos.get(folderIdHash).add(videoItem);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    continue;
                }
            }
                Log.e("getAllAudio", "close");
                videoCursor.close();
                return videoList;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    /**
     * Same steps as loadVideosQ, but the folder comes from the java.io.File parent of _data, and
     * there is no per-row catch: an exception in any row ends the whole loop and the method
     * returns the rows gathered so far.
     */
    public List<VideoItem> loadVideosLegacy() {
        folders = new ConcurrentHashMap<>();
        folderVideos = new ConcurrentHashMap<>();
        List<VideoItem> videoList = new ArrayList<>();
        try {
            Cursor videoCursor = requireActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATA + " DESC");
            if (videoCursor == null) {
                return videoList;
            }
            if (videoCursor.getCount() == 0) {
                videoCursor.close();
                return null;
            }
            while (videoCursor.moveToNext()) {
                int videoId = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String videoTitle = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String videoData = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                int columnBucketDisplayName = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int columnBucketId = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                String bucketDisplayName = videoCursor.getString(columnBucketDisplayName);
                String bucketId = videoCursor.getString(columnBucketId);
                String videoDuration = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String folderId = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                getPathFromUri(requireActivity(), contentUri);
                Log.i("viewDiewctory", "::::");

                // The filter here uses the full data path, and it is case-sensitive.
                if (!videoData.endsWith(".mp4")) {
                    continue;
                }
                VideoItem videoItem = createVideoItem(videoId, videoTitle, videoTitle, folderId, Long.parseLong(videoDuration), videoData, contentUri);
                videoList.add(videoItem);
                Log.i("viewCursourCount", videoCursor.getCount()+"::"+bucketDisplayName+"::"+videoData+"::"+bucketId+"::"+folderId);
                File file = new File(videoData);
                // For "/sdcard/Movies/a.mp4" this hashes "/sdcard/Movies" + "/" + "Movies", and
                // the tab name is the parent directory name rather than the bucket display name.
                int folderIdHash = folderHash(file.getParentFile().getAbsolutePath(), file.getParentFile().getName());
                Log.i("viewDiewctory", folders.size()+"::::");
                if(folders.size() == 0){
                    folders.put(folderIdHash, new FolderInfo(file.getParentFile().getName(), videoData));
                }else if(folders.get(folderIdHash)==null){
                    folders.put(folderIdHash, new FolderInfo(file.getParentFile().getName(), videoData));
                }
                if (this.folderVideos.size() == 0) {
                    this.folderVideos.put(folderIdHash, new ArrayList());
                    this.folderVideos.get(folderIdHash).add(videoItem);
                } else if (this.folderVideos.get(folderIdHash) == null) {
                    this.folderVideos.put(folderIdHash, new ArrayList());
                    this.folderVideos.get(folderIdHash).add(videoItem);
                } else {
                    this.folderVideos.get(folderIdHash).add(videoItem);
                }
            }
            Log.e("getAllAudio", "close");
            videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoList;
    }

    /**
     * Copies the row values into a new VideoItem that always starts unselected and keeps the
     * content Uri for later access.
     */
    public final VideoItem createVideoItem(int videoId, String videoTitle, String videoName,  String folderId, long videoDuration, String videoData,  Uri contentUri) {
        VideoItem videoItem = new VideoItem();
        videoItem.setId(videoId);
        videoItem.setTitle(videoTitle);
        videoItem.setName(videoName);

        videoItem.setFolderId(folderId);
        videoItem.setDuration(videoDuration);
        videoItem.setPath(videoData);
        videoItem.setSelected(false);
        videoItem.setUri(contentUri);
        return videoItem;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String result;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    // Folder key: hash code of the MD5 hex string of "parent/folderName".
    public static int folderHash(String parent, String folderName) {
        // On API 29 the directory already ends in a separator, so "/sdcard/Movies/" with "Movies"
        // yields the key "/sdcard/Movies//Movies".
        String key = parent + File.separator + folderName;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this wraps a checked exception
            // that is not expected to occur.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder hexString = new StringBuilder(2 * digest.length);
        for (byte b : digest) {
            // Masking turns the signed byte into 0..255; for example byte -1 becomes 255 and is
            // written as "ff".
            int d = b & 255;
            // Values below 16 get a leading zero, so 10 becomes "0a" and the hex string is always
            // 32 characters.
            if (d < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(d));
        }
        String hash = hexString.toString();
        // String.hashCode folds the 32-character hex string into an int, so two distinct folders
        // whose hex strings share a hash code would share a key.
        return hash.hashCode();
    }

    /**
     * Needs loadingLayout to be bound first; it shows the spinner, then runs the load off the main
     * thread.
     */
    public void startLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        new LoadVideosTask().execute(new Void[0]);
    }

    public class LoadVideosTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Only API level 29 exactly uses the Q loader; every other level, higher or lower,
            // uses the legacy loader.
            if (Build.VERSION.SDK_INT == 29) {
                videos = loadVideosQ();
            } else {
                videos = loadVideosLegacy();
            }
            // Both loaders assign folders before querying, so after a load it is a map; copying
            // its keys here fixes the tab order before the UI thread reads it.
            if (folders != null) {
                folderIds = folders.keySet().toArray(new Integer[folders.size()]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                showFolders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showFolders() {
        // An empty or missing map shows the no-videos text and a toast instead of building tabs.
        if (this.folders == null || this.folders.size() <= 0) {
            this.noMusicText.setVisibility(View.VISIBLE);
            Toast.makeText(requireActivity(), getString(R.string.no_music_found_on_mobile), Toast.LENGTH_SHORT).show();
        } else {
            this.noMusicText.setVisibility(View.GONE);
            // The adapter is attached to the activity's fragment manager, so its pages belong to
            // the activity.
            this.pagerAdapter = new FolderPagerAdapter(requireActivity().getSupportFragmentManager(), requireActivity());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.tabLayout.setupWithViewPager(this.viewPager);
            // Setting the offscreen limit to the tab count keeps every folder page alive instead
            // of recreating pages on swipe.
            this.viewPager.setOffscreenPageLimit(this.tabLayout.getTabCount());
            for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
                // Each tab's default text is replaced by a custom view built from the same folder
                // name.
                this.tabLayout.getTabAt(i).setCustomView(this.pagerAdapter.createTabView(i));
            }
        }
        // The spinner is hidden in both branches.
        this.loadingLayout.setVisibility(View.GONE);
    }

    public class FolderPagerAdapter extends FragmentPagerAdapter {
        public FolderPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Matches the length of folderIds, since that array is taken from the same key set
            // right after loading.
            return folders.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Looks up the key at index i in folderIds and returns that folder's name.
            return folders.get(folderIds[i]).getFolderName();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets a back reference to this fragment plus its folder key under "dirid"
            // and its position under "TabIndex".
            Fragment folderVideosFragment = new FolderVideosFragment(LocalVideoFragment.this);
            Bundle bundle = new Bundle();
            bundle.putInt("dirid", folderIds[i]);
            bundle.putInt("TabIndex", i);
            folderVideosFragment.setArguments(bundle);
            return folderVideosFragment;
        }

        public View createTabView(int i) {
            // Inflated with no parent; the label is the same folder name that getPageTitle
            // returns.
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.video_cat_items, null, false);
            ((TextView) tabView.findViewById(R.id.tvThemeName)).setText(folders.get(folderIds[i]).getFolderName());
            return tabView;
        }
    }

    /**
     * Replaces the fragment's key array and returns the same array.
     */
    public static Integer[] setFolderIds(LocalVideoFragment fragment, Integer[] folderIds) {
        fragment.folderIds = folderIds;
        return folderIds;
    }

    /**
     * Returns the live map, not a copy, so callers see later reloads.
     */
    public static Map getFolders(LocalVideoFragment fragment) {
        return fragment.folders;
    }

    public static Integer[] getFolderIds(LocalVideoFragment fragment) {
        return fragment.folderIds;
    }

    /**
     * Holds the folder name shown on a tab.
     */
    public class FolderInfo {
        public String folderName;



        public FolderInfo(String folderName, String path) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return this.folderName;
        }
    }
}
