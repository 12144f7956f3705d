/*
 * Maps a row of the classe table with its cid and name; it declares no accessors.
 */
package com.valvivo.kindergaten.jxgd.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级
 */
@Table(name = "classe")
public class Classe extends EntityBase {

	@Column(column = "cid")
	private int cid;
	@Column(column = "name")
	private String name;
}
