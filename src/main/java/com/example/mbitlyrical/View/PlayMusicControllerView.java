/*
 * Keeps the selection as start and end milliseconds within duration and maps every time to pixels
 * linearly through toX. refresh must run after the activity's player has loaded a song, since it
 * reads the duration from it, and while duration is zero all touches are refused. A touch picks
 * whichever handle is nearer and moves only that one, clamped so start never passes end. The play
 * head is set through setPlayProgress and drawn as a yellow line on the same time-to-pixel scale.
 */
package com.example.mbitlyrical.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.mbitlyrical.activity.LocalMusicPagerActivity;

/**
 * Trim bar of the local music preview: the song's length drawn as a track with a start and an end
 * handle and the play head. Dragging a handle pauses playback, reports the new start
 * (onProgressChanged) or end (onDurationChanged) in milliseconds, and resumes on release.
 */
public class PlayMusicControllerView extends View {

    public interface PlayMusicControllerListener {
        void onPlayResumed();

        void onPauseRequested();

        void onDurationChanged(long duration);

        void onProgressChanged(long progress);
    }

    private PlayMusicControllerListener listener;
    private String songName = "";
    /**
     * Milliseconds. duration is the song length, and start and end bound the selected range, with
     * 0 <= start <= end <= duration kept by every touch.
     */
    private long duration, start, end;
    /**
     * volatile because setPlayProgress may write it from another thread while onDraw reads it on
     * the main thread.
     */
    private volatile long playProgress;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag never switches handles
     * midway.
     */
    private boolean draggingStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerListener listener) {
        this.listener = listener;
    }

    public void setSongDetails(String name, String title) {
        songName = name;
        setContentDescription(title);
    }

    /** Takes the length of the song just loaded and selects all of it. */
    public void refresh() {
        duration = ((LocalMusicPagerActivity) getContext()).musicPlayer.getDuration();
        start = 0;
        end = duration;
        // Reports the full range so the listener starts from the whole song.
        listener.onDurationChanged(end);
        listener.onProgressChanged(start);
        invalidate();
    }

    /** May be called from any thread. */
    public void setPlayProgress(int position) {
        playProgress = position;
        postInvalidate();
    }

    private float toX(long time) {
        // A zero duration maps every time to x 0 instead of dividing by zero. Width 500, duration
        // 200000 and time 50000 give x 125.
        return duration == 0 ? 0 : getWidth() * (float) time / duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration == 0 || listener == null) return false;
        // Converts the touch x to a time and clamps it to 0..duration, so dragging past either
        // edge pins the handle there. Width 500, duration 200000 and x 125 give 50000.
        long time = Math.max(0, Math.min(duration, (long) (event.getX() / getWidth() * duration)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the start handle. With start 0 and end 200000, a touch at 120000 is
                // nearer the end, so the end handle is dragged.
                draggingStart = Math.abs(time - start) <= Math.abs(time - end);
                listener.onPauseRequested();
                // fall through: the touch point already moves the handle
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // Clamping against the other handle keeps start <= end. The range can shrink
                    // to zero length but can never invert.
                    start = Math.min(time, end);
                    listener.onProgressChanged(start);
                } else {
                    end = Math.max(time, start);
                    listener.onDurationChanged(end);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                listener.onPlayResumed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), handle = h / 10;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawRect(toX(start), h / 3, toX(end), h * 2 / 3, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(toX(start) - handle / 2, 0, toX(start) + handle / 2, h, paint);
        canvas.drawRect(toX(end) - handle / 2, 0, toX(end) + handle / 2, h, paint);
        canvas.drawText(songName, handle, h / 3 - paint.descent(), paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(toX(playProgress) - 1, h / 3, toX(playProgress) + 1, h * 2 / 3, paint);
    }
}
