/*
 * Class video, used both for the server list that AppServer.getVideos parses with Gson and for
 * local upload records stored in table videobean.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 班级视频：服务器列表中的一条，也是本地待上传的一条（path 为本地路径，state 2 为已传到七牛）
 */
@Table(name = "videobean")
public class VideoBean extends EntityBase implements Serializable {

	/**
	 * Server id kept as text; it is the value passed to deleteVideo and updateVideoTitle.
	 */
	private String videoid;
	/** 七牛视频的地址或CC视频的id */
	private String filename;
	/**
	 * Editable title; AppServer.updateVideoTitle returns the updated VideoBean.
	 */
	private String title;
	private String date;
	private String imgurl;
	/** 视频类型：3是七牛视频，2是CC视频 */
	private int videotype;
	private String path;
	private int state;

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	/**
	 * There is no setter, so filename comes only from parsed server data.
	 */
	public String getFilename() {
		return filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getVideotype() {
		return videotype;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
