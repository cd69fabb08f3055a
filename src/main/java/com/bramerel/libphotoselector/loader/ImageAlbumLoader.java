/*
 * Queries the device's external image MediaStore, newest first by date added, and groups the rows
 * into albums keyed by bucket id. loadAlbums turns each cursor row into a MediaImage and hands it
 * to addToAlbum. addToAlbum appends the image to the album whose bucket id matches, or starts a
 * new album whose cover is that image. Because rows arrive newest first, each cover is the newest
 * image in its bucket. A bucket named "Camera" goes to the front of the list, and the other
 * buckets keep the order in which they were first seen.
 */
package com.bramerel.libphotoselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramerel.libphotoselector.media.MediaAlbum;
import com.bramerel.libphotoselector.media.MediaImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片相册加载器
 */

public class ImageAlbumLoader {

    /**
     * Never returns null. The list is empty when the query yields no cursor or no rows, and it is
     * partial if an exception stops the loop. The cursor is closed in finally on every path.
     */
    public static List<MediaAlbum<MediaImage>> loadAlbums(Context context) {
        List<MediaAlbum<MediaImage>> albums = new ArrayList<MediaAlbum<MediaImage>>();

        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[] {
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
            // Descending order by date added makes the first row of each bucket its newest image,
            // which addToAlbum then uses as the album cover.
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

            if (cursor == null) {
                return albums;
            }
            // moveToFirst is false for an empty result, so the do-while is skipped and the empty
            // list is returned.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

                do {
                    MediaImage image = new MediaImage();
                    image.setId(cursor.getString(idIndex));

                    image.setBucketId(cursor.getString(bucketIdIndex));
                    image.setBucketName(cursor.getString(bucketNameIndex));

                    image.setPath(cursor.getString(pathIndex));
                    // The content Uri is the external images Uri with the row id appended as a
                    // path segment. For example, id "42" becomes .../images/media/42.
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getId());
                    image.setContentUri(uri);

                    image.setDateAdded(cursor.getLong(dateIndex));
                    image.setOrientation(cursor.getInt(orientationIndex));
                    image.setSize(cursor.getInt(sizeIndex));


                    // uri and contentUri end up holding the same content uri.
                    image.setUri(image.getContentUri());

                    addToAlbum(albums, image);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any exception is only printed and not rethrown, so callers get whatever albums were
            // built before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return albums;
    }

    /**
     * Finds the album by a linear scan over the albums built so far, so each image costs one pass
     * over the current album count.
     */
    private static void addToAlbum(List<MediaAlbum<MediaImage>> albums, MediaImage image) {
        for (MediaAlbum<MediaImage> album : albums) {
            if (album.getBucketId().equals(image.getBucketId())) {
                album.addMedia(image);
                return;
            }
        }

        MediaAlbum<MediaImage> album = new MediaAlbum<MediaImage>();
        album.addMedia(image);
        album.setBucketId(image.getBucketId());
        album.setBucketName(image.getBucketName());
        // The first image added to a new album becomes its cover.
        album.setCoverUri(image.getContentUri());

        // Camera buckets are inserted at index 0. If more than one bucket carries that display
        // name, the one seen last ends up first.
        if ("Camera".equals(album.getBucketName())) {
            albums.add(0, album);
        } else {
            albums.add(album);
        }
    }
}
