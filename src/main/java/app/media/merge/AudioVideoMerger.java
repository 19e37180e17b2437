/*
 * Combines a song with a recorded video. prepareAudioTrack repeats the song by appending its bytes
 * until it is at least as long as the video, then trims it to the video's whole seconds with an
 * ffmpeg child process. It then muxes the trimmed track into the video with MediaExtractor and
 * MediaMuxer, or uses the stored ffmpeg merge command when the trimmed file reports no usable
 * duration. createVideo and prepareAudioTrack run on separate threads and meet through
 * MyApplication's videoReady, audioReady, mergeStarted and pendingPath under the class lock, so
 * whichever finishes second does the merge. Outcomes go to the Unity "addAudio" object as
 * addAudioSuccess or addAudioFail.
 */
package app.media.merge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import app.util.Logger;
import app.core.util.ffmpeg.FfmpegCommands;
import app.core.util.ffmpeg.ProcessUtils;

import com.example.mbitlyrical.application.MyApplication;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class AudioVideoMerger {

    /**
     * Set by prepareAudioTrack through setContext before any duration is read. readDuration hands
     * it to MediaPlayer.create, and runFfmpegProcess casts it to Activity to post to the UI
     * thread.
     */
    public static Context context;
    /**
     * Starts as the song path and is replaced by input.mp3's path when the song had to be
     * repeated; the cut command reads from it.
     */
    public static String audioPath;
    /**
     * Written only by createVideo, which resets it to 0 after the ffmpeg fallback merge.
     */
    public static int resultCode;
    /**
     * 0 while prepareAudioTrack sets up, 1 from just before the cut command runs; runFfmpegProcess
     * posts a UI runnable per stderr line only while it is 1.
     */
    public static int cutStatus;
    /**
     * Whole seconds of video used as the cut end, for example 12 for a time of "12.7".
     */
    public static float durationSeconds;
    /**
     * Built when the class loads, so MyApplication.appFolder must already be set; the directory
     * itself is created with mkdirs by prepareAudioTrack.
     */
    public static File tempDir = new File(MyApplication.appFolder.getAbsolutePath(), "tempVideo");
    /**
     * Scratch file for the repeated song. It is deleted at the start of each prepareAudioTrack run
     * and then opened for appending, so copies pile up only within one run.
     */
    public static File inputMp3File = new File(tempDir, "input.mp3");
    /**
     * Empty until prepareAudioTrack stores the merge command; createVideo runs it when pendingPath
     * is null.
     */
    public static String[] lastCommand = new String[0];

    public static Context getContext() {
        return context;
    }

    public static Context setContext(Context context) {
        AudioVideoMerger.context = context;
        return AudioVideoMerger.context;
    }

    public static File getTempDir() {
        return tempDir;
    }

    public static File getInputMp3File() {
        return inputMp3File;
    }

    /**
     * Milliseconds from readDuration, or 30000 when the file cannot be opened.
     */
    public static int getAudioDuration(String audioFilePath) {
        return readDuration(audioFilePath);
    }

    public static String[] getLastCommand() {
        return lastCommand;
    }

    public static String[] setLastCommand(String[] cmd) {
        lastCommand = cmd;
        return lastCommand;
    }

    /**
     * flag only decides whether the posted UI runnable writes a debug line.
     */
    public static boolean runCommand(String[] cmd, boolean flag) {
        return runFfmpegProcess(cmd, flag);
    }

    /**
     * Runs on its own thread. Merging happens here only if prepareAudioTrack has already finished
     * (audioReady true); otherwise prepareAudioTrack does it when it sees videoReady.
     */
    public static void createVideo(final Context context, String songPath, final String videoFolder, final String videoName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same file name is used for the source under videoFolder and for the result
                // under Movies/appName.
                String videoPath = videoFolder + File.separator + videoName;
                // Log only; nothing below depends on the source existing until the merge opens it.
                Logger.info("createVideo", "is Video Exist : " + new File(videoPath).exists());
                String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + videoName;

                // The flags are set and checked under the lock prepareAudioTrack takes too, so
                // one of the two threads sees the other ready and reads its pendingPath.
                synchronized (AudioVideoMerger.class) {
                    // Set before audioReady is read and inside the same lock, so prepareAudioTrack
                    // either sees this flag or has already set audioReady.
                    MyApplication.videoReady = true;
                    if (MyApplication.audioReady) {
                        // mergeStarted is the once-only guard: whichever of the two threads
                        // finds it false sets it and performs the merge.
                        if (!MyApplication.mergeStarted) {
                            MyApplication.mergeStarted = true;
                            // A non-null pendingPath means the cut audio had a usable duration, so
                            // MediaMuxer is used; null selects the ffmpeg command path.
                            if (MyApplication.pendingPath != null) {

                                Logger.debug("FFmpeg", "Simple Demo Call");

                                // A failed merge has already sent addAudioFail and keeps the
                                // source video.
                                if (muxVideoAndAudio(videoPath, MyApplication.pendingPath, outputFile)) {
                                    UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");

                                    if (new File(outputFile).exists()) {
                                        // The source video is removed only once the output file
                                        // exists.
                                        new File(videoPath).delete();
                                    }
                                }
                                // Removes the cut audio after a failed mux too; on success
                                // muxVideoAndAudio has already deleted it.
                                if (new File(MyApplication.pendingPath).exists()) {
                                    new File(MyApplication.pendingPath).delete();
                                }

                            } else {

                                // Blocks this thread, still holding the class lock, until ffmpeg
                                // exits; the command's paths were fixed when prepareAudioTrack
                                // stored it.
                                if (AudioVideoMerger.runCommand(AudioVideoMerger.getLastCommand(), true)) {
                                    Logger.debug("FFmpeg", "Complete Execute");
                                    UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");
                                } else {
                                    UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                                }

                                resultCode = 0;
                            }
                        }
                    } else {
                        Logger.debug("VideoTime", "Audio Not Ready");
                    }
                }

            }
        }).start();
    }

    /**
     * Blocks the calling thread until ffmpeg finishes. Its stderr is read to the end each pass so
     * the child never stalls on a full pipe. True only when ffmpeg ran and exited with 0.
     */
    public static boolean runFfmpegProcess(String[] cmd, final boolean flag) {
        Process process = null;
        try {
            // The array form runs the binary directly with no shell, so paths with spaces need no
            // quoting.
            process = Runtime.getRuntime().exec(cmd);
            // Each pass wraps stderr in a new reader and reads it to EOF; the outer loop repeats
            // only while ProcessUtils reports the process still running.
            while (!ProcessUtils.isCompleted(process)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true) {
                    String readLine = reader.readLine();
                    if (readLine != null) {
                        Logger.debug("FFmpeg", "line : " + readLine);

                        // The cast requires context to be an Activity whenever cutStatus is 1.
                        if (cutStatus == 1) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        Logger.debug("ffmpeg", "when flag is true");
                                    }


                                }
                            });
                        }
                    } else {
                        break;
                    }
                }
            }
            Logger.debug("FFmpeg", "Process Complete");
            // Any non-zero exit code gives false, just like an exec failure.
            return process.exitValue() == 0;
        } catch (IOException e) {
            // exec throws IOException when the binary cannot be started, for example a bad path in
            // cmd[0].
            Logger.debug("FFmpeg", "FFmpeg Error : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a normal exit.
            ProcessUtils.destroy(process);
        }
        return false;
    }

    /**
     * time is the video length in seconds as a decimal string, such as "12.7"; songPath is the
     * source audio path.
     */
    public static void prepareAudioTrack(Context context, String songPath, String videoInput, String outputName, String time) {

        Logger.debug("VideoTime", "audioInput default  :" + songPath);
        Logger.debug("VideoTime", "videoInput1 default  :" + videoInput);
        Logger.debug("VideoTime", "output1 default  :" + outputName);
        Logger.debug("VideoTime", "output1 time  :" + time);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String videoInputPath = "";
                try {
                    String outputPath = "";
                    // Cleared so that any process output read before the cut command is not posted
                    // to the UI thread.
                    cutStatus = 0;
                    // createVideo's fallback call rebuilds this same path from appFolderPath and
                    // outputName, so callers pass matching names.
                    videoInputPath = MyApplication.appFolderPath + File.separator + videoInput;
                    // mkdir creates a single level, so Movies is made before its appName
                    // subfolder.
                    String moviesPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES;
                    File moviesDir = new File(moviesPath);
                    if (!moviesDir.exists()) {
                        moviesDir.mkdir();
                    }
                    Logger.info("moveFile", moviesDir.getAbsolutePath() + "  " + moviesDir.exists());
                    moviesPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName;
                    moviesDir = new File(moviesPath);
                    if (!moviesDir.exists()) {
                        moviesDir.mkdir();
                    }
                    // The merged result goes to Movies/appName under the given output name.
                    outputPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appName + File.separator + outputName;
                    String finalAudioPath;

                    setContext(context);
                    if (!getTempDir().exists()) {
                        getTempDir().mkdirs();
                    }

                    // Deleted so the append loop below starts from an empty file.
                    if (getInputMp3File().exists()) {
                        getInputMp3File().delete();
                    }

                    String cutAudio;
                    // Float.parseFloat throws NumberFormatException on a malformed time. The
                    // Resources.NotFoundException handler below does not catch it, so the thread
                    // then ends without an addAudio message.
                    float videoSeconds = Float.parseFloat(time);
                    // Milliseconds, or 30000 when MediaPlayer cannot open the song.
                    int durationAudio = getAudioDuration(songPath);
                    // Whole seconds of the video, in milliseconds
                    int durationVideo = (int) videoSeconds * 1000;

                    Logger.verbose("finalAudioPath > v", "" + songPath);
                    audioPath = songPath;

                    Logger.verbose("durationVideo > v", "" + durationVideo);
                    Logger.verbose("durationVideo> a", "" + durationAudio);
                    // Both values are in milliseconds. The check is strict, so an equal-length
                    // song is used as is.
                    if (durationVideo > durationAudio) {
                        Logger.verbose("ABC", "Join");
                        // Example: a 65 s video against a 30 s song gives 65000 / 30000 + 1 = 3
                        // copies, or 90 s. Integer division plus one always covers the video.
                        int joins = durationVideo / durationAudio + 1;
                        // Append the audio to itself until it covers the video
                        OutputStream out = null;
                        try {
                            // If opening fails, out stays null and the writes below throw
                            // NullPointerException, which the IOException handler does not catch.
                            out = new FileOutputStream(getInputMp3File(), true);
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                        }
                        for (int i = 0; i < joins; i++) {
                            try {
                                // Each pass reopens the song and copies it raw in 1 KiB chunks, so
                                // the file is a byte-level concatenation of whole copies.
                                InputStream in = new FileInputStream(audioPath);
                                byte[] buf = new byte[1024];
                                while (true) {
                                    int len = in.read(buf);
                                    if (len == -1) {
                                        break;
                                    }
                                    out.write(buf, 0, len);
                                    out.flush();
                                }
                                in.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                        // From here the cut command reads the repeated file instead of the song.
                        audioPath = getInputMp3File().getAbsolutePath();
                    }

                    finalAudioPath = audioPath;
                    Logger.verbose("finalAudioPath", finalAudioPath);

                    Logger.debug("VideoTime", "Calculate Video Duretion: " + durationVideo);
                    // The millisecond timestamp keeps each run's cut file name distinct.
                    String unique = String.valueOf(System.currentTimeMillis());
                    String musicDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appName;
                    File musicFile = new File(musicDir);
                    // mkdir makes one level, so this succeeds only when the Music directory
                    // already exists.
                    if (!musicFile.exists()) {
                        musicFile.mkdir();
                    }
                    cutAudio = musicDir + File.separator + "cut_" + unique + "_audio.m4a";

                    try {
                        // Created empty beforehand; the -y flag lets ffmpeg overwrite it.
                        new File(cutAudio).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // From here on, runFfmpegProcess posts to the UI thread for each stderr line;
                    // the next prepareAudioTrack resets this to 0.
                    cutStatus = 1;

                    // Whole seconds again, for example 12000 gives 12, which becomes the -to
                    // value.
                    int finalDurationVideo = durationVideo / 1000;

                    Logger.debug("VideoTime", "Audio input : " + finalAudioPath);

                    durationSeconds = finalDurationVideo;
                    String timeFinal = String.valueOf(finalDurationVideo);
                    // Keeps the audio from second 0 to timeFinal and writes it to the .m4a path;
                    // ffmpeg infers the output format from that extension.
                    String[] cutCommand = {
                            FfmpegCommands.getFfmpegPath(getContext()),
                            "-y",
                            "-i",
                            finalAudioPath,
                            "-ss",
                            "00",
                            "-to",
                            timeFinal,
                            cutAudio
                    };

                    Logger.verbose("ABC", "IF Cut : " + cutAudio);

                    // Stored for the fallback and not run here. -shortest ends the output at the
                    // shorter of the video and audio streams.
                    String[] mergeCommand = {
                            FfmpegCommands.getFfmpegPath(getContext()),
                            "-y",
                            "-i",
                            videoInputPath,
                            "-i",
                            cutAudio,
                            "-qscale", "0",
                            "-shortest",
                            outputPath
                    };
                    setLastCommand(mergeCommand);

                    // The exit status is ignored; whether the cut worked is judged next by reading
                    // the cut file's duration.
                    runCommand(cutCommand, false);

                    // If reading the duration throws, the original song length stays and counts as
                    // success.
                    int processAudioDuration = durationAudio;
                    try {
                        // Milliseconds to whole seconds, for example 12400 gives 12. Only a
                        // duration under one second or a negative one goes to the fallback;
                        // readDuration's 30000 default becomes 30 and passes.
                        processAudioDuration = (int) (getAudioDuration(cutAudio) / 1000.0f);

                        Logger.debug("FFmpeg", "is Ready Audio : " + processAudioDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Under the lock createVideo takes, so the flags and pendingPath change
                    // together and only one of the two threads merges.
                    synchronized (AudioVideoMerger.class) {
                        if (processAudioDuration > 0) {
                            Logger.debug("FFmpeg", "Audio Codec Support");

                            MyApplication.audioReady = true;
                            // createVideo muxes this file if it reaches its check after this
                            // block.
                            MyApplication.pendingPath = cutAudio;

                            if (MyApplication.videoReady) {
                                if (!MyApplication.mergeStarted) {
                                    MyApplication.mergeStarted = true;

                                    // A failed merge has already sent addAudioFail and keeps the
                                    // source video.
                                    if (muxVideoAndAudio(videoInputPath, cutAudio, outputPath)) {
                                        UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");

                                        if (new File(outputPath).exists()) {
                                            new File(videoInputPath).delete();
                                        }
                                    }
                                    if (new File(cutAudio).exists()) {
                                        new File(cutAudio).delete();
                                    }
                                }
                            } else {
                                Logger.debug("VideoTime", "Video Not Ready");

                            }

                        } else {
                            Logger.debug("FFmpeg", "Audio Codec Not Support");
                            // A null pendingPath tells createVideo to run lastCommand instead of
                            // muxing.
                            MyApplication.pendingPath = null;
                            MyApplication.audioReady = true;
                            // createVideo already ran and found the audio not ready: run it
                            // again, now for the ffmpeg merge.
                            if (MyApplication.videoReady) {
                                // The new thread blocks on the class lock until this block exits,
                                // and then finds audioReady true with mergeStarted still false.
                                createVideo(context, songPath, MyApplication.appFolderPath, outputName);
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                }
            }
        }).start();
    }

    /**
     * outputPath is the merged file's path. audioInput is deleted once muxing completes without an
     * exception, and only then is true returned.
     */
    public static boolean muxVideoAndAudio(String videoPath, String audioInput, String outputPath) {

        Logger.debug("FinalStep", "Video Exists : " + new File(videoPath).length());
        Logger.debug("FinalStep", new File(videoPath).exists() ? "InAud Exists : " + audioInput : "Video Not Exists");


        try {
            File outputFile = new File(outputPath);
            // Creates the output file up front; MediaMuxer then opens it by absolute path.
            outputFile.createNewFile();
            String outputFileAbsolutePath = outputFile.getAbsolutePath();

            MediaExtractor videoExtractor = new MediaExtractor();
            File videoFile = new File(videoPath);
            Logger.info("CreateVideo", "Video Length : " + videoFile.length());
            // The extractor reads through the stream's descriptor over the file's full length.
            FileInputStream fin = new FileInputStream(videoFile);
            FileDescriptor fd = fin.getFD();
            Logger.debug("CreateVideo", "FileDescriptor : " + fd);
            videoExtractor.setDataSource(fd, 0, videoFile.length());

            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioInput);

            // MPEG-4 container; every addTrack call must come before muxer.start.
            MediaMuxer muxer = new MediaMuxer(outputFileAbsolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat audioFormat = null, videoFormat = null;

            //Set video extractor
            int videoTrackIndex = 0;
            // Uses the first video/ track. If setup throws, the error is logged and passed on, so
            // no samples go to a wrong track.
            try {
                for (int t = 0; t < videoExtractor.getTrackCount(); t++) {
                    videoFormat = videoExtractor.getTrackFormat(t);
                    String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        videoExtractor.selectTrack(t);
                        videoFormat = videoExtractor.getTrackFormat(t);
                        break;
                    }
                }
                videoTrackIndex = muxer.addTrack(videoFormat);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("AddSound", "Error on video : " + e.getMessage());
                throw e;
            }
            //Set audio extractor
            int audioTrackIndex = 0;
            // Uses the first audio/ track. Failures are logged and passed on, as for the video.
            try {
                for (int t = 0; t < audioExtractor.getTrackCount(); t++) {
                    audioFormat = audioExtractor.getTrackFormat(t);
                    String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        audioExtractor.selectTrack(t);
                        audioFormat = audioExtractor.getTrackFormat(t);
                        break;
                    }
                }
                audioTrackIndex = muxer.addTrack(audioFormat);
            } catch (Exception e) {
                Logger.debug("AddSound", "Error on Sound");
                throw e;
            }

            //Copy the video track, then the audio track
            ByteBuffer videoInputBuffer = ByteBuffer.allocate(16 * 1024 * 1024);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();

            ByteBuffer audioInputBuffer = ByteBuffer.allocate(16 * 1024 * 1024);
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();


            // Both extractors start from their first sync sample.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            muxer.start();

            boolean sawEOS = false;
            while (!sawEOS) {
                // Each sample is read into the buffer starting at byte 100, and offset tells
                // writeSampleData where the sample begins.
                videoBufferInfo.offset = 100;
                videoBufferInfo.size = videoExtractor.readSampleData(videoInputBuffer, 100);
                // readSampleData returns a negative size at end of stream. audioBufferInfo.size is
                // still 0 from construction here, so only the video size ends this loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOS = true;
                    videoBufferInfo.size = 0;
                } else {
                    // Timestamps and flags are copied from the extractor so the muxer keeps the
                    // source timing and sync marks.
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrackIndex, videoInputBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }

            // The audio is copied after all the video. videoBufferInfo.size was reset to 0, so
            // only the audio size ends this loop.
            boolean sawEOSAudio = false;
            while (!sawEOSAudio) {
                audioBufferInfo.offset = 100;
                audioBufferInfo.size = audioExtractor.readSampleData(audioInputBuffer, 100);

                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOSAudio = true;
                    audioBufferInfo.size = 0;
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, audioInputBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            // stop writes the container's index, which the file needs to play; release frees the
            // muxer.
            muxer.stop();
            muxer.release();

            if (new File(audioInput).exists()) {
                new File(audioInput).delete();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("AddSound", "Error : " + e.getMessage());
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");

        } catch (Exception e2) {
            Logger.debug("AddSound", "Error2 : " + e2.getMessage());
            e2.printStackTrace();
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        }
        return false;
    }

    /**
     * Returns milliseconds by opening the path in a MediaPlayer, or 30000 when create returns null
     * or anything throws. The static context must be set first.
     */
    public static int readDuration(String path) {
        try {
            MediaPlayer player = MediaPlayer.create(context, Uri.parse(path));
            if (player != null) {
                int duration = player.getDuration();
                // Released right after reading so repeated calls do not hold players open.
                player.release();
                Logger.verbose("Duration", "duration : " + duration);
                return duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 30000;
    }

}
