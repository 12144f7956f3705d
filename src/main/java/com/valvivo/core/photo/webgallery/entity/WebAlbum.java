/*
 * Holds an album's three numeric ids, photo count, name, cover string and a list of PhotoEvents,
 * and carries them across a Parcel. CREATOR calls the Parcel constructor, which delegates to
 * readFromParcel; that method must read fields in exactly the order writeToParcel writes them.
 */
package com.valvivo.core.photo.webgallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 照片表
 */
public class WebAlbum implements Parcelable
{
	public		int		albumid;
	public		int		cid;
	public		int		kid;
	public		int		photoCount;

	public		String	albumName;
	public		String	albumCover;

	private		ArrayList<PhotoEvents>	events;

	public		WebAlbum(){}
	
	public		WebAlbum(Parcel in)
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
		dest.writeInt(albumid);
		dest.writeInt(cid);
		dest.writeInt(kid);
		dest.writeInt(photoCount);
		dest.writeString(albumName);
		dest.writeString(albumCover);
		// writeList writes each PhotoEvents through its own Parcelable form, and a null list is
		// written as a null marker.
		dest.writeList(events);
	}

	private void readFromParcel(Parcel in)
	{
		this.albumid = in.readInt();
		this.cid = in.readInt();
		this.kid = in.readInt();
		this.photoCount = in.readInt();
		this.albumName = in.readString();
		this.albumCover = in.readString();
		// The PhotoEvents class loader lets the list's elements be rebuilt through their CREATOR,
		// and a list written as null comes back as null.
		this.events = in.readArrayList(PhotoEvents.class.getClassLoader());
	}

	public static final Creator<WebAlbum> CREATOR = new Creator<WebAlbum>()
	{
		public WebAlbum createFromParcel(Parcel in)
		{
			return new WebAlbum(in);
		}

		public WebAlbum[] newArray(int size)
		{
			return new WebAlbum[size];
		}
	};

	public int getAlbumid()
	{
		return albumid;
	}

	public int getPhotoCount()
	{
		return photoCount;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	/**
	 * Returns the internal list itself, so a caller's changes to it show in this album.
	 */
	public ArrayList<PhotoEvents> getEvents()
	{
		return events;
	}
}
