/*
 * Test content provider that takes the place of the MediaStore authority with a list held in
 * memory. install registers it. add writes through the app's content resolver, so install has to
 * be called first for the row to reach insert. insert adds a folder bucket to each row, and query
 * reads the same list back as a MatrixCursor.
 */
package com.britelin.zhujiang;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's media index for the tests: keeps the images inserted, answers queries by MIME type, newest first (as the picker asks). */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Rows are kept in insertion order and never removed, since delete and update do nothing.
     */
    private final List<ContentValues> images = new ArrayList<>();

    /** Puts an empty index in place of the device's. */
    public static void install() {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** Adds an image file to the index, as the camera or a download does. */
    public static void add(File file, String mimeType, long takenAt) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy is stored, so adding the bucket columns leaves the caller's ContentValues
        // unchanged.
        ContentValues row = new ContentValues(values);
        File dir = new File(values.getAsString(MediaStore.Images.Media.DATA)).getParentFile();
        // The bucket id is the hash of the lower-cased folder path, so two paths that differ only
        // in letter case fall into the same bucket.
        row.put(MediaStore.Images.Media.BUCKET_ID, dir.getPath().toLowerCase().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        images.add(row);
        // The id is the 1-based row count; the third image inserted gets .../3.
        return Uri.withAppendedPath(uri, String.valueOf(images.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : images) {
            // The selection string is ignored; each selection argument is matched as a MIME type,
            // and null arguments return every row.
            if (selectionArgs == null || Arrays.asList(selectionArgs).contains(row.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
                rows.add(row);
            }
        }
        // DATE_TAKEN is compared with b before a, so larger (newer) timestamps come first.
        rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_TAKEN), a.getAsLong(MediaStore.Images.Media.DATE_TAKEN)));
        // projection must not be null; a projected column the row lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
