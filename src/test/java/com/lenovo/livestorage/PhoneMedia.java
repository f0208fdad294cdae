package com.lenovo.livestorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * The phone's media store for tests: a provider under MediaStore's authority that answers the
 * app's queries (its projections, selections and sums) from an SQLite table of the files the test
 * puts on the phone's external storage with add.
 */
public class PhoneMedia extends ContentProvider {

    private SQLiteDatabase database;

    /** Registers the media store with Robolectric's content resolver and returns it. */
    public static PhoneMedia install() {
        return Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, title TEXT, bucket_display_name TEXT, mime_type TEXT, media_type INTEGER,"
                + " datetaken INTEGER, date_modified INTEGER, album TEXT, artist TEXT, duration INTEGER, album_id INTEGER)");
        return true;
    }

    /**
     * Writes the bytes to the file at path under the phone's external storage and lists it with
     * its MIME type; the kind (image, audio, video or none) follows the type. Returns the file.
     */
    public File add(String path, String mimeType, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("_display_name", name);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("mime_type", mimeType);
        values.put("media_type", mimeType.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : mimeType.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        values.put("datetaken", file.lastModified());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("album", "");
        values.put("artist", "");
        values.put("duration", 0);
        values.put("album_id", 0);
        database.insert("files", null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        // content://media/external/{images|audio|video}/media, or .../file for all files
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        switch (kind) {
        case "images":
            builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            break;
        case "audio":
            builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            break;
        case "video":
            builder.appendWhere("media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            break;
        default:
            break;
        }
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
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
