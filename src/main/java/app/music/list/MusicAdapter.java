/*
 * Lists local songs in a RecyclerView and turns the chosen song into a cut mp3 that is handed to a
 * Unity scene. The adapter shows one folder's songs or, while a search query is set, matching
 * songs from the whole library. Row taps drive playback through the hosting
 * LocalMusicPagerActivity, whose static selectedSongId decides which row is drawn as selected.
 * Tapping "use" while the player is playing cuts the song from the current playback position with
 * an ffmpeg process in one of two AsyncTasks, then sends the output path to Unity and closes the
 * activity. The progressDialog, ffmpegArgs and outputPath fields are shared between
 * processSelectedMusic and the task it starts.
 */
package app.music.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.util.Logger;
import app.core.util.ffmpeg.FfmpegCommands;
import app.core.util.ffmpeg.ProcessUtils;
import app.model.MusicItem;

import app.pager.LocalSongFolderFragment;
import app.storage.FileStorage;

import com.example.mbitlyrical.activity.LocalMusicPagerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Filterable so that a search box can swap displayedMusic for matches from allMusic, then restore
 * the folder list when the query is cleared.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Songs of this adapter's folder, taken from the activity's map by the fragment's directory
     * id; an empty query brings this list back.
     */
    public List<MusicItem> musicList;
    /**
     * Every song the activity knows about; non-empty queries search this list, not just the
     * folder.
     */
    public List<MusicItem> allMusic;
    /**
     * The list the RecyclerView actually shows: positions, item count and click handlers all index
     * into it.
     */
    public List<MusicItem> displayedMusic;

    public Context context;
    public Dialog progressDialog;
    public TextView progressText;
    public RequestManager imageLoader;
    /**
     * Command line of the last ffmpeg run; TrimTask reads this field when it runs, so it must be
     * set before that task is started.
     */
    public String[] ffmpegArgs;
    /**
     * Path of the temp mp3 that ffmpeg writes and onPostExecute checks for size.
     */
    public String outputPath;
    public LocalMusicPagerActivity activity;
    public LocalSongFolderFragment fragment;

    /**
     * Static, so shared by every adapter instance; the three values are reset to -1, -1 and 0
     * after each successful export.
     */
    public static int selectedPosition = -1;
    public static int pendingPosition = -1;
    public static int selectionState = -1;

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView durationText;
        public TextView useText;
        public ImageView thumbView;
        public LinearLayout rowLayout;
        public ImageView playPauseView;

        public MusicViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvMusicName);
            useText = view.findViewById(R.id.tvUseMusic);
            durationText = view.findViewById(R.id.tvMusicEndTime);
            thumbView = view.findViewById(R.id.image_content);
            rowLayout = view.findViewById(R.id.image_layout);
            playPauseView = view.findViewById(R.id.ivPopularPlayPause);
        }
    }

    /**
     * mainContext must be a LocalMusicPagerActivity or the cast throws, and the activity's map
     * must hold an entry for this fragment's directory id, since its size is read at once.
     */
    public MusicAdapter(LocalSongFolderFragment fragment, Context mainContext, Context context) {
        this.fragment = fragment;
        this.activity = (LocalMusicPagerActivity) mainContext;
        this.context = context;

        this.musicList = activity.songsInDirectories.get(fragment.getDirId());
        this.allMusic = activity.songs;
        // Working copy that is shown and replaced by filtering
        displayedMusic = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++)
            displayedMusic.add(musicList.get(i));
        imageLoader = Glide.with(activity);
        Logger.log("EPEP", "CONS MusicDatas.size() = " + musicList.size());
    }

    /**
     * Static accessor used by the click listeners and the inner tasks to reach the hosting
     * activity.
     */
    public static LocalMusicPagerActivity getActivity(MusicAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Formats milliseconds as HH:MM:SS. For example, 75000 ms gives "00:01:15" and 3900000 ms
     * gives "01:05:00".
     */
    public String formatDuration(long duration) {
        // Fractions of a second are dropped, so 75999 ms still gives "00:01:15"; hours are not
        // wrapped, so 90000000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    @Override
    public int getItemCount() {
        Logger.log("EPEP", "MusicDatas.size() = " + musicList.size());
        // Counts the filtered list, not musicList, so a search result of 3 songs shows 3 rows even
        // in a folder of 50.
        return displayedMusic.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView never
        // recycles a holder from one position into another.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressLint("DefaultLocale")
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // An empty query shows this folder's songs. Any other query searches all songs,
                // case-insensitively by name. This runs on the filter's thread, so the shown list
                // is only replaced in publishResults, on the main thread.
                String query = constraint.toString();
                List<MusicItem> result;
                if (query.isEmpty()) {
                    result = musicList;
                } else {
                    List<MusicItem> filtered = new ArrayList<>();
                    for (MusicItem item : allMusic) {
                        // Both sides are lowercased, so the query "LOVE" matches a title "Love
                        // Story".
                        if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                    result = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing the reference rather than editing the old list keeps musicList intact
                // for when the query is emptied.
                displayedMusic = (ArrayList<MusicItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder vh = (MusicViewHolder) holder;
        final MusicItem current = displayedMusic.get(position);
        vh.durationText.setText(formatDuration(current.getDuration()));
        // A search item gets a fixed icon and label and no click listeners, because those are only
        // set in the else branch.
        if (current.isSearchItem()) {
            imageLoader.load(R.drawable.ic_search).into(vh.thumbView);
            vh.thumbView.setBackground(ContextCompat.getDrawable(activity, R.drawable.search_background_music));
            vh.nameText.setText("Search");
        } else {
            vh.nameText.setText(current.getTitle());
            // Album art falls back to music_icon_selector when it cannot be loaded.
            imageLoader.load(current.getAlbumArt())
                    .apply(new RequestOptions().error(R.drawable.music_icon_selector))
                    .into(vh.thumbView);

            if (!current.isSearchItem()) {
                // selectedSongId holds an item id, and 0 is treated as unset. On the first tab
                // the first displayed item then becomes the selection.
                if (fragment.getTabIndex() == 0 && LocalMusicPagerActivity.selectedSongId == 0) LocalMusicPagerActivity.selectedSongId = displayedMusic.get(0).getId();

                // Rows whose id differs from the activity's selected song get the normal style
                // with a play icon; the matching row gets the selected style with a pause icon.
                if (LocalMusicPagerActivity.selectedSongId != displayedMusic.get(position).getId()) {
                    vh.thumbView.setSelected(false);
                    Logger.log("checkkkkk", "setSelected(false)");
                    vh.useText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));
                    vh.playPauseView.setImageResource(R.drawable.icon_player_play);
                    vh.thumbView.setImageResource(R.drawable.icon_song_thumb);

                } else {
                    Logger.log("checkkkkk", "setSelected(true)");
                    vh.useText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_music_selected));
                    vh.playPauseView.setImageResource(R.drawable.icon_player_pause);
                    vh.thumbView.setImageResource(R.drawable.icon_song_thumb_select);
                    vh.thumbView.setSelected(true);
                }
            }

            // The position is captured at bind time; notifyDataSetChanged after filtering or
            // playback rebinds rows so it stays in step with displayedMusic.
            vh.useText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processSelectedMusic(position);
                }
            });

            vh.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!current.isSearchItem()) {
                        // A selected row acts as a play/pause toggle: after togglePlayback the
                        // icons follow the player's actual state, not the previous icon.
                        if (vh.thumbView.isSelected()) {
                            getActivity(MusicAdapter.this).togglePlayback();
                            if (getActivity(MusicAdapter.this).isPlayerPlaying()) {
                                vh.playPauseView.setImageResource(R.drawable.icon_player_pause);
                                vh.thumbView.setImageResource(R.drawable.icon_song_thumb_select);
                            } else {
                                vh.playPauseView.setImageResource(R.drawable.icon_player_play);
                                vh.thumbView.setImageResource(R.drawable.icon_song_thumb);
                            }
                        } else {
                            vh.thumbView.setSelected(true);
                            // If this tab's current song is the tapped position, the row is only
                            // restyled as selected with a play icon and playback is not restarted.
                            if (LocalMusicPagerActivity.currentTabIndex == fragment.getTabIndex()) {
                                Logger.log("DDDUUUUU", "vvvvvvvvvvv");
                                if (LocalMusicPagerActivity.currentSongPosition == position) {

                                    Logger.log("DDDUUUUU", "vvvvvvvvvvv1111");
                                    vh.thumbView.setSelected(true);
                                    vh.useText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_music_selected));
                                    vh.playPauseView.setImageResource(R.drawable.icon_player_play);
                                    vh.thumbView.setImageResource(R.drawable.icon_song_thumb);
                                    return;
                                }
                            }
                            // Otherwise the previous row's look is cleared, the tapped song starts
                            // playing, and every row is rebound so the selected style is
                            // re-evaluated.
                            getActivity(MusicAdapter.this).resetPreviousItemUi();
                            getActivity(MusicAdapter.this).playSong(displayedMusic.get(position), position);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        try {
            Logger.log("EPEP", "onCreateViewHolder()");
            // All view types share one row layout; if inflation throws, the exception is printed
            // and null is returned.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_online_music_item, parent, false);
            holder = new MusicViewHolder(view);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return holder;
    }

    /**
     * Exports the song at position in displayedMusic, starting from
     * LocalMusicPagerActivity.currentProgress; when the player is not playing it only shows a
     * toast asking the user to pick music first.
     */
    public void processSelectedMusic(int position) {
        Logger.log("DDD", "actionDone() called");
        if (displayedMusic != null && activity.isPlayerPlaying()) {
            Logger.log("DDD", "this.musicRes != null");
            File tempFolder = new File(MyApplication.appFolder.getAbsolutePath() + File.separator + FileStorage.tempAudioDirName);
            if(!tempFolder.exists()) tempFolder.mkdirs();

            // Every export writes to the same temp.mp3 inside the app folder's temp audio
            // directory.
            outputPath = MyApplication.appFolder.getAbsolutePath() + File.separator + FileStorage.tempAudioDirName + File.separator + "temp.mp3";

            //Delete temp file if exist
            File tempFile = new File(outputPath);
            // The old file is deleted first so that the size check after ffmpeg reflects only this
            // run.
            if (tempFile.exists()) tempFile.delete();

            // Non-mp3 files are re-encoded to mp3, mp3 files are cut by stream copy
            if (!displayedMusic.get(position).getPath().endsWith(".mp3")) {
                trimAudio(displayedMusic.get(position).getPath(), LocalMusicPagerActivity.currentProgress, LocalMusicPagerActivity.totalDuration);
            } else {
                // Stream copy keeps the original mp3 data. With currentProgress 75000 and
                // totalDuration 200000, this passes -ss 00:01:15 and -t 00:02:05, so the last 125
                // seconds are kept.
                ffmpegArgs = new String[]{FfmpegCommands.getFfmpegPath(context), "-i", displayedMusic.get(position).getPath(), "-ss", formatDuration(LocalMusicPagerActivity.currentProgress), "-t", formatDuration(LocalMusicPagerActivity.totalDuration - LocalMusicPagerActivity.currentProgress), "-acodec", "copy", "-y", outputPath};

                Logger.log("tag", "Path : " + outputPath);
                new TrimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            Logger.log("DDD", "this.musicRes == null");
            Toast.makeText(context, context.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-encodes to mp3 at 320000 bit/s with video streams dropped (-vn); -t is endMs minus
     * startMs, so 30000 to 90000 gives "00:01:00". Because -ss comes after -i, ffmpeg applies it
     * as an output option.
     */
    public final void trimAudio(String filePath, long startMs, long endMs) {
        ffmpegArgs = new String[]{FfmpegCommands.getFfmpegPath(activity), "-y", "-i", filePath,
                "-ss", formatDuration(startMs),
                "-t", formatDuration(endMs - startMs), "-f", "mp3", "-ab", "320000", "-vn", outputPath};
        new ConvertTask(ffmpegArgs, outputPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the re-encode command it was given, while TrimTask runs the shared ffmpegArgs; apart
     * from that and extra step logging, the two tasks behave the same.
     */
    public class ConvertTask extends AsyncTask<Void, Void, Void> {
        public String[] command;
        public String outputPath;

        public ConvertTask(String[] cmd, String output) {
            this.command = cmd;
            this.outputPath = output;
        }

        @Override
        public Void doInBackground(Void... params) {
            Logger.log("FROMSDDDD", "MusicConvertTask");
            Process p = null;
            try {
                p = Runtime.getRuntime().exec(command);
                // ffmpeg writes its progress to stderr; reading it until end of stream keeps the
                // child process from stalling on a full pipe, and the outer loop checks for
                // completion again once the stream ends.
                while (!ProcessUtils.isCompleted(p)) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                    while ((line = br.readLine()) != null) {
                        Logger.logLine("FROMSDDDD", "line : " + line);
                    }
                }
                Logger.log("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                Logger.log("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } finally {
                Logger.log("FROMSDDDD", "finally");
                // Runs after both normal completion and an IOException from exec or reading.
                ProcessUtils.destroy(p);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            Logger.log("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                // The dialog is not cancelable, so the user waits until onPostExecute dismisses
                // it; a failure while building it is only printed.
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressText = progressDialog.findViewById(R.id.tv_progress_msg);
                progressText.setText(context.getString(R.string.please_wait_msg));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Success means the output exists and is non-empty; a zero-byte file left by a
                // failed ffmpeg run falls into the toast branch.
                if (new File(outputPath).exists() && new File(outputPath).length() > 0L) {
                    // Calls the LoadSlideshowMusic method on the Unity object named SelectMusic,
                    // with the mp3 path as the message.
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadSlideshowMusic", outputPath);
                    selectionState = 0;
                    pendingPosition = -1;
                    selectedPosition = -1;
                    if (getActivity(MusicAdapter.this) != null) {
                        // Both this adapter's activity and the one stored in MyApplication are
                        // finished, so the picker screen closes after a successful export.
                        getActivity(MusicAdapter.this).finish();
                    }
                    MyApplication.localMusicPagerActivity.finish();
                } else {
                    Toast.makeText(getActivity(MusicAdapter.this), "File not supported!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class TrimTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Logger.logStep("onPostExecute", "doInBack start");
            Logger.log("FROMSDDDD", "back");
            Process p = null;
            try {
                // Reads the field at run time, so it runs whatever command was stored last.
                p = Runtime.getRuntime().exec(ffmpegArgs);
                while (!ProcessUtils.isCompleted(p)) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                    while ((line = br.readLine()) != null) {
                        Logger.logLine("FROMSDDDD", "line : " + line);
                    }
                }
                Logger.log("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                Logger.log("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } finally {
                Logger.log("FROMSDDDD", "finally");
                ProcessUtils.destroy(p);
            }
            Logger.logStep("onPostExecute", "doInBack comp");
            return null;
        }

        @Override
        public void onPreExecute() {
            Logger.log("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressText = progressDialog.findViewById(R.id.tv_progress_msg);
                progressText.setText(context.getString(R.string.please_wait_msg));
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                Logger.logStep("onPostExecute", "onPostExecute");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Same success rule as ConvertTask: a missing or empty temp.mp3 shows "File not
                // supported!" and leaves the activity open.
                if (new File(outputPath).exists() && new File(outputPath).length() > 0L) {
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadSlideshowMusic", outputPath);
                    // Resets the shared selection statics, as ConvertTask does, before closing the
                    // screens.
                    selectionState = 0;
                    pendingPosition = -1;
                    selectedPosition = -1;
                    if (getActivity(MusicAdapter.this) != null) {
                        getActivity(MusicAdapter.this).finish();
                    }
                    MyApplication.localMusicPagerActivity.finish();
                } else {
                    Toast.makeText(getActivity(MusicAdapter.this), "File not supported!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception while finishing is logged with its message and printed rather than
                // thrown, so the dialog may already be gone while the activity stays open.
                Logger.logStep("onPostExecute", "getMessage : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
