/*
 * A RecyclerView adapter that lists themes in two settings: a paged list backed by a
 * ThemePageFragment, and the downloaded screen, whose rows come from
 * DownloadedActivity.filteredVideos. items() chooses the backing list, and getItemViewType maps
 * each position to a video row (0), a native ad row (1) or a trailing loading/retry row (4);
 * onCreateViewHolder and onBindViewHolder branch on those same codes. Tapping a video row either
 * starts a DownloadJob, guarded by the global MyApplication.downloadInProgress flag, or calls
 * playVideo. playVideo makes sure the decrypted and extracted files exist on disk, then hands a
 * "?"-joined path string to the hosting activity. getFilter narrows the unfiltered videos list by
 * name into filteredVideos and refreshes the grid.
 */
package app.music.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadJob;
import app.util.Logger;
import app.model.ThemeItem;
import app.pager.ThemePageFragment;
import app.storage.FileStorage;

import app.ads.BannerAdLoader;

import com.example.mbitlyrical.View.RectImageView;
import com.example.mbitlyrical.View.waveView.AVLoadingIndicatorView;
import com.example.mbitlyrical.View.waveView.LineScalePulseOutRapidIndicator;
import com.example.mbitlyrical.activity.DownloadedActivity;
import com.example.mbitlyrical.activity.MainActivity;
import com.example.mbitlyrical.activity.UnityPlayerActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Thumbnail placeholder colors; randomColor picks one on every bind, so a recycled row can
     * show a different placeholder each time it is bound.
     */
    public ColorDrawable[] colors = new ColorDrawable[] {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };

    /**
     * playVideo casts this to DownloadedActivity or MainActivity, and items() casts it to
     * DownloadedActivity when fragment is null, so it must be one of those activities.
     */
    public Context context;
    /**
     * Null for the downloaded-screen constructor. When set, its themes list supplies the rows and
     * its allLoaded and loadFailed flags drive the footer row; loadNativeAd and bindLoadingItem
     * dereference it.
     */
    public ThemePageFragment fragment;
    /**
     * The downloaded screen's unfiltered themes, which getFilter reads from.
     */
    public ArrayList<ThemeItem> videos;

    /**
     * themes is kept as videos, the source for getFilter; in fragment mode the rows themselves
     * still come from fragment.themes through items().
     */
    public VideoListAdapter(Context context, ArrayList<ThemeItem> themes, boolean fav, ThemePageFragment fragment) {
        this.context = context;
        this.videos = themes;
        this.fragment = fragment;
    }

    /**
     * The downloaded screen's grid: no fragment, and the rows are the activity's filteredVideos.
     */
    public VideoListAdapter(Context context, ArrayList<ThemeItem> themes) {
        this(context, themes, true, null);
    }

    /**
     * Every position in the adapter indexes this list. The list is looked up again on each call,
     * so a filteredVideos list swapped in by publishResults is used from the next notify onward.
     */
    public ArrayList<ThemeItem> items() {
        return fragment != null ? fragment.themes : ((DownloadedActivity) context).filteredVideos;
    }

    /**
     * Views of one video row; bindVideoItem and the click handlers toggle the indicator, counter,
     * mask, download icon and use icon to show one of three states.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView useThemeIcon;
        public LinearLayout nameLayout;
        public RectImageView thumb;
        public TextView nameText;
        public ImageView downloadIcon;
        public LinearLayout downloadMask;
        public AVLoadingIndicatorView loadingIndicator;
        public TextView counterText;

        public VideoHolder(View itemView) {
            super(itemView);

            useThemeIcon = itemView.findViewById(R.id.tvUseTheme);
            nameLayout = itemView.findViewById(R.id.llName);
            thumb = itemView.findViewById(R.id.ivThumb);
            nameText = itemView.findViewById(R.id.tvVideoName);
            downloadIcon = itemView.findViewById(R.id.ivThumbDownload);
            downloadMask = itemView.findViewById(R.id.downloadMask);
            loadingIndicator = itemView.findViewById(R.id.indicator);
            counterText = itemView.findViewById(R.id.tvCounter);
        }
    }

    /**
     * Footer row, which shows either the progress bar or the retry button, as chosen by
     * bindLoadingItem.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public Button retryButton;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            retryButton = itemView.findViewById(R.id.btnRetry);
        }
    }

    /**
     * container is the view with id unified, which loadNativeAd casts to NativeAdView once an ad
     * arrives.
     */
    public class NativeAdHolder extends RecyclerView.ViewHolder {

        public View container;

        public NativeAdHolder(View itemView, int media) {
            super(itemView);
            container = itemView.findViewById(R.id.unified);
        }
    }

    /**
     * Takes the text after the last "/" and drops everything from the last "." onward, e.g.
     * "/v/song.mp4" gives "song.mp4" and then "song", and "a.b.mp4" gives "a.b". With no "/" the
     * whole string is kept; with no "." in the file name, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public String fileNameWithoutExtension(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * A new Random is made on each call, and nextInt(8) picks uniformly among the eight colors.
     */
    public ColorDrawable randomColor() {
        return colors[new Random().nextInt(colors.length)];
    }

    /**
     * Each bind of an ad row sends a new request with the ad unit id from resources and a request
     * built by BannerAdLoader. Any exception, including a null fragment on the downloaded screen,
     * is caught and logged, so the row just stays unfilled.
     */
    public void loadNativeAd(NativeAdHolder helper, int position) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(fragment.getActivity(), fragment.getActivity().getString(R.string.native_advance_id));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Assumes the unified view in the ad layout is a NativeAdView; a different
                    // type would throw ClassCastException inside the callback.
                    NativeAdView adView = (NativeAdView) helper.container;

                    Logger.log("NativeAdCreateVideo", "onUnifiedNativeAdLoaded ");

                    populateNativeAdView(nativeAd, adView);
                }
            });
            // Default video options are attached so the native ad can carry video media content.
            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
            adOptionsBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptionsBuilder.build());

            // Each callback only forwards to super, so a failed load is not retried and leaves the
            // row empty.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdLoader adLoader = builder.build();
            adLoader.loadAd(new BannerAdLoader().buildRequest(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the item once and captures it in all four click listeners, so a later tap acts on the
     * item that was bound, even if the list has since changed.
     */
    public void bindVideoItem(int position, VideoHolder holder) {
        try {
            // Following code is for the video views
            ThemeItem item = items().get(position);
            // While Glide loads the thumbnail URL, a random color from colors fills the image.
            Glide.with(holder.thumb).load(item.getThumbUrl()).apply(new RequestOptions().placeholder(randomColor())).into(holder.thumb);
            Logger.info("getSmallThumb", item.getThumbUrl());
            holder.nameText.setText(item.getName());
            holder.loadingIndicator.setIndicator(new LineScalePulseOutRapidIndicator());
            // Animates only positions past the highest one already animated.
            startEntryAnimation(holder.itemView, position);
            // Tags are reset on every bind, so a recycled view carries its current position rather
            // than the one it had before.
            holder.itemView.setTag(position);
            holder.counterText.setTag(position);

            // Two blocks run in turn: this one picks downloaded versus not, and the next overrides
            // it when a download is running. The net result has three states: downloading shows
            // the indicator, counter and mask; downloaded shows only the use icon; otherwise only
            // the download icon shows. For example, isDownloaded false and isDownloading true with
            // progress 42 shows the indicator with "42".
            if (item.isDownloaded()) {
                holder.loadingIndicator.setVisibility(View.GONE);
                holder.counterText.setVisibility(View.GONE);
                holder.downloadMask.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);//Download Button
                holder.useThemeIcon.setVisibility(View.VISIBLE);//Use Now Symbol==
            } else {
                holder.loadingIndicator.setVisibility(View.GONE);
                holder.counterText.setVisibility(View.GONE);
                holder.downloadMask.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);//Download Button
                holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
            }

            // Downloading wins over downloaded, because this block runs last and sets every view
            // again.
            if (item.isDownloading()) {
                holder.loadingIndicator.setVisibility(View.VISIBLE);
                holder.counterText.setVisibility(View.VISIBLE);
                holder.downloadMask.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);//Download Button
                // Appending "" turns the progress value into text, since setText with a bare int
                // would be read as a resource id.
                holder.counterText.setText(item.getProgress() + "");
                holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
            } else {
                holder.loadingIndicator.setVisibility(View.GONE);
                holder.counterText.setVisibility(View.GONE);
                holder.downloadMask.setVisibility(View.GONE);
                if (item.isDownloaded()) {
                    holder.downloadIcon.setVisibility(View.GONE);//Download Button
                    holder.downloadMask.setVisibility(View.GONE);
                    holder.useThemeIcon.setVisibility(View.VISIBLE);//Use Now Symbol==
                } else {
                    holder.downloadMask.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);//Download Button
                    holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
                }
            }

            // All four click handlers on the row share the same logic and must be kept in sync. A
            // downloaded item plays at once; otherwise a download starts only when
            // MyApplication.downloadInProgress is false.
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDownloaded()) {
                        //Use Theme
                        playVideo(item);
                    } else {
                        // The flag is set before the job is created, so any tap on any row while
                        // it is true only shows the toast. Because the flag is global, at most one
                        // download can be started from here at a time.
                        if (!MyApplication.downloadInProgress) {
                            MyApplication.downloadInProgress = true;
                            // The row switches to the downloading look at once, with the counter
                            // at "0", rather than waiting for the next bind.
                            holder.loadingIndicator.setVisibility(View.VISIBLE);
                            holder.counterText.setVisibility(View.VISIBLE);
                            holder.downloadMask.setVisibility(View.VISIBLE);
                            holder.counterText.setText("0");
                            holder.downloadIcon.setVisibility(View.GONE);//Download Button
                            holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
                            // The job is created with the item and context, and the reference is
                            // not kept here.
                            new DownloadJob(item, context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDownloaded()) {
                        //Use Theme
                        playVideo(item);
                    } else {
                        //Download
                        if (!MyApplication.downloadInProgress) {
                            MyApplication.downloadInProgress = true;
                            holder.loadingIndicator.setVisibility(View.VISIBLE);
                            holder.counterText.setVisibility(View.VISIBLE);
                            holder.downloadMask.setVisibility(View.VISIBLE);
                            holder.counterText.setText("0");
                            holder.downloadIcon.setVisibility(View.GONE);//Download Button
                            holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
                            new DownloadJob(item, context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDownloaded()) {
                        //Use Theme
                        playVideo(item);
                    } else {
                        //Download
                        if (!MyApplication.downloadInProgress) {
                            MyApplication.downloadInProgress = true;
                            holder.loadingIndicator.setVisibility(View.VISIBLE);
                            holder.counterText.setVisibility(View.VISIBLE);
                            holder.downloadMask.setVisibility(View.VISIBLE);
                            holder.counterText.setText("0");
                            holder.downloadIcon.setVisibility(View.GONE);//Download Button
                            holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
                            new DownloadJob(item, context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            holder.useThemeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isDownloaded()) {
                        //Use Theme
                        playVideo(item);
                    } else {
                        //Download
                        if (!MyApplication.downloadInProgress) {
                            MyApplication.downloadInProgress = true;
                            holder.loadingIndicator.setVisibility(View.VISIBLE);
                            holder.counterText.setVisibility(View.VISIBLE);
                            holder.downloadMask.setVisibility(View.VISIBLE);
                            holder.counterText.setText("0");
                            holder.downloadIcon.setVisibility(View.GONE);//Download Button
                            holder.useThemeIcon.setVisibility(View.GONE);//Use Now Symbol==
                            new DownloadJob(item, context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps run in order: hide the Unity splash view, make sure the archive is decrypted and
     * extracted, make sure the video is decrypted, build the path string, update the Unity
     * activity, then hand the string to the host activity.
     */
    public void playVideo(ThemeItem item) {
        try {
            // The static reference may be null; any exception here is only logged and playback
            // preparation carries on.
            UnityPlayerActivity activity = MyApplication.unityPlayerActivity;
            if (activity != null) {
                activity.splashView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //if the decrypted archive is missing, decrypt and unzip it
        File archiveZip = new File(item.getDecryptedArchivePath());
        // Three cases: no decrypted zip means decrypt and then unzip; the zip present but no
        // extract dir means unzip only; both present means nothing is done. Only the directory's
        // existence is checked, so a partly extracted directory counts as done.
        if (!archiveZip.exists()) {
            //decrypt the files
            File encryptedArchive = new File(item.getArchiveFilePath());
            FileStorage.decryptFile(context, encryptedArchive, archiveZip);
            //unzip the archive
            try {
                // On an unzip failure the decrypted zip is dropped, so that the next tap unpacks
                // again, and nothing is played.
                FileStorage.unzipFile(new File(item.getDecryptedArchivePath()), new File(item.getExtractDir()));
            } catch (IOException e) {
                e.printStackTrace();
                archiveZip.delete();
                return;
            }
        } else if (!(new File(item.getExtractDir())).exists()) {
            //unzip the archive
            try {
                FileStorage.unzipFile(new File(item.getDecryptedArchivePath()), new File(item.getExtractDir()));
            } catch (IOException e) {
                e.printStackTrace();
                // Dropping the zip here as well sends the next tap down the first branch, which
                // decrypts it again from the encrypted archive before unzipping.
                archiveZip.delete();
                return;
            }
        }
        //if the video is missing, decrypt it
        File videoFile = new File(item.getDecryptedVideoPath());
        // The decrypted video is reused if it already exists; it is decrypted only when missing.
        if (!videoFile.exists()) {
            File videoFileIn = new File(item.getVideoFilePath());
            FileStorage.decryptFile(context, videoFileIn, videoFile);
        }

        String videoUri = item.getDecryptedVideoPath();
        String videoTitle = fileNameWithoutExtension(item.getDecryptedVideoPath());
        String extractDir = item.getExtractDir();
        // The image, song and json files are expected at these fixed names inside the extract dir.
        String bigImageName = extractDir + File.separator + "ibig.jpg";
        String songPackName = item.getExtractDir() + File.separator + "song.mp3";
        String jsonFile = item.getExtractDir() + File.separator + "json.json";

        // Five parts are joined with "?". For an extract dir "/p" and a video "/v/song.mp4" the
        // result is "/p/ibig.jpg?/p/song.mp3?/p/json.json?/v/song.mp4?song". The paths themselves
        // must therefore not contain "?".
        String finalString = bigImageName + "?" + songPackName + "?" + jsonFile + "?" + videoUri + "?" + videoTitle;
        // Failures in this block are only logged, so openTemplateOrFinish still runs afterwards.
        // That final call requires context to be a MainActivity or the DownloadedActivity.
        try {
            // pendingTemplate gets only the last two parts, video path and title, not the full
            // five-part string.
            MyApplication.getInstance().unityActivity.pendingTemplate = videoUri + "?" + videoTitle;
            MyApplication.getInstance().unityActivity.selectedParticleIndex = -1;
            Logger.info("finalString", finalString);
            MyApplication.getInstance().unityActivity.loadParticles();
            MyApplication.getInstance().unityActivity.showMainUi();
            MyApplication.getInstance().unityActivity.showLyricsPanel();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The downloaded screen takes the string through selectTemplate; any other context is cast
        // to MainActivity, which throws ClassCastException for other activities.
        if (context instanceof DownloadedActivity) {
            ((DownloadedActivity) context).selectTemplate(finalString);
        } else {
            ((MainActivity) context).openTemplateOrFinish(finalString);
        }
    }

    /**
     * Reached only for the footer row, which getItemCount adds only when fragment is non-null, so
     * fragment is set here.
     */
    public void bindLoadingItem(LoadingHolder holder) {
        if (fragment.loadFailed) {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // The retry tap shows the progress bar before calling loadMore, so the row reads as
        // loading at once; the next bind sets the state again from loadFailed.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.retryButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                fragment.loadMore();
            }
        });
    }

    /**
     * All asset views are first registered by id, then filled. Headline and media are always set;
     * each optional asset is hidden when its value is null. setNativeAd comes last, after the
     * views are filled.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when they are missing.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            // The icon uses GONE, which frees its space, while the other missing assets use
            // INVISIBLE, which keeps their space in the layout.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with the ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Highest position animated so far. It is only raised, so scrolling back to earlier rows never
     * animates them again. For example, after rows 0 to 5 have appeared, row 3 binds without
     * animation.
     */
    public int lastAnimatedPosition = -1;

    public void startEntryAnimation(View v, int position) {
        if (position > lastAnimatedPosition) {
            // Scales from 0 to full size about the view's center over 400 ms.
            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            v.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * With no fragment, as on the downloaded screen, there is never a footer row, and the count
     * equals the filtered list size.
     */
    @Override
    public int getItemCount() {
        // When allLoaded is true the count is only the list size and no footer row exists. When it
        // is false, one extra row is added after the last item and gets view type 4. For example,
        // 10 items with allLoaded false gives 11 rows, and position 10 is the loading/retry row.
        return (fragment == null || fragment.allLoaded ? 0 : 1) + items().size();
    }

    /**
     * Returns 4 for any position at or past the end of fragment.themes, 1 for items flagged as
     * native ads, and 0 for video rows. These three values must match the checks in
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= items().size()) {
            return 4;
        } else {
            if (items().get(position).isAd()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Branches on the holder's own view type, which was fixed when onCreateViewHolder made
            // it from getItemViewType, so each cast matches its holder class.
            if (holder.getItemViewType() == 1) {
                Logger.debug("NativeAds", "Posiion : " + position);
                loadNativeAd((NativeAdHolder) holder, position);
            } else if (holder.getItemViewType() == 4) {
                bindLoadingItem((LoadingHolder) holder);
            } else {
                bindVideoItem(position, (VideoHolder) holder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * viewType comes from getItemViewType. Type 1 inflates the ad layout, 4 inflates the loading
     * row, and anything else inflates a video row. If inflation throws, the exception is only
     * logged and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == 1) {
                View layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified_cat_item_second_view, parent, false);
                return new NativeAdHolder(layoutView, viewType);
            } else if (viewType == 4) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(layoutView);
            } else {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_item, parent, false);
                return new VideoHolder(layoutView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The downloaded screen's search: the themes whose name holds the text become its rows.
     */
    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so only publishResults touches the activity and the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<ThemeItem> found = new ArrayList<>();
                for (ThemeItem video : videos) {
                    // The match is a case-insensitive substring test using the default locale, so
                    // "Love" matches "my love song" and empty text keeps every theme. A theme with
                    // a null name would throw here.
                    if (video.getName().toLowerCase().contains(text.toString().toLowerCase())) {
                        found.add(video);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                ((DownloadedActivity) context).filteredVideos = (ArrayList<ThemeItem>) results.values;
                // The whole row set may change, so every row is refreshed rather than reporting
                // individual inserts or removals.
                notifyDataSetChanged();
            }
        };
    }
}
