/*
 * A RecyclerView adapter shows the songs held by a SongListFragment using three kinds of row: song
 * rows, native ad rows for entries flagged as placeholders, and a trailing loading or retry footer
 * shown while more pages remain. Tapping a song row either asks the fragment to download it or,
 * once it is downloaded, decrypts it to a zip and unzips it into a folder. The unpacked song is
 * then either previewed through ThemeManager or handed to the Unity player together with its
 * lyrics json, which closes the activity. A single ad view from NativeAdLoader is moved into
 * whichever ad row is being bound, and a finished ad load rebinds the whole list. playingPosition
 * is shared by bind and the click handlers to mark the row being previewed.
 */
package app.music.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mbitlyrical.View.DonutProgress;
import com.example.mbitlyrical.activity.OnlineSongActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;
import com.unity3d.player.UnityPlayer;

import app.util.Logger;
import app.model.Song;
import app.pager.SongListFragment;
import app.player.ThemeManager;
import app.storage.FileStorage;
import app.storage.PrefStore;
import app.storage.ThemeFileStore;
import app.ads.RemoteConfig;
import app.ads.nativead.NativeAdListener;
import app.ads.nativead.NativeAdLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ThemeManager audioPlayer;
    /**
     * Adapter position of the row being previewed, or -1 for none; when it is -1, bind leaves each
     * row's selected state and play/pause icon as they are.
     */
    public int playingPosition = -1;
    /**
     * Passed through to every playAudio call; it starts at -1 until setPageIndex is called.
     */
    public int pageIndex = -1;
    public SongListFragment songSource;
    /**
     * Holds the last view returned by adLoader; the same view is moved between ad rows rather than
     * one being created per row.
     */
    public View adView;
    public NativeAdLoader adLoader;
    /**
     * Of these callbacks only onAdLoaded changes the UI; the other three only log and record
     * analytics events.
     */
    public NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdFailedToLoad(String errorMsg) {
            Logger.d("NativeAdTag", "nativeAdFailedToLoad : " + errorMsg);
            try {
                // Any exception from recording the event is printed and swallowed, so a failed ad
                // load never propagates out of the callback.
                MyApplication.getInstance().logEvent(errorMsg, new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            Logger.d("NativeAdTag", "nativeAdClick : ");
            MyApplication.getInstance().logEvent("our_native_ad_click_for_song_list", new Bundle());
        }

        @Override
        public void onAdLoaded(String advertiserName) {
            // Rebinds every row so that placeholder rows bound before the ad arrived are bound
            // again and receive the loaded ad view.
            notifyDataSetChanged();
            Logger.d("NativeAdTag", "nativeAdLoadedSuccessfully : " + advertiserName);
            // The advertiser name itself is used as the analytics event name.
            MyApplication.getInstance().logEvent(advertiserName, new Bundle());
        }

        @Override
        public void onAdClickError(String reason) {
            Logger.d("NativeAdTag", "nativeAdClickError : " + reason);
            Bundle bundle = new Bundle();
            bundle.putString("native_error", reason);
            MyApplication.getInstance().logEvent("our_native_ad_click_error_for_song_list", bundle);


        }
    };

    /**
     * The songs argument is not stored; every row is read from songSource.songs, so the fragment
     * owns the list and its loading flags.
     */
    public SongListAdapter(ArrayList<Song> songs, Context context, SongListFragment songSource) {
        this.context = context;
        audioPlayer = new ThemeManager();
        // The returned instance is not kept.
        PrefStore.getInstance(context);
        this.songSource = songSource;
        // The ad source selector comes from remote config as a string: "2" gives 2, while a
        // missing key gives the default "0" and an unparsable value leaves 0 after the exception
        // is printed.
        int adSource = 0;
        try {
            adSource = Integer.parseInt(RemoteConfig.getInstance(SongListAdapter.this.context).getString("pref_native_ad_for_song_list", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loader receives the selector, both ad unit ids from resources and adListener, which
        // is already assigned because field initialisers run before this body.
        adLoader = new NativeAdLoader(SongListAdapter.this.context, adSource, SongListAdapter.this.context.getString(R.string.admob_native_ad_id_for_song_list), SongListAdapter.this.context.getString(R.string.fb_native_ad_id_for_song_list), adListener);
        Logger.d("NativeAdTag", "MyApter Call : " + adSource);
    }

    /**
     * Only pageIndex is stored; categoryName is not read.
     */
    public void setPageIndex(String categoryName, int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * With 20 songs and allLoaded false this returns 21, and position 20 becomes the footer.
     */
    @Override
    public int getItemCount() {
        // One extra footer row for the loading indicator until everything is loaded
        return songSource.allLoaded ? songSource.songs.size() : songSource.songs.size() + 1;
    }

    /**
     * Codes: 0 for a song, 1 for an ad, 4 for the footer; onCreateViewHolder and onBindViewHolder
     * branch on these same numbers, so all three must change together.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the song list only occur for the footer row. Ads are Song
        // entries flagged by isPlaceholder().
        if (position < songSource.songs.size()) {
            if (songSource.songs.get(position).isPlaceholder()) {
                Logger.d("SongNativeAd", "Return AD_TYPE " + position);
                return 1;
            } else {
                return 0;
            }
        } else {
            return 4;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.d("NativeAdTag", "onBindViewHolder : " + position);
        // Every ad row shows the one shared ad view, so binding a second ad row takes it away from
        // the first.
        if (holder.getItemViewType() == 1) {
            try {

                adView = adLoader.getAdView();
                Logger.d("NativeAdTag", "onBindViewHolder :AD_TYPE " + position);
                // A view can have only one parent, so it is detached from the row that showed it
                // last; otherwise addView would throw IllegalStateException. Any exception here is
                // logged and the row is left as it was.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                } else {
                    Logger.d("NativeAdTag", "onBindViewHolder :AD_TYPE Null Found " + position);
                }
                ((AdViewHolder) holder).getContainer().removeAllViews();
                ((AdViewHolder) holder).getContainer().addView(adView);

            } catch (Exception e) {
                Logger.d("NativeAdTag", "Error  :AD_TYPE " + e.getMessage());
                e.printStackTrace();
            }


        } else if (holder.getItemViewType() == 4) {
            bindLoadingHolder((LoadingViewHolder) holder);
        } else {
            SongViewHolder songHolder = (SongViewHolder) holder;
            final Song song = songSource.songs.get(position);
            songHolder.musicName.setText(song.name);
            // Every song row shows this same fixed text regardless of the song.
            songHolder.endTimeText.setText("00.30");

            // Undownloaded songs show the download controls, and downloaded ones show the
            // use-music button instead.
            if (!song.downloaded) {
                songHolder.downloadLayout.setVisibility(View.VISIBLE);
                songHolder.useMusicLayout.setVisibility(View.GONE);
            } else {
                songHolder.downloadLayout.setVisibility(View.GONE);
                songHolder.useMusicLayout.setVisibility(View.VISIBLE);
            }

            // Only the row whose position equals playingPosition shows the pause icon; all other
            // rows are unselected and show play.
            if (playingPosition != -1) {
                if (playingPosition == position) {
                    songHolder.contentImage.setSelected(true);
                    songHolder.useMusicText.setSelected(true);
                    songHolder.useMusicText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));


                    songHolder.playPauseIcon.setImageResource(R.drawable.icon_player_pause);
                    Logger.d("check", "T checked=" + playingPosition + "  Position=" + position);
                } else {
                    songHolder.contentImage.setSelected(false);
                    songHolder.useMusicText.setSelected(false);
                    songHolder.useMusicText.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));


                    songHolder.playPauseIcon.setImageResource(R.drawable.icon_player_play);
                    Logger.d("check", "F checked=" + playingPosition + "  Position=" + position);

                }
            }

            // The donut and the download icon are switched only for undownloaded songs; downloaded
            // rows hide the whole download layout.
            if (!song.downloaded) {
                Logger.d("CCC", "" + position + "isAvailableOffline==false");


                if (song.downloading) {
                    Logger.d("CCCCC", "" + position + "isDownloading==true:::" + song.progress);

                    songHolder.downloadIcon.setVisibility(View.GONE);
                    songHolder.downloadProgress.setVisibility(View.VISIBLE);
                    // The donut max is 100, so progress is read as a percentage and
                    // truncated, e.g. 42.7 shows 42.
                    songHolder.downloadProgress.setProgress((int) song.progress);

                } else {
                    Logger.d("CCC", "" + position + "isDownloading==false");

                    songHolder.downloadIcon.setVisibility(View.VISIBLE);
                    songHolder.downloadProgress.setVisibility(View.GONE);

                }
            }


            // The use button makes sure the song is unpacked, then sends it on. The order matters:
            // decrypt the encrypted file to the zip if the zip is missing, unzip it into the
            // folder if the folder is missing, and only then play.
            songHolder.useMusicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!new File(song.getZipPath()).exists()) {
                        FileStorage.decryptFile(context, new File(song.getEncryptedPath()), new File(song.getZipPath()));
                    }

                    if (!new File(song.getFolderPath()).exists()) {
                        try {
                            FileStorage.unzipFile(new File(song.getZipPath()), new File(song.getFolderPath()));
                        } catch (IOException e) {
                            // A failed unzip leaves neither the partial folder nor the zip, so the
                            // next tap redoes both, and the song is not handed to playSong.
                            e.printStackTrace();
                            ThemeFileStore.deleteChildren(new File(song.getFolderPath()));
                            new File(song.getFolderPath()).delete();
                            new File(song.getZipPath()).delete();
                            Toast.makeText(context, "File not supported!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    // playSong reads this static path, so it must be set before the call.
                    ThemeManager.currentAudioPath = song.getAudioPath();


                    // For a folder "/data/song1" this gives "/data/song1/json.json".
                    String jsonPath = song.getFolderPath() + File.separator + "json.json";
                    playSong(jsonPath);

                }
            });

            // The lambda captures the position at bind time and reads the song through
            // songSource.songs. A downloaded song toggles its preview; an undownloaded one starts
            // its download.
            songHolder.imageLayout.setOnClickListener(view -> {
                if (songSource.songs.get(position).downloaded) {

                    Logger.d("SELELLELLEPOS", "cp" + playingPosition + "==" + position);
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

                    // The new state is the opposite of the view's current selected state, and the
                    // check below reads that new state to decide whether to play or stop.
                    if (songHolder.contentImage.isSelected()) {
                        songHolder.contentImage.setSelected(false);
                        songHolder.useMusicText.setSelected(false);

                        songHolder.playPauseIcon.setImageResource(R.drawable.icon_player_play);
                    } else {
                        songHolder.contentImage.setSelected(true);
                        songHolder.useMusicText.setSelected(true);

                        songHolder.playPauseIcon.setImageResource(R.drawable.icon_player_pause);
                    }


                    if (songHolder.contentImage.isSelected()) {
                        // Selecting remembers this row, asks the activity to reset its playing
                        // item, and plays the audio with true; nothing is played when the audio
                        // path is null.
                        playingPosition = position;
                        if (songSource.songs.get(position).getAudioPath() != null) {

                            ((OnlineSongActivity) context).resetPlayingItem();
                            audioPlayer.playAudio(songSource.songs.get(position).getAudioPath(), true, pageIndex);
                            ThemeManager.selectedIndex = position;
                        }

                    } else {

                        // Deselecting clears playingPosition and calls playAudio with false for
                        // the same path.
                        playingPosition = -1;
                        audioPlayer.playAudio(songSource.songs.get(position).getAudioPath(), false, pageIndex);
                    }

                    // A full rebind is needed because the row that was playing before must switch
                    // back to the play icon.
                    notifyDataSetChanged();
                } else {

                    // Nothing is downloaded when checkNetwork returns false.
                    if (!new ThemeManager().checkNetwork(context, true)) {
                        return;
                    }
                    // The downloading flag is set before startDownload, so repeated taps while a
                    // download runs do not start it a second time.
                    if (!song.downloading) {
                        song.setDownloading(true);
                        songSource.startDownload(song);
                    }
                }
            });

            // The download icon uses the same network check and guard as tapping an undownloaded
            // row.
            songHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!new ThemeManager().checkNetwork(context, true)) {
                        return;
                    }
                    if (!song.downloading) {
                        song.setDownloading(true);
                        songSource.startDownload(song);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 1 and 4 get their own layouts, and every other code falls through to the song
        // row.
        if (viewType == 1) {
            Logger.d("SongNativeAd", "Ad_Type");

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.admob_native_ad_container_song_list_obj, parent, false);
            return new AdViewHolder(v, viewType);

        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_item, parent, false);
            return new SongViewHolder(view);
        }

    }

    /**
     * Does nothing unless the Unity activity exists. addMusicClicked picks the mode: lyrics mode
     * sends "<audio>?<json>" and shows the lyrics panel, while slideshow mode sends the audio
     * alone, clears the flag and shows the slideshow panel. Both modes then finish this activity.
     */
    public void playSong(String jsonPath) {

        if (MyApplication.unityPlayerActivity != null) {
            if (!ThemeManager.currentAudioPath.equals("")) {
                String audioUriToSendUnity = ThemeManager.currentAudioPath;
                if (!MyApplication.unityPlayerActivity.addMusicClicked) {
                    Logger.w("VVV", "isLyrics");
                    // Unity expects "<audio path>?<lyrics json path>"
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadMyLyricsAndSong", audioUriToSendUnity + "?" + jsonPath);
                    MyApplication.unityPlayerActivity.showLyricsPanel();
                } else {
                    UnityPlayer.UnitySendMessage("SelectMusic", "LoadSlideshowMusic", audioUriToSendUnity);
                    Logger.w("VVV", "isslideshow");
                    MyApplication.unityPlayerActivity.addMusicClicked = false;
                    MyApplication.unityPlayerActivity.showSlideshowPanel();
                }
                ((OnlineSongActivity) context).finish();
            } else {
                // An empty currentAudioPath means no song was chosen, so the user is told and the
                // activity stays open.
                Toast.makeText(context, "Must select audio", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The footer shows the retry button after a failed page load and a progress bar otherwise, so
     * it always matches songSource.loadFailed at bind time.
     */
    public final void bindLoadingHolder(final LoadingViewHolder holder) {
        if (songSource.loadFailed) {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind; on retry it shows the progress bar at once,
        // before loadMoreSongs has any result.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.retryButton.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.VISIBLE);
                songSource.loadMoreSongs();
            }
        });
    }

    /**
     * An inner class, so each footer holder is tied to its adapter instance.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadingBar;
        public Button retryButton;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingBar = itemView.findViewById(R.id.progressBar);
            retryButton = itemView.findViewById(R.id.btnRetry);
        }
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView musicName;
        public ImageView contentImage;
        public TextView useMusicText;
        public TextView endTimeText;
        public LinearLayout imageLayout;
        public LinearLayout downloadLayout;
        public ImageView playPauseIcon;
        public LinearLayout useMusicLayout;
        public ImageView downloadIcon;
        public DonutProgress downloadProgress;

        public SongViewHolder(View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.tvMusicName);
            contentImage = itemView.findViewById(R.id.image_content);
            useMusicText = itemView.findViewById(R.id.tvUseMusic);
            endTimeText = itemView.findViewById(R.id.tvMusicEndTime);
            imageLayout = itemView.findViewById(R.id.image_layout);
            downloadLayout = itemView.findViewById(R.id.ll_download);
            useMusicLayout = itemView.findViewById(R.id.llUseMusic);
            playPauseIcon = itemView.findViewById(R.id.ivPopularPlayPause);
            downloadIcon = itemView.findViewById(R.id.iv_dowload);
            downloadProgress = itemView.findViewById(R.id.donut_progress);
            // With a maximum of 100, the value passed in bind is read as a percentage.
            downloadProgress.setMax(100);


        }
    }

    /**
     * Holds only the container that onBindViewHolder fills with the shared ad view.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;

        public AdViewHolder(View itemView, int type) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.llContainer);
            Logger.d("NativeAds", "Holder Call");

        }

        LinearLayout getContainer() {
            return adContainer;
        }


    }
}
