/*
 * The empty default body lets implementers ignore the ready event.
 */
package lib.video.trimmer.ui.view.listeners;

/**
 * Told by the trimmer view when its video is ready to play.
 */
public interface K4LVideoListener {

    default void onVideoPrepared() {
    }
}
