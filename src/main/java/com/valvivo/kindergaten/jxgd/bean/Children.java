/*
 * Maps a row of the children table with childid, name and class id cid. It declares no accessors,
 * so nothing in this class reads or sets the fields.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 孩子
 */
@Table(name = "children")
public class Children extends EntityBase {

	@Column(column = "childid")
	private int childid;
	@Column(column = "name")
	private String name;
	@Column(column = "cid")
	private int cid;
}
