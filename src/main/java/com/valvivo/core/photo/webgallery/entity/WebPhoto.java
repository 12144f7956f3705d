/*
 * Holds a photo's id, the yp value, a title and a file path, and carries them across a Parcel. Two
 * ints are followed by two strings, in the same order on write and read, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.valvivo.core.photo.webgallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片表
 */
public class WebPhoto implements Parcelable
{
    public int      photoid;
    public int      yp;
    public String   title;
    public String   filepath;

    public WebPhoto(){}

    public WebPhoto(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Reordering these writes without changing readFromParcel to match would put each value
        // into the wrong field.
        dest.writeInt(photoid);
        dest.writeInt(yp);
        dest.writeString(title);
        dest.writeString(filepath);
    }

    private void readFromParcel(Parcel in)
    {
        this.photoid = in.readInt();
        this.yp = in.readInt();
        this.title = in.readString();
        this.filepath = in.readString();
    }

    public static final Creator<WebPhoto> CREATOR = new Creator<WebPhoto>()
    {
        public WebPhoto createFromParcel(Parcel in)
        {
            return new WebPhoto(in);
        }

        public WebPhoto[] newArray(int size)
        {
            return new WebPhoto[size];
        }
    };

}
