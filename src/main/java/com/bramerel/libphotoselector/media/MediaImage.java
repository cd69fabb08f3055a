/*
 * Image record filled from a MediaStore row that can be parcelled as a Media subclass.
 * writeToParcel and the Parcel constructor must keep exactly the same field order: the inherited
 * uri first, then id, bucketId, bucketName, path, dateAdded, orientation, size, and contentUri
 * last. Reordering, adding or dropping a field on only one side makes every later read take the
 * wrong value. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.bramerel.libphotoselector.media;

import android.net.Uri;
import android.os.Parcel;

public class MediaImage extends Media {
    private String id;
    private String bucketId;
    private String bucketName;
    private String path;
    /**
     * Kept separate from the inherited uri. Both are parcelled, and the album loader sets them to
     * the same content Uri.
     */
    private Uri contentUri;
    /**
     * dateAdded, orientation and size are only written through setters and through the parcel;
     * this class has no getters for them.
     */
    private long dateAdded;
    private int orientation;
    private int size;


    public MediaImage() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setContentUri(Uri uri) {
        this.contentUri = uri;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes its uri first, which the Parcel constructor's super(in) call
        // relies on.
        super.writeToParcel(out, flags);
        out.writeString(id);
        out.writeString(bucketId);
        out.writeString(bucketName);
        out.writeString(path);
        out.writeLong(dateAdded);
        out.writeInt(orientation);
        out.writeInt(size);
        // Written last, so it must stay the last value read in the Parcel constructor.
        out.writeParcelable(contentUri, flags);
    }

    /**
     * Parcelable's unparcelling looks up this static CREATOR field. newArray only allocates an
     * empty array of the requested length.
     */
    public static final Creator<MediaImage> CREATOR = new Creator<MediaImage>() {
        @Override
        public MediaImage createFromParcel(Parcel in) {
            return new MediaImage(in);
        }

        @Override
        public MediaImage[] newArray(int size) {
            return new MediaImage[size];
        }
    };

    protected MediaImage(Parcel in) {
        super(in);
        id = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        path = in.readString();
        dateAdded = in.readLong();
        orientation = in.readInt();
        size = in.readInt();
        contentUri = in.readParcelable(Uri.class.getClassLoader());
    }


}
