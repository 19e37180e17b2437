/*
 * Plain data holder for one media-store video, or for an ad placeholder made with the no-argument
 * constructor and setAd(true). FolderVideoAdapter reads uri, title, duration, isAd and isSearch
 * from it to pick and fill a row.
 */
package app.model;

import android.net.Uri;

/**
 * A video of the device's media store (the phone's videos, the user's creations): its content
 * uri, id, name and title, folder, file path and duration. An ad placeholder row has only ad set.
 */
public class VideoItem {

    public Uri uri;
    public String name;
    public boolean marked;
    private long id;
    private String title;
    private String folderId;
    private String path;
    private long duration;
    private boolean selected;
    private boolean ad;
    private boolean search;

    /**
     * Leaves every field at its default: null uri, name and title, zero id and duration, and all
     * flags false. The adapter builds its ad placeholders this way.
     */
    public VideoItem() {
    }

    public VideoItem(Uri uri, long id, String name) {
        this.uri = uri;
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Milliseconds, the unit FolderVideoAdapter.formatDuration reads it in.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isSearch() {
        return search;
    }
}
