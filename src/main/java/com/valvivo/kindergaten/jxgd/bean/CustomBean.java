/*
 * Database row in the custombean table for one home page entry, with a type number, title, url,
 * icon and image. Only getters are declared, and customname has none, so this class sets no values
 * itself.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 首页自定义项：customname 为 menus（四个菜单，type 1 网页、2 班级圈、3 成长档案）或 reward（奖励头部）
 */
@Table(name = "custombean")
public class CustomBean extends EntityBase {

	@Column(column = "customname")
	private String customname;
	@Column(column = "type")
	private int type;
	@Column(column = "title")
	private String title;
	@Column(column = "url")
	private String url;
	@Column(column = "ico")
	private String ico;
	@Column(column = "img")
	private String img;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getIco() {
		return ico;
	}

	public String getImg() {
		return img;
	}
}
