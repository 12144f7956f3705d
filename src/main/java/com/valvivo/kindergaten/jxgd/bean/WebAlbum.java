/*
 * Album entry that Gson fills in AppServer.getWebAlbum. The public fields and the events list come
 * straight from the server JSON.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.util.ArrayList;

/**
 * 网络相册：名称、封面、照片数与可用的操作（show、update、del ...）
 */
public class WebAlbum {

	public int albumid;
	public int photoCount;
	public String albumName;
	public String albumCover;
	/**
	 * Operations allowed on this album. Their api values are passed to calls such as
	 * updateWebAlbumTitle and deleteWebAlbum. The list is null when the JSON has no events.
	 */
	private ArrayList<PhotoEvents> events;

	public int getAlbumid() {
		return albumid;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumCover() {
		return albumCover;
	}

	public ArrayList<PhotoEvents> getEvents() {
		return events;
	}
}
