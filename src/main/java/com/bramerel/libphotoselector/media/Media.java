/*
 * Parcelable base for media items that carries one Uri. Subclasses call super.writeToParcel and
 * this protected Parcel constructor first, so the Uri is always written and read ahead of their
 * own fields.
 */
package com.bramerel.libphotoselector.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    private Uri uri;

    public Media() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(uri, flags);
    }

    /**
     * Reads the Uri back using Uri's class loader, matching the single writeParcelable in
     * writeToParcel.
     */
    protected Media(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

}
