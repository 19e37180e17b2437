/*
 * Builds its own children in code, a weighted VideoView above an info line and two SeekBars,
 * instead of inflating a layout. setVideoURI must run first: it reads the duration, sizes both
 * bars to it in milliseconds and sets the first range to the opening maxDurationMs. Moving either
 * bar adjusts the other one, refreshes the info line and seeks the preview to the start.
 * onSaveClicked builds an ffmpeg command from the two bar values and runs it in TrimTask. The task
 * then either reports an error to trimListener or hands the file over and closes the screens.
 */
package com.example.mbitlyrical.Trimer.videotrimer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.util.ffmpeg.FfmpegCommands;
import app.core.util.ffmpeg.ProcessUtils;
import app.imageselect.LocalVideoFragment;
import lib.video.trimmer.ui.view.listeners.K4LVideoListener;
import lib.video.trimmer.ui.view.listeners.TrimListener;

import com.example.mbitlyrical.Trimer.activity.VideoTrimActivityByTime;
import com.example.mbitlyrical.application.MyApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;

/**
 * Timeline of the trim screen: a preview, a start and an end bar (in milliseconds) that keep the
 * chosen part no longer than the maximum, and the trim itself, done with ffmpeg like the music
 * trim. The trimmed file goes to the engine as the selected media, and the gallery and trim screens
 * are closed, as the crop screen does for photos.
 */
public class VideoTrimmerByTime extends LinearLayout {

    public VideoView videoView;
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView infoText;
    public Uri videoUri;
    /**
     * Defaults to 30 s in milliseconds. setMaxDuration replaces it, converting seconds to
     * milliseconds, so 15 becomes 15000.
     */
    public int maxDurationMs = 30000;
    public TrimListener trimListener;
    public K4LVideoListener videoListener;

    public VideoTrimmerByTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        // A height of 0 with weight 1 lets the preview take whatever space the text and bars
        // leave.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        addView(infoText);
        startBar = new SeekBar(context);
        addView(startBar);
        endBar = new SeekBar(context);
        addView(endBar);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar not being moved follows, so the part stays between 1 ms and the maximum.
                if (seekBar == startBar) {
                    // Calling setProgress on the other bar runs this listener again for that bar,
                    // so the range is checked once more from the other side. Example with a 60000
                    // ms video and a 30000 maximum: moving start to 50000 while end is 40000 sets
                    // end to min(60000, 80000) = 60000.
                    if (endBar.getProgress() <= progress || endBar.getProgress() - progress > maxDurationMs) {
                        endBar.setProgress(Math.min(endBar.getMax(), progress + maxDurationMs));
                    }
                } else if (progress <= startBar.getProgress() || progress - startBar.getProgress() > maxDurationMs) {
                    // Example: dragging end to 10000 while start is 12000 sets start to max(0,
                    // 10000 − 30000) = 0.
                    startBar.setProgress(Math.max(0, progress - maxDurationMs));
                }
                updateInfo();
                // The preview always shows the start of the range, whichever bar moved.
                videoView.seekTo(startBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(K4LVideoListener listener) {
        videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationText == null) {
            // No duration in the metadata: the media store's is used, which every listed video has.
            Cursor cursor = getContext().getContentResolver()
                    .query(uri, new String[]{MediaStore.Video.Media.DURATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                durationText = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both sources give milliseconds, so each step of either bar is 1 ms.
        int duration = Integer.parseInt(durationText);
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        // A video shorter than the maximum starts fully selected, and a longer one starts with its
        // first maxDurationMs.
        endBar.setProgress(Math.min(duration, maxDurationMs));
        updateInfo();
        // The listener is registered before the uri reaches the view, so preparation always finds
        // it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoListener != null) {
                    videoListener.onVideoPrepared();
                }
            }
        });
        videoView.setVideoURI(uri);
    }

    public void updateInfo() {
        infoText.setText(seconds(startBar.getProgress()) + " s - " + seconds(endBar.getProgress()) + " s ("
                + seconds(endBar.getProgress() - startBar.getProgress()) + " s)");
    }

    public static String seconds(long ms) {
        // Locale.US keeps a dot as the decimal mark, which the ffmpeg time arguments need. For
        // example, 12345 ms gives "12.345".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    public void onSaveClicked() {
        videoView.pause();
        File folder = new File(MyApplication.appFolder, ".TrimVideo");
        folder.mkdirs();
        String input = LocalVideoFragment.getPathFromUri(getContext(), videoUri);
        // Each trim gets a new timestamped name, so earlier trims are kept, and -y only matters on
        // a name clash.
        String output = new File(folder, "trim_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // With -ss before -i, ffmpeg seeks in the input before decoding, and -t is the range
        // length. For example, bars at 5000 and 20000 give -ss 5.000 -t 15.000.
        new TrimTask(new String[]{FfmpegCommands.getFfmpegPath(getContext()), "-y",
                "-ss", seconds(startBar.getProgress()), "-i", input,
                "-t", seconds(endBar.getProgress() - startBar.getProgress()), output}, output)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class TrimTask extends AsyncTask<Void, Void, Boolean> {
        public String[] command;
        public String outputPath;

        public TrimTask(String[] command, String outputPath) {
            this.command = command;
            this.outputPath = outputPath;
        }

        @Override
        public void onPreExecute() {
            if (getContext() instanceof VideoTrimActivityByTime) {
                ((VideoTrimActivityByTime) getContext()).progressDialog.show();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Process process = null;
            try {
                // ffmpeg writes its log to stderr, and redirectErrorStream merges that into the
                // one stream read below.
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // ffmpeg's log is drained so the pipe cannot fill and stall it.
                while (process.getInputStream().read() != -1) {
                }
                // Success needs both a zero exit code and a non-empty output file.
                return process.waitFor() == 0 && new File(outputPath).length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, exceptions included, and gets null when the process never
                // started.
                ProcessUtils.destroy(process);
            }
        }

        @Override
        public void onPostExecute(Boolean done) {
            if (!done) {
                if (trimListener != null) {
                    trimListener.onTrimError("Video Not Supported!");
                }
                return;
            }
            if (getContext() instanceof VideoTrimActivityByTime) {
                ((VideoTrimActivityByTime) getContext()).progressDialog.dismiss();
            }
            // The engine receives the output path through the ReceiveSelectedSingleImagePath
            // method of its SelectImage object.
            UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedSingleImagePath", outputPath);
            if (trimListener != null) {
                trimListener.onTrimComplete();
            }
            // These static activity references are checked for null, and each screen is finished
            // only if its reference is set.
            if (MyApplication.videoGalleryActivity != null) {
                MyApplication.videoGalleryActivity.finish();
            }
            if (MyApplication.videoTrimActivity != null) {
                MyApplication.videoTrimActivity.finish();
            }
        }
    }
}
