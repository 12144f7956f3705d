/*
 * Carries one photo's id, yp value, title and file path between Android components as a
 * Parcelable. writeToParcel and readFromParcel handle the four fields in the same order, two ints
 * then two strings, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.valvivo.kindergaten.jxgd.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPhoto  implements Parcelable{
	public int photoid;
	public int yp;
	public String title;
	public String filepath;
	public WebPhoto()
	{
		
	}
	public WebPhoto(Parcel in)
	{
		readFromParcel(in);
	}
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Must keep the same order as readFromParcel, since a Parcel is read back by position;
	 * swapping title and filepath here would swap their values on the other side.
	 */
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photoid);
		dest.writeInt(yp);
		dest.writeString(title);
		dest.writeString(filepath);
	}
	private void readFromParcel(Parcel in){
		photoid=in.readInt();
		yp=in.readInt();
		title=in.readString();
		filepath=in.readString();
	}
	public int getPhotoid() {
		return photoid;
	}
	public int getYp() {
		return yp;
	}
	public String getTitle() {
		return title;
	}
	public String getFilepath() {
		return filepath;
	}
	public static Parcelable.Creator<WebPhoto> getCREATOR() {
		return CREATOR;
	}
	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}
	public void setYp(int yp) {
		this.yp = yp;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	/**
	 * Android finds this field by name when unparcelling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<WebPhoto> CREATOR = new Parcelable.Creator<WebPhoto>()    {   
		@Override    
		public WebPhoto createFromParcel(Parcel in) { 
			return new WebPhoto(in);
		}
		@Override    
		public WebPhoto[] newArray(int size) {  
			return new WebPhoto[size];
		}
	}; 
	
}
