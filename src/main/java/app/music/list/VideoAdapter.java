/*
 * Lists the ThemeItems found in SearchActivity.displayItems, with thumbnail, name, a scale-in
 * animation and the download state. Tapping a row either opens a downloaded theme or starts a
 * DownloadJob. A global MyApplication.downloadInProgress flag allows only one job to start at a
 * time. Opening decrypts and unzips the theme archive if needed, decrypts the video bundle, and
 * primes the Unity activity's pendingTemplate and selection. It then passes a "?"-joined string of
 * the theme's files to SearchActivity.showAdThenLaunch. getFilter matches names against the full
 * videos list and replaces displayItems, so the context given as activityContext must be a
 * SearchActivity.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadJob;
import app.model.ThemeItem;
import app.storage.FileStorage;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.mbitlyrical.View.waveView.AVLoadingIndicatorView;
import com.example.mbitlyrical.View.waveView.LineScalePulseOutRapidIndicator;
import com.example.mbitlyrical.activity.SearchActivity;
import com.example.mbitlyrical.application.MyApplication;
import com.mbit.lyricsvideostatus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {
    private Context context;
    private Random random;
    /**
     * Full, unfiltered source list. Rows are bound from the activity's displayItems, which
     * filtering replaces.
     */
    public ArrayList<ThemeItem> videos;
    public ColorDrawable colors[] = {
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
     * Highest position animated so far. Only rows beyond it animate, so scrolling back shows no
     * animation. Starting at -1 lets row 0 animate, and filtering does not reset it.
     */
    public int lastAnimatedPosition = -1;

    /**
     * Only activityContext is stored; the first context and the offline flag are not kept. The
     * stored context is what every SearchActivity cast relies on.
     */
    public VideoAdapter(Context context, ArrayList<ThemeItem> videos, boolean offline, Context activityContext) {
        this.random = new Random();
        this.context = activityContext;
        this.videos = videos;
    }

    public ColorDrawable randomColor() {
        return colors[random.nextInt(colors.length)];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * The whole bind sits in one try block, so an exception is only printed and the row keeps
     * whatever was set before the throw.
     */
    public void bindVideo(final int position, final VideoViewHolder videoViewHolder) {
        try {
            final ThemeItem video = ((SearchActivity)context).displayItems.get(position);

            Glide.with(context)
                .load(video.getThumbUrl())
                .apply(new RequestOptions().placeholder(randomColor()))
                .into(videoViewHolder.thumbView);

            Logger.debug("getSmallThumb", video.getThumbUrl());

            videoViewHolder.nameText.setText(video.getName());
            // Each bind installs a new indicator animation on the recycled view.
            videoViewHolder.indicator.setIndicator(new LineScalePulseOutRapidIndicator());

            animateEntry(videoViewHolder.itemView, position);
            videoViewHolder.itemView.setTag(position);

            videoViewHolder.counterView.setTag(position);

            // This first pass depends only on the downloaded flag.
            if (video.isDownloaded()) {
                videoViewHolder.indicator.setVisibility(View.GONE);
                videoViewHolder.counterView.setVisibility(View.GONE);
                videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                videoViewHolder.downloadMask.setVisibility(View.GONE);
                videoViewHolder.useThemeView.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.indicator.setVisibility(View.GONE);
                videoViewHolder.counterView.setVisibility(View.GONE);
                videoViewHolder.downloadMask.setVisibility(View.GONE);
                videoViewHolder.thumbDownloadView.setVisibility(View.VISIBLE);
                videoViewHolder.useThemeView.setVisibility(View.GONE);
            }

            // This second pass overrides the first, so the downloading look wins whenever that
            // flag is set, even on an item already marked downloaded. When it is not set, the
            // downloaded flag picks between the use button and the download icon.
            if (video.isDownloading()) {
                videoViewHolder.indicator.setVisibility(View.VISIBLE);
                videoViewHolder.counterView.setVisibility(View.VISIBLE);
                videoViewHolder.downloadMask.setVisibility(View.VISIBLE);
                videoViewHolder.counterView.setText(video.getProgress() + "");
                videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                videoViewHolder.useThemeView.setVisibility(View.GONE);
            } else {
                videoViewHolder.indicator.setVisibility(View.GONE);
                videoViewHolder.counterView.setVisibility(View.GONE);
                videoViewHolder.downloadMask.setVisibility(View.GONE);
                if (video.isDownloaded()) {
                    videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                    videoViewHolder.downloadMask.setVisibility(View.GONE);
                    videoViewHolder.useThemeView.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.thumbDownloadView.setVisibility(View.VISIBLE);
                    videoViewHolder.useThemeView.setVisibility(View.GONE);
                }
            }

            // Thumbnail, download icon, name and use button all act the same, so keep these four
            // listeners in step. A downloaded item opens. Otherwise MyApplication.downloadInProgress works as
            // a global busy flag. It is set before the job starts, so while it stays true, taps on
            // other items that are not downloaded show the wait toast instead of starting a second
            // download. The row switches to the progress look at "0" at once rather than waiting
            // for a rebind.
            videoViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video.isDownloaded()) {
                        openVideo(video);
                    } else if (!MyApplication.downloadInProgress) {
                        if (!video.isDownloading()) {
                            MyApplication.downloadInProgress = true;
                            videoViewHolder.indicator.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setVisibility(View.VISIBLE);
                            videoViewHolder.downloadMask.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setText("0");
                            videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                            videoViewHolder.useThemeView.setVisibility(View.GONE);
                            new DownloadJob(video, context);
                        }
                    } else {
                        Toast.makeText(context,  context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            });

            videoViewHolder.thumbDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video.isDownloaded()) {
                        openVideo(video);
                    } else if (!MyApplication.downloadInProgress) {
                        if (!video.isDownloading()) {
                            MyApplication.downloadInProgress = true;
                            videoViewHolder.indicator.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setVisibility(View.VISIBLE);
                            videoViewHolder.downloadMask.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setText("0");
                            videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                            videoViewHolder.useThemeView.setVisibility(View.GONE);
                            new DownloadJob(video, context);
                        }
                    } else {
                        Toast.makeText(context,  context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            });

            videoViewHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video.isDownloaded()) {
                        openVideo(video);
                    } else if (!MyApplication.downloadInProgress) {
                        if (!video.isDownloading()) {
                            MyApplication.downloadInProgress = true;
                            videoViewHolder.indicator.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setVisibility(View.VISIBLE);
                            videoViewHolder.downloadMask.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setText("0");
                            videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                            videoViewHolder.useThemeView.setVisibility(View.GONE);
                            new DownloadJob(video, context);
                        }
                    } else {
                        Toast.makeText(context,  context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            });

            videoViewHolder.useThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video.isDownloaded()) {
                        openVideo(video);
                    } else if (!MyApplication.downloadInProgress) {
                        if (!video.isDownloading()) {
                            MyApplication.downloadInProgress = true;
                            videoViewHolder.indicator.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setVisibility(View.VISIBLE);
                            videoViewHolder.downloadMask.setVisibility(View.VISIBLE);
                            videoViewHolder.counterView.setText("0");
                            videoViewHolder.thumbDownloadView.setVisibility(View.GONE);
                            videoViewHolder.useThemeView.setVisibility(View.GONE);
                            new DownloadJob(video, context);
                        }
                    } else {
                        Toast.makeText(context,  context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Makes sure the unpacked theme and the decrypted bundle exist, then hands the paths to the
     * Unity screen and launches. If the zip is missing, it is decrypted and then unzipped. If the
     * zip exists but the folder does not, it is only unzipped. If both exist, nothing is done.
     * On an unzip failure the decrypted zip is dropped, so that the next tap unpacks again, and
     * nothing is launched.
     */
    private void openVideo(ThemeItem video) {
        // Decrypt and unpack the theme archive if it is not unpacked yet
        File zipFile = new File(video.getDecryptedArchivePath());
        if (!zipFile.exists()) {
            FileStorage.decryptFile(context, new File(video.getArchiveFilePath()), zipFile);
            try {
                FileStorage.unzipFile(new File(video.getDecryptedArchivePath()), new File(video.getExtractDir()));
            } catch (IOException e) {
                e.printStackTrace();
                zipFile.delete();
                return;
            }
        } else {
            File folder = new File(video.getExtractDir());
            if (!folder.exists()) {
                try {
                    FileStorage.unzipFile(new File(video.getDecryptedArchivePath()), new File(video.getExtractDir()));
                } catch (IOException e) {
                    e.printStackTrace();
                    zipFile.delete();
                    return;
                }
            }
        }
        // The bundle is checked separately from the archive and decrypted only when its decrypted
        // copy is missing.
        File assetBundle = new File(video.getDecryptedVideoPath());
        if (!assetBundle.exists()) {
            FileStorage.decryptFile(context, new File(video.getVideoFilePath()), assetBundle);
        }
        String folderPath = video.getExtractDir();
        // The image, song and lyrics files are looked up under fixed names inside the extracted
        // folder.
        String bigImage = folderPath + File.separator + "ibig.jpg";
        String song = folderPath + File.separator + "song.mp3";
        String lyricsFile = folderPath + File.separator + "json.json";
        String bundle = video.getDecryptedVideoPath();
        String bundleName = fileNameWithoutExtension(video.getDecryptedVideoPath());

        // Five parts, in the order image, song, lyrics, bundle path and bundle name, each
        // separated by "?".
        String finalString = bigImage + "?" + song + "?" + lyricsFile + "?" + bundle + "?" + bundleName;

        try {
            // This uses the same "path?name" shape that ParticleAdapter builds. With the index
            // reset to -1, ParticleAdapter's next binds pick the row whose name matches the part
            // after the tag.
            MyApplication.unityPlayerActivity.pendingTemplate = bundle + "?" + bundleName;
            MyApplication.unityPlayerActivity.selectedParticleIndex = -1;
            Logger.debug("finalString", finalString);
            MyApplication.unityPlayerActivity.loadParticles();
            MyApplication.unityPlayerActivity.showMainUi();
            MyApplication.unityPlayerActivity.showLyricsPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((SearchActivity) context).showAdThenLaunch(finalString);
    }

    public void animateEntry(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            // Define the animation
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(400);

            // Start the animation
            itemView.startAnimation(scaleAnimation);

            // Update the last animated position
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // A null display list gives zero rows rather than failing.
        if (((SearchActivity) context).displayItems != null) {

            return ((SearchActivity) context).displayItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row uses a VideoViewHolder, so the cast always matches onCreateViewHolder.
        bindVideo(position, (VideoViewHolder) holder);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on the filter thread, so the shown list is only replaced in
                // publishResults, on the main thread.
                String charString = charSequence.toString();
                ArrayList<ThemeItem> found;
                // An empty query returns the videos list itself, not a copy, so displayItems then
                // points at the full list. Otherwise names are matched as case-insensitive
                // substrings, for example "lov" matches "Love Song".
                if (charString.isEmpty()) {
                    found = videos;
                } else {
                    ArrayList<ThemeItem> filteredList = new ArrayList<>();
                    for (ThemeItem video : videos) {
                        if (video.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(video);
                        }
                    }

                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                ((SearchActivity) getActivityContext()).displayItems = (ArrayList<ThemeItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private Context getActivityContext() {
        return context;
    }

    /**
     * Takes the part after the last "/" and drops everything from the last ".". For example,
     * "/a/b/clip.v1.bundle" gives "clip.v1". A name with no dot makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public String fileNameWithoutExtension(String file) {
        String fileNameWithoutExtension = file.substring(file.lastIndexOf("/") + 1);
        fileNameWithoutExtension = fileNameWithoutExtension.substring(0, fileNameWithoutExtension.lastIndexOf("."));
        return fileNameWithoutExtension;
    }

    /**
     * Holds the row's view lookups; counterView and indicator are public, and the other views are
     * private.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout downloadMask;
        private ImageView thumbDownloadView;
        private ImageView thumbView;
        private LinearLayout nameLayout;
        private TextView nameText;
        private ImageView useThemeView;
        public TextView counterView;
        public AVLoadingIndicatorView indicator;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            useThemeView = itemView.findViewById(R.id.tvUseTheme);
            nameLayout = itemView.findViewById(R.id.llName);
            thumbView = itemView.findViewById(R.id.ivThumb);
            nameText = itemView.findViewById(R.id.tvVideoName);
            thumbDownloadView = itemView.findViewById(R.id.ivThumbDownload);
            downloadMask = itemView.findViewById(R.id.downloadMask);
            indicator = itemView.findViewById(R.id.indicator);
            counterView = itemView.findViewById(R.id.tvCounter);
        }
    }

}
