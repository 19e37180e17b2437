/*
 * Shows the videos of one folder from LocalVideoFragment.folderVideos, keyed by the host
 * fragment's dir id, with ad placeholder rows put into a separate display list at construction.
 * getItemViewType maps each entry to an ad slot or a video row, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder then either moves the single loaded ad view into the slot
 * or fills the title, duration and thumbnail. The NativeAdLoader made in the constructor reports
 * back through adListener, whose success callback rebinds everything so the ad appears. Tapping a
 * video probes it with MediaMetadataRetriever and opens the time-based trim screen with a Time
 * extra of 30.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.imageselect.LocalVideoFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.videofolder.FolderVideosFragment;
import app.model.VideoItem;
import app.ads.nativead.NativeAdListener;
import app.ads.nativead.NativeAdLoader;

import com.example.mbitlyrical.Trimer.activity.VideoTrimActivityByTime;
import com.example.mbitlyrical.Videogallery.view.CircleImageview;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists a folder's videos with ad placeholders mixed in. View type 1 is an ad slot and 0 is a
 * video row.
 */
public class FolderVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * videos is the folder's list as stored in LocalVideoFragment, while displayedVideos is what
     * the RecyclerView shows, placeholders included. Every adapter position indexes
     * displayedVideos only.
     */
    public List<VideoItem> videos;
    public List<VideoItem> displayedVideos;

    public LocalVideoFragment videoFragment;
    public FolderVideosFragment host;
    public RequestManager glide;
    public NativeAdLoader adLoader;
    /**
     * Holds the last view returned by adLoader.getAdView() and is reassigned on every ad bind.
     */
    public View adView;

    /**
     * onAdLoaded reports a load success, onAdFailedToLoad a load failure, onAdClicked a click and
     * onAdClickError a click failure. Only a success
     * refreshes the list, so ad slots bound earlier get their view.
     */
    public NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onAdLoaded(String status)
        {
            // do on load success
            notifyDataSetChanged();
            Logger.debug("NativeAdTag", "nativeAdLoadedSuccessfully : " + status);
            // The status text itself is used as the analytics event name.
            MyApplication.getInstance().logEvent(status, new Bundle());
        }

        @Override
        public void onAdFailedToLoad(String error) {
            // do on load failed
            Logger.debug("NativeAdTag", "nativeAdFailedToLoad : " + error);
            // If logging the event throws, the exception is printed and otherwise ignored, so this
            // callback never throws.
            try {
                MyApplication.getInstance().logEvent(error, new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            // on click
            Logger.debug("NativeAdTag", "nativeAdClick : ");
            MyApplication.getInstance().logEvent("our_native_ad_click_for_song_list", new Bundle());
        }

        @Override
        public void onAdClickError(String error) {
            // on click failed
            Logger.debug("NativeAdTag", "nativeAdClickError : " + error);
            Bundle bundle = new Bundle();
            // Here the error text goes into the bundle under a fixed event name, while the load
            // callbacks use the text as the event name itself.
            bundle.putString("native_error", error);
            MyApplication.getInstance().logEvent("our_native_ad_click_error_for_song_list", bundle);
        }

    };

    public FolderVideoAdapter(FolderVideosFragment fragment, LocalVideoFragment videoFragment, final Context context)
    {
        host = fragment;
        // The folder must have a list under this key: a null here makes the copy below throw
        // NullPointerException.
        videos = videoFragment.folderVideos.get(fragment.getDirId());
        this.videoFragment = videoFragment;

        // displayedVideos starts as a copy, so clearing it below leaves videos and the entry in
        // videoFragment.folderVideos untouched.
        displayedVideos = new ArrayList<>(videos);

        List<VideoItem> videosWithAds = new ArrayList<>();

        // an ad placeholder follows the items at index 0, 15 and 31
        for(int i=0;i<displayedVideos.size();i++) {

            videosWithAds.add(displayedVideos.get(i));

            // Example: 40 videos give 43 rows, with ads at display positions 1, 17 and 34. A
            // folder of 16 videos gets two ads, one video gets one ad after it, and an empty
            // folder shows nothing.
            if (i==0 || i==15) {
                VideoItem adItem = new VideoItem();
                adItem.setAd(true);
                videosWithAds.add(adItem);
            }else if(i==31){
                VideoItem adItem = new VideoItem();
                adItem.setAd(true);
                videosWithAds.add(adItem);
            }
        }

        Logger.debug("SongNativeAd","before clear MusicData Size : "+displayedVideos.size());
        // This empties only the copy; the list shown from here on is videosWithAds.
        displayedVideos.clear();
        Logger.debug("SongNativeAd","after clear MusicData Size : "+displayedVideos.size());

        displayedVideos = videosWithAds;

        Logger.debug("SongNativeAd","after add MusicData Size : "+displayedVideos.size());

        // The loader gets the host activity, an int argument of 0 and two ad unit ids from string
        // resources. Its results arrive later on adListener.
        adLoader = new NativeAdLoader(this.videoFragment.requireActivity(),
                0,
                this.videoFragment.getString(R.string.admob_native_ad_id_for_song_list),
                this.videoFragment.getString(R.string.fb_native_ad_id_for_song_list),
                adListener);

        Logger.debug("NativeAdTag", "MyApter Call : " + 0);

        // Glide requests are bound to videoFragment's lifecycle, not to the host folder
        // fragment's.
        glide = Glide.with(this.videoFragment);
    }

    @Override
    public int getItemCount() {
        return displayedVideos.size();
    }

    @Override
    public int getItemViewType(int position) {

        // 1 is an ad slot, 0 a video row
        if(displayedVideos.get(position).isAd()){
            Logger.debug("SongNativeAd","Return AD_TYPE "+position);
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        // Type 1 holders are always AdViewHolder, since onCreateViewHolder creates one for that
        // type.
        int type = holder.getItemViewType();

        if(type == 1) {

            try {

                // Every ad slot shares this one view. A View can only have one parent, so it is
                // detached from its previous slot first, and only the slot bound last shows it.
                adView = adLoader.getAdView();

                Logger.debug("NativeTemplete", "onBindViewHolder :AD_TYPE " + position);

                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                ((AdViewHolder) holder).adContainer.removeAllViews();
                ((AdViewHolder) holder).adContainer.addView(adView);

            } catch (Exception e) {
                // Any failure leaves the slot without an ad view.
                Logger.debug("NativeTemplete", "Error  :AD_TYPE " + e.getMessage());
                e.printStackTrace();
            }

        }else {

            final VideoViewHolder videoHolder = (VideoViewHolder) holder;

            final VideoItem video = displayedVideos.get(position);

            // The duration is formatted for every non-ad row, search rows included.
            videoHolder.durationView.setText(formatDuration(video.getDuration()));

            // Search rows get a fixed icon, background and title instead of the video's own data.
            if (video.isSearch()) {
                glide.load(R.drawable.ic_search).into(videoHolder.thumbView);
                videoHolder.thumbView.setBackground(ContextCompat.getDrawable(videoFragment.requireActivity(), R.drawable.search_background));
                videoHolder.titleView.setText("Search");
            } else {
                videoHolder.titleView.setText(video.getTitle());
                // A uri that cannot be decoded shows the error drawable in the thumbnail.
                glide.load(video.getUri())
                        .apply(new RequestOptions()
                                .error(R.drawable.music_icon_selector))
                        .into(videoHolder.thumbView);
            }

            videoHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //handle click;
                    try {
                        // The retriever only probes the uri and is released at once.
                        // setDataSource throws for an unreadable source, and that is reported as
                        // an unsupported video before the trim screen opens.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        retriever.setDataSource(videoFragment.getContext(), video.getUri());
                        retriever.release();

                        Intent intent = new Intent(videoFragment.requireActivity(), VideoTrimActivityByTime.class);
                        intent.putExtra("SelectedVideoUri", video.getUri().toString());
                        intent.putExtra("Time", 30);

                        videoFragment.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(videoFragment.getContext(), "Video Not Supported!", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Only viewType 1 gets the ad container layout, and every other type is inflated as a
        // video row.
        if (viewType == 1) {

            Logger.debug("SongNativeAd","Ad_Type");

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.admob_native_ad_container_song_list_obj, parent, false);

            return new AdViewHolder(itemView, viewType);

        }else
        {
            try {

                Logger.debug("EPEP","onCreateViewHolder()");

                View itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.row_online_video_item, parent, false);
                return new VideoViewHolder(itemView);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView durationView;
        public CircleImageview thumbView;
        public LinearLayout containerLayout;

        public VideoViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.tvMusicName);
            TextView useMusicView = view.findViewById(R.id.tvUseMusic);
            durationView = view.findViewById(R.id.tvMusicEndTime);
            thumbView = view.findViewById(R.id.image_content);
            containerLayout = view.findViewById(R.id.image_layout);
            ImageView playPauseView = view.findViewById(R.id.ivPopularPlayPause);
        }
    }

    /**
     * Hours are not capped, while minutes and seconds stay within 0..59. Example: 3,725,000 ms
     * gives "01:02:05".
     */
    public String formatDuration(long d)
    {
        // Each field subtracts the whole larger units already counted. For 3,725,000 ms the
        // minutes are 62 − 60 = 2 and the seconds are 3725 − 62·60 = 5.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(d),
                TimeUnit.MILLISECONDS.toMinutes(d) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(d)),
                TimeUnit.MILLISECONDS.toSeconds(d) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(d)));
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public AdViewHolder(View itemView, int adType) {

            super(itemView);

            // This is the container that onBindViewHolder empties and refills with the shared ad
            // view.
            adContainer = itemView.findViewById(R.id.llContainer);

            Logger.debug("NativeAds", "Holder Call");

        }
    }

}
