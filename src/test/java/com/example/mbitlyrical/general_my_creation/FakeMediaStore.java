/*
 * Stands in for the system media store in Robolectric tests. install registers it under
 * MediaStore.AUTHORITY, and addVideo writes a real 2048-byte file under Movies and inserts its
 * row. query, insert, update and delete all work on one in-memory SQLite table named video. A URI
 * with an id after the collection path narrows any call to that one row. A request through call
 * only records its URIs; nothing is removed until the test calls confirmDelete, as if the user had
 * allowed it.
 */
package com.example.mbitlyrical.general_my_creation;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the tests: an in-memory video table under the "media" authority,
 * and the delete request that the system would confirm with the user.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Created in onCreate and held only in memory, so every installed instance starts with an
     * empty table.
     */
    private SQLiteDatabase db;
    /**
     * Item URIs of the latest call; call clears the list first, so only the most recent request is
     * confirmed.
     */
    private final List<Uri> pendingDelete = new ArrayList<>();

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a file under Movies/folder and registers it as the media scanner would. */
    public static Uri addVideo(android.content.Context context, String folder, String name, long dateTaken) throws IOException {
        // folder is a subfolder of the public Movies directory; the tests use
        // MyApplication.appName and Camera.
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_MOVIES + "/" + folder + "/");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, 5000);
        // DATA is already set, so insert skips its naming step and keeps this name. Each row gets
        // a fixed 5000 ms duration and the 2048-byte size.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Column names are the values behind the MediaStore constants, such as _display_name and
        // datetaken, so projections and ContentValues built with those constants match directly.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, relative_path TEXT,"
                + " datetaken INTEGER, _size INTEGER, duration INTEGER, resolution TEXT, height INTEGER, width INTEGER,"
                + " mime_type TEXT, is_pending INTEGER)");
        return true;
    }

    /**
     * A path with more than three segments names one item. external/video/media has three
     * segments, while external/video/media/42 has four, so 42 becomes the only argument and the
     * caller's own arguments are dropped.
     */
    private static String[] byId(Uri uri, String[] args) {
        return uri.getPathSegments().size() > 3 ? new String[]{uri.getLastPathSegment()} : args;
    }

    private static String where(Uri uri, String selection) {
        // For an item URI, the caller's selection is replaced by a match on _id.
        return uri.getPathSegments().size() > 3 ? "_id = ?" : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // sortOrder goes straight into SQLite's ORDER BY, so it must be valid SQL for this table.
        return db.query("video", projection, where(uri, selection), byId(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            // As the device does: the file is relative_path/_display_name in shared storage, named
            // "name (1).ext" and so on when that name is taken.
            File dir = new File(android.os.Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File file = new File(dir, name);
            // The loop only sees files already on disk, so two rows inserted before either file is
            // written get the same name. Each try starts from the original name: clip.mp4 becomes
            // clip (1).mp4, then clip (2).mp4, and a name with no dot, such as clip, becomes clip
            // (1). Only the last extension is kept apart, so a.b.mp4 becomes a.b (1).mp4.
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, name.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1"));
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // The returned URI is always under the video collection with the new row id, whatever URI
        // was passed in.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The collection URI with a null selection deletes every row; the tests use this to start
        // empty.
        return db.delete("video", where(uri, selection), byId(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, where(uri, selection), byId(uri, args));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Finds the row's DATA path through the item URI, then creates the folders, so a row
        // inserted without a file can still be opened for writing.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as video/mp4, whatever its row holds.
        return "video/mp4";
    }

    /** The user allows the last delete request: its items go. */
    public void confirmDelete() {
        // Deletes each recorded item through its id URI. The list is not cleared, so a second call
        // finds those rows gone and removes nothing more.
        for (Uri uri : pendingDelete) {
            delete(uri, null, null);
        }
    }

    /** The delete request: a confirmation screen the system shows before deleting its items. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method and arg are ignored, so any call is taken as a delete request for the URIs in
        // clip_data.
        ClipData items = extras.getParcelable("clip_data");
        pendingDelete.clear();
        for (int i = 0; i < items.getItemCount(); i++) {
            pendingDelete.add(items.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        // The tests never launch this PendingIntent; they confirm with confirmDelete and dispatch
        // the activity result themselves.
        result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0,
                new Intent("test.CONFIRM_DELETE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
