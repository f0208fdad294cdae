package com.lenovo.livestorage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The phone's storage under Robolectric: its external storage folder, announced as the phone's
 * first storage volume (as StorageManager lists it), and Android's media store over it: a
 * provider of the "media" authority that keeps the rows the media scanner would write (path,
 * name, title, size, MIME type, folder name, date taken, kind) in SQLite and answers the app's
 * queries on the images, audio, video and files tables with their SQL selections.
 */
public class PhoneStorage {

    public final File root;
    private final Context context;

    public PhoneStorage(Context context) {
        this.context = context;
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("phone", root, "Phone storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A file in the phone's storage, made with its folders; the media store doesn't list it. */
    public File file(String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** A small JPEG picture (its colour from seed) as the camera leaves it, in the media store. */
    public File picture(String path, int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, (seed * 70 % 256) << 16 | (x * 15) << 8 | y * 20);
            }
        }
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        ContentValues values = row(file, "image/jpeg");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** A document with its MIME type, in the media store's files table. */
    public File document(String path, byte[] content, String mimeType) throws IOException {
        File file = file(path, content);
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row(file, mimeType));
        return file;
    }

    private static ContentValues row(File file, String mimeType) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return values;
    }

    /** The media store: one table of files, each table of the content URIs a view of one kind. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, _size INTEGER, mime_type TEXT, bucket_display_name TEXT, datetaken INTEGER,"
                    + " duration INTEGER, album TEXT, artist TEXT, album_id INTEGER, media_type INTEGER DEFAULT 0)");
            return true;
        }

        /** The media_type of a content URI's table (images 1, audio 2, video 3), or null for files. */
        private static Integer mediaType(Uri uri) {
            List<String> segments = uri.getPathSegments();
            String table = segments.size() > 1 ? segments.get(1) : "";
            switch (table) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default: return null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // as the media store's own, the selection is put in parentheses after the kind's
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("files");
            Integer type = mediaType(uri);
            if (type != null) {
                String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
                args[0] = String.valueOf(type);
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                selection = "media_type=?" + (selection == null ? "" : " AND (" + selection + ")");
                selectionArgs = args;
            }
            return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            Integer type = mediaType(uri);
            if (type != null) {
                row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
            }
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
