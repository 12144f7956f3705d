/*
 * Teacher row in table teacher with uid, name, avatar and hxid columns. It has no accessors, so
 * only reflection-based loaders fill or read these fields.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 老师
 */
@Table(name = "teacher")
public class Teacher extends EntityBase {

	@Column(column = "uid")
	private int uid;
	@Column(column = "name")
	private String name;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "hxid")
	private String hxid;
}
