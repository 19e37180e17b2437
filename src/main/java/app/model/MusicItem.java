/*
 * Mutable holder for one song of the media store, filled field by field through its setters.
 */
package app.model;

/**
 * A song file of the device's media store: id, title, artist, path, duration and album art.
 */
public class MusicItem {

    private int id;
    private String title;
    private String artist;
    private String path;
    private long duration;
    private String albumArt;
    /**
     * selected has a setter but no getter here, so it holds the item's list state for code that
     * reads the field some other way.
     */
    private boolean selected;
    private boolean searchItem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSearchItem() {
        return searchItem;
    }
}
