/*
 * Stand-in for the phone's gallery (the system media provider, authority "media"), for runs under
 * Robolectric, whose own fake media store starts empty. It serves content://media/external/images/media from the image
 * files found under the folder named by the system property "gallery.dir": each sub-folder is an
 * album (bucket), newest file first when asked for "... DESC". A new photo inserted with
 * RELATIVE_PATH and DISPLAY_NAME becomes a file there, filled through openOutputStream. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaProvider extends ContentProvider {
    public static final String FOLDER_PROPERTY = "gallery.dir";

    private static final String[] COLUMNS = {
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DATE_MODIFIED,
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The image files under the folder; a file's id is the hash of its path, so it stays while others come and go. */
    private static List<File> images() {
        List<File> files = new ArrayList<>();
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null) {
            collect(new File(folder), files);
        }
        return files;
    }

    private static long id(File file) {
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collect(child, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(child);
            }
        }
    }

    /** The file behind content://media/external/images/media/&lt;id&gt;. */
    private static File file(Uri uri) throws FileNotFoundException {
        for (File file : images()) {
            if (uri.getLastPathSegment().equals(String.valueOf(id(file)))) {
                return file;
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /** Lists every image, or the one a content://media/external/images/media/&lt;id&gt; names. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<File> files;
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            files = images();
        } else {
            files = new ArrayList<>();
            try {
                files.add(file(uri));
            } catch (FileNotFoundException e) {
                // no such image: an empty cursor
            }
        }
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Images.Media.DATE_ADDED)) {
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            files.sort(sortOrder.endsWith("DESC") ? byDate.reversed() : byDate);
        }
        MatrixCursor cursor = new MatrixCursor(columns, files.size());
        for (File file : files) {
            File bucket = file.getParentFile();
            long modified = file.lastModified();
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID: row[c] = id(file); break;
                    case MediaStore.Images.Media.DATA: row[c] = file.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DATE_TAKEN: row[c] = modified; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = String.valueOf(bucket.getAbsolutePath().toLowerCase().hashCode()); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = bucket.getName(); break;
                    case MediaStore.Images.Media.ORIENTATION: row[c] = 0; break;
                    case MediaStore.Images.Media.SIZE: row[c] = file.length(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[c] = file.getName().endsWith(".png") ? "image/png" : "image/jpeg"; break;
                    case MediaStore.Images.Media.DATE_ADDED:
                    case MediaStore.Images.Media.DATE_MODIFIED: row[c] = modified / 1000; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Opens the image file behind content://media/external/images/media/&lt;id&gt; for reading or writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Adds a new photo: an empty file at RELATIVE_PATH/DISPLAY_NAME under the folder (or at DATA,
     * when the caller wrote the file itself), to be filled through openOutputStream.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        File file = path != null ? new File(path) : new File(new File(System.getProperty(FOLDER_PROPERTY),
                values.getAsString(MediaStore.Images.Media.RELATIVE_PATH)), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (java.io.IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(file));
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
