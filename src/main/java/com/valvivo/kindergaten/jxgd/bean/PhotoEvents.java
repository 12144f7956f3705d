/*
 * Bundles a tag, an api, a title and a module so they can be passed between Android components as
 * a Parcelable. writeToParcel writes the four fields in a fixed order, and CREATOR rebuilds an
 * object by reading them back in that same order through readFromParcel.
 */
package com.valvivo.kindergaten.jxgd.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoEvents implements Parcelable {

	public String tag;
	public String api;
	public String title;
	public int module;


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order tag, api, title, module must match the read order in readFromParcel, or
	 * values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tag);
		out.writeString(api);
		out.writeString(title);
		out.writeInt(module);
	}

	public static final Parcelable.Creator<PhotoEvents> CREATOR = new Parcelable.Creator<PhotoEvents>(){

		@Override
		public PhotoEvents createFromParcel(Parcel in) {
			return readFromParcel(in, new PhotoEvents());
		}

		@Override
		public PhotoEvents[] newArray(int size) {
			return new PhotoEvents[size];
		}
	};

	/**
	 * This method is generic so a subclass can fill its own instance. It returns null without
	 * reading anything when either argument is null, and otherwise returns the same dest it was
	 * given.
	 */
	public static <T extends PhotoEvents> T readFromParcel(Parcel in, T dest) {
		if (dest == null) {
			return null;
		}
		
		if (in == null) {
			return null;
		}
		
		dest.tag = in.readString();
		dest.api = in.readString();
		dest.title = in.readString();
		dest.module = in.readInt();
		
		return dest;
	}

	/**
	 * Equality depends only on api (two events with none are equal), which matches hashCode. Two
	 * events with different tags or titles but the same api count as equal, for example in sets.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (this == o) {
			equal = true;
		}else {
			// Comparing getClass rather than using instanceof means a subclass instance is never
			// equal to a plain PhotoEvents with the same api.
			if (o != null && getClass() == o.getClass()) {
				PhotoEvents photo = (PhotoEvents) o;
				if (api == null ? photo.api == null : api.equals(photo.api)) {
					equal = true;
				}
			}
		}
		return equal;
	}
	
	@Override
	public int hashCode() {
		return api == null ? 0 : api.hashCode();
	}


	public PhotoEvents() {
		super();
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}


	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public static Parcelable.Creator<PhotoEvents> getCREATOR() {
		return CREATOR;
	}
}
