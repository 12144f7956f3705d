/*
 * Describes one file record stored through xUtils' database annotations in the upyunbean table,
 * with one column per field. Callers fill a record through the five-argument constructor or the
 * setters and read it back through the getters.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "upyunbean")
public class UpYunBean extends EntityBase implements Serializable {
	/**
	 * Leaves every field at its Java default: null strings and zero ints.
	 */
	public UpYunBean() {

	}

	/**
	 * Fills every column except upyunurl, which stays null until setUpyunurl is called.
	 */
	public UpYunBean(int uid, String fileurl, String type, String desc,
			int state) {
		this.uid = uid;
		this.fileurl = fileurl;
		this.type = type;
		this.desc = desc;
		this.state = state;
	}

	@Column(column = "upyunurl")
	private String upyunurl;
	@Column(column = "uid")
	private int uid;
	@Column(column = "fileurl")
	private String fileurl;
	@Column(column = "type")
	private String type;
	@Column(column = "desc")
	private String desc;
	@Column(column = "state")
	private int state;

	public String getUpyunurl() {
		return upyunurl;
	}

	public void setUpyunurl(String upyunurl) {
		this.upyunurl = upyunurl;
	}

	public int getUid() {
		return uid;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public int getState() {
		return state;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setState(int state) {
		this.state = state;
	}
}
