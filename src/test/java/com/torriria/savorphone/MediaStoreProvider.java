/*
 * An in-memory SQLite store registered under the MediaStore authority, so the app's queries and
 * inserts on MediaStore content URIs land in three tables. Tests seed rows with add, which goes
 * through the application's ContentResolver and so reaches insert by authority. query passes the
 * app's projection, selection, arguments and order to SQLite unchanged. Thumbnail requests are
 * noted in thumbnails and then refused.
 */
package com.torriria.savorphone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands in for the phone's MediaStore: a table per path (images/media, video/media, video/thumbnails). */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Appended from whichever thread asks for a thumbnail while tests poll it, hence a
     * copy-on-write list.
     */
    final List<String> thumbnails = new CopyOnWriteArrayList<>();
    private SQLiteDatabase db;

    /** Registers an empty store for the running test. */
    public static MediaStoreProvider register() {
        // Robolectric creates the provider, calls onCreate and binds it to the authority.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Inserts a row, given as column/value pairs, through the app's ContentResolver. */
    public static void add(Uri uri, Object... columns) {
        ContentValues row = new ContentValues();
        // Even indexes are column names and odd ones their values; an odd count of arguments runs
        // past the array's end.
        for (int i = 0; i < columns.length; i += 2) {
            row.putObject((String) columns[i], columns[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images_media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, datetaken INTEGER)");
        db.execSQL("CREATE TABLE video_media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER,"
                + " datetaken INTEGER)");
        db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the URI; a failed insert appends -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** The platform's thumbnail request: records "id size" of the video asked for. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mime, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        // The last segment is the video id; with a size of 512 by 384 the entry reads "4
        // Point(512, 384)". Throwing then leaves the caller with no thumbnail.
        thumbnails.add(uri.getLastPathSegment() + " " + opts.getParcelable(ContentResolver.EXTRA_SIZE));
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
