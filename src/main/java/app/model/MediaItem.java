package app.model;

/**
 * An entry of the share screen's media list.
 */
public class MediaItem {
}
