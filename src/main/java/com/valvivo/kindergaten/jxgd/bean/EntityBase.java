/*
 * Shared id field with getter and setter, inherited by the mapped table classes.
 */
package com.valvivo.kindergaten.jxgd.bean;

/**
 * 数据库实体的基类：id 为表的主键
 */
public class EntityBase {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
