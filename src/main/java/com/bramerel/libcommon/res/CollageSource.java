/*
 * Carries a Uri, a name and an integer order between Android components by writing them into a
 * Parcel and rebuilding them through CREATOR. The fields go out and come back in one fixed order,
 * and the writer and the Parcel constructor must keep that order in step.
 */
package com.bramerel.libcommon.res;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CollageSource implements Parcelable {

    private Uri uri;

    private String name;

    private int order;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order uri, name, order must match the reads in the Parcel constructor, or the reader
        // would take values of the wrong type.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.name);
        dest.writeInt(this.order);
    }

    public CollageSource() {
    }

    protected CollageSource(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.order = in.readInt();
    }

    public static final Parcelable.Creator<CollageSource> CREATOR = new Parcelable.Creator<CollageSource>() {
        @Override
        public CollageSource createFromParcel(Parcel source) {
            return new CollageSource(source);
        }

        @Override
        public CollageSource[] newArray(int size) {
            return new CollageSource[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 flags no file-descriptor contents in this Parcelable.
        return 0;
    }

}
