/*
 * Pairs a picked photo's source uri with the file its crop was saved to; setUri sets the source
 * uri.
 */
package app.model;

import android.net.Uri;

/**
 * A picked photo's crop: the source uri it was cut from and the path of the cropped file.
 */
public class CropItem {

    private Uri sourceUri;
    private String path;

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setUri(Uri uri) {
        this.sourceUri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
