/*
 * Implementers must handle both outcomes; the error one carries a message text.
 */
package lib.video.trimmer.ui.view.listeners;

/**
 * Told by the trimmer view how a trim ended.
 */
public interface TrimListener {

    void onTrimComplete();

    void onTrimError(String message);
}
