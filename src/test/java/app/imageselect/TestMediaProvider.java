/*
 * Answers MediaStore-style content queries from an in-memory SQLite table, so code that asks the
 * "media" authority for images, video or audio sees only the files a test adds. add records a
 * file, takes its kind from its extension, and registers an input stream for its uri. query maps a
 * MediaStore uri back to that kind and runs the caller's projection, selection and sort on the
 * same table.
 */
package app.imageselect;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The phone's media store for tests: files made by the test, registered under the "media"
 * authority, answering the image, video and audio queries. Their content is opened straight from
 * the file, since Robolectric's file descriptors need java.io opened to it on this JVM.
 */
public class TestMediaProvider extends ContentProvider {

    /**
     * One table holds all three kinds, and the kind column tells them apart.
     */
    public SQLiteDatabase db;

    public static TestMediaProvider register() {
        // "media" is the authority of MediaStore's uris, so the app's ordinary media queries reach
        // this provider.
        return Robolectric.setupContentProvider(TestMediaProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER,"
                + " duration TEXT, resolution TEXT, date_added INTEGER, datetaken INTEGER, artist TEXT, is_music INTEGER,"
                + " album_id INTEGER, title_key TEXT)");
        return true;
    }

    public Uri add(File file, String bucketName, long durationMs) {
        // Only .mp4 and .mp3 names are recognised; every other file counts as an image.
        boolean video = file.getName().endsWith(".mp4");
        boolean audio = file.getName().endsWith(".mp3");
        ContentValues values = new ContentValues();
        // "images", "video" and "audio" are the path segments of MediaStore's image, video and
        // audio uris, which query compares against.
        values.put("kind", video ? "video" : audio ? "audio" : "images");
        values.put("is_music", audio ? 1 : 0);
        values.put("_data", file.getAbsolutePath());
        // Files in the same folder share a bucket_id, so a.jpg and b.jpg in one folder form one
        // album.
        values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
        values.put("bucket_display_name", bucketName);
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        // The duration is stored as text for every kind, images included.
        values.put("duration", String.valueOf(durationMs));
        long id = db.insert("files", null, values);
        Uri uri = ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Reads through the content resolver for this uri open the file itself.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().get(2).equals("media")) {
            return null;
        }
        String where = "kind = '" + uri.getPathSegments().get(1) + "'";
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id = " + ContentUris.parseId(uri);
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
        }
        // selectionArgs fill the placeholders of the caller's own selection.
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No type is reported, and insert, delete and update change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
