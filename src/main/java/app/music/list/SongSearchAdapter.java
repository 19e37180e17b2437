/*
 * Shows songs in a searchable list where each row can be downloaded, previewed or chosen. The rows
 * shown come from the host activity's filteredSongs, not from the songs field, and the filter
 * swaps that list on the main thread. Tapping a downloaded row's image decrypts and unpacks its
 * files if needed, then toggles playback through ThemeManager. Tapping the use button does the
 * same file setup, stores the song's audio path in ThemeManager.currentAudioPath and hands it to
 * useSelectedSong. That method sends it to Unity and finishes the activity. Every method casts
 * context to SongSearchActivity, so the adapter only works when that activity creates it.
 */
package app.music.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mbitlyrical.View.DonutProgress;
import com.example.mbitlyrical.activity.SongSearchActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import app.util.Logger;
import app.model.Song;
import app.player.ThemeManager;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SongSearchAdapter extends RecyclerView.Adapter<SongSearchAdapter.ViewHolder> implements Filterable {


    /**
     * Always cast to SongSearchActivity before use, so any other Context type fails with
     * ClassCastException on the first count or bind.
     */
    public Context context;
    /**
     * Full, unfiltered list that every filter pass searches; an empty query hands this same object
     * back as the shown list.
     */
    public ArrayList<Song> songs;
    /**
     * Index into the activity's filteredSongs of the row the user last started by tapping its
     * image, or -1 when none is selected.
     */
    public int selectedPosition = -1;
    /**
     * Player used by image taps to start and stop previews; other code reaches it through
     * getPlayer.
     */
    public ThemeManager player;


    /**
     * The activity's filteredSongs must already be set when the list first lays out, because
     * getItemCount reads its size with no null check.
     */
    public SongSearchAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
        this.context = context;
        player = new ThemeManager();
        PrefStore.getInstance(context);
    }

    /**
     * Static accessor that the click listeners call with SongSearchAdapter.this to reach this
     * adapter's player.
     */
    public static ThemeManager getPlayer(SongSearchAdapter songSearchAdapter) {
        return songSearchAdapter.player;
    }

    @NonNull
    @Override
    public SongSearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        return new SongSearchAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count comes from the activity's filtered list, so it always matches the list that
        // onBindViewHolder indexes after publishResults has swapped it.
        Logger.trace("getItemCount", "" + ((SongSearchActivity) context).filteredSongs.size());
        return ((SongSearchActivity) context).filteredSongs.size();
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is built on each call; it keeps no state of its own and reads the
        // adapter's songs field each time it runs.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list, and filteredSongs then refers to the same
                // list object as songs. This runs on the filter's thread, so the shown list is only
                // replaced in publishResults, on the main thread.
                String charString = charSequence.toString();
                ArrayList<Song> result;
                if (charString.isEmpty()) {
                    result = songs;
                } else {
                    ArrayList<Song> filteredList = new ArrayList<>();
                    for (Song row : songs) {
                        // Case-insensitive substring match on the song name. For example, the
                        // query "LO" matches "Hello", because "hello" contains "lo".
                        if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {

                ((SongSearchActivity) context).filteredSongs = (ArrayList<Song>) filterResults.values;
                // A full refresh is used because filtering can change every position at once.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Works only when ThemeManager.currentAudioPath is non-empty; otherwise it just shows a toast.
     * When MyApplication.unityPlayerActivity is null, nothing is sent, no result is set and the
     * activity stays open.
     */
    public void useSelectedSong(String jsonPath) {
        if (!ThemeManager.currentAudioPath.equals("")) {
            String songPath = ThemeManager.currentAudioPath;
            Logger.log("SONGGGGU", "" + songPath);
            UnityPlayerActivity unityActivity = MyApplication.unityPlayerActivity;
            Intent data;
            if (unityActivity != null) {
                // The addMusicClicked flag on the Unity activity decides which Unity method
                // receives the song.
                if (!unityActivity.addMusicClicked) {
                    // Audio and lyrics paths are joined with "?". For example, "/a/s.mp3" and
                    // "/a/s/json.json" become "/a/s.mp3?/a/s/json.json".
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadMyLyricsAndSong", songPath + "?" + jsonPath);
                    data = new Intent();
                } else {
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadSlideshowMusic", songPath);
                    // Cleared after one use, so the next selection goes back to the lyrics path
                    // unless the flag is set again.
                    MyApplication.unityPlayerActivity.addMusicClicked = false;
                    data = new Intent();
                }
                // Both branches return the same extra with result code 1, then close the search
                // screen.
                data.putExtra("audio_path", songPath);
                ((SongSearchActivity) context).setResult(1, data);
                ((SongSearchActivity) context).finish();
            }
        } else {
            Toast.makeText(context, "Must select audio", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Logger.log("ONCRE", "onBindViewHolder : " + position);
        // The position indexes the filtered list, which is the same list that getItemCount
        // counted.
        final Song song = ((SongSearchActivity) context).filteredSongs.get(position);
        holder.tvTitle.setText(song.name);
        holder.tvDuration.setText("00.30");

        // A row shows either its download controls or its use button, depending on whether the
        // song is already stored.
        if (!song.downloaded) {
            holder.llDownload.setVisibility(View.VISIBLE);
            holder.llUseMusic.setVisibility(View.GONE);
        } else {
            holder.llDownload.setVisibility(View.GONE);
            holder.llUseMusic.setVisibility(View.VISIBLE);
        }
        // This block and the next both set the same four views; the next block always runs
        // afterwards, so the row's final look follows currentAudioPath.
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                holder.ivPopularMusic.setSelected(true);
                holder.tvUseMusic.setSelected(true);
                holder.tvUseMusic.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_pause);

                Logger.log("check", "T checked=" + selectedPosition + "  Position=" + position);
            } else {
                holder.ivPopularMusic.setSelected(false);
                holder.tvUseMusic.setSelected(false);
                holder.tvUseMusic.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_play);
                Logger.log("check", "F checked=" + selectedPosition + "  Position=" + position);
            }
        }

        // The row whose audio path equals the globally current path gets the selected look and the
        // pause icon; every other row gets the play icon.
        if (ThemeManager.currentAudioPath.equals(song.getAudioPath())) {
            holder.ivPopularMusic.setSelected(true);
            holder.tvUseMusic.setSelected(true);
            holder.tvUseMusic.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
            holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_pause);
        } else {
            holder.ivPopularMusic.setSelected(false);
            holder.tvUseMusic.setSelected(false);
            holder.tvUseMusic.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
            holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_play);
        }


        // Progress is shown only for songs still being fetched. The float progress is truncated,
        // so 42.7 shows as 42 on the 0–100 ring.
        if (!song.downloaded) {
            Logger.log("CCC", position + "isAvailableOffline==false");
            if (song.downloading) {
                Logger.log("CCCCC", position + "isDownloading==true:::" + song.progress);
                holder.ivDownload.setVisibility(View.GONE);
                holder.progressDownload.setVisibility(View.VISIBLE);
                holder.progressDownload.setProgress((int) song.progress);
            } else {
                Logger.log("CCC", position + "isDownloading==false");
                holder.ivDownload.setVisibility(View.VISIBLE);
                holder.progressDownload.setVisibility(View.GONE);
            }
        }

        holder.tvUseMusic.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The listener keeps the position from bind time; a
                                                     // filter can shorten the list before the row is
                                                     // rebound, and this guard stops an out-of-range get.
                                                     if (position >= ((SongSearchActivity) context).filteredSongs.size()) {
                                                         return;
                                                     }

                                                     // Decrypt the archive into place and unpack it when missing
                                                     if (!new File(song.getZipPath()).exists()) {
                                                         // Decryption must come before unzipping, because the
                                                         // unzip step reads the zip path that this step
                                                         // writes.
                                                         FileStorage.decryptFile(context, new File(song.getEncryptedPath()), new File(song.getZipPath()));
                                                     }

                                                     // Unpacking is skipped once the folder exists, so
                                                     // repeated taps reuse the extracted files.
                                                     if (!new File(song.getFolderPath()).exists()) {
                                                         try {
                                                             FileStorage.unzipFile(new File(song.getZipPath()), new File(song.getFolderPath()));
                                                         } catch (IOException e) {
                                                             // A failed unzip leaves neither the partial folder
                                                             // nor the zip, so the next tap redoes both.
                                                             e.printStackTrace();
                                                             ThemeFileStore.deleteChildren(new File(song.getFolderPath()));
                                                             new File(song.getFolderPath()).delete();
                                                             new File(song.getZipPath()).delete();
                                                             Toast.makeText(context, "File not supported!", Toast.LENGTH_SHORT).show();
                                                             return;
                                                         }
                                                     }

                                                     // Set before useSelectedSong runs, because that
                                                     // method reads this field and shows the "Must select
                                                     // audio" toast when it is empty.
                                                     ThemeManager.currentAudioPath = song.getAudioPath();
                                                     // The lyrics file is expected at the top of the
                                                     // unpacked folder. For example, folder "/x/song"
                                                     // gives "/x/song/json.json".
                                                     String json = song.getFolderPath() + File.separator + "json.json";
                                                     useSelectedSong(json);
                                                 }
                                             }
        );

        // Downloaded songs toggle preview playback; songs not yet downloaded start a download
        // instead.
        holder.llImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position >= ((SongSearchActivity) context).filteredSongs.size()) {
                    return;
                }
                // Downloaded state is read from the current filtered list at this position, not
                // from the song captured at bind.
                if (((SongSearchActivity) context).filteredSongs.get(position).downloaded) {
                    Logger.log("SELELLELLEPOS", "cp" + selectedPosition + "==" + position);
                    if (!new File(song.getZipPath()).exists()) {
                        FileStorage.decryptFile(context, new File(song.getEncryptedPath()), new File(song.getZipPath()));
                    }

                    if (!new File(song.getFolderPath()).exists()) {
                        try {
                            FileStorage.unzipFile(new File(song.getZipPath()), new File(song.getFolderPath()));
                        } catch (IOException e) {
                            // As for the use button: nothing half unpacked is kept or played.
                            e.printStackTrace();
                            ThemeFileStore.deleteChildren(new File(song.getFolderPath()));
                            new File(song.getFolderPath()).delete();
                            new File(song.getZipPath()).delete();
                            Toast.makeText(context, "File not supported!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    // The toggle flips whatever selected state the bind left on the image view, so
                    // a row shown with the pause icon switches to play.
                    if (holder.ivPopularMusic.isSelected()) {
                        holder.ivPopularMusic.setSelected(false);
                        holder.tvUseMusic.setSelected(false);
                        holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_play);
                    } else {
                        holder.ivPopularMusic.setSelected(true);
                        holder.tvUseMusic.setSelected(true);
                        holder.ivPopularPlayPause.setImageResource(R.drawable.icon_player_pause);
                    }

                    // On selection, the position is remembered and the player is called with true.
                    // On deselection, the position is cleared and the player is called with false
                    // for the same path.
                    if (holder.ivPopularMusic.isSelected()) {
                        selectedPosition = position;
                        Logger.log("SELELLELLE", "cp" + selectedPosition + "==" + position);
                        if (((SongSearchActivity) context).filteredSongs.get(position).getAudioPath() != null) {
                            getPlayer(SongSearchAdapter.this).playAudio(((SongSearchActivity) context).filteredSongs.get(position).getAudioPath(), true, 0);
                            // Also stored globally as an index into the filtered list, not into
                            // songs.
                            ThemeManager.selectedIndex = position;
                        }
                    } else {
                        Logger.log("SELELLELLE", "cp-1");
                        selectedPosition = -1;
                        getPlayer(SongSearchAdapter.this).playAudio(((SongSearchActivity) context).filteredSongs.get(position).getAudioPath(), false, 0);
                    }
                    // Rebinds every row so each one redraws its selected look and icon from the
                    // updated state.
                    notifyDataSetChanged();
                } else {
                    // checkNetwork is checked first; if it fails, no download starts.
                    if (!new ThemeManager().checkNetwork(context, true)) {
                        return;
                    }
                    // The downloading flag is set before downloadSong is called, so a second tap
                    // during a running download does not start another one.
                    if (!song.downloading) {
                        song.setDownloading(true);
                        ((SongSearchActivity) context).downloadSong(song);
                    }

                }

            }
        });


        // Same download start as an image tap on an undownloaded song, including the network check
        // and the downloading guard.
        holder.ivDownload.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position >= ((SongSearchActivity) context).filteredSongs.size()) {
                            return;
                        }
                        if (!new ThemeManager().checkNetwork(context, true)) {
                            return;
                        }
                        String downloadPath = song.getEncryptedPath();
                        if (!song.downloading) {
                            song.setDownloading(true);
                            ((SongSearchActivity) context).downloadSong(song);
                        }
                    }
                }
        );
    }


    /**
     * Holds the row's views, looked up once when the row is created, so binds don't search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvTitle;
        public ImageView ivPopularMusic;
        public TextView tvUseMusic;
        public TextView tvDuration;
        public LinearLayout llImage;
        public LinearLayout llDownload;
        public LinearLayout llUseMusic;
        public DonutProgress progressDownload;
        public ImageView ivDownload;
        public ImageView ivPopularPlayPause;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvMusicName);
            ivPopularMusic = itemView.findViewById(R.id.image_content);
            tvUseMusic = itemView.findViewById(R.id.tvUseMusic);
            tvDuration = itemView.findViewById(R.id.tvMusicEndTime);
            llImage = itemView.findViewById(R.id.image_layout);
            llDownload = itemView.findViewById(R.id.ll_download);
            llUseMusic = itemView.findViewById(R.id.llUseMusic);
            ivDownload = itemView.findViewById(R.id.iv_dowload);
            ivPopularPlayPause = itemView.findViewById(R.id.ivPopularPlayPause);
            progressDownload = itemView.findViewById(R.id.donut_progress);
            // A maximum of 100 makes the progress ring read song.progress as a percentage.
            progressDownload.setMax(100);
        }
    }
}
