/*
 * Serializable wrapper whose nested likers class holds one liker's uid and realname as public
 * fields.
 */
package com.valvivo.kindergaten.jxgd.bean;

import java.io.Serializable;

/**
 * 班级圈动态
 */
public class GroupTwritte implements Serializable {

	/** 点赞的人 */
	public static class likers implements Serializable {

		public int uid;
		public String realname;

		public String getRealname() {
			return realname;
		}
	}
}
