/*
 * Mutable group of media sharing one bucket id, with a display name and a cover Uri. The loader
 * fills it in insertion order. getMedias returns the live backing list, so changes made through it
 * also change getCount.
 */
package com.bramerel.libphotoselector.media;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaAlbum<T extends Media> {
    private String bucketId;
    private String bucketName;
    /**
     * Created eagerly so that addMedia works right after construction, before any setters run.
     */
    private List<T> medias = new ArrayList<T>();
    private Uri coverUri;

    public MediaAlbum() {
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void addMedia(T media) {
        medias.add(media);
    }

    public List<T> getMedias() {
        return medias;
    }

    public int getCount() {
        return medias.size();
    }

    public void setCoverUri(Uri coverUri) {
        this.coverUri = coverUri;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

}
