/*
 * Wraps a single MediaPlayer for previewing a local song. setDataSource replaces the player, then
 * prepare and start play it. Every other call checks that a player exists and swallows the
 * IllegalStateException that MediaPlayer throws in a wrong state, with queries then returning
 * false or 0. A second release does nothing.
 */
package app.core.main.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * One MediaPlayer for the local music preview. Every call is a no-op (or false / 0) until a song
 * has been set, and a call in a state MediaPlayer refuses is dropped.
 */
public class MusicPlayer {

    private final Context context;
    private MediaPlayer player;

    public MusicPlayer(Context context) {
        this.context = context;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** Drops the previous song's player and opens path (a file path or a content Uri). */
    public void setDataSource(String path) {
        // Releasing first means only one native player is held at a time.
        release();
        player = new MediaPlayer();
        try {
            // A bad path is only logged: the player stays unprepared, so a following prepare fails
            // and is logged in turn.
            player.setDataSource(context, Uri.parse(path));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        try {
            // prepare blocks until the file is ready, and it runs on the caller's thread.
            if (player != null) player.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            if (player != null) player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (player != null) player.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(long position) {
        try {
            // MediaPlayer.seekTo takes int milliseconds, so the long is narrowed.
            if (player != null) player.seekTo((int) position);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
