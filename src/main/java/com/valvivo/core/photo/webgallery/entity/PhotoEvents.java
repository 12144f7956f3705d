/*
 * Holds one entry of a numeric module plus title, api and tag strings, and moves it across a
 * Parcel in a fixed field order. The CREATOR builds a fresh instance and hands it to the static
 * readFromParcel, which fills fields in the same order writeToParcel used. Two instances count as
 * equal by their api string alone.
 */
package com.valvivo.core.photo.webgallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片事件列表
 */
public class PhotoEvents implements Parcelable
{

	public int	      module;

	public String	  title;
	public String	  api;
	public String	  tag;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order tag, api, title, module must match readFromParcel exactly, because Parcel
		// stores values by position, so reordering either side shifts every later field.
		dest.writeString(tag);
		dest.writeString(api);
		dest.writeString(title);
		dest.writeInt(module);
	}

	/**
	 * Fills a caller-supplied instance, so a subclass can reuse the same field reading. A null
	 * parcel or a null instance returns null and reads nothing.
	 */
	public static <T extends PhotoEvents> T readFromParcel(Parcel source, T instance)
	{
		if (instance == null || source == null)
		{
			instance = null;
		}
		else
		{
			instance.tag = source.readString();
			instance.api = source.readString();
			instance.title = source.readString();
			instance.module = source.readInt();
		}
		return instance;
	}

	public static final Creator<PhotoEvents> CREATOR = new Creator<PhotoEvents>()
	{
		public PhotoEvents createFromParcel(Parcel source)
		{
			return readFromParcel(source, new PhotoEvents());
		}

		public PhotoEvents[] newArray(int size)
		{
			return new PhotoEvents[size];
		}
	};

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PhotoEvents photo = (PhotoEvents) o;

		// Equality and hashCode rest only on api, so entries with the same api but different
		// titles or tags collapse into one in sets and maps.
		return api.equals(photo.api);

	}

	@Override
	public int hashCode()
	{
		return api.hashCode();
	}

	public String getTag()
	{
		return tag;
	}

	public String getApi()
	{
		return api;
	}

	public String getTitle()
	{
		return title;
	}

	public int getModule()
	{
		return module;
	}
}
