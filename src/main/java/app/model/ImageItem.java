/*
 * Mutable holder of one media-store photo; a count of 0 means the photo is not in the selection,
 * and the fields can be set directly or through the setters.
 */
package app.model;

import android.net.Uri;

/**
 * A photo of the device's media store: its uri, thumbnail uri, album (folder) name, and how many
 * times it is in the current selection.
 */
public class ImageItem {

    public Uri uri;
    public Uri thumbUri;
    public String folderName;
    public int count;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }
}
