/*
 * Parcelable wrapper around one local image path, so selected images can be passed in Intents and
 * Bundles.
 */
package com.valvivo.kindergaten.jxgd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的一张本地图片
 */
public class Photo implements Parcelable {

	public String imgPath;

	public Photo() {
	}

	public Photo(String imgPath) {
		this.imgPath = imgPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only imgPath is written, and createFromParcel reads it back in the same order, so any
		// new field must be added to both.
		dest.writeString(imgPath);
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		@Override
		public Photo createFromParcel(Parcel in) {
			return new Photo(in.readString());
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
